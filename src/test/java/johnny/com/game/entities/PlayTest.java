/*
 * Tests the game on its real levels through Phone. Each test starts a level, then moves the
 * player, holds keys and reads game state until a condition holds or the wait fails the test.
 * first() and count() scan the game's object list on the render thread, so they never see it
 * mid-update. hurts() and standHurt() rely on to() to set lives to a known count first.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.math.Rectangle;

import org.junit.Test;

import java.util.function.BooleanSupplier;

import johnny.com.game.Phone;
import johnny.com.game.blueprints.DynamicObject;
import johnny.com.game.blueprints.HorizontalEnemy;
import johnny.com.game.blueprints.VerticalEnemy;
import johnny.com.game.screens.Game;
import johnny.com.game.screens.Menu;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

/** Play, pickups, enemies and power-ups on the real levels: to() teleports the player (3 lives, camera along); hurts() wants the very next frame to cost a life. */
public class PlayTest extends Phone {
	Player p;
	Game g;

	void start (int level) {
		play(level);
		p = m.player;
		g = m.game;
	}

	/**
	 * Zeroing immortalTimer lets the next touch count at once, and zeroing velocityY drops any
	 * fall speed carried from the old spot.
	 */
	void to (float x, float y) {
		gdx(() -> {
			p.lives = 3;
			p.immortalTimer = 0;
			p.boundingBox.setPosition(x, y);
			p.velocityY = 0;
			g.camHandler.setValues(x + 70, y + 40, 1);
		});
	}

	/**
	 * If the condition never holds, await fails the test first and the key is left down.
	 */
	void hold (int code, BooleanSupplier until) {
		key(code, true);
		await(until);
		key(code, false);
	}

	<T> T first (Class<T> kind) {
		// A one-slot array carries the result out of the lambda, which cannot assign a local. The
		// first match in list order wins, and no match fails with the class name.
		Object[] o = {null};
		gdx(() -> {
			for (DynamicObject e : g.objects) if (o[0] == null && kind.isInstance(e)) o[0] = e;
		});
		assertNotNull(kind.getSimpleName(), o[0]);
		return kind.cast(o[0]);
	}

	int count (Class<?> kind) {
		int[] n = {0};
		gdx(() -> {
			for (DynamicObject e : g.objects) if (kind.isInstance(e)) n[0]++;
		});
		return n[0];
	}

	boolean now (BooleanSupplier c) {
		boolean[] r = {false};
		gdx(() -> r[0] = c.getAsBoolean());
		return r[0];
	}

	boolean tile (int x, int y, String prop) {
		return g.th.tileContainsProperty(x, y, prop);
	}

	/**
	 * Any object that is neither enemy kind is cast to Evil, so another type throws
	 * ClassCastException.
	 */
	static Rectangle box (Object e) {
		return e instanceof HorizontalEnemy ? ((HorizontalEnemy)e).boundingBox
			: e instanceof VerticalEnemy ? ((VerticalEnemy)e).boundingBox : ((Evil)e).boundingBox;
	}

	void hurts (Object e) {
		Rectangle r = box(e);
		// Places the player's corner 20 left of and 27 below the enemy's centre. For a 40 by 60
		// box at (100, 100) that is (100, 103).
		to(r.x + r.width / 2 - 20, r.y + r.height / 2 - 27);
		// The empty post runs only after the frame that applied the teleport has updated, so the
		// touch has had exactly that frame to cost a life.
		gdx(() -> {});
		assertEquals(e.getClass().getSimpleName(), 2, p.lives);
	}

	void standHurt (float x) {
		to(x, 140);
		await(() -> p.lives == 2);
	}

	void drop (float x, float y) {
		gdx(() -> {
			p.boundingBox.setPosition(x, y);
			p.velocityY = -100;
		});
	}

	/**
	 * Sums bullets, lives and every saved power-up count, so any single reward from a box shows as
	 * a rise.
	 */
	int gains () {
		int n = p.bullets + p.lives;
		for (int i : g.powerUpGained) n += i;
		return n;
	}

	@Test
	public void playALevel () {
		start(0);
		// Holding left ends only if x reaches exactly 0, so the left edge must clamp the player.
		// The tile checks expect nothing blocked outside the map.
		hold(KEYCODE_A, () -> p.boundingBox.x == 0);
		assertFalse(tile(56, 2, "blocked") || tile(2, -1, "blocked") || tile(2, 10, "blocked"));
		hold(KEYCODE_D, () -> p.boundingBox.x > 100);
		hold(KEYCODE_SPACE, () -> p.boundingBox.y > 190);
		to(1690, 75);
		await(() -> p.inWater);
		to(2740, 140);
		hold(KEYCODE_W, () -> p.boundingBox.y > 350);
		to(2930, 420);
		await(() -> g.starsCollected == 1);
		assertFalse(tile(42, 6, "star"));
		to(3490, 140);
		hold(KEYCODE_D, () -> g.victoryScreen);
		assertFalse(p.keyObtained[0] || tile(50, 2, "key") || tile(52, 2, "chest"));
	}

	@Test
	public void aLevelWithoutWater () {
		start(0);
		gdx(() -> g.waterLayer = null); // what loadLevel reads from a map with no water layer
		hold(KEYCODE_D, () -> p.boundingBox.x > 300);
		assertFalse(p.inWater);
	}

