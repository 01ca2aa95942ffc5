package com.zentetor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the selected colour and keeps it, so CustomColor_Activity can read it back.
 */
public class ColorView extends View {

	int mColor;
	
	public ColorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void setBackgroundColor(int color)
	{
		mColor = color;
		super.setBackgroundColor(color);
	}
	
	public int getBackgroundColor()
	{
		return mColor;
	}
}
