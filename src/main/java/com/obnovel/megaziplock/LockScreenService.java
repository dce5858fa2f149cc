package com.obnovel.megaziplock;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * While it runs, ScreenStateReceiver is registered, so turning the screen off opens
 * ScreenLockActivity. Destroying the service unregisters it.
 */
public class LockScreenService extends Service {

	private ScreenStateReceiver mReceiver;

	@Override
	public void onCreate() {

		super.onCreate();

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		mReceiver = new ScreenStateReceiver();
		registerReceiver(mReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onDestroy() {

		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
