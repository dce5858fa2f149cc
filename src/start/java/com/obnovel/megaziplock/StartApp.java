package com.obnovel.megaziplock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, with Robolectric as the host: launches the launcher activity as a first start on a
 * new device, lets its first-start work (the ten frames, then the lock screen in preview) finish,
 * saves a PNG of the select screen's window and of the lock screen's window under target/ and
 * prints their paths. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity select = Robolectric.buildActivity(SelectScreenActivity.class, launch).setup().get();
		Intent lock = Host.nextActivity();
		Host.frames();
		Activity lockScreen = Robolectric.buildActivity(ScreenLockActivity.class, lock).setup().get();
		Host.idle();
		save(select, "select-screen.png");
		save(lockScreen, "lock-screen.png");
	}

	private static void save(Activity activity, String name) throws Exception {
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target", name);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + file.getAbsolutePath());
	}
}
