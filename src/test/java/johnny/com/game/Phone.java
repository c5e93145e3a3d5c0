package johnny.com.game;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Drives the app as a player does: AndroidLauncher on the device stand-in, touches and keys on its game view. */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {
	protected Device d;
	protected Main m;

	@Before
	public void boot () {
		d = Device.start();
		m = d.main();
		// Tests start only once assets are loaded, the menu is showing and its fade is over, so
		// the first input lands on a settled menu.
		await(() -> m.gameLoaded && m.screen == Main.MENU && m.transitionAlpha == 0);
	}

	@After
	public void off () throws InterruptedException {
		d.stop();
	}

	protected void await (BooleanSupplier c) {
		assertTrue("timed out", d.waitFor(c, 15000));
	}

	/** Runs r on the render thread, between frames. */
	protected void gdx (Runnable r) {
		AtomicBoolean done = new AtomicBoolean();
		Gdx.app.postRunnable(() -> {
			r.run();
			done.set(true);
		});
		await(done::get);
	}

	/** x and y in the game's 800x480 space, y up. */
	protected void touch (int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// MotionEvent counts y from the top, so game y is flipped: y 100 becomes 380.
		d.launcher.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 480 - y, 0));
	}

	protected void tap (float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The pauses let frames run between down and up, so the game sees a press and a release
		// rather than one event.
		d.idle(100);
		touch(MotionEvent.ACTION_UP, x, y);
		d.idle(100);
	}

	protected void key (int code, boolean down) {
		d.launcher.gameView.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
	}

	protected void press (int code) {
		key(code, true);
		d.idle(100);
		key(code, false);
		d.idle(100);
	}

	/** Starts a level as the level select does, and waits for the fade in. */
	protected void play (int level) {
		gdx(() -> {
			m.menu.levelToLoad = level;
			m.chgScreen(Main.GAME);
		});
		await(() -> m.screen == Main.GAME && m.transitionAlpha == 0);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T get (Object o, String name) {
		try {
			// Looks only at the object's own class, not its superclasses; a missing field fails
			// the test.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T)f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
