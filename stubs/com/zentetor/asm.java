/*
 * Stand-in for the native active-shape-model face-landmark library, whose model (mu-68-1d.conf)
 * can't be had here. It finds the box of pixels that differ clearly from the picture's corner
 * colour and fits a fixed mean shape of the 71 landmarks into that box.
 */
package com.zentetor;

public class asm {

	// Mean shape: 71 x,y pairs in percent of the face box, in the layout of the real model.
	static final int[] SHAPE = {
		2, 50, 3, 61, 7, 71, 12, 80, 20, 88, 29, 93, 39, 97, 50, 98, 61, 97, 71, 93, 80, 88, 88, 80, 93, 71, 97, 61, 98, 50,
		18, 34, 22, 30, 28, 29, 34, 29, 40, 30, 44, 33, 56, 33, 60, 30, 66, 29, 72, 29, 78, 30, 82, 34,
		22, 40, 31, 36, 40, 40, 31, 44, 31, 40, 78, 40, 69, 36, 60, 40, 69, 44, 69, 40,
		46, 42, 45, 50, 43, 57, 40, 62, 44, 65, 50, 66, 56, 65, 60, 62, 57, 57, 55, 50, 54, 42,
		35, 76, 40, 73, 45, 71, 50, 72, 55, 71, 60, 73, 65, 76, 60, 80, 55, 82, 50, 83, 45, 82, 40, 80,
		39, 76, 45, 75, 55, 75, 61, 76, 55, 78, 45, 78, 50, 76, 50, 60, 16, 16, 50, 2, 84, 16};

	/**
	 * Returns the landmarks as x0,y0,x1,y1,..., or null when no pixel differs from the corner.
	 * dataDir and confFile name the real model; the stand-in needs neither.
	 */
	public static int[] detect(int[] pixels, int width, int height, String dataDir, String confFile)
	{
		int bg = pixels[0];
		int xmin = width, ymin = height, xmax = -1, ymax = -1;
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				int p = pixels[y * width + x];
				int diff = 0;
				for(int shift = 0; shift < 24; shift += 8)
					diff += Math.abs(((p >> shift) & 0xff) - ((bg >> shift) & 0xff));
				if(diff > 60)
				{
					xmin = Math.min(xmin, x);
					xmax = Math.max(xmax, x);
					ymin = Math.min(ymin, y);
					ymax = Math.max(ymax, y);
				}
			}
		}
		if(xmax < 0)
			return null;
		
		int[] result = new int[SHAPE.length];
		for(int i = 0; i < SHAPE.length; i += 2)
		{
			result[i] = xmin + SHAPE[i] * (xmax - xmin) / 100;
			result[i + 1] = ymin + SHAPE[i + 1] * (ymax - ymin) / 100;
		}
		return result;
	}
}
