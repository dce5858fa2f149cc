/*
 * A lazily created shared receiver that reacts only to screen-on broadcasts, passing the context
 * on to startTheActivity.
 */
package com.obnovel.megaziplock;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnScreenStartReceiver extends BroadcastReceiver {

	public static OnScreenStartReceiver mReceiver = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static OnScreenStartReceiver getRecevier() {

		if (mReceiver == null) {

			mReceiver = new OnScreenStartReceiver();

		}

		return mReceiver;

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

			startTheActivity(context);
		}
	}

	public void startTheActivity(Context context) {

		AlarmManager alarmM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	}

}
