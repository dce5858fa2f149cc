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
		
		SharedPreferences prefs = context.getSharedPreferences("AUTHENTICATION_FILE_NAME", Context.MODE_PRIVATE);
		
		// Defaults to true, so the service starts unless the lock preference has been stored as
		// false.
		if(prefs.getBoolean("MY_SHARED_PREF_lock", true)){
			Intent mIntent = new Intent(context, LockScreenService.class);
			context.startService(mIntent);
			
		}
		
	}

}
