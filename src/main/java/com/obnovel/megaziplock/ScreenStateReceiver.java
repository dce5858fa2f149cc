/*
 * Opens ScreenLockActivity when the screen turns off or the device finishes booting. wasScreenOn
 * tracks whether the latest screen broadcast was on or off.
 */
package com.obnovel.megaziplock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenStateReceiver extends BroadcastReceiver 
{
	/**
	 * An instance field, so its value holds only for this receiver object and is not shared across
	 * instances.
	 */
	public boolean wasScreenOn = true;
	
	@Override
    public void onReceive(Context context, Intent intent) 
    {
		Log.d("debugging", "Action:" + intent.getAction());
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			wasScreenOn = false;
			Intent screenLockIntent = new Intent(context, ScreenLockActivity.class);
			// SINGLE_TOP stops a second copy from stacking when the lock screen is already on top.
			// NEW_TASK is needed to start an activity from a receiver context.
			screenLockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(screenLockIntent);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            wasScreenOn = true;
        }else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			
			Intent screenLockIntent = new Intent(context, ScreenLockActivity.class);
			screenLockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(screenLockIntent);
        }
    }
}
