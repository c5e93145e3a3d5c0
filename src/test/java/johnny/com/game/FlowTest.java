/*
 * Drives whole play flows through the inherited test helpers. It covers dying on the last life,
 * buying a continue with coins or a reward video, winning levels and the victory screen buttons,
 * the rate prompt, saving on pause, the interstitial ad timer, score sharing and score formatting.
 * The helpers below set up a death, a win or a settled level, and check Android dialogs and
 * started activities.
 */
package johnny.com.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import johnny.com.game.screens.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FlowTest extends Phone {
	/** Walks off the edge into the lava pit at tile column col with one life left; waits for the save-me countdown. */
	void die (int col) {
		gdx(() -> {
			m.player.lives = 1;
			// With 70-unit columns this puts the player 80 units left of column col, for example x
			// 970 for column 15.
			m.player.boundingBox.setPosition(col * 70 - 80, 140);
		});
		key(KeyEvent.KEYCODE_D, true);
		await(() -> !m.player.alive);
		// D is released after death so the key does not carry into the next life.
		key(KeyEvent.KEYCODE_D, false);
		await(() -> m.player.saveMe);
	}

	/** Waits for the victory fade to end, then for that frame to finish (the rate prompt is set in it). */
	void victory () {
		await(() -> (float)get(m.game, "victoryAlpha") == 1);
		gdx(() -> {});
	}

	void win () {
		// Calls levelCompleted directly instead of reaching the door.
		gdx(m.game::levelCompleted);
		victory();
	}

	boolean ratePrompt () {
		return get(m.game, "showRatePrompt");
	}

	void settled (int level) {
		// Waits for the level to be set, the victory screen to close and the overlay to finish.
		await(() -> m.game.level == level && !m.game.victoryScreen && !m.game.overlay.started());
	}

	AlertDialog dialog (String title, String message) {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		assertEquals(message, shadowOf(dialog).getMessage());
		// Resetting makes the next call wait for a new dialog instead of returning this one.
		ShadowAlertDialog.reset();
		return dialog;
	}

	Intent started () {
		Intent[] i = new Intent[1];
		// A one-element array lets the lambda hand back the intent it polled.
		await(() -> (i[0] = shadowOf(d.launcher).getNextStartedActivity()) != null);
		return i[0];
	}

	@Test
	public void theLastLifeLostOffersSaveMeAndCoinsBuyAContinue () {
		play(0);
		die(15);
		gdx(() -> m.game.score = 10000);
		// Level 0 costs 10000, so this exact score buys the continue and leaves 0. The idle then
		// checks that the revived player stays alive.
		tap(293, 175);
		await(() -> m.player.alive);
		assertEquals(0, m.game.score);
		assertEquals(1, m.player.lives);
		assertFalse(m.player.saveMe);
		d.idle(500);
		assertTrue(m.player.alive);
	}

	@Test
	public void saveMeCostsTenThousandPlusAThousandALevelAndExactlyThatPays () {
		play(8);
		die(13);
		// Level 8 costs 10000 + 8 × 1000 = 18000. One coin short shows the dialog and changes
		// nothing.
		gdx(() -> m.game.score = 17999);
		tap(293, 175);
		dialog("Whoops", "Not enough coin - Cost 18000").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(17999, m.game.score);
		assertTrue(m.player.saveMe);
		gdx(() -> m.game.score = 18000);
		tap(293, 175);
		await(() -> m.player.alive);
		assertEquals(0, m.game.score);
	}

	@Test
	public void aRewardVideoBuysALifeAndTheCountdownRunningOutRestartsTheLevel () {
		play(0);
		die(15);
		tap(532, 175);
		// No reward is loaded yet, so the first tap only shows the dialog.
		dialog("No content yet", "Check your connection").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		d.launcher.ads.loadAdmobReward();
		d.idle(100);
		tap(532, 175);
		await(() -> m.player.alive);
		assertEquals(1, m.player.lives);
		die(15);
		// This time no choice is made. When the countdown ends the level restarts with 3 lives and
		// the player back at x 155.
		await(() -> !m.player.saveMe);
		await(() -> m.player.alive && !m.game.overlay.started());
		assertEquals(3, m.player.lives);
		assertEquals(155f, m.player.boundingBox.x, 0);
	}

	@Test
	public void theDoorWinsKeepsTheBestStarsUnlocksAndTheButtonsWork () {
		play(0);
		gdx(() -> {
			m.game.starsCollected = 2;
			m.player.boundingBox.setPosition(3820, 140);
		});
		victory();
		assertEquals(2, m.menu.starsCollected[0]);
		assertTrue(m.menu.levelUnlocked[1]);
		assertFalse(ratePrompt());
		tap(280, 190);
		settled(0);
		gdx(() -> m.game.starsCollected = 1);
		win();
		assertEquals(2, m.menu.starsCollected[0]);
		tap(520, 190);
		settled(8);
		win();
		assertTrue(m.menu.levelUnlocked[9]);
		tap(400, 190);
		await(() -> m.screen == Main.MENU && m.menu.active && m.transitionAlpha == 0);
	}

	@Test
	public void theRatePromptShowsOnItsLevelsUntilRated () {
		play(16);
		win();
		assertFalse(ratePrompt());
		tap(520, 190);
		settled(24);
		win();
		assertTrue(ratePrompt());
		tap(520, 190);
		// While the prompt shows, the tap that moved on before leaves the victory screen up.
		assertTrue(m.game.victoryScreen && ratePrompt());
		tap(553, 326);
		await(() -> !ratePrompt());
		// Dismissing without rating keeps ratedApp false, so replaying level 24 prompts again.
		assertFalse(m.game.ratedApp);
		tap(280, 190);
		settled(24);
		win();
		assertTrue(ratePrompt());
		tap(400, 139);
		assertEquals("market://details?id=johnny.com.game", started().getDataString());
		assertTrue(m.game.ratedApp);
		tap(280, 190);
		settled(24);
		win();
		assertFalse(ratePrompt());
	}

	@Test
	public void pauseSavesProgressAndTheNextStartReadsIt () throws InterruptedException {
		gdx(() -> {
			m.game.score = 54321;
			m.game.savedPowerUp[2] = 3;
			m.player.bullets = 7;
			m.menu.starsCollected[8] = 3;
			m.menu.levelUnlocked[9] = true;
			m.menu.itemUnlock[Menu.COIN] = 2;
			m.menu.soundOn = false;
			m.menu.notifOn = false;
			m.game.ratedApp = true;
		});
		d.controller.pause();
		SharedPreferences p = d.launcher.getSharedPreferences("superplatformer", Context.MODE_PRIVATE);
		// Waits for both the score and the soundOn key to be written before stopping the device.
		await(() -> p.getInt("score", 0) == 54321 && p.contains("soundOn"));
		d.stop();
		d = Device.start();
		m = d.main();
		await(() -> m.screen == Main.MENU && m.menu.active);
		assertEquals(54321, m.game.score);
		assertEquals("54.321", m.game.scoreString);
		assertEquals(3, m.game.savedPowerUp[2]);
		assertEquals(7, m.player.bullets);
		assertEquals(3, m.menu.starsCollected[8]);
		assertTrue(m.menu.levelUnlocked[9]);
		assertEquals(2, m.menu.itemUnlock[Menu.COIN]);
		assertFalse(m.menu.soundOn || m.menu.notifOn);
		// musicOn was never changed, so it must still be on after the reload.
		assertTrue(m.menu.musicOn && m.game.ratedApp);
	}

	@Test
	public void theAdCycleLoadsAnInterstitialThatShowsOnAScreenChangeOnceTheTimerRunsOut () {
		await(m.communicator::hasAd);
		play(0);
		assertTrue(m.communicator.hasAd());
		gdx(() -> {
			m.adTimer = -1;
			// A negative timer makes this screen change show the loaded ad, after which the timer
			// restarts above 29 and up to 60.
			m.chgScreen(Main.MENU);
		});
		await(() -> !m.communicator.hasAd());
		assertTrue(m.adTimer > 29 && m.adTimer <= 60);
		await(() -> m.screen == Main.MENU);
	}

	@Test
	public void theVictoryShareButtonSharesTheScore () {
		play(0);
		gdx(() -> m.game.addScore(0, 0, 1234567));
		win();
		tap(400, 110);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(" got 1.234.567, "));
	}

	@Test
	public void scoresOfFiveDigitsAndMoreGetADotEveryThreeDigits () {
		// Four digits stay plain; from five digits on, a dot goes before every third digit from
		// the right.
		assertEquals("0", m.convertScore(0));
		assertEquals("9999", m.convertScore(9999));
		assertEquals("12.345", m.convertScore(12345));
		assertEquals("123.456", m.convertScore(123456));
		assertEquals("1.234.567", m.convertScore(1234567));
	}
}
