/*
 * Runs AndroidGraphics' surface and frame callbacks on a plain thread every 16 ms, against a proxy
 * GL that draws nothing and answers queries with fixed values. A phone's GLSurfaceView instead
 * paces frames by the display, and its GPU reports real values.
 */
package johnny.com.game;

import android.os.Looper;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

// Stands in for the phone's GPU and GLSurfaceView render thread: starts AndroidLauncher under Robolectric and drives its frames.
public class Device {
	public final ActivityController<AndroidLauncher> controller;
	public final AndroidLauncher launcher;
	public final AndroidGraphics graphics;
	final Thread thread;
	volatile boolean running = true;
	volatile Throwable error;

	public static Device start () {
		ShadowLog.stream = System.out;
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		GdxNativesLoader.load();
		return new Device(Robolectric.buildActivity(AndroidLauncher.class).setup());
	}

	Device (ActivityController<AndroidLauncher> controller) {
		this.controller = controller;
		launcher = controller.get();
		graphics = (AndroidGraphics)launcher.getGraphics();
		AtomicInteger ids = new AtomicInteger();
		Object gl = Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class, GL10.class}, (p, m, a) -> {
			String n = m.getName();
			Class<?> r = m.getReturnType();
			if (n.startsWith("glGen") && a != null && a.length == 2) for (int i = 0; i < (int)a[0]; i++)
				((IntBuffer)a[1]).put(((IntBuffer)a[1]).position() + i, ids.incrementAndGet());
			if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) ((IntBuffer)a[2]).put(0, 1);
			if (n.equals("glGetIntegerv")) ((IntBuffer)a[1]).put(0, (int)a[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 8);
			if (r == String.class) return n.equals("glGetString") ? "OpenGL ES 2.0" : "";
			if (r == int.class && (n.startsWith("glGen") || n.startsWith("glCreate"))) return ids.incrementAndGet();
			return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
		});
		thread = new Thread(() -> {
			try {
				graphics.setGL20((GL20)gl);
				graphics.onSurfaceCreated((GL10)gl, null);
				graphics.onSurfaceChanged((GL10)gl, 800, 480);
				while (running) {
					graphics.onDrawFrame((GL10)gl);
					Thread.sleep(16);
				}
			} catch (Throwable t) {
				error = t;
			}
		}, "GLThread");
		thread.start();
	}

	public Main main () {
		return launcher.main;
	}

	/** Throws what the render thread threw, if anything. */
	public void check () {
		if (error != null) throw new AssertionError("render thread failed", error);
	}

	/** Runs the game for ms, idling the main looper (its clock follows). */
	public void idle (long ms) {
		waitFor(() -> false, ms);
	}

	/** Idles the main looper until cond holds or ms pass; returns cond. */
	public boolean waitFor (BooleanSupplier cond, long ms) {
		for (long end = System.currentTimeMillis() + ms; ; ) {
			check();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (cond.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Takes the activity to destroyed (the render thread serves its pause), then stops the render thread. */
	public void stop () throws InterruptedException {
		try {
			if (error == null) controller.close();
		} finally {
			running = false;
			thread.join();
		}
		check();
	}
}
