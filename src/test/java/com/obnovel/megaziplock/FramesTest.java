/*
 * Checks the ten zipper frames that the first start writes to the cache, on the default small
 * screen and on a 720 by 1280 dp screen with and without the HD setting. It decodes them with
 * Host.frames, then checks their sizes and samples pixels at fractions of each frame.
 */
package com.obnovel.megaziplock;

import static com.obnovel.megaziplock.Host.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {

	@Test
	public void aSmallerScreenGetsFramesOfItsSizeThatOpenTheZipperDownwards() throws Exception {
		// The first start opens the lock screen with "Simple" set, which marks it as a preview.
		assertTrue(firstStart().getBooleanExtra("Simple", false));
		Bitmap[] frames = frames();
		assertEquals(320, frames[0].getWidth());
		assertEquals(470, frames[0].getHeight());
		// Frame 1 is nine tenths of frame 0 in each direction: 320 × 0.9 = 288 and 470 × 0.9 =
		// 423.
		assertEquals(288, frames[1].getWidth());
		assertEquals(423, frames[1].getHeight());
		// Frames 5 to 9 all stay at half size, 160 by 235.
		for (int i = 5; i < 10; i++) {
			assertEquals(160, frames[i].getWidth());
			assertEquals(235, frames[i].getHeight());
		}
		// closed: the picture fills the top corner and the pull sits at the top
		assertTrue(shows(frames[0], 0.02, 0.02, 0xFFC62828));
		assertTrue(shows(frames[0], 0.5, 0.1, 0xFF505050));
		// half open: the pull has slid to the middle, below the opening
		assertTrue(shows(frames[5], 0.5, 0.5, 0xFF505050));
		// The pixel at the top centre of the half-open frame is fully transparent, so the opening
		// shows through.
		assertEquals(0, Color.alpha(frames[5].getPixel(80, 5)));
		assertTrue(shows(frames[5], 0.02, 0.9, 0xFFC62828));
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp")
	public void aLargerScreenGetsFramesOf480x800() throws Exception {
		firstStart();
		assertEquals(480, frames()[0].getWidth());
		assertEquals(800, frames()[0].getHeight());
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp")
	public void hdFramesTakeTheScreenSize() throws Exception {
		// The HD flag is stored before the first start builds the frames. With it a frame takes
		// the whole 720 by 1280 screen instead of 480 by 800.
		prefs("MY_SHARED_PREF_ZIPPER").edit().putBoolean("ZIPPER_HD", true).commit();
		firstStart();
		assertEquals(720, frames()[0].getWidth());
		assertEquals(1280, frames()[0].getHeight());
	}
}
