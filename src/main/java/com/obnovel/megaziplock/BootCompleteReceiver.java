package com.obnovel.megaziplock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Starts LockScreenService after boot.
 */
public class BootCompleteReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences prefs = context.getSharedPreferences("MY_SHARED_PREF_LOCK", Context.MODE_PRIVATE);
		
		// The lock switch of the select screen. Defaults to true, so the service starts unless
		// the switch has been stored as off.
		if(prefs.getBoolean("LOCK", true)){
			Intent mIntent = new Intent(context, LockScreenService.class);
			context.startService(mIntent);
			
		}
		
	}

}
