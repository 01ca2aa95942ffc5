package com.zentetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour map stretched over the view; getColor picks the colour under a touch and moves the
 * cursor there.
 */
public class ColorMapView extends View {

	Bitmap mMap;
	Bitmap mCursor;
	
	// The last point picked, or -1 before the first.
	int mCursorX = -1;
	int mCursorY = -1;
	
	public ColorMapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setColorMapBmp(int resId)
	{
		mMap = BitmapFactory.decodeResource(getResources(), resId);
	}
	
	public void setCursor(Bitmap cursor)
	{
		mCursor = cursor;
	}
	
	/*
	 * return the map's colour under view point x, y; 0 outside the view or where the map is clear
	 */
	public int getColor(int x, int y)
	{
		if(x < 0 || y < 0 || x >= getWidth() || y >= getHeight())
			return 0;
		
		int clr = mMap.getPixel(x * mMap.getWidth() / getWidth(), y * mMap.getHeight() / getHeight());
		if(clr != 0)
		{
			mCursorX = x;
			mCursorY = y;
			invalidate();
		}
		return clr;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(mMap, null, new Rect(0, 0, getWidth(), getHeight()), null);
		if(mCursorX >= 0)
			canvas.drawBitmap(mCursor, mCursorX - mCursor.getWidth() / 2, mCursorY - mCursor.getHeight() / 2, null);
	}
}
