/*
 * Robolectric tests of the screen-settings editor and the zipper picker. Each test builds the
 * activity from an intent carrying the extras it reads, clicks views by id and checks visibility,
 * colours, drawables and the values written to named shared-preference files. Save must store
 * every control and return the position and zipper with RESULT_OK, while cancel returns
 * RESULT_CANCELED and writes nothing. The picker test checks that the current zipper's tile is
 * marked and that the tapped tile's number comes back.
 */
package com.obnovel.megaziplock;

import static com.obnovel.megaziplock.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

	/**
	 * Position 1 is passed in and must come back unchanged in the save result intent.
	 */
	private static SettingScreenActivity open() {
		Intent intent = new Intent(app(), SettingScreenActivity.class).putExtra("Type", 2)
				.putExtra("Path", "screen_default2.jpg").putExtra("Position", 1);
		return Robolectric.buildActivity(SettingScreenActivity.class, intent).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * Assumes the background is a ColorDrawable; any other drawable throws ClassCastException.
	 */
	private static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void controlsChangeThePreviewAndSaveStoresThemAndCloses() throws Exception {
		SettingScreenActivity setting = open();
		// Saving later stores both flags as false, so one click on each turns off a setting that
		// was on.
		click(setting, R.id.chk_vibrate);
		click(setting, R.id.chk_sound);
		// Each press moves the clock one corner: bottom-left, bottom-right, top-right, top-left,
		// then wraps to bottom-left. Five presses end on bottom-left, which is saved as
		// CLOCK_POSITION 2 and shown by the ic_bottom_left icon.
		int[] corners = {R.id.clock_field_bottom_left, R.id.clock_field_bottom_right, R.id.clock_field_top_right,
				R.id.clock_field_top_left, R.id.clock_field_bottom_left};
		for (int corner : corners) {
			click(setting, R.id.position_clock_btn);
			assertEquals(View.VISIBLE, visibility(setting, corner));
		}
		// Moving the clock hides the corner it left.
		assertEquals(View.INVISIBLE, visibility(setting, R.id.clock_field_top_left));
		assertEquals(R.mipmap.ic_bottom_left,
				shadowOf(setting.findViewById(R.id.position_clock_btn).getBackground()).getCreatedFromResId());

		// The colour toggles are exclusive: checking red unchecks black, colours the clock text
		// red and is saved as CLOCK_COLOR 5.
		click(setting, R.id.toggle_red);
		assertTrue(((ToggleButton) setting.findViewById(R.id.toggle_red)).isChecked());
		assertFalse(((ToggleButton) setting.findViewById(R.id.toggle_black)).isChecked());
		assertEquals(Color.RED, ((TextView) setting.findViewById(R.id.digitalClock_bottom_left)).getCurrentTextColor());

		View panel = setting.findViewById(R.id.clock_tpn_bottom_left);
		// The transparency settings stay GONE until chk_tpn is clicked; the panel then starts
		// white at alpha 0.5.
		assertEquals(View.GONE, visibility(setting, R.id.tpn_setting_field));
		click(setting, R.id.chk_tpn);
		assertEquals(View.VISIBLE, visibility(setting, R.id.tpn_setting_field));
		assertEquals(0.5f, panel.getAlpha(), 0.01f);
		assertEquals(Color.WHITE, color(panel));
		click(setting, R.id.toggle_tpn_blue);
		((SeekBar) setting.findViewById(R.id.seek_tpn)).setProgress(80);
		assertEquals(Color.BLUE, color(panel));
		assertEquals(0.8f, panel.getAlpha(), 0.01f);

		click(setting, R.id.zipper_layout);
		Intent picker = nextActivity();
		assertEquals(ZipperSelectScreenActivity.class.getName(), picker.getComponent().getClassName());
		// A picker result of Zipper 7 shows the purple big-head preview, then gets stored as
		// ZIPPER 7 and returned in the result intent.
		shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("Zipper", 7));
		assertEquals(R.drawable.zipper_bighead_purple_preview,
				shadowOf(((ImageView) setting.findViewById(R.id.zipper)).getDrawable()).getCreatedFromResId());

		// Preview toggles the settings field: the first press hides it and the second shows it
		// again.
		click(setting, R.id.preview_btn);
		assertEquals(View.INVISIBLE, visibility(setting, R.id.settings_field));
		click(setting, R.id.preview_btn);
		assertEquals(View.VISIBLE, visibility(setting, R.id.settings_field));
		click(setting, R.id.preview_btn);
		// Back while previewing is consumed (returns true) and restores the settings instead of
		// closing.
		assertTrue(setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, visibility(setting, R.id.settings_field));

		click(setting, R.id.btn_save);
		assertFalse(prefs("MY_SHARED_PREF_VIBRATE").getBoolean("VIBRATE", true));
		assertFalse(prefs("MY_SHARED_PREF_SOUND").getBoolean("SOUND", true));
		assertEquals(2, prefs("MY_SHARED_PREF_CLOCK").getInt("CLOCK_POSITION", 0));
		assertEquals(5, prefs("MY_SHARED_PREF_CLOCK").getInt("CLOCK_COLOR", 0));
		assertTrue(prefs("MY_SHARED_PREF_CLOCK").getBoolean("TRANSPARENT", false));
		assertEquals(8, prefs("MY_SHARED_PREF_CLOCK").getInt("TRANSPARENT_COLOR", 0));
		assertEquals(80, prefs("MY_SHARED_PREF_CLOCK").getInt("TRANSPARENT_COLOR_PERCENT", 0));
		assertEquals(7, prefs("MY_SHARED_PREF_ZIPPER").getInt("ZIPPER", 0));
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		assertEquals(1, shadowOf(setting).getResultIntent().getIntExtra("Position", 0));
		assertEquals(7, shadowOf(setting).getResultIntent().getIntExtra("Zipper", 0));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void clockDetailsAreStoredOnlyWithTheClockOn() {
		SettingScreenActivity setting = open();
		// The clock is moved once and then switched off, which hides both the clock settings and
		// the clock field.
		click(setting, R.id.position_clock_btn);
		click(setting, R.id.chk_clock);
		assertEquals(View.INVISIBLE, visibility(setting, R.id.clock_setting_field));
		assertEquals(View.INVISIBLE, visibility(setting, R.id.clock_field_bottom_left));
		click(setting, R.id.btn_save);
		assertFalse(prefs("MY_SHARED_PREF_CLOCK").getBoolean("CLOCK", true));
		// With the clock off only CLOCK=false is written; the moved position is not stored at all.
		assertFalse(prefs("MY_SHARED_PREF_CLOCK").contains("CLOCK_POSITION"));
	}

	@Test
	public void cancelClosesWithoutStoringAnything() {
		SettingScreenActivity setting = open();
		click(setting, R.id.chk_vibrate);
		click(setting, R.id.btn_cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
		assertTrue(setting.isFinishing());
		// contains() proves no key was written, not merely that the default came back.
		assertFalse(prefs("MY_SHARED_PREF_VIBRATE").contains("VIBRATE"));
	}

	@Test
	public void zipperPickerMarksTheCurrentZipperAndReturnsTheTappedOne() {
		Intent intent = new Intent(app(), ZipperSelectScreenActivity.class).putExtra("Zipper", 3);
		Activity picker = Robolectric.buildActivity(ZipperSelectScreenActivity.class, intent).setup().get();
		GridView grid = picker.findViewById(R.id.list_zipper);
		// The grid has 12 tiles. Zipper 3 marks position 2 with a grey 0xFF808080 background and a
		// visible add icon; position 0 stays white with the icon hidden.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, tile(grid, 2).findViewById(R.id.add_icon).getVisibility());
		assertEquals(0xFF808080, color(tile(grid, 2)));
		assertEquals(View.INVISIBLE, tile(grid, 0).findViewById(R.id.add_icon).getVisibility());
		assertEquals(Color.WHITE, color(tile(grid, 0)));
		// The result starts as canceled, so leaving without a tap returns nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		grid.performItemClick(null, 11, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Tapping position 11 returns 12, one more than the tapped position, as Zipper 3 marked
		// position 2.
		assertEquals(12, shadowOf(picker).getResultIntent().getIntExtra("Zipper", 0));
		assertTrue(picker.isFinishing());
	}
}
