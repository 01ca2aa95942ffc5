/*
 * Shows the cropped face from the temp path with its landmarks in a MarkControlView, and lets the
 * user toggle between scrolling and adjusting. Done opens the progress screen and starts
 * ThreadMakeMask. That thread calls makeMask on the view's mask with the temp path and posts
 * MAKE_MASK_COMPLETE no sooner than 500 ms after it started. The handler then broadcasts the done
 * action and opens Makeup_Activity with the same path. mMaskThread blocks a second start and is
 * joined in onDestroy before the mask is released.
 */
package com.zentetor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

public class FaceShape_Activity extends Activity {

	public final static String FACE_IMAGE = "FaceImage";
	public final static String MASK_DATA = "MaskData";
	
	final int MASK_THREAD_INTERRUPT_COMPLETE = 0;
	final int MAKE_MASK_COMPLETE = 1;
	/**
	 * True means scroll mode; each tap on the scroll button flips it and swaps the button image.
	 */
	boolean scroll = true;
	
	MarkControlView mMaskView;
	ThreadMakeMask mMaskThread;
	
	String strPath;
	
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_shape);
		
		mMaskView = (MarkControlView)findViewById(R.id.MakeupView);
		Intent intent = getIntent();
		int[] x = intent.getIntArrayExtra(ActiveFace_Activity.LANDMARK_X);
		int[] y = intent.getIntArrayExtra(ActiveFace_Activity.LANDMARK_Y);
		
		strPath = intent.getStringExtra(ActiveFace_Activity.TEMP_PATH);
		// Loads the image.jpg that ActiveFace_Activity wrote, together with its crop-relative
		// landmarks.
		mMaskView.makeupMask.setData(strPath + "/image.jpg", x, y);
		
		ImageButton btnScroll =(ImageButton)findViewById(R.id.ButtonScroll);
		btnScroll.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				scroll = !scroll;
				if(scroll)
				{
					((ImageButton)v).setImageResource(R.xml.scroll_selector);
				}
				else
				{
					((ImageButton)v).setImageResource(R.xml.adjust_selector);
				}
				
				mMaskView.setScroll(scroll);
			}
		});

		ImageButton btnDone =(ImageButton)findViewById(R.id.ButtonDone);
		btnDone.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// A second tap starts no second thread.
				if(mMaskThread != null)
					return;
				Intent pro_intent = new Intent(FaceShape_Activity.this, Progress_Activity.class);
				startActivity(pro_intent);
				
				mMaskThread = new ThreadMakeMask();
				mMaskThread.start();
			}
		});
		
		ImageButton btnBack =(ImageButton)findViewById(R.id.ButtonBack);
		btnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageButton btnHome =(ImageButton)findViewById(R.id.ButtonHome);
		btnHome.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result 1 from Makeup_Activity is passed back, so each screen in the chain closes in
		// turn.
		if(requestCode == 17) // 次へ
		{
			switch(resultCode)
			{
			case 1:
				setResult(1);
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	public void onDestroy()
	{
		// A running mask thread ends before the release; its message is dropped.
		if(mMaskThread != null)
		{
			try {
				mMaskThread.join();
			} catch (InterruptedException e) {
			}
			// Removes the pending completion so that Makeup_Activity is not opened from a
			// destroyed activity.
			handler.removeMessages(MAKE_MASK_COMPLETE);
			sendBroadcast(new Intent("com.zentetor.action.Done"));
		}
		mMaskView.makeupMask.release();
		System.gc();
		
		// Resets the first ten entries of Makeup_Activity's shared alpha array when this screen
		// closes.
		for(int i = 0; i < 10; i++)
		{
			Makeup_Activity.makeup_alpha[i] = 0.f;
		}
		
		super.onDestroy();
	}
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MAKE_MASK_COMPLETE:
				mMaskThread = null;
				Intent intent_done = new Intent("com.zentetor.action.Done");
				sendBroadcast(intent_done);
				Intent intent = new Intent(FaceShape_Activity.this, Makeup_Activity.class);
				intent.putExtra(ActiveFace_Activity.TEMP_PATH, strPath);
				startActivityForResult(intent, 17);
				break;
			}
		}
	};
	
	class ThreadMakeMask extends Thread
	{
		public void run()
		{
			long s = System.currentTimeMillis();
			mMaskView.makeupMask.makeMask(strPath);
			System.gc();
			
			// Pads the run to 500 ms; e.g. 200 ms of work delays the message by 300 ms.
			long time = 500 - (System.currentTimeMillis() - s);
			if(time < 0)
				time = 0;
			
			handler.sendEmptyMessageDelayed(MAKE_MASK_COMPLETE, time);
		}
	}
}
