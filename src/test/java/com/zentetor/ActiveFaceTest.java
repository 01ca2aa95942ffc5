/*
 * Robolectric tests of the face screen. Pictures are drawn, saved as JPEG, opened in
 * ActiveFace_Activity and analysed through Screens, and the resulting intent is checked for a crop
 * with 71 landmarks on it. Other tests cover the error dialogs. They also cover how
 * SelectPicture_Activity turns a gallery pick into the face screen's extras, using a content
 * provider that answers every query with one fixed row.
 */
package com.zentetor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActiveFaceTest {

	/** Plays the gallery: each picked row is one picture turned 90 degrees. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o)
		{
			// The cursor uses the requested columns, so the row's values must follow
			// SelectPicture_Activity's order of path, then orientation.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[]{"/sdcard/face.jpg", 90});
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static ActiveFace_Activity open(int width, int height, boolean face, int orientation) throws Exception
	{
		// sample is static, so it is cleared here in case an earlier test left it set.
		SelectPicture_Activity.sample = false;
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		Paint skin = new Paint();
		// The skin's red of 230 differs sharply from the blue background's 0, and the check on
		// landmark 67 relies on that.
		skin.setColor(Color.rgb(230, 180, 150));
		if(face)
			new Canvas(bmp).drawOval(width / 4f, height / 6f, width * 3 / 4f, height * 5 / 6f, skin);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return Screens.start(ActiveFace_Activity.class, new Intent().putExtra("Picture", file.getPath()).putExtra("Orientation", orientation));
	}

	/** The landmarks lie inside the saved crop, and the nose tip on the face. */
	static void assertLandmarksOnTheCrop(Intent faceShape)
	{
		Bitmap crop = BitmapFactory.decodeFile(faceShape.getStringExtra(ActiveFace_Activity.TEMP_PATH) + "/image.jpg");
		int[] x = faceShape.getIntArrayExtra(ActiveFace_Activity.LANDMARK_X);
		int[] y = faceShape.getIntArrayExtra(ActiveFace_Activity.LANDMARK_Y);
		assertEquals(71, x.length);
		for(int i = 0; i < 71; i++)
			assertTrue(x[i] >= 0 && x[i] < crop.getWidth() && y[i] >= 0 && y[i] < crop.getHeight());
		// Landmark 67 must land on the oval, with red within 8 of 230 to allow for JPEG loss.
		assertEquals(230, Color.red(crop.getPixel(x[67], y[67])), 8);
	}

	static String dialogMessage() throws Exception
	{
		// The lambda yields null until a dialog has been shown, and its message after that.
		return Screens.await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog == null ? null : shadowOf(dialog).getMessage().toString();
		});
	}

	@Test
	public void sampleAnalysisSavesTheCropClosesProgressAndOpensFaceShape() throws Exception
	{
		// The progress screen is started first, so its receiver is registered before the analysis
		// broadcasts Done.
		Progress_Activity progress = Screens.start(Progress_Activity.class, null);
		assertLandmarksOnTheCrop(Screens.analyse(Screens.sampleFace()));
		assertTrue(progress.isFinishing());
	}

	@Test
	public void largeTurnedPictureIsShownScaledAndTurnedAndTheStandInFindsItsFace() throws Exception
	{
		ActiveFace_Activity face = open(2000, 1500, true, 90);
		Bitmap shown = Screens.shown(face, R.id.FaceView);
		// Turned by 90 degrees, the 2000 by 1500 picture becomes 1500 by 2000, and showing it at
		// 600 by 800 is a factor of 0.4 on both sides.
		assertEquals(600, shown.getWidth());
		assertEquals(800, shown.getHeight());
		assertLandmarksOnTheCrop(Screens.analyse(face));
	}

	@Test
	public void oneColourPictureGivesFaceNotDetected() throws Exception
	{
		// Without the oval the picture is all blue, so analysis must report that no face was
		// found.
		open(200, 200, false, 0).findViewById(R.id.ButtonAnalysis).performClick();
		assertTrue(dialogMessage().startsWith("Face isn't detected"));
	}

	@Test
	public void missingPictureCanNotBeOpened() throws Exception
	{
		Screens.start(ActiveFace_Activity.class, new Intent().putExtra("Picture", "/no/such.jpg"));
		assertTrue(dialogMessage().contains("can not be opened"));
	}

	@Test
	public void galleryPickOpensTheFaceScreenWithThePickedRow() throws Exception
	{
		Robolectric.setupContentProvider(Gallery.class, "media");
		SelectPicture_Activity select = Robolectric.buildActivity(SelectPicture_Activity.class).setup().get();
		// Set beforehand, so the final check proves that a gallery pick clears it.
		SelectPicture_Activity.sample = true;
		select.findViewById(R.id.ButtonGallery).performClick();
		Intent pick = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A cancelled pick must start nothing.
		shadowOf(select).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(select).getNextStartedActivity());
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent face = shadowOf(select).getNextStartedActivity();
		assertEquals("/sdcard/face.jpg", face.getStringExtra("Picture"));
		assertEquals(90, face.getIntExtra("Orientation", 0));
		assertFalse(SelectPicture_Activity.sample);
	}
}
