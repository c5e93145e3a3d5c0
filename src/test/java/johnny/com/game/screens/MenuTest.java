/*
 * Tests the menu through the touches and keys a player uses. It reads Menu's screen and world
 * fields by reflection, and checks Android's dialogs, intents, alarms and notifications through
 * Robolectric shadows. Each test begins on the world carousel that Phone's boot waits for.
 */
package johnny.com.game.screens;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import johnny.com.game.Main;
import johnny.com.game.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends Phone {
	Menu menu () {
		return m.menu;
	}

	int screen () {
		return get(menu(), "screen");
	}

	/**
	 * Moves in ten steps 100 ms apart at mid height. From 600 to 300 the first move lands at 570.
	 */
	void swipe (float fromX, float toX) {
		touch(MotionEvent.ACTION_DOWN, fromX, 240);
		for (int i = 1; i <= 10; i++) {
			d.idle(100);
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 240);
		}
		touch(MotionEvent.ACTION_UP, toX, 240);
	}

	/**
	 * Returns the most recent dialog, which may be an older one if no new dialog has appeared yet.
	 */
	AlertDialog dialog (String title) {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void startLoadsAndShowsTheMenuWithMusic () {
		assertTrue(m.a.done);
		assertTrue(menu().active);
		assertEquals(Menu.WORLD, screen());
		await(() -> m.a.activeMusic.isPlaying() && m.a.activeMusic.getVolume() > 0);
		assertTrue(menu().levelUnlocked[0]);
		assertFalse(menu().levelUnlocked[1]);
	}

	@Test
	public void carouselSnapsAndAWorldShortOfStarsSaysSo () {
		swipe(600, 300);
		// Dragging 300 px left must snap the carousel to -400, the world that currentWorld 1
		// confirms later.
		await(() -> menu().menuPos == -400 && menu().targetMenuPos == -400);
		tap(400, 240);
		assertEquals("Required 18 Stars", shadowOf(dialog("Ooops!")).getMessage());
		assertEquals(Menu.WORLD, screen());
		// Giving the first world 18 stars and recomputing the total meets the requirement the
		// dialog named.
		gdx(() -> {
			menu().starsCollected[0] = 18;
			menu().updateTotalStars();
		});
		dialog("Ooops!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tap(400, 240);
		await(() -> screen() == Menu.LEVEL);
		assertEquals(1, (int)get(menu(), "currentWorld"));
	}

	@Test
	public void levelSelectStartsUnlockedLevelsAndGoesBack () {
		tap(400, 240);
		await(() -> screen() == Menu.LEVEL);
		// The pause lets the level screen settle. The tap at (300, 300) must leave the app on the
		// menu screen.
		d.idle(1500);
		tap(300, 300);
		d.idle(1000);
		assertEquals(Main.MENU, m.screen);
		tap(60, 420);
		await(() -> screen() == Menu.WORLD);
		tap(400, 240);
		await(() -> screen() == Menu.LEVEL);
		press(KeyEvent.KEYCODE_BACK);
		await(() -> screen() == Menu.WORLD);
		tap(400, 240);
		await(() -> screen() == Menu.LEVEL);
		d.idle(1500);
		tap(136, 300);
		await(() -> m.screen == Main.GAME);
		assertEquals(0, m.game.level);
		assertFalse(menu().active);
	}

	@Test
	public void worldButtonsToggleRateAndLink () {
		tap(697, 437);
		tap(757, 437);
		tap(637, 437);
		// One tap each turns sound, music and notifications off, and muting must also stop the
		// playing music.
		assertFalse(menu().soundOn);
		assertFalse(menu().musicOn);
		assertFalse(menu().notifOn);
		await(() -> !m.a.activeMusic.isPlaying());
		tap(697, 437);
		assertTrue(menu().soundOn);
		tap(577, 437);
		Intent rate = shadowOf(d.launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=johnny.com.game", rate.getDataString());
		assertTrue(m.game.ratedApp);
		// Before a link has loaded this tap does nothing. After loadRevmobLink the same tap opens
		// the link, which is then gone.
		tap(700, 45);
		assertFalse(m.communicator.hasLink());
		((johnny.com.game.Ads)get(d.launcher, "ads")).loadRevmobLink();
		await(() -> m.communicator.hasLink());
		tap(700, 45);
		await(() -> !m.communicator.hasLink());
	}

	@Test
	public void shopBuysWhatTheScorePaysFor () {
		tap(90, 45);
		await(() -> screen() == Menu.SHOP);
		d.idle(1500);
		gdx(() -> m.game.score = 10000);
		tap(400, 90);
		// A score equal to the 10000 cost is refused, so buying needs strictly more; at 10001 the
		// purchase leaves 1.
		assertEquals("Not enough coin - Cost 10000", shadowOf(dialog("Whoops")).getMessage());
		assertEquals(0, menu().itemUnlock[0]);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		gdx(() -> m.game.score = 10001);
		tap(400, 90);
		await(() -> menu().itemUnlock[0] == 1);
		assertEquals(1, m.game.score);
		assertEquals("1", m.game.scoreString);
		gdx(() -> {
			menu().itemUnlock[0] = 4;
			m.game.score = 1000000;
		});
		// Clearing the dialog record lets assertNull prove that a tap on a level-4 item shows
		// nothing and charges nothing.
		ShadowAlertDialog.reset();
		tap(400, 90);
		assertEquals(4, menu().itemUnlock[0]);
		assertEquals(1000000, m.game.score);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		press(KeyEvent.KEYCODE_BACK);
		await(() -> screen() == Menu.WORLD);
	}

	@Test
	public void exitDialogRemindsAndExits () throws Exception {
		press(KeyEvent.KEYCODE_BACK);
		dialog("Exit").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button resumes updates and leaves the activity running with no reminder
		// alarm.
		await(() -> !(boolean)get(m, "skipUpdate"));
		assertFalse(d.launcher.isFinishing());
		ShadowAlarmManager alarms = shadowOf((AlarmManager)d.launcher.getSystemService(Context.ALARM_SERVICE));
		assertNull(alarms.getNextScheduledAlarm());
		d.idle(600);
		ShadowAlertDialog.reset();
		press(KeyEvent.KEYCODE_BACK);
		dialog("Exit").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> d.launcher.isFinishing());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
		// The reminder is due 1020 minutes after exit; the lower bound allows for time spent in
		// the test.
		assertTrue(in > 1019 * 60000L && in <= 1020 * 60000L);
		// Firing the alarm's intent must post exactly one notification with the reminder text.
		alarm.operation.send();
		NotificationManager nm = (NotificationManager)d.launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("Hey, come back for the adventure!", shadowOf(n).getContentText());
	}
}
