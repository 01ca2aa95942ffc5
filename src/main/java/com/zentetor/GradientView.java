package com.zentetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal gradient from white through the base colour to black, with a cursor above and
 * below the chosen point.
 */
public class GradientView extends View {

	Bitmap mTopCursor;
	Bitmap mBottomCursor;
	
	int mColor;
	
	// Cursor position as a fraction of the width; it starts on the base colour.
	float mPos = 0.5f;
	
	Paint mPaint = new Paint();
	
	public GradientView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setCursor(Bitmap top, Bitmap bottom)
	{
		mTopCursor = top;
		mBottomCursor = bottom;
	}
	
	public void setColor(int color)
	{
		mColor = color;
		invalidate();
	}
	
	/*
	 * return the colour under the cursor
	 */
	public int getColor()
	{
		int from = mPos < 0.5f ? Color.WHITE : mColor;
		int to = mPos < 0.5f ? mColor : Color.BLACK;
		float t = mPos < 0.5f ? mPos * 2 : mPos * 2 - 1;
		return Color.rgb(mix(Color.red(from), Color.red(to), t), mix(Color.green(from), Color.green(to), t), mix(Color.blue(from), Color.blue(to), t));
	}
	
	int mix(int from, int to, float t)
	{
		return (int)(from + (to - from) * t + 0.5f);
	}
	
	/*
	 * Moves the cursor to x. return the colour there, 0 outside the view
	 */
	public int getColor(int x, int y)
	{
		if(x < 0 || y < 0 || x >= getWidth() || y >= getHeight())
			return 0;
		
		mPos = (float)x / getWidth();
		invalidate();
		return getColor();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		int w = getWidth();
		int top = mTopCursor.getHeight();
		int bottom = getHeight() - mBottomCursor.getHeight();
		mPaint.setShader(new LinearGradient(0, 0, w, 0, new int[]{Color.WHITE, mColor, Color.BLACK}, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, top, w, bottom, mPaint);
		
		float x = mPos * w;
		canvas.drawBitmap(mTopCursor, x - mTopCursor.getWidth() / 2.f, 0, null);
		canvas.drawBitmap(mBottomCursor, x - mBottomCursor.getWidth() / 2.f, bottom, null);
	}
}