	@Test
	public void pickupsAndObjects () {
		start(0);
		gdx(() -> m.menu.itemUnlock[Menu.COIN] = 2);
		int s = g.score;
		to(295, 215);
		await(() -> g.score == s + 150);
		CoinBox cb = first(CoinBox.class);
		to(715, 140);
		hold(KEYCODE_SPACE, () -> cb.value < 5);
		await(() -> p.onGround);
		// Each box hit pays 150 here. If value drops from 5 to 3, the score must be s + 150 + 300.
		assertEquals(s + 150 + 150 * (5 - cb.value), g.score);
		assertTrue(count(BoxCoin.class) > 0);
		RandomBox rb = first(RandomBox.class);
		to(855, 140);
		hold(KEYCODE_SPACE, () -> rb.depleted);
		int had = gains();
		to(855, 350);
		await(() -> gains() > had && count(RandomBox.PowerUp.class) == 0);
		int s2 = g.score;
		to(3445, 140);
		await(() -> g.score == s2 + 500);
		to(3350, 180);
		await(() -> p.boundingBox.y > 400);
		int s3 = g.score;
		to(640, 140);
		hold(KEYCODE_SPACE, () -> !tile(9, 4, "blocked"));
		assertEquals(s3 + 50, g.score);
		assertTrue(count(TileScatter.class) > 0);
		to(2490, 140);
		d.idle(500);
		assertTrue(tile(35, 1, "weak") && tile(36, 1, "weak"));
		to(2455, 140);
		float[] t = {0};
		// Reading the timer inside now() captures it in the frame the tile breaks, so the 0.2
		// check sees the value that broke it.
		await(() -> now(() -> {
			t[0] = p.singleTileTimer;
			return !tile(35, 1, "weak");
		}));
		assertTrue(t[0] >= 0.2f && tile(36, 1, "weak"));
		gdx(() -> g.loadLevel(8));
		Platform pl = first(Platform.class);
		float x0 = pl.boundingBox.x;
		to(x0 + 50, 245);
		await(() -> Math.abs(pl.boundingBox.x - x0) > 40);
		assertEquals(50, p.boundingBox.x - pl.boundingBox.x, 8);
	}

	@Test
	public void enemies () {
		start(0);
		Turtle snail = first(Turtle.class);
		to(snail.boundingBox.x - 60, 140);
		hold(KEYCODE_D, () -> p.lives == 2);
		int s = g.score;
		drop(snail.boundingBox.x + 5, 180);
		await(() -> !snail.solid);
		assertTrue(snail.shell);
		assertEquals(s + 150, g.score);
		Froggie mouse = first(Froggie.class);
		drop(mouse.boundingBox.x + 5, 245);
		await(() -> !mouse.solid);
		assertTrue(mouse.shell);
		assertEquals(s + 300, g.score);
		gdx(() -> g.loadLevel(8));
		first(Lava.class);
		standHurt(895);
		hurts(first(Flying.class));
		hurts(first(Canon.class));
		Turtle shielded = first(Turtle.class);
		// With invincibility running, touching the turtle knocks it flying and lives stay at 3.
		gdx(() -> p.powerUpInvinsibleT = 5);
		to(shielded.boundingBox.x, 140);
		await(() -> shielded.flying);
		assertEquals(3, p.lives);
		gdx(() -> g.loadLevel(16));
		hurts(first(Evil.class));
		first(Trap.class);
		standHurt(2185);
		gdx(() -> g.loadLevel(24));
		hurts(first(Piranha.class));
	}

	@Test
	public void powerUps () {
		gdx(() -> {
			m.game.savedPowerUp[0] = 1;
			m.game.savedPowerUp[3] = 1;
		});
		start(0);
		Rectangle r = g.powerUpBtnRect[0];
		tap(r.x + 25, r.y + 25);
		await(() -> p.powerUpSpeedT > 0);
		assertEquals(0, g.savedPowerUp[0]);
		gdx(() -> p.addPowerUp(1));
		await(() -> g.buttonAlpha[Game.B_ATK] >= 0.8f);
		Turtle snail = first(Turtle.class);
		to(1195, 140);
		press(KEYCODE_F);
		await(() -> snail.flying);
		// The shot spends one bullet; the sword kill below must leave the count unchanged.
		assertEquals(4, p.bullets);
		Rectangle r3 = g.powerUpBtnRect[3];
		tap(r3.x + 25, r3.y + 25);
		await(() -> p.powerUpSwordT > 0 && g.buttonAlpha[Game.B_ATK] >= 0.8f);
		Froggie mouse = first(Froggie.class);
		to(mouse.boundingBox.x - 70, 210);
		press(KEYCODE_F);
		await(() -> mouse.flying);
		assertEquals(4, p.bullets);
	}

	@Test
	public void restartPutsTakenTilesBack () {
		start(0);
		to(2930, 420);
		await(() -> g.starsCollected == 1);
		to(3820, 140);
		// Waits for the victory screen to finish fading in, plus 300 ms, before the tap that
		// restarts the level.
		await(() -> g.victoryScreen && (float)get(g, "victoryAlpha") >= 1);
		d.idle(300);
		tap(280, 190);
		await(() -> !g.victoryScreen && tile(42, 6, "star"));
		assertEquals(0, g.starsCollected);
	}
}
