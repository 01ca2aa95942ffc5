/*
 * Shows only a progress bar while another screen works, and finishes as soon as any broadcast with
 * action com.zentetor.action.Done arrives. The receiver is registered in onCreate and unregistered
 * in onDestroy, so it listens only while the screen exists.
 */
package com.zentetor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Shown while a screen works on a worker thread; closes when that screen broadcasts
 * com.zentetor.action.Done.
 */
public class Progress_Activity extends Activity {

	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));
		registerReceiver(mReceiver, new IntentFilter("com.zentetor.action.Done"));
	}
	
	public void onDestroy()
	{
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
