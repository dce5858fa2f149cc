/*
 * Drives ScreenLockActivity under Robolectric once Host.firstStart has built the ten frames.
 * Touches along the centre strip step through the frames and unlock the screen, stored preferences
 * pick the clock corner, colours and vibration, and broadcasts and telephony callbacks change the
 * status icons. Buttons, preview mode, extras and the lock switch decide what is started, stopped
 * or finished. Most tests call firstStart first, because with no frames in the cache the lock
 * screen only shows a dialog asking for them. The media player, vibrator, telephony, Wi-Fi and
 * keyguard are Robolectric shadows, read back through Host and the helpers below.
 */
package com.obnovel.megaziplock;

import static com.obnovel.megaziplock.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

	/**
	 * Runs the full create, start and resume setup, so the views, receivers and listeners exist
	 * before the test touches them.
	 */
	private static ScreenLockActivity lock(Intent intent) {
		return Robolectric.buildActivity(ScreenLockActivity.class, intent).setup().get();
	}

	/**
	 * Builds a plain lock screen intent with neither the "Simple" preview extra nor a "kill"
	 * extra.
	 */
	private static ScreenLockActivity lock() {
		return lock(new Intent(app(), ScreenLockActivity.class));
	}

	/** A touch at the centre of the 320 px wide screen, whose 470 px height makes bands of 39 px. */
	private static void touch(Activity lock, int action, int x, int y) {
		// The event goes through the activity, as a real touch would. With 39 px bands, y=20 lies
		// in band 0, y=50 in band 1, y=90 in band 2, y=130 in band 3 and y=400 in band 10.
		lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Frames 0 to 5 differ in width: 320, 288, 256, 224, 192, 160. */
	private static int frameWidth(Activity lock) {
		// The zipper view's background is the current frame's bitmap, so its width tells which
		// frame shows; for example, 192 means frame 4.
		return ((BitmapDrawable) lock.findViewById(R.id.ziper).getBackground()).getBitmap().getWidth();
	}

	/**
	 * Reads the resource id the ImageView's drawable was created from, so icons can be compared
	 * with R.mipmap ids.
	 */
	private static int icon(Activity lock, int id) {
		return shadowOf(((ImageView) lock.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static PhoneStateListener phone() {
		// This is the listener the lock screen registered with the shadow telephony manager.
		// Calling its callbacks stands in for the phone reporting service, signal, data and call
		// changes.
		return shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).getListener();
	}

	private static Vibrator vibrator() {
		return (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * The GSM flag, ASU level, CDMA dBm and CDMA Ec/Io are fixed by the caller, so the icon
	 * mapping can be driven one value at a time.
	 */
	private static SignalStrength signal(final boolean gsm, final int asu, final int cdmaDbm, final int cdmaEcio) {
		return new SignalStrength() {
			@Override
			public boolean isGsm() {
				return gsm;
			}

			@Override
			public int getGsmSignalStrength() {
				return asu;
			}

			@Override
			public int getCdmaDbm() {
				return cdmaDbm;
			}

			@Override
			public int getCdmaEcio() {
				return cdmaEcio;
			}
		};
	}

	@Test
	public void draggingTheZipperDownUnlocksAndLiftingEarlyClosesIt() throws Exception {
		firstStart();
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// The shadow media player needs media info for each data source it gets. This provider
		// answers every source with default info, and the create listener collects each player's
		// shadow so the release can be checked at the end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The controller is kept so the activity can be destroyed at the end of the test.
		ActivityController<ScreenLockActivity> screen = Robolectric.buildActivity(ScreenLockActivity.class).setup();
		ScreenLockActivity lock = screen.get();
		assertEquals(320, frameWidth(lock));
		// A press in band 0 grabs the pull and shows frame 1, which is 288 wide.
		touch(lock, MotionEvent.ACTION_DOWN, 160, 20);
		assertEquals(288, frameWidth(lock));
		// Dragging to band 3 shows frame 4, which is 192 wide, so the frame follows the band plus
		// one. It also hides screen_layout and starts a 2200 ms vibration.
		touch(lock, MotionEvent.ACTION_MOVE, 160, 130);
		assertEquals(192, frameWidth(lock));
		assertEquals(View.INVISIBLE, lock.findViewById(R.id.screen_layout).getVisibility());
		assertEquals(2200, shadowOf(vibrator()).getMilliseconds());
		// Lifting before the bottom snaps back to frame 0, shows the layout again and stops the
		// vibration.
		touch(lock, MotionEvent.ACTION_UP, 160, 130);
		assertEquals(320, frameWidth(lock));
		assertEquals(View.VISIBLE, lock.findViewById(R.id.screen_layout).getVisibility());
		assertFalse(shadowOf(vibrator()).isVibrating());
		// Back and Home are both consumed, since onKeyDown returns true, and neither finishes the
		// activity.
		assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		assertFalse(lock.isFinishing());

		// A press in band 1 starts from frame 2, which is 256 wide. A move to band 10 then unlocks
		// and finishes the activity.
		touch(lock, MotionEvent.ACTION_DOWN, 160, 50);
		assertEquals(256, frameWidth(lock));
		touch(lock, MotionEvent.ACTION_MOVE, 160, 400);
		assertTrue(lock.isFinishing());
		// Destroying the activity must leave the first player in END, so it was released.
		screen.destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void onlyAPressOnTheTopBandsOfTheCentreStripDragsAndTheSettingsDecideTheVibration() throws Exception {
		firstStart();
		// Vibration and sound are both stored as off before the lock screen is built, so it reads
		// them at setup.
		prefs("MY_SHARED_PREF_VIBRATE").edit().putBoolean("VIBRATE", false).commit();
		prefs("MY_SHARED_PREF_SOUND").edit().putBoolean("SOUND", false).commit();
		ScreenLockActivity lock = lock();
		// At x=30 the touch is off the centre strip, so the press and drag change nothing.
		touch(lock, MotionEvent.ACTION_DOWN, 30, 20);
		touch(lock, MotionEvent.ACTION_MOVE, 30, 400);
		// A press in band 2 is below the top bands, so it starts no drag: the frame stays 320 wide
		// and the screen stays locked.
		touch(lock, MotionEvent.ACTION_DOWN, 160, 90);
		touch(lock, MotionEvent.ACTION_MOVE, 160, 400);
		assertEquals(320, frameWidth(lock));
		assertFalse(lock.isFinishing());
		// A press in band 0 still drags as before, but no vibration runs because of the stored
		// setting.
		touch(lock, MotionEvent.ACTION_DOWN, 160, 20);
		touch(lock, MotionEvent.ACTION_MOVE, 160, 130);
		assertEquals(192, frameWidth(lock));
		assertFalse(shadowOf(vibrator()).isVibrating());
	}

	@Test
	public void statusShowsInTheChosenCornerAndFollowsBroadcastsAndCallsClose() throws Exception {
		firstStart();
		// With these stored values the bottom-right corner shows and top-left hides. The text is
		// red and the bottom-right panel is blue at 30% opacity, while the top-left panel keeps
		// alpha 0.
		prefs("MY_SHARED_PREF_CLOCK").edit().putInt("CLOCK_POSITION", 3).putInt("CLOCK_COLOR", 5)
				.putBoolean("TRANSPARENT", true).putInt("TRANSPARENT_COLOR", 8).putInt("TRANSPARENT_COLOR_PERCENT", 30).commit();
		ScreenLockActivity lock = lock();
		assertEquals(View.VISIBLE, lock.findViewById(R.id.clock_field_bottom_right).getVisibility());
		assertEquals(View.INVISIBLE, lock.findViewById(R.id.clock_field_top_left).getVisibility());
		assertEquals(Color.RED, ((TextView) lock.findViewById(R.id.digitalClock_bottom_right)).getCurrentTextColor());
		// The date text uses the default locale's "EEE, dd MMM yyyy" format of the current day.
		assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(new Date()),
				((TextView) lock.findViewById(R.id.date_bottom_right)).getText().toString());
		View panel = lock.findViewById(R.id.clock_tpn_bottom_right);
		assertEquals(0.3f, panel.getAlpha(), 0.01f);
		assertEquals(Color.BLUE, ((ColorDrawable) panel.getBackground()).getColor());
		assertEquals(0f, lock.findViewById(R.id.clock_tpn_top_left).getAlpha(), 0.01f);

		// Battery level 42 shows as "42%". A connected Wi-Fi state followed by RSSI -50 gives
		// ic_wifi4. The broadcasts reach the receivers through the main looper, hence the idle
		// before reading.
		lock.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
		lock.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
		lock.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -50));
		idle();
		assertEquals("42%", ((TextView) lock.findViewById(R.id.battery_bottom_right)).getText().toString());
		assertEquals(R.mipmap.ic_wifi4, icon(lock, R.id.icon_wifi));
		// Once service is IN_SERVICE, GSM ASU 10 shows ic_mobile3, and LTE data shows the 4G icon.
		ServiceState service = new ServiceState();
		service.setState(ServiceState.STATE_IN_SERVICE);
		phone().onServiceStateChanged(service);
		phone().onSignalStrengthsChanged(signal(true, 10, 0, 0));
		assertEquals(R.mipmap.ic_mobile3, icon(lock, R.id.icon_telephony));
		phone().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(R.mipmap.ic_4g, icon(lock, R.id.icon_data_net));

		// A ringing call finishes the lock screen. A fresh one is then finished by off-hook, so an
		// answered call unlocks too.
		phone().onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
		assertTrue(lock.isFinishing());
		ScreenLockActivity answered = lock();
		phone().onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
		assertTrue(answered.isFinishing());
		// a destroyed lock screen hears no more calls
		ScreenLockActivity destroyed = Robolectric.buildActivity(ScreenLockActivity.class).setup().destroy().get();
		// setCallState on the shadow telephony manager informs the listeners registered with it,
		// so the destroyed screen must no longer be among them.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(destroyed.isFinishing());
	}

	@Test
	public void signalIconsFollowTheLevelsServiceAndNetworkType() throws Exception {
		firstStart();
		ScreenLockActivity lock = lock();
		// Before any service state has arrived, even ASU 20 shows ic_mobile0.
		phone().onSignalStrengthsChanged(signal(true, 20, 0, 0));
		assertEquals(R.mipmap.ic_mobile0, icon(lock, R.id.icon_telephony));
		ServiceState service = new ServiceState();
		service.setState(ServiceState.STATE_EMERGENCY_ONLY);
		phone().onServiceStateChanged(service);
		// With emergency-only service the GSM levels still show. Each pair gives an ASU and its
		// icon: 99 (unknown) and 2 give ic_mobile0, 4 gives 1, 5 gives 2, 8 gives 3 and 12 gives
		// 4.
		int[][] gsm = {{99, R.mipmap.ic_mobile0}, {2, R.mipmap.ic_mobile0}, {4, R.mipmap.ic_mobile1},
				{5, R.mipmap.ic_mobile2}, {8, R.mipmap.ic_mobile3}, {12, R.mipmap.ic_mobile4}};
		for (int[] level : gsm) {
			phone().onSignalStrengthsChanged(signal(true, level[0], 0, 0));
			assertEquals(level[1], icon(lock, R.id.icon_telephony));
		}
		// CDMA shows the weaker of power and Ec/Io
		phone().onSignalStrengthsChanged(signal(false, 0, -80, -120));
		// In each pair one value is low: Ec/Io -120 caps the first at ic_mobile2, and -98 dBm caps
		// the second at ic_mobile1.
		assertEquals(R.mipmap.ic_mobile2, icon(lock, R.id.icon_telephony));
		phone().onSignalStrengthsChanged(signal(false, 0, -98, -80));
		assertEquals(R.mipmap.ic_mobile1, icon(lock, R.id.icon_telephony));
		// The same ServiceState object is changed and sent again. Power off drops the icon to
		// ic_mobile0 with no new signal reading.
		service.setState(ServiceState.STATE_POWER_OFF);
		phone().onServiceStateChanged(service);
		assertEquals(R.mipmap.ic_mobile0, icon(lock, R.id.icon_telephony));

		// EDGE maps to ic_2g, HSPA+ to ic_3g and NR to ic_un.
		int[][] data = {{TelephonyManager.NETWORK_TYPE_EDGE, R.mipmap.ic_2g}, {TelephonyManager.NETWORK_TYPE_HSPAP, R.mipmap.ic_3g},
				{TelephonyManager.NETWORK_TYPE_NR, R.mipmap.ic_un}};
		for (int[] type : data) {
			phone().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, type[0]);
			assertEquals(type[1], icon(lock, R.id.icon_data_net));
		}
		// Disconnected data hides the data icon (GONE), whatever the network type.
		phone().onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(View.GONE, lock.findViewById(R.id.icon_data_net).getVisibility());

		lock.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
		// the host turns the RSSI into a level of 0 to 3: here 1
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		// Level 1 gives ic_wifi2.
		lock.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -70));
		idle();
		assertEquals(R.mipmap.ic_wifi2, icon(lock, R.id.icon_wifi));
		// A network state broadcast with no network info hides the Wi-Fi icon.
		lock.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		idle();
		assertEquals(View.GONE, lock.findViewById(R.id.icon_wifi).getVisibility());
	}

	@Test
	public void buttonsOpenTheSelectScreenAndTheCameraButNotInPreview() throws Exception {
		Intent preview = firstStart();
		ScreenLockActivity lock = lock();
		// With nothing registered for image capture, the camera button starts no activity.
		lock.findViewById(R.id.camera_btn).performClick();
		assertNull(shadowOf(app()).getNextStartedActivity());
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Capture";
		// Once an activity resolves ACTION_IMAGE_CAPTURE, the button launches that component with
		// the launcher category.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		lock.findViewById(R.id.camera_btn).performClick();
		Intent launch = nextActivity();
		assertEquals("camera.Capture", launch.getComponent().getClassName());
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		// The settings button reopens the select screen with CLEAR_TOP and finishes the lock
		// screen.
		lock.findViewById(R.id.setting_btn).performClick();
		Intent select = nextActivity();
		assertEquals(SelectScreenActivity.class.getName(), select.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, select.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(lock.isFinishing());

		// The preview intent from firstStart carries "Simple". The example text shows, neither
		// button has a click listener, and pausing the preview finishes it.
		ScreenLockActivity simple = Robolectric.buildActivity(ScreenLockActivity.class, preview).setup().pause().get();
		assertEquals(View.VISIBLE, simple.findViewById(R.id.example_text).getVisibility());
		assertFalse(simple.findViewById(R.id.setting_btn).hasOnClickListeners());
		assertFalse(simple.findViewById(R.id.camera_btn).hasOnClickListeners());
		assertTrue(simple.isFinishing());
	}

	@Test
	public void itStartsTheLockServiceAndDisablesTheKeyguardOrAsksForMissingFrames() throws Exception {
		// This runs before firstStart, so no frames are cached and the lock screen shows an alert.
		// The alert's positive button opens the select screen and finishes the lock screen.
		ScreenLockActivity missing = lock();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(SelectScreenActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(missing.isFinishing());

		firstStart();
		// Drains the services started during firstStart, so the next started service read below is
		// the one this lock screen starts.
		while (shadowOf(app()).getNextStartedService() != null) {
		}
		ScreenLockActivity lock = lock();
		assertFalse(lock.isFinishing());
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// The keyguard is expected to be disabled while the lock screen runs.
		KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
		assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
	}

	@Test
	public void theSwitchStoredOffOrAKillExtraClosesIt() throws Exception {
		firstStart();
		// A "kill" extra of 1 finishes the lock screen at once, while 0 leaves it running.
		assertTrue(lock(new Intent(app(), ScreenLockActivity.class).putExtra("kill", 1)).isFinishing());
		assertFalse(lock(new Intent(app(), ScreenLockActivity.class).putExtra("kill", 0)).isFinishing());
		// With the lock switch stored as off, the lock screen finishes and stops
		// LockScreenService.
		prefs("MY_SHARED_PREF_LOCK").edit().putBoolean("LOCK", false).commit();
		assertTrue(lock().isFinishing());
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}
}
