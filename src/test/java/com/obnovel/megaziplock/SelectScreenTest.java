/*
 * Drives SelectScreenActivity, the launcher screen, under Robolectric. It covers the grid of
 * backgrounds with its check and delete marks, the lock switch and its service, and the settings,
 * zipper, picture-pick and crop screens it opens. It also covers the about dialog, share, store
 * and back key. Each activity the screen starts is caught with Host.nextActivity and built with
 * Robolectric, and its result is handed back with answer, so steps run in the order Android would
 * run them. Most tests call Host.fullCache first, so the screen finds ten frame files and builds
 * nothing at startup. Tests that expect a rebuild read the new frames through Host.frames.
 */
package com.obnovel.megaziplock;

import static com.obnovel.megaziplock.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SelectScreenTest {

	private static int mark(GridView grid, int position) {
		// Returns the resource id of a tile's btn_delete drawable: ic_check marks the selected
		// background, ic_delete a removable picture.
		return shadowOf(((ImageView) tile(grid, position).findViewById(R.id.btn_delete)).getDrawable()).getCreatedFromResId();
	}

	private static GridView grid(Activity select) {
		return select.findViewById(R.id.list_screen);
	}

	/** Hands an activity's result back to the one that asked for it, as Android does. */
	private static void answer(Activity caller, Intent request, Activity answered) {
		// Takes the result code and intent the answering activity set, and delivers them to the
		// caller as if its request had just returned.
		shadowOf(caller).receiveResult(request, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void firstStartShowsTheBackgroundsAndBuildsTheFramesWithZipperOne() throws Exception {
		// No fullCache here, so this is a true first start that builds the frames.
		SelectScreenActivity select = Robolectric.buildActivity(SelectScreenActivity.class).setup().get();
		// There are four entries: position 0 is selected by default, and the last, position 3, is
		// the add tile with its add icon.
		assertEquals(4, grid(select).getAdapter().getCount());
		assertEquals(R.mipmap.ic_check, mark(grid(select), 0));
		assertEquals(View.VISIBLE, tile(grid(select), 3).findViewById(R.id.add_icon).getVisibility());
		// Once the frames exist, the first start opens the lock screen as a preview, marked by
		// "Simple".
		Intent preview = nextActivity();
		assertEquals(ScreenLockActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getBooleanExtra("Simple", false));
		// the red bundled picture, with zipper 1's pull at the top of the closed frame
		assertTrue(shows(frames()[0], 0.5, 0.9, 0xFFC62828));
		assertTrue(shows(frames()[0], 0.5, 0.1, 0xFF505050));
	}

	@Test
	public void lockSwitchShowsTheFogStoresTheSwitchAndStopsOrStartsTheService() throws Exception {
		fullCache();
		SelectScreenActivity select = Robolectric.buildActivity(SelectScreenActivity.class).setup().get();
		// The shadow activity manager reports LockScreenService as running, so switching the lock
		// off must stop it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(select, LockScreenService.class);
		ActivityManager manager = (ActivityManager) select.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setServices(Collections.singletonList(running));
		click(select, R.id.switch1);
		// Called only to idle the looper, so the switch's effects are applied before the checks.
		tile(grid(select), 0);
		assertEquals(View.VISIBLE, select.findViewById(R.id.fog).getVisibility());
		assertFalse(grid(select).isEnabled());
		assertFalse(prefs("MY_SHARED_PREF_LOCK").getBoolean("LOCK", true));
		assertEquals(LockScreenService.class.getName(), shadowOf(select).getNextStoppedService().getComponent().getClassName());

		// Now nothing is reported running and earlier started services are drained, so switching
		// back on must start LockScreenService.
		shadowOf(manager).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
		while (shadowOf(select).getNextStartedService() != null) {
		}
		click(select, R.id.switch1);
		assertEquals(View.GONE, select.findViewById(R.id.fog).getVisibility());
		assertTrue(prefs("MY_SHARED_PREF_LOCK").getBoolean("LOCK", false));
		assertEquals(LockScreenService.class.getName(), shadowOf(select).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void anotherBackgroundOpensItsSettingsAndTheFramesAreRebuiltWithIt() throws Exception {
		fullCache();
		SelectScreenActivity select = Robolectric.buildActivity(SelectScreenActivity.class).setup().get();
		// Position 1 is a bundled, unselected background. It opens settings with Type 2, its
		// position and its bundled file name.
		tile(grid(select), 1).findViewById(R.id.image).performClick();
		Intent settings = nextActivity();
		assertEquals(2, settings.getIntExtra("Type", 0));
		assertEquals(1, settings.getIntExtra("Position", 0));
		assertEquals("screen_default2.jpg", settings.getStringExtra("Path"));
		Activity setting = Robolectric.buildActivity(SettingScreenActivity.class, settings).setup().get();
		click(setting, R.id.btn_save);
		// After the save is answered back, the check moves to position 1, index 1 is stored and
		// the frames are rebuilt. The preview's closed frame then shows the new picture at the
		// bottom.
		answer(select, settings, setting);
		assertEquals(R.mipmap.ic_check, mark(grid(select), 1));
		assertEquals(1, prefs("MY_SHARED_PREF").getInt("SAVED_RADIO_BUTTON_INDEX", 0));
		nextActivity();
		assertTrue(shows(frames()[0], 0.5, 0.9, 0xFF2E7D32));
	}

	@Test
	public void settingsOfTheCurrentBackgroundPreviewItOrRebuildWithAnotherZipper() throws Exception {
		fullCache();
		SelectScreenActivity select = Robolectric.buildActivity(SelectScreenActivity.class).setup().get();
		tile(grid(select), 0).findViewById(R.id.image).performClick();
		Intent settings = nextActivity();
		// The selected background's settings use Type 1.
		assertEquals(1, settings.getIntExtra("Type", 0));
		Activity setting = Robolectric.buildActivity(SettingScreenActivity.class, settings).setup().get();
		click(setting, R.id.btn_save);
		// Saving the current background unchanged opens the preview straight away and returns
		// RESULT_CANCELED.
		assertTrue(nextActivity().getBooleanExtra("Simple", false));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());

		setting = Robolectric.buildActivity(SettingScreenActivity.class, settings).setup().get();
		// A new settings screen opens the zipper picker. Choosing grid position 5 there, then
		// saving, rebuilds the frames with that zipper's pull at the top.
		click(setting, R.id.zipper_layout);
		Intent picker = nextActivity();
		Activity zippers = Robolectric.buildActivity(ZipperSelectScreenActivity.class, picker).setup().get();
		((GridView) zippers.findViewById(R.id.list_zipper)).performItemClick(null, 5, 0);
		answer(setting, picker, zippers);
		click(setting, R.id.btn_save);
		answer(select, settings, setting);
		nextActivity();
		assertTrue(shows(frames()[0], 0.5, 0.1, 0xFF228B22));
	}

	@Test
	public void anAddedPictureIsCroppedSavedWithItsThumbnailAndSelected() throws Exception {
		fullCache();
		SelectScreenActivity select = Robolectric.buildActivity(SelectScreenActivity.class).setup().get();
		tile(grid(select), 3).findViewById(R.id.image).performClick();
		Intent pick = nextActivity();
		// The add tile asks for a picture with ACTION_PICK, and a cancelled pick starts nothing
		// further.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(select).receiveResult(pick, Activity.RESULT_CANCELED, null);
		idle();
		assertNull(shadowOf(select).getNextStartedActivity());

		// a square picture: red, with a blue band down its middle third
		Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(square).drawRect(100, 0, 200, 300, blue);
		File picked = new File(select.getFilesDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		square.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		tile(grid(select), 3).findViewById(R.id.image).performClick();
		pick = nextActivity();
		// The picked file leads to the crop screen from the simplecropimage library. Its result
		// leads to settings with Type 3, and saving rebuilds the frames.
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = nextActivity();
		answer(select, crop, Robolectric.buildActivity(eu.janmuller.android.simplecropimage.CropImage.class, crop).setup().get());
		Intent settings = nextActivity();
		assertEquals(3, settings.getIntExtra("Type", 0));
		Activity setting = Robolectric.buildActivity(SettingScreenActivity.class, settings).setup().get();
		click(setting, R.id.btn_save);
		answer(select, settings, setting);
		nextActivity();
		frames();

		String[] pictures = cache("picture").list();
		// The picture and its thumbnail share one file name, one in "picture" and one in
		// "display".
		assertArrayEquals(pictures, cache("display").list());
		Bitmap picture = BitmapFactory.decodeFile(new File(cache("picture"), pictures[0]).getPath());
		assertEquals(320, picture.getWidth());
		assertEquals(470, picture.getHeight());
		// cropped to the screen's aspect around the centre, not squeezed: the band grows wider
		assertTrue(shows(picture, 0.5, 0.5, Color.BLUE));
		// Cropping 300 by 300 to the 320:470 aspect keeps a centred strip about 204 px wide (300 ×
		// 320 / 470), from x≈48 to 252. The band at 100 to 200 then covers about 0.25 to 0.75 of
		// the width, so 0.28 falls in blue.
		assertTrue(shows(picture, 0.28, 0.5, Color.BLUE));
		assertTrue(shows(picture, 0.05, 0.5, Color.RED));
		// The thumbnail is 150 px wide.
		assertEquals(150, BitmapFactory.decodeFile(new File(cache("display"), pictures[0]).getPath()).getWidth());
		// The new picture takes position 3, ahead of the add tile, so the list grows to five and
		// the picture is selected.
		assertEquals(5, grid(select).getAdapter().getCount());
		assertEquals(R.mipmap.ic_check, mark(grid(select), 3));
	}

	@Test
	public void deletingASavedPictureKeepsTheCheckMarkOnTheSelectedOne() throws Exception {
		fullCache();
		for (String folder : new String[] {"display", "picture"}) {
			cache(folder).mkdirs();
			for (String name : new String[] {"20260101000000.png", "20260102000000.png", "20260103000000.png"}) {
				new File(cache(folder), name).createNewFile();
			}
		}
		// Names sort the three saved pictures to positions 3, 4 and 5 after the bundled ones, and
		// the stored index 4 selects the middle file.
		prefs("MY_SHARED_PREF").edit().putInt("SAVED_RADIO_BUTTON_INDEX", 4).commit();
		SelectScreenActivity select = Robolectric.buildActivity(SelectScreenActivity.class).setup().get();
		// Bundled tiles hide the delete mark. The selected tile's check mark is not clickable, and
		// the other saved tiles show ic_delete.
		assertEquals(View.INVISIBLE, tile(grid(select), 2).findViewById(R.id.btn_delete).getVisibility());
		assertFalse(tile(grid(select), 4).findViewById(R.id.btn_delete).isClickable());
		assertEquals(R.mipmap.ic_delete, mark(grid(select), 5));

		// Declining the confirm dialog deletes nothing.
		delete(grid(select), 5, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, cache("picture").list().length);
		// Deleting 5 and then 3 leaves only the middle file in both folders. The selection, at 4
		// before, shifts down one to 3, and the check and the stored index follow it.
		delete(grid(select), 5, DialogInterface.BUTTON_POSITIVE);
		delete(grid(select), 3, DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new String[] {"20260102000000.png"}, cache("picture").list());
		assertArrayEquals(new String[] {"20260102000000.png"}, cache("display").list());
		assertEquals(R.mipmap.ic_check, mark(grid(select), 3));
		assertEquals(3, prefs("MY_SHARED_PREF").getInt("SAVED_RADIO_BUTTON_INDEX", 0));
	}

	/**
	 * Clicks a tile's delete mark, answers the confirm dialog with the given button, and idles so
	 * the deletion and grid refresh run before the caller checks.
	 */
	private static void delete(GridView grid, int position, int answer) {
		tile(grid, position).findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
		idle();
	}

	@Test
	public void aboutDialogShowsTheVersionAndOpensWhatsNewMailAndPrivacyPolicy() throws Exception {
		fullCache();
		SelectScreenActivity select = Robolectric.buildActivity(SelectScreenActivity.class).setup().get();
		// The icon opens the about dialog, which shows the version text.
		click(select, R.id.icon);
		android.app.Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("version 1.2", ((TextView) about.findViewById(R.id.version)).getText().toString());
		// "What's new" opens AboutUsActivity, whose content shows dialog_msg_new_version.
		about.findViewById(R.id.text_what_new).performClick();
		Intent whatsNew = nextActivity();
		Activity news = Robolectric.buildActivity(AboutUsActivity.class, whatsNew).setup().get();
		TextView text = (TextView) ((ViewGroup) news.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(select.getString(R.string.dialog_msg_new_version), text.getText().toString());
		// The email entry starts a chooser wrapping a SENDTO mailto intent, read back from
		// EXTRA_INTENT. The privacy policy entry opens its web address.
		about.findViewById(R.id.email).performClick();
		Intent mail = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
		about.findViewById(R.id.privacy_policy).performClick();
		assertEquals("https://example.com/privacy-policy", nextActivity().getDataString());
	}

	@Test
	public void shareOpensAChooserWithTheStoreLink() throws Exception {
		fullCache();
		SelectScreenActivity select = Robolectric.buildActivity(SelectScreenActivity.class).setup().get();
		// Share starts a chooser wrapping a text/plain SEND intent that carries the store link.
		click(select, R.id.icon_share);
		Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("https://play.google.com/store/apps/details?id=com.obnovel.megaziplock", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void storeOpensTheMarketSearchOrElseItsWebAddress() throws Exception {
		fullCache();
		SelectScreenActivity select = Robolectric.buildActivity(SelectScreenActivity.class).setup().get();
		click(select, R.id.icon_playstore);
		assertEquals("market://search?q=pub:ExampleDeveloper", nextActivity().getDataString());
		// checkActivities(true) makes the shadow application throw when no activity resolves an
		// intent. The market intent then fails, and the screen falls back to the web search, which
		// the browser registered below resolves.
		shadowOf(select.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExampleDeveloper"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Browser";
		shadowOf(select.getPackageManager()).addResolveInfoForIntent(web, browser);
		click(select, R.id.icon_playstore);
		assertEquals(web.getDataString(), nextActivity().getDataString());
	}

	@Test
	public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
		fullCache();
		SelectScreenActivity select = Robolectric.buildActivity(SelectScreenActivity.class).setup().get();
		// The first press only shows a toast. After 2.1 s the two-second window has passed, so the
		// second press just starts a new window, and the third press, made at once, finishes.
		select.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		select.onBackPressed();
		assertFalse(select.isFinishing());
		select.onBackPressed();
		assertTrue(select.isFinishing());
	}

	@Test
	public void newVersionDialogRebuildsTheFramesWithTheStoredZipper() throws Exception {
		fullCache();
		prefs("MY_SHARED_PREF_ZIPPER").edit().putInt("ZIPPER", 5).commit();
		Robolectric.buildActivity(SelectScreenActivity.class).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		nextActivity();
		assertTrue(shows(frames()[0], 0.5, 0.1, 0xFFFFD700));
	}

	@Test
	public void aCacheOfOtherThanTenFramesIsClearedAndRebuilt() throws Exception {
		fullCache();
		// The stray file makes eleven frame files, so the cache is cleared and rebuilt, and
		// firstStart's frames() then finds exactly ten.
		new File(cache("ziplock"), "stray.png").createNewFile();
		firstStart();
		assertFalse(new File(cache("ziplock"), "stray.png").exists());
	}

	@Test
	public void aSavedIndexPastTheListFallsBackToTheFirstPicture() throws Exception {
		fullCache();
		// Index 7 is past the four entries, so the selection falls back to 0, both on screen and
		// in the stored preferences.
		prefs("MY_SHARED_PREF").edit().putInt("SAVED_RADIO_BUTTON_INDEX", 7).commit();
		SelectScreenActivity select = Robolectric.buildActivity(SelectScreenActivity.class).setup().get();
		assertEquals(R.mipmap.ic_check, mark(grid(select), 0));
		assertEquals(0, prefs("MY_SHARED_PREF").getInt("SAVED_RADIO_BUTTON_INDEX", 7));
	}
}
