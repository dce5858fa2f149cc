package com.obnovel.iphonescreenlock.security.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Started by StartScreenLock. While it runs, ScreenReceiver is registered, so screen off and
 * screen on open ScreenLockActivity. Destroying the service unregisters it.
 */
public class UpdateServices extends Service {

	private ScreenReceiver mReceiver;

	@Override
	public void onCreate() {

		super.onCreate();

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		mReceiver = new ScreenReceiver();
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
