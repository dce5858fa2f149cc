/*
 * Starts the UpdateServices service and finishes at once without setting a layout, so the activity
 * only acts as a trigger.
 */
package com.obnovel.megaziplock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obnovel.iphonescreenlock.security.services.UpdateServices;

public class StartScreenLock extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Intent mIntent = new Intent(this, UpdateServices.class);
		startService(mIntent);
		finish();
	}

}
