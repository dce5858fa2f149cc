/*
 * Reacts to screen-off, screen-on and boot-completed broadcasts by launching ScreenLockActivity in
 * a new task each time. It records the latest screen transition in the static screenOff flag.
 */
package com.obnovel.iphonescreenlock.security.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnovel.megaziplock.ScreenLockActivity;

public class ScreenReceiver extends BroadcastReceiver {

	/**
	 * Static, so every instance shares it. A screen-off broadcast sets it to false and a screen-on
	 * broadcast sets it to true.
	 */
	public static boolean screenOff = true;


	@Override
	public void onReceive(Context context, Intent intent) {

		Intent in;
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

			screenOff = false;

			in = new Intent(context, ScreenLockActivity.class);
			// NEW_TASK is required because a receiver's Context is not an Activity.
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);

			Log.d("Screen Test", "OFF");

		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

			screenOff = true;

			in = new Intent(context, ScreenLockActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);

			Log.d("Screen Test", "ON");
		} 
		
		else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			
			  in = new Intent(context,ScreenLockActivity.class);
			  // Boot only opens the lock screen and leaves screenOff as it was.
			  in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  context.startActivity(in);

		}

	}

}
