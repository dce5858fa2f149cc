package com.obnovel.megaziplock;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by "What's new?" in the about dialog: shows what is new in this version.
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
	}

}
