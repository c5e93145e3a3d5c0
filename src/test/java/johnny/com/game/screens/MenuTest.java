package johnny.com.game.screens;

import android.app.AlertDialog;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import johnny.com.game.Main;
import johnny.com.game.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends Phone {
	Menu menu () {
		return m.menu;
	}

	void swipe (float fromX, float toX) {
		touch(MotionEvent.ACTION_DOWN, fromX, 240);
		for (int i = 1; i <= 10; i++) {
			d.idle(100);
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 240);
		}
		touch(MotionEvent.ACTION_UP, toX, 240);
	}

	@Test
	public void carouselSnapsAndAWorldShortOfStarsSaysSo () {
		swipe(600, 300);
		await(() -> menu().menuPos == -400 && menu().targetMenuPos == -400);
		d.idle(300);
		tap(400, 240);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ooops!", shadowOf(dialog).getTitle());
		assertEquals("Required 18 Stars", shadowOf(dialog).getMessage());
	}
}
