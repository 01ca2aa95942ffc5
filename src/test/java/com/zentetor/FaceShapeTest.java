/*
 * Robolectric tests of FaceShape_Activity and the masks it writes. Each product's PNG is read
 * back, and its alpha is checked at points derived from the landmarks. Other tests drag on
 * MarkControlView in scroll and adjust mode. Another closes the screen right after Done and checks
 * that the masks still appear and that no makeup screen opens.
 */
package com.zentetor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class FaceShapeTest {

	/**
	 * Alpha 255 means the product covers that crop pixel, and 0 means it does not.
	 */
	static int maskAlpha(Intent makeup, int product, int x, int y)
	{
		String path = makeup.getStringExtra(ActiveFace_Activity.TEMP_PATH);
		return Color.alpha(BitmapFactory.decodeFile(path + "/" + FaceShape_Activity.MASK_DATA + product + ".png").getPixel(x, y));
	}

	/**
	 * Down, move and up happen at one x, so only y changes, by down.
	 */
	static void drag(MarkControlView view, float x, float y, float down)
	{
		Screens.touch(view, x, y, MotionEvent.ACTION_DOWN);
		Screens.touch(view, x, y + down, MotionEvent.ACTION_MOVE);
		Screens.touch(view, x, y + down, MotionEvent.ACTION_UP);
	}

	@Test
	public void doneWritesEachProductsMaskFromTheLandmarks() throws Exception
	{
		Intent intent = Screens.analyse(Screens.sampleFace());
		int[] x = intent.getIntArrayExtra(ActiveFace_Activity.LANDMARK_X);
		int[] y = intent.getIntArrayExtra(ActiveFace_Activity.LANDMARK_Y);
		Intent makeup = Screens.done(Screens.start(FaceShape_Activity.class, intent));
		// The crop's corner lies outside every mask.
		for(int product = 0; product < 3; product++)
			assertEquals(0, maskAlpha(makeup, product, 0, 0));
		// Foundation: on the nose, not in the eyes or on the lips
		assertEquals(255, maskAlpha(makeup, 0, x[67], y[67]));
		assertEquals(0, maskAlpha(makeup, 0, x[31], y[31]));
		assertEquals(0, maskAlpha(makeup, 0, x[57], (y[57] + y[64]) / 2));
		// Lipstick: on the lower lip, not inside the mouth
		assertEquals(255, maskAlpha(makeup, 1, x[57], (y[57] + y[64]) / 2));
		assertEquals(0, maskAlpha(makeup, 1, x[66], y[66]));
		// Cheek: on each cheek, not on the nose
		assertEquals(255, maskAlpha(makeup, 2, (x[30] + x[48] + x[2]) / 3, (y[30] + y[48] + y[2]) / 3));
		assertEquals(255, maskAlpha(makeup, 2, (x[35] + x[54] + x[12]) / 3, (y[35] + y[54] + y[12]) / 3));
		assertEquals(0, maskAlpha(makeup, 2, x[67], y[67]));
	}

	@Test
	public void adjustDragMovesTheLandmarkUnderItAndTheMaskFollows() throws Exception
	{
		FaceShape_Activity shape = Screens.start(FaceShape_Activity.class, Screens.analyse(Screens.sampleFace()));
		MarkControlView view = (MarkControlView)shape.findViewById(R.id.MakeupView);
		int[] x = view.makeupMask.mX;
		int[] y = view.makeupMask.mY;
		int[] before = y.clone();
		// Offsets start at 0, so crop point p shows at p times scale.
		float scale = view.getScale();
		
		// Scroll is the starting mode, so this drag pans the picture by 20 and moves no landmark.
		drag(view, x[57] * scale, y[57] * scale, 20);
		assertArrayEquals(before, y);
		assertEquals(20, view.mOffsetY, 0);
		
		ImageButton scroll = (ImageButton)shape.findViewById(R.id.ButtonScroll);
		scroll.performClick();
		assertEquals(R.xml.adjust_selector, shadowOf(scroll.getDrawable()).getCreatedFromResId());
		// The screen is now in adjust mode, and this drag starts away from every mark, so it takes
		// none.
		drag(view, 1, 1, 20);
		assertArrayEquals(before, y);
		// The earlier pan put every mark 20 lower, hence the +20; the +3 in x stays inside
		// TOUCH_RADIUS.
		drag(view, x[57] * scale + 3, y[57] * scale + 20, 20);
		int moved = y[57] - before[57];
		// A 20 pixel drag moves the landmark 20/scale crop pixels, give or take 1 for the int
		// truncation.
		assertEquals(20 / scale, moved, 1);
		assertEquals(before[56], y[56]);
		
		Intent makeup = Screens.done(shape);
		// The point halfway back along the move lies inside the moved lip, so the lipstick mask
		// follows the new landmark.
		assertEquals(255, maskAlpha(makeup, 1, x[57], y[57] - moved / 2));
	}

	@Test
	public void closingWhileTheMasksAreMadeLetsThemFinishAndOpensNothing() throws Exception
	{
		Intent intent = Screens.analyse(Screens.sampleFace());
		ActivityController<FaceShape_Activity> shape = Robolectric.buildActivity(FaceShape_Activity.class, intent).setup();
		shape.get().findViewById(R.id.ButtonDone).performClick();
		// The screen is destroyed right after Done, while the masks are still being made.
		shape.pause().stop().destroy();
		for(int product = 0; product < 3; product++)
			assertTrue(new File(intent.getStringExtra(ActiveFace_Activity.TEMP_PATH) + "/" + FaceShape_Activity.MASK_DATA + product + ".png").exists());
		Screens.await(() -> true);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent started;
		// Nothing started after the close may be the makeup screen.
		while((started = app.getNextStartedActivity()) != null)
			assertNotEquals(Makeup_Activity.class.getName(), started.getComponent().getClassName());
	}
}
