/*
 * Either starts a gallery pick or copies the bundled sample into private storage. In both cases it
 * hands a file path and an orientation to ActiveFace_Activity through startActiveFace. The static
 * sample flag records which source was used and is set just before the face screen starts.
 */
package com.zentetor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The first screen: a picture from the gallery, or the bundled sample whose landmarks come from
 * assets/landmark.txt, goes on to ActiveFace_Activity.
 */
public class SelectPicture_Activity extends Activity {

	private static final int PICK_PICTURE = 0;
	
	// True while the bundled sample is in use; ActiveFace_Activity then reads its landmarks.
	public static boolean sample = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_picture);
		
		findViewById(R.id.ButtonGallery).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_PICTURE);
			}
		});
		
		findViewById(R.id.ButtonSample).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try {
					InputStream in = getAssets().open("sample.jpg");
					// The asset is copied to a private file because the face screen takes a file
					// path, not an asset stream.
					OutputStream out = openFileOutput("sample.jpg", MODE_PRIVATE);
					byte[] buf = new byte[8192];
					int n;
					while((n = in.read(buf)) > 0)
						out.write(buf, 0, n);
					in.close();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					// When the copy fails, nothing is started and sample keeps its value.
					return;
				}
				sample = true;
				startActiveFace(getFileStreamPath("sample.jpg").getAbsolutePath(), 0);
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick, or one without data, starts nothing.
		if(requestCode != PICK_PICTURE || resultCode != RESULT_OK || data == null)
			return;
		
		// Column order matters: index 0 is the file path and index 1 is the orientation in
		// degrees.
		String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
		Cursor cursor = getContentResolver().query(data.getData(), columns, null, null, null);
		if(cursor == null)
			return;
		if(cursor.moveToFirst())
		{
			sample = false;
			startActiveFace(cursor.getString(0), cursor.getInt(1));
		}
		cursor.close();
	}
	
	void startActiveFace(String path, int orientation)
	{
		Intent intent = new Intent(this, ActiveFace_Activity.class);
		intent.putExtra("Picture", path);
		intent.putExtra("Orientation", orientation);
		// onActivityResult returns at once for this request code.
		startActivityForResult(intent, 17);
	}
}
