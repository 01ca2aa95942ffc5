/*
 * Robolectric tests of CustomColor_Activity opened for product 1. Touches on the colour map and
 * the gradient must update the selected ColorView and the six value texts. OK, Prev and product
 * colour must each end the screen with its own result code.
 */
package com.zentetor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomColorTest {

	/**
	 * JUnit builds a new instance for each test, so each test starts with a fresh screen.
	 */
	CustomColor_Activity mColor = Screens.start(CustomColor_Activity.class, new Intent().putExtra("ProductID", 1));

	void touch(int id, float fx, float fy)
	{
		View view = mColor.findViewById(id);
		// Positions are given as fractions of the view's size.
		Screens.touch(view, view.getWidth() * fx, view.getHeight() * fy, MotionEvent.ACTION_DOWN);
	}

	String texts()
	{
		String s = "";
		for(int id : new int[]{R.id.TextViewR, R.id.TextViewG, R.id.TextViewB, R.id.TextViewH, R.id.TextViewS, R.id.TextViewV})
			s += ((TextView)mColor.findViewById(id)).getText() + " ";
		return s;
	}

	int selected()
	{
		return ((ColorView)mColor.findViewById(R.id.SelColorView)).getBackgroundColor();
	}

	@Test
	public void mapTouchSelectsItsColourAndOkReturnsIt()
	{
		assertEquals("Lipstick :", ((TextView)mColor.findViewById(R.id.TextViewProduct)).getText().toString());
		touch(R.id.ColorMapView, 0.5f, 0.5f);
		assertEquals(0xff3399cc, selected());
		assertEquals("51 153 204 141 191 204 ", texts());
		
		// ColorMapView takes a point only where the map colour is non-zero, and this corner is
		// expected to leave the previous choice in place.
		touch(R.id.ColorMapView, 0.01f, 0.01f);
		assertEquals(0xff3399cc, selected());
		assertEquals("51 153 204 141 191 204 ", texts());
		
		mColor.findViewById(R.id.ButtonOK).performClick();
		assertEquals(5, shadowOf(mColor).getResultCode());
		assertEquals(0xff3399cc, shadowOf(mColor).getResultIntent().getIntExtra("Color", 0));
	}

	@Test
	public void gradientLeftHalfGivesALighterColour()
	{
		assertEquals(Color.RED, selected());
		// At a quarter of the width, the gradient mixes white and a red base at t 0.5. Red stays
		// 255, and green and blue both become (int)(255 - 127.5 + 0.5) = 128.
		touch(R.id.GradientView, 0.25f, 0.5f);
		assertEquals(255, Color.red(selected()));
		assertTrue(Color.green(selected()) > 0 && Color.green(selected()) == Color.blue(selected()));
	}

	@Test
	public void prevAndProductColourEndWithTheirResults()
	{
		mColor.findViewById(R.id.ButtonPrev).performClick();
		assertEquals(2, shadowOf(mColor).getResultCode());
		// Prev finished the first screen, so a new one is started.
		mColor = Screens.start(CustomColor_Activity.class, new Intent().putExtra("ProductID", 1));
		mColor.findViewById(R.id.ButtonProductColor).performClick();
		assertTrue(mColor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mColor).getResultCode());
	}
}
