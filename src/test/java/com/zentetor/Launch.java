/*
 * Builds SelectPicture_Activity through its full start-up, draws its window's decor view into a
 * bitmap of the same size and saves it as a PNG.
 */
package com.zentetor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches SelectPicture_Activity as the launcher would and saves its screen to target/launch.png. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception
	{
		View screen = Robolectric.buildActivity(SelectPicture_Activity.class).setup().get().getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bmp));
		// The path is relative to the working directory the tests run in.
		FileOutputStream out = new FileOutputStream("target/launch.png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
