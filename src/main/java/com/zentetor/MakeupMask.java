package com.zentetor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds the face crop and its 71 landmarks, and draws from them one mask per product: opaque
 * where the product goes, transparent elsewhere.
 */
public class MakeupMask {

	Bitmap mImage;
	
	int[] mX;
	int[] mY;
	
	public void setData(String imagePath, int[] x, int[] y)
	{
		mImage = BitmapFactory.decodeFile(imagePath);
		mX = x;
		mY = y;
	}
	
	/*
	 * Saves the masks of Product.Name, in its order, as path/MaskData<index>.png.
	 */
	public void makeMask(String path)
	{
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setColor(Color.WHITE);
		Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
		clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		for(int i = 0; i < Product.Name.length; i++)
		{
			Bitmap mask = Bitmap.createBitmap(mImage.getWidth(), mImage.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mask);
			switch(i)
			{
			case 0: // Foundation: the face outline closed over the forehead, less the eyes and lips
				canvas.drawPath(polygon(0, 14, 70, 68), fill);
				canvas.drawPath(polygon(27, 30), clear);
				canvas.drawPath(polygon(32, 35), clear);
				canvas.drawPath(polygon(48, 59), clear);
				break;
			case 1: // Lipstick: the outer lip less the inner lip
				canvas.drawPath(polygon(48, 59), fill);
				canvas.drawPath(polygon(60, 65), clear);
				break;
			case 2: // Cheek: between the lower eye and the mouth corner, toward the outline
				drawCheek(canvas, 30, 48, 2, fill);
				drawCheek(canvas, 35, 54, 12, fill);
				break;
			}
			
			try {
				FileOutputStream out = new FileOutputStream(path + "/" + FaceShape_Activity.MASK_DATA + i + ".png");
				mask.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mask.recycle();
		}
	}
	
	/*
	 * A closed path through the landmarks of each from,to range in turn; a range may run downward.
	 */
	Path polygon(int... ranges)
	{
		Path path = new Path();
		path.moveTo(mX[ranges[0]], mY[ranges[0]]);
		for(int r = 0; r < ranges.length; r += 2)
		{
			int step = ranges[r] < ranges[r + 1] ? 1 : -1;
			for(int i = ranges[r]; i != ranges[r + 1] + step; i += step)
				path.lineTo(mX[i], mY[i]);
		}
		path.close();
		return path;
	}
	
	void drawCheek(Canvas canvas, int eye, int mouth, int outline, Paint paint)
	{
		float cx = (mX[eye] + mX[mouth] + mX[outline]) / 3.f;
		float cy = (mY[eye] + mY[mouth] + mY[outline]) / 3.f;
		float radius = (float)Math.hypot(mX[eye] - mX[mouth], mY[eye] - mY[mouth]) / 4.f;
		canvas.drawCircle(cx, cy, radius, paint);
	}
	
	public void release()
	{
		if(mImage != null)
			mImage.recycle();
		mImage = null;
	}
}
