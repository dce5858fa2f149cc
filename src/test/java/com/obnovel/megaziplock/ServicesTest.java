/*
 * Robolectric tests that drive the lock services and broadcast receivers with system broadcasts
 * and check which activity or service the app context was asked to start. Tests first build an
 * activity to capture the service intent it starts. They then create that service from the
 * captured intent, so later broadcasts reach whatever it set up. After destroy() they check that
 * the same broadcast opens nothing.
 */
package com.obnovel.megaziplock;

import static com.obnovel.megaziplock.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obnovel.iphonescreenlock.security.services.ScreenReceiver;
import com.obnovel.iphonescreenlock.security.services.UpdateServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * Returns null when nothing was started; the shadow pops the oldest queued start, so leftovers
	 * from earlier steps would be returned first.
	 */
	private static Intent broadcast(String action) {
		app().sendBroadcast(new Intent(action));
		// Pending work is run before reading, so the receivers have handled the broadcast by the
		// time the started activity is checked.
		idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * Only the component class name is compared; a null intent fails with NullPointerException
	 * rather than an assertion error.
	 */
	private static void assertLockScreen(Intent intent) {
		assertEquals(ScreenLockActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void lockServiceOpensTheLockScreenWhenTheScreenGoesOff() throws Exception {
		fullCache();
		Robolectric.buildActivity(SelectScreenActivity.class).setup();
		Intent started = shadowOf(app()).getNextStartedService();
		ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class, started).create();
		// Screen-on must open nothing; only screen-off opens the lock screen.
		assertNull(broadcast(Intent.ACTION_SCREEN_ON));
		assertLockScreen(broadcast(Intent.ACTION_SCREEN_OFF));
		service.destroy();
		// Once the service is destroyed, screen-off no longer opens the lock screen.
		assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
	}

	@Test
	public void bootStartsTheLockServiceUnlessTheSwitchIsStoredOff() throws Exception {
		// With no switch stored, boot starts the lock service.
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		fullCache();
		Activity select = Robolectric.buildActivity(SelectScreenActivity.class).setup().get();
		select.findViewById(R.id.switch1).performClick();
		// Drains every service start that setup and the click queued, so the final null check sees
		// only what the second boot broadcast starts.
		while (shadowOf(app()).getNextStartedService() != null) {
		}
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void startScreenLockStartsUpdateServicesWhichOpensTheLockScreenOnScreenOffAndOn() {
		Activity start = Robolectric.buildActivity(StartScreenLock.class).setup().get();
		assertTrue(start.isFinishing());
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateServices.class.getName(), started.getComponent().getClassName());
		ServiceController<UpdateServices> service = Robolectric.buildService(UpdateServices.class, started).create();
		assertLockScreen(broadcast(Intent.ACTION_SCREEN_OFF));
		// The static flag reads false after screen-off and true after screen-on, while both
		// actions open the lock screen.
		assertFalse(ScreenReceiver.screenOff);
		assertLockScreen(broadcast(Intent.ACTION_SCREEN_ON));
		assertTrue(ScreenReceiver.screenOff);
		service.destroy();
		assertNull(broadcast(Intent.ACTION_SCREEN_ON));
	}

	@Test
	public void receiversOpenTheLockScreenAfterBootAndTrackTheScreen() {
		// The receiver is called directly, without registering or idling, so its started activity
		// is queued at once.
		ScreenStateReceiver state = new ScreenStateReceiver();
		state.onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(state.wasScreenOn);
		Intent lock = shadowOf(app()).getNextStartedActivity();
		// Exact equality, so any extra flag also fails.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, lock.getFlags());
		state.onReceive(app(), new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(state.wasScreenOn);
		assertNull(shadowOf(app()).getNextStartedActivity());
		state.onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertLockScreen(shadowOf(app()).getNextStartedActivity());
		// ScreenReceiver also opens the lock screen on boot.
		new ScreenReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertLockScreen(shadowOf(app()).getNextStartedActivity());
	}
}
