package com.obnovel.megaziplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/** What Android does around the app in these tests: the main looper, started activities, files. */
final class Host {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static File cache(String folder) {
		return new File(app().getCacheDir(), "ZipResource/" + folder);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the app starts an activity, from whichever thread. */
	static Intent nextActivity() throws InterruptedException {
		for (int i = 0; i < 1500; i++) {
			idle();
			Intent intent = shadowOf(app()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no activity started");
	}

	/** The ten frames, pica to pics, as the lock screen finds them once it is started. */
	static Bitmap[] frames() {
		File[] files = cache("ziplock").listFiles();
		assertEquals(10, files.length);
		Arrays.sort(files);
		Bitmap[] frames = new Bitmap[10];
		for (int f = 0; f < 10; f++) {
			frames[f] = BitmapFactory.decodeFile(files[f].getPath());
			assertNotNull(files[f].getName(), frames[f]);
		}
		return frames;
	}

	/** Ten frame files (empty): the select screen counts a full cache and builds nothing. */
	static void fullCache() throws IOException {
		cache("ziplock").mkdirs();
		for (String name : "pica picc pice picg pici pick picm pico picq pics".split(" ")) {
			new File(cache("ziplock"), name + ".png").createNewFile();
		}
	}

	/** The launcher screen's first start, up to its preview of the lock screen; returns that intent. */
	static Intent firstStart() throws InterruptedException {
		Robolectric.buildActivity(SelectScreenActivity.class).setup();
		Intent preview = nextActivity();
		frames();
		return preview;
	}

	/** The grid's tile at a position, laid out by the looper. */
	static View tile(GridView grid, int position) {
		idle();
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** Whether a pixel, at fractions of the bitmap's size, is near a colour. */
	static boolean shows(Bitmap bitmap, double x, double y, int color) {
		int pixel = bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight()));
		return Math.abs(Color.red(pixel) - Color.red(color)) < 24 && Math.abs(Color.green(pixel) - Color.green(color)) < 24
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 24 && Color.alpha(pixel) > 200;
	}
}
