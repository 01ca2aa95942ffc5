package com.zentetor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the face crop fitted to the view with a mark on each landmark. In scroll mode a drag pans
 * the picture; in adjust mode a drag that starts near a mark moves that landmark.
 */
public class MarkControlView extends View {

	// How near, in view pixels, a touch must start to a mark to take it.
	static final float TOUCH_RADIUS = 20.f;
	
	public MakeupMask makeupMask = new MakeupMask();
	
	boolean mScroll = true;
	
	// View position of the picture's top left corner.
	float mOffsetX;
	float mOffsetY;
	
	float mLastX;
	float mLastY;
	
	// The landmark being moved, or -1.
	int mMark = -1;
	
	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public MarkControlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint.setColor(Color.GREEN);
	}
	
	public void setScroll(boolean scroll)
	{
		mScroll = scroll;
	}
	
	float getScale()
	{
		return Math.min((float)getWidth() / makeupMask.mImage.getWidth(), (float)getHeight() / makeupMask.mImage.getHeight());
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(makeupMask.mImage == null)
			return;
		
		float scale = getScale();
		canvas.translate(mOffsetX, mOffsetY);
		canvas.scale(scale, scale);
		canvas.drawBitmap(makeupMask.mImage, 0, 0, null);
		for(int i = 0; i < makeupMask.mX.length; i++)
			canvas.drawCircle(makeupMask.mX[i], makeupMask.mY[i], 3.f / scale, mPaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(makeupMask.mImage == null)
			return false;
		
		float scale = getScale();
		float x = event.getX();
		float y = event.getY();
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			mMark = -1;
			if(!mScroll)
			{
				float nearest = TOUCH_RADIUS;
				for(int i = 0; i < makeupMask.mX.length; i++)
				{
					float d = (float)Math.hypot(makeupMask.mX[i] * scale + mOffsetX - x, makeupMask.mY[i] * scale + mOffsetY - y);
					if(d <= nearest)
					{
						nearest = d;
						mMark = i;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(mScroll)
			{
				mOffsetX += x - mLastX;
				mOffsetY += y - mLastY;
			}
			else if(mMark >= 0)
			{
				makeupMask.mX[mMark] = (int)((x - mOffsetX) / scale);
				makeupMask.mY[mMark] = (int)((y - mOffsetY) / scale);
			}
			invalidate();
			break;
		}
		mLastX = x;
		mLastY = y;
		return true;
	}
}
