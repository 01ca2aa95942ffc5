/*
 * Runs the whole chain from the sample analysis through FaceShape_Activity to Makeup_Activity. One
 * test picks a colour and full strength for lipstick and checks that only the lower lip changes.
 * The other presses Home and passes each result code back by hand to show that every screen
 * finishes.
 */
package com.zentetor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakeupTest {

	@Test
	public void lipstickInAColourFromTheColourScreenPaintsTheLipsOnly() throws Exception
	{
		Intent faceShape = Screens.analyse(Screens.sampleFace());
		int[] x = faceShape.getIntArrayExtra(ActiveFace_Activity.LANDMARK_X);
		int[] y = faceShape.getIntArrayExtra(ActiveFace_Activity.LANDMARK_Y);
		Makeup_Activity makeup = Screens.start(Makeup_Activity.class, Screens.done(Screens.start(FaceShape_Activity.class, faceShape)));
		Bitmap crop = BitmapFactory.decodeFile(faceShape.getStringExtra(ActiveFace_Activity.TEMP_PATH) + "/image.jpg");
		// With every strength at 0, the preview equals the crop.
		assertTrue(Screens.shown(makeup, R.id.MakeupImage).sameAs(crop));
		
		Spinner spinner = (Spinner)makeup.findViewById(R.id.SpinnerProduct);
		SeekBar seek = (SeekBar)makeup.findViewById(R.id.SeekBarAlpha);
		spinner.setSelection(1);
		seek.setProgress(100);
		makeup.findViewById(R.id.ButtonColor).performClick();
		// This is the intent the colour button started, and it carries ProductID 1.
		Intent pick = Screens.next(CustomColor_Activity.class);
		CustomColor_Activity color = Screens.start(CustomColor_Activity.class, pick);
		// OK returns the screen's selected colour, which starts as red.
		color.findViewById(R.id.ButtonOK).performClick();
		shadowOf(makeup).receiveResult(pick, shadowOf(color).getResultCode(), shadowOf(color).getResultIntent());
		
		Bitmap shown = Screens.shown(makeup, R.id.MakeupImage);
		// At strength 1, SRC_IN paints the lower lip exactly the returned red.
		assertEquals(Color.RED, shown.getPixel(x[57], (y[57] + y[64]) / 2));
		assertEquals(crop.getPixel(0, 0), shown.getPixel(0, 0));
		// Only lipstick has any strength, so the corner and the nose keep the crop's pixels.
		assertEquals(crop.getPixel(x[67], y[67]), shown.getPixel(x[67], y[67]));
		spinner.setSelection(0);
		// Each product keeps its own strength across spinner changes.
		assertEquals(0, seek.getProgress());
		spinner.setSelection(1);
		assertEquals(100, seek.getProgress());
	}

	@Test
	public void homeClosesEveryScreenBackToTheFirst() throws Exception
	{
		ActiveFace_Activity face = Screens.sampleFace();
		Intent faceShape = Screens.analyse(face);
		FaceShape_Activity shape = Screens.start(FaceShape_Activity.class, faceShape);
		Intent makeupIntent = Screens.done(shape);
		Makeup_Activity makeup = Screens.start(Makeup_Activity.class, makeupIntent);
		
		makeup.findViewById(R.id.ButtonHome).performClick();
		assertTrue(makeup.isFinishing());
		// Each result is handed back by hand, as the system would do when a screen finishes.
		shadowOf(shape).receiveResult(makeupIntent, shadowOf(makeup).getResultCode(), null);
		assertTrue(shape.isFinishing());
		shadowOf(face).receiveResult(faceShape, shadowOf(shape).getResultCode(), null);
		assertTrue(face.isFinishing());
		assertEquals(1, shadowOf(face).getResultCode());
	}
}
