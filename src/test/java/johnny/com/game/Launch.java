/*
 * Starts the app, asserts that assets load and the menu is reached, and prints how long each step
 * took. It then keeps the app running until the launch.seconds budget, default 15, has passed.
 */
package johnny.com.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

// The start, run on request: mvn -B test -Dtest=Launch -Dlaunch.seconds=20
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch () throws InterruptedException {
		long t = System.currentTimeMillis(), end = t + 1000 * Long.getLong("launch.seconds", 15);
		Device d = Device.start();
		Main m = d.main();
		say("AndroidLauncher created", t);
		// Each wait gets only what is left of the one budget, so slow loading shortens the wait
		// for the menu.
		assertTrue("assets not loaded", d.waitFor(() -> m.a != null && m.a.done, end - System.currentTimeMillis()));
		say("assets loaded", t);
		assertTrue("menu not reached", d.waitFor(() -> m.screen == Main.MENU && m.menu.active, end - System.currentTimeMillis()));
		say("menu reached", t);
		d.idle(end - System.currentTimeMillis());
		d.stop();
		say("stopped", t);
	}

	static void say (String s, long t) {
		System.out.println("LAUNCH " + s + " after " + (System.currentTimeMillis() - t) + " ms");
	}
}
