/*
 * Runs the player character of a tile-based platformer: each frame it reads keyboard or touch
 * input, moves a bounding box, resolves collisions against map tiles and game objects, counts down
 * power-ups and lives, and drives a Spine skeleton's animation tracks. update() is the per-frame
 * entry. It advances the animation state, ticks power-up timers, then runs the death animation,
 * ladder movement or normal movement, then the immortality blink, and finally re-samples the tile
 * under the player for keys, doors, water and stars. Touch controls reach movement only through
 * the pointer fields, which playerInput fills once handleMultiTouch() has installed it. draw()
 * then places the skeleton at coordinates the caller supplies.
 */
package johnny.com.game.entities;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import java.util.Random;

import johnny.com.game.Main;
import johnny.com.game.blueprints.DynamicObject;
import johnny.com.game.blueprints.HorizontalEnemy;
import johnny.com.game.screens.Game;
import johnny.com.game.screens.Menu;
import johnny.com.game.utils.Assets;
import johnny.com.game.utils.TiledHelper;
import johnny.com.game.values.Physics;

public class Player {

	/**
	 * Name of the last animation set on track 0 through setAnimation(String, boolean); matching
	 * names are skipped so a looping animation is not restarted every frame. It starts as "idle"
	 * to match the constructor.
	 */
	private String oldState = "idle";
	/**
	 * Last skin applied by setSkin(); starting empty means the first non-empty name is always
	 * applied.
	 */
	private String curSkin = "";
	/**
	 * Base duration unit for each timed power-up: total = unlock level * amount + amount, so
	 * unlock level 2 gives 2 * 10 + 10 = 30 of delta time.
	 */
	private static final float SPEED_AMOUNT = 10;
	private static final float MAGNET_AMOUNT = 10;
	private static final float SHIELD_AMOUNT = 10;
	private static final float SWORD_AMOUNT = 10;

	/**
	 * These IDs double as AnimationState track indices for each power-up's overlay animation;
	 * track 0 holds the body, track 6 the shoot animation and track 7 climbing. LIFE never sets an
	 * animation.
	 */
	private static final int FLASH = 3;
	private static final int SHIELD = 2;
	private static final int WEAPON = 1;
	private static final int MAGNET = 4;
	private static final int SWORD = 5;
	private static final int LIFE = 6;
	private static final int CLIMB = 7;
	
	
	/**
	 * Vertical speed in units per second, positive upward; gravity stops adding once it reaches
	 * -500.
	 */
	public float velocityY, fadeTimer;
	/**
	 * Each power-up keeps its full duration in total*T while the paired powerUp*T counts down to
	 * zero.
	 */
	public float totalFlashT, powerUpSpeedT;
	public float totalMagnetT, powerUpMagnetT;
	public float totalShieldT, powerUpInvinsibleT;
	public float totalSwordT, powerUpSwordT;
	/**
	 * Set to 3 by the "die" animation event together with saveMe; cleared by giveLife().
	 */
	public float saveMeT;
	public boolean highJump, alive, onGround;
	/**
	 * offCliff is true when neither bottom corner has a blocked tile one unit below the feet;
	 * verticalCollision recomputes it.
	 */
	public boolean jumping, fall, offCliff;
	/**
	 * timesJumped runs from 0 to 2; jump() refuses at 2, so forcing it to 2 disables further jumps
	 * until playerOnGround() clears it.
	 */
	public int timesJumped, lives, tileX, tileY;
	public boolean saveMe;
	
	/**
	 * Latch for updateLastStep so lastGround is written only once each time the player leaves
	 * solid ground.
	 */
	public boolean checkGround;
	/**
	 * Indexed by the integer in a tile's "key" property; a set slot opens a chest tile with the
	 * same value and is then cleared.
	 */
	public boolean[] keyObtained;
	public boolean onVerticalPlatformGoingDown;
	/**
	 * Holds a reference to the current platform's rectangle; prevBoxColl is compared to it by
	 * identity to detect standing on the same platform two frames running.
	 */
	Rectangle boxCollision;
	public Rectangle boundingBox;
	Rectangle prevBoxColl;
	/**
	 * A downward-moving vertical platform remembered for one frame, so the player can be snapped
	 * back onto it after it moves out of overlap.
	 */
	Platform playerPlatform, platformGoingDown;
	/**
	 * Respawn point written by updateLastStep and used by reachNearestBlocked; it stays at (0, 0)
	 * until the player first leaves a ledge.
	 */
	Vector2 lastGround;

	/**
	 * While true, moveVertically does not switch to the falling animation.
	 */
	private boolean onLift;
	private InputProcessor inputHandler;
	
	/**
	 * Touch pointer index holding each on-screen control, or -1 when none does.
	 */
	public int rightPointer, leftPointer, upPointer, downPointer, shootPointer;
	public int[] powerUpPointer;
	/**
	 * playerSpd stays 0 until move() first sets it to 270; ladder movement reuses the last value.
	 */
	float delta, immortalTimer, playerSpd, highJumpTime, holdJumpTime, cloudT;
	
	public int highJumpFrame;
	/**
	 * Extra launch speed that grows with frame time: at delta 1/60 it is about 5.83, giving a jump
	 * velocity of about 505.8.
	 */
	float dtBasedExtraJump;
	private static final float JUMP_VEL = 500;
	
	public boolean inWater;
	float singleTileTimer;
	/**
	 * Column of the weak tile the player currently stands on; -9999 and -999 are both sentinels
	 * below any real column.
	 */
	public int prevSingleTile, bullets;
	Random gen = new Random();
	
	// blinks
	public AnimationState state;
	public Skeleton skel;
	float waitIdleT, blinkT, smileT;
	Vector2 eye_origin;
	Vector2 eye_target;
	float eyeT, eyeCD;

	/**
	 * jumpAlphaResetT keeps the up button lit for 0.15 after a jump or while a high jump is held.
	 */
	float eyeTouchedT, jumpAlphaResetT;
	/**
	 * Eye attachment shown before a blink starts, restored when the blink ends.
	 */
	String eye_open;
	Main main;
	Assets assets;
	SpriteBatch batch;
	TiledHelper tiledHelper;
	Game game;
	Preferences prefs;

	

	/**
	 * Needs main.game to exist already, since the tile helper and game are read from it. alive
	 * stays false and lives stays 0 until reset() runs.
	 */
	public Player(Main main) {
		rightPointer = leftPointer = upPointer = downPointer = shootPointer = -1;
		keyObtained = new boolean[4];
		boundingBox = new Rectangle();
		prevBoxColl = new Rectangle();
		powerUpPointer = new int[] { -1, -1, -1, -1 };

		this.main = main;
		this.assets = main.a;
		this.batch = main.b;
		this.tiledHelper = main.game.th;
		this.game = main.game;
		
		skel = new Skeleton(assets.playerData);
		state = new AnimationState(new AnimationStateData(assets.playerData));
		// The listener turns "die" and "slice" animation events into state changes, so it must be
		// attached before any animation plays.
		state.addListener(listener);
		state.setAnimation(0, "idle", true);
		prevSingleTile = -9999;

		inputHandler = playerInput;
		boxCollision = new Rectangle();
		lastGround = new Vector2();
		blinkT = 2;
		bullets = main.getBullets();
	}


	/**
	 * Track 0 only; the check compares against oldState rather than the live track, so a name set
	 * through another path is not detected.
	 */
	public void setAnimation(String anim, boolean loop) {
		if (!oldState.equals(anim)) {
			oldState = anim;
			state.setAnimation(0, anim, loop);
		}
	}

	/**
	 * Other tracks check the animation actually playing via anim(), so a looping overlay called
	 * every frame keeps running instead of restarting.
	 */
	public void setAnimation(int track, String anim, boolean loop) {
		if (!anim(anim, track)) {
			state.setAnimation(track, anim, loop);
		}
	}

	/**
	 * blinkT counts down; in its last 0.2 the eye shows eye_2, and once it goes negative it is
	 * reset to 2 or 3 and the remembered eye returns. Outside a blink, standing idle on the ground
	 * counts waitIdleT down: below 3 the eye shows eye_1, and below 0 it resets to 5–7 with eye_0.
	 * After reset() sets waitIdleT to 0, the first idle frame immediately reloads 5–7, so eye_1
	 * appears after 2–4 idle seconds.
	 */
	void updateEyes(float delta) {
		blinkT -= delta;
		if (blinkT < 0.2) {
			skel.findSlot("eye").setAttachment(skel.getAttachment("eye", "eye_2"));
			if (blinkT < 0) {
				blinkT = gen.nextInt(2) + 2;
				skel.findSlot("eye").setAttachment(skel.getAttachment("eye", eye_open));
			}
		} else {
			// Recorded every non-blink frame so the blink restores whichever eye was showing, not
			// always eye_0.
			eye_open = skel.findSlot("eye").getAttachment().getName();
			if (anim("idle", 0) && onGround) {
				waitIdleT -= delta;
				if (waitIdleT < 3) {
					skel.findSlot("eye").setAttachment(skel.getAttachment("eye", "eye_1"));
					if (waitIdleT < 0) {
						waitIdleT = gen.nextInt(3) + 5;
						skel.findSlot("eye").setAttachment(skel.getAttachment("eye", "eye_0"));
					}
				}
			} else if (waitIdleT < 5) {
				// Leaving idle or the ground restarts the idle wait at 5–7 and reopens the eye.
				waitIdleT = gen.nextInt(3) + 5;
				skel.findSlot("eye").setAttachment(skel.getAttachment("eye", "eye_0"));
			}
		}
	}

	/**
	 * smileT counts down and shows mouth_1 while below 5, then reloads 3–9 with mouth_0 once
	 * negative. A reload of 4 shows mouth_1 again the very next frame for 4 seconds. A reload of 9
	 * keeps mouth_0 for 4 seconds, then mouth_1 for 5.
	 */
	private void updateMouth(float delta) {
		smileT -= delta;
		if (smileT < 5) {
			skel.findSlot("mouth").setAttachment(skel.getAttachment("mouth", "mouth_1"));
			if (smileT < 0) {
				smileT = gen.nextInt(7) + 3;
				skel.findSlot("mouth").setAttachment(skel.getAttachment("mouth", "mouth_0"));
			}
		}
	}

	/**
	 * Resets the resting alpha of the first three movement buttons, or four on a ladder, to 0.4,
	 * with B_DOWN set to 0 when off a ladder. It runs before the move methods, which raise the
	 * pressed button to 0.8 in the same frame.
	 */
	void setLowButtonAlpha(boolean ladder) {
		for (int i = 0; i < (ladder ? 4 : 3 ); i++) {
			if (!ladder && i == Game.B_DOWN)
				game.buttonTarAlpha[i] = 0f;
			else
				game.buttonTarAlpha[i] = 0.4f;
		}
	}

	/**
	 * delta is stored first because updatePowerUps and the movement methods read the field, not
	 * the parameter. onLadder() still sees tileX and tileY from the previous frame, since they are
	 * recomputed only after movement.
	 */
	public void update(float delta) {
		this.delta = delta;
		state.update(delta);
		updatePowerUps();
		if (!alive) {
			updateDeathAnimation();
		} else if (onLadder()) {
			moveOnLadder();
		} else {
			move();
		}

		updateImmortality();

		tileX = tiledHelper.getTileX(boundingBox.x + boundingBox.width / 2);
		// Sampled 21 units above the feet, at the horizontal centre of the box.
		tileY = tiledHelper.getTileY(boundingBox.y + 21);
		checkForInterractableTiles();
		if (alive) {
			updateEyes(delta);
			updateMouth(delta);
		}
	}

	void setSkin(String name) {
		if (!curSkin.equals(name)) {
			curSkin = name;
			skel.setSkin(name);
			// Switching skins returns every slot attachment to the setup pose, including the eye
			// and mouth.
			skel.setSlotsToSetupPose();
		}
	}

	/**
	 * The sword takes priority over the gun; the sword never consumes bullets. Either shot needs
	 * the attack button alpha at 0.8 or more, and firing sets it to 0, so a held touch fires again
	 * only once it is back at 0.8. The F key fires only on the frame it is pressed. Direction is 0
	 * or 180 depending on game.lastMovedRight.
	 */
	void updateShooting() {
		if (powerUpSwordT > 0) {
			if ((shootPointer > -1 || Gdx.input.isKeyJustPressed(Keys.F)) && game.buttonAlpha[Game.B_ATK] >= 0.8f) {
				game.buttonAlpha[Game.B_ATK] = 0;
				game.playSound(assets.swordS, 1);
				game.objects.add(new PlayerProjectile(game, skel.getX(), skel.getY(), game.lastMovedRight ? 0 : 180, skel.getFlipX(), true));
				setAnimation(SWORD, "slice", false);
			}
		} else if (bullets > 0) {
			if ((shootPointer > -1 || Gdx.input.isKeyJustPressed(Keys.F)) && game.buttonAlpha[Game.B_ATK] >= 0.8f) {
				bullets--;
				game.buttonAlpha[Game.B_ATK] = 0;
				game.objects.add(new PlayerProjectile(game, skel.getX(), skel.getY(), game.lastMovedRight ? 0 : 180, skel.getFlipX(), false));
				game.playSound(assets.cannonS, 0.7f);
				setAnimation(6, "shoot", false);
				// After the last bullet, the gun and shoot tracks are cleared and the attack
				// button is hidden.
				if (bullets <= 0) {
					state.clearTrack(WEAPON);
					game.buttonTarAlpha[Game.B_ATK] = 0;
					state.clearTrack(6);
				}
			}
		}
	}

	/**
	 * While immortalTimer runs, fadeTimer restarts at 0.25 each time it drops below zero, giving a
	 * 0.25 blink cycle. The skeleton is hidden only while fadeTimer is strictly between 0 and
	 * 0.12. After immortality ends, fadeTimer runs just below zero and stops, leaving the player
	 * visible.
	 */
	void updateImmortality() {
		if (immortalTimer > 0) {
			immortalTimer -= delta;
			if (fadeTimer < 0)
				fadeTimer = 0.25f;
		}
		if (fadeTimer >= 0)
			fadeTimer -= delta;
		// a blinking animation while the player is in immortal mode
		if (fadeTimer <= 0 || fadeTimer >= .12f) {
			skel.getColor().a = 1;
		} else {
			skel.getColor().a = 0;
		}

	}

	/**
	 * The else-if chain handles at most one of key, door, lethal water or star per frame, while
	 * the water flag is set independently. A door completes the level only when "leftDoor" lies
	 * under the left edge and "rightDoor" under the right edge at the skeleton's y.
	 */
	void checkForInterractableTiles() {
		if (tiledHelper.tileContainsProperty(tileX, tileY, "key")) {
			// The key property must parse to an index from 0 to 3, or this throws.
			keyObtained[Integer.parseInt(tiledHelper.getTilePropertyValue(tileX, tileY, "key"))] = true;
			game.playSound(assets.keyS, 1);
			game.removeTile(tileX, tileY);
		} else if (tiledHelper.tileContainsProperty(boundingBox.x, skel.getY(), "leftDoor")
				&& tiledHelper.tileContainsProperty(boundingBox.x + boundingBox.width, skel.getY(), "rightDoor")) {
			game.levelCompleted();
		} else if (tiledHelper.tileContainsProperty(game.waterLayer, tileX, tileY, "lethal")) {
			// The splash plays only when alive; died(true) is still called every frame the player
			// sits on a lethal tile, but only acts while alive.
			if (alive)
				game.playSound(assets.splashS, 1);
			died(true);
		} else if (tiledHelper.tileContainsProperty(tileX, tileY, "star")) {
			game.playSound(assets.starS, 1);
			game.starsCollected++;
			game.removeTile(tileX, tileY);
		}
		if (tiledHelper.tileContainsProperty(game.waterLayer, tileX, tileY, "water"))
			inWater = true;
		else
			inWater = false;
	}

	void updateDeathAnimation() {
		if (!anim("die", 0)) {
			// Time scale is restored because ladder climbing may have frozen it at 0.
			state.setTimeScale(1);
			setAnimation("die", false);

		}
	}

	/**
	 * Gravity and jump state are cancelled on a ladder. Setting timesJumped to 2 means that
	 * walking off a ladder mid-air allows no jump until the player lands.
	 */
	void moveOnLadder() {
		setLowButtonAlpha(true);

		boolean moving = false;
		jumping = false;
		fall = false;
		velocityY = 0;
		timesJumped = 2;

		// Sideways climbing is only possible with nothing solid under the feet; at the ladder's
		// foot the else branch below walks normally instead.
		if (onLadder() && offCliff) {
			if (Gdx.input.isKeyPressed(Keys.D) || (rightPointer > -1)) {
				setAnimation(CLIMB, "climb_side", true);
				moveRight();
				moving = true;
			} else if (Gdx.input.isKeyPressed(Keys.A) || (leftPointer > -1)) {
				setAnimation(CLIMB, "climb_side", true);
				moveLeft();
				moving = true;
			}
		}

		if (Gdx.input.isKeyPressed(Keys.W) || (upPointer > -1)) {
			setAnimation(CLIMB, "climb", true);
			moveUp();
			moving = true;
		} else if (Gdx.input.isKeyPressed(Keys.S) || (downPointer > -1)) {
			setAnimation(CLIMB, "climb", true);
			moveDown();
			moving = true;
		}

		if (!moving && (onLadder() && offCliff)) {
			setAnimation(CLIMB, "climb_idle", true);
		}

		// Worked clamp: with tile height 32, tileY 10 and box height 40, y is held at 10 * 32 + 32
		// - 40 - 1 = 311. That is one unit under the height at which onLadder() stops reporting
		// the ladder.
		if (offCliff) {
			// keep the player below the top of the last ladder tile
			// and freeze the climbing animation there
			if (tiledHelper.tileContainsProperty(tileX, tileY, "ladder_end")
					&& boundingBox.y > tileY * game.mapLayer.getTileHeight() + game.mapLayer.getTileHeight() - boundingBox.height - 1) {
				boundingBox.y = tileY * game.mapLayer.getTileHeight() + game.mapLayer.getTileHeight() - boundingBox.height - 1;
				state.setTimeScale(0);
			} else
				state.setTimeScale(1);
		} else {
			// Standing on ground at a ladder: normal walking and shooting apply, and the ground
			// check runs every frame because move() is not called.
			state.clearTrack(CLIMB);
			moveAnim();
			updateShooting();
			verticalCollision(true);
		}
	}

	/**
	 * The first frame of downward speed switches to jump_down once; the fall flag prevents repeats
	 * until landing or a spring resets it.
	 */
	void moveVertically() {
		if (velocityY < 0 && !fall && !onLift) {
			if (!anim("jump_down", 0)) {
				setAnimation("jump_down", false);
				fall = true;
			}
		}

		// Gravity is added only while speed is above -500, so falls level off near that speed;
		// with alive false the factor is 40 instead of 60.
		if (velocityY > -500) {
			if (alive)
			velocityY -= delta * 60 * Physics.PLAYER_GRAVITY;
			else
			velocityY -= delta * 40 * Physics.PLAYER_GRAVITY;
		}
		boundingBox.y += delta * velocityY;
	}

	/**
	 * The vertical collision system first checks for tile collision
	 * at the feet or the head and handles the collision response.
	 * Then it checks for platforms, boxes, springs and enemies from the game.objects
	 * @param checkForGround
	 */
	void verticalCollision(boolean checkForGround) {
		// take feet if the player is checking for ground, and head if checking for ceiling..
		float y = boundingBox.y + boundingBox.getHeight();
		if (checkForGround)
			y = boundingBox.y;
		// Row of the feet or head; this local shadows the tileY field.
		int tileY = tiledHelper.getTileY(y);

		// Cleared here so only a landing found in this call, on a tile, box or platform, leaves it
		// set.
		onGround = false;

		// Sampled at the centre and one unit inside each side, so merely touching a wall does not
		// count as floor or ceiling.
		if (tiledHelper.tileContainsProperty(boundingBox.x + boundingBox.width / 2, y, "blocked")
				|| tiledHelper.tileContainsProperty(boundingBox.x + 1, y, "blocked")
				|| tiledHelper.tileContainsProperty(boundingBox.x + boundingBox.width - 1, y, "blocked")) {
			if (checkForGround) {
				
				// Feet snap to the tile's top: with tileY 5 and tile height 32, y becomes 192.
				boundingBox.y = tileY * game.mapLayer.getTileHeight() + game.mapLayer.getTileHeight();
				velocityY = 0;
				playerOnGround();
				checkForWeakBlock(y);
			} else {
				// The head is placed one unit below the tile's bottom, and any destructible tile
				// there is smashed.
				boundingBox.y = tileY * game.mapLayer.getTileHeight() - boundingBox.getHeight() - 1;
				velocityY = 0;
				checkSmashableTiles(tileY);
			}
		}

		// Only map tiles count here, so offCliff stays true while standing on a platform or box.
		offCliff = !(tiledHelper.tileContainsProperty(boundingBox.x + 1, boundingBox.y - 1, "blocked") || tiledHelper
				.tileContainsProperty(boundingBox.x + boundingBox.width - 1, boundingBox.y - 1, "blocked"));

		HorizontalEnemy e = null;
		playerPlatform = null;
		Toast spring = null;
		CoinBox coinBox = null;
		RandomBox randomBox = null;

		// The loop stops at the first overlapping object of a handled kind, so at most one of
		// these results is non-null and the order of game.objects decides which. Non-solid enemies
		// do not stop it.
		for (DynamicObject o: game.objects) {

			if (o instanceof HorizontalEnemy) {
				if (Intersector.overlaps(boundingBox, ((HorizontalEnemy) o).boundingBox)) {
					if (((HorizontalEnemy) o).solid) {
						e = (HorizontalEnemy) o;
						break;
					}
					
				}
			} else if (o instanceof Platform) {
				if (Intersector.overlaps(((Platform) o).boundingBox, boundingBox)) {
					playerPlatform = (Platform) o;
					break;
				}
			} else if (o instanceof Toast) {
				if (Intersector.overlaps(((Toast) o).boundingBox, boundingBox)) {
					spring = (Toast) o;
					break;
				}
			} else if (o instanceof CoinBox) {
				if (Intersector.overlaps(((CoinBox)o).boundingBox, boundingBox)) {
					coinBox = (CoinBox) o;
					break;
				}
			} else if (o instanceof RandomBox) {
				if (Intersector.overlaps(((RandomBox)o).boundingBox, boundingBox)) {
					randomBox = (RandomBox) o;
					break;
				}
			}
		}

		if (coinBox != null) {
			Rectangle r = coinBox.boundingBox;
			boolean onGround = false;
			
			// Landing versus bumping is decided by comparing centres. Above the box's centre the
			// player stands on it; below, the box is hit and upward speed is cancelled.
			if (boundingBox.y + boundingBox.height / 2 > r.y + r.height / 2) {
				onGround = true;
			}
			
			if (onGround) {
				boundingBox.y = r.y + r.height;
				playerOnGround();
				velocityY = 0;
			} else {
				boundingBox.y = (r.y) - boundingBox.getHeight() - 1;
				coinBox.hit();
				if (velocityY > 0)
					velocityY = 0;
			}
		}

		if (randomBox != null) {
			Rectangle r = randomBox.boundingBox;
			boolean onGround = false;
			
			if (boundingBox.y + boundingBox.height / 2 > r.y + r.height / 2) {
				onGround = true;
			}
			
			if (onGround) {
				boundingBox.y = r.y + r.height;
				playerOnGround();
				velocityY = 0;
			} else {
				boundingBox.y = (r.y) - boundingBox.getHeight() - 1;
				randomBox.hit();
				if (velocityY > 0)
					velocityY = 0;
			}
		}
		
		if (playerPlatform != null) {
			onLift = true;
			boxCollision = playerPlatform.boundingBox;
			boolean onGround = false;
			
			if (boundingBox.y + boundingBox.height / 2 > boxCollision.y + boxCollision.height / 2) {
				onGround = true;
			}
			
			if (onGround) {
				boundingBox.y = boxCollision.y + boxCollision.height;
				// Identity comparison: movePlayer is set on a horizontal platform only from the
				// second consecutive frame standing on the same rectangle.
				if (prevBoxColl == boxCollision && playerPlatform.horizontal) {
					playerPlatform.movePlayer = true;
				} else
					prevBoxColl = boxCollision;
				
				// On a descending vertical platform, velocityY is left alone and the platform is
				// remembered. When it moves away next frame, the branch below snaps the player
				// back onto it.
				if (!playerPlatform.moveUp && !playerPlatform.horizontal) {
					platformGoingDown = playerPlatform;
				} 
				else 
					velocityY = 0;
				
				playerOnGround();
			} else {
				boundingBox.y = (boxCollision.y) - boundingBox.getHeight() - 1;
				if (velocityY > 0)
					velocityY = 0;
			}
		} else {
			// The remembered platform is used for one frame only; a jump in progress skips the
			// snap. onLift stays true for that frame.
			if (platformGoingDown != null) {
				if (!jumping) {
					velocityY = 0;
					boundingBox.y = platformGoingDown.boundingBox.y + platformGoingDown.boundingBox.height;
				}
				platformGoingDown = null;
			}
			else
				onLift = false;
			// Cleared so a later landing on the same horizontal platform starts the two-frame
			// check again.
			prevBoxColl = null;		
		}

		if (spring != null) {
			// Springs act only on a falling player. The launch uses the spring's force,
			// timesJumped 2 blocks mid-air jumps, and fall is reset so jump_down can play again.
			if (velocityY < 0) {
				spring.hit();
				game.playSound(assets.springS, 0.8f);
				timesJumped = 2;
				velocityY = spring.force;
				setAnimation("jump_up", false);
				fall = false;
			}
		}

		// stomping on a turtle or a frog bounces the player up
		if (e instanceof Turtle || e instanceof Froggie) {
			if (playerAlive()) {
				// Stomping works only while falling and without the shield; it bounces at 350 and
				// places the feet on the enemy's top.
				if (velocityY < 0 && powerUpInvinsibleT <= 0) {
					timesJumped = 2;
					velocityY = 350;
					boundingBox.y = e.boundingBox.y + e.boundingBox.height;
					e.hit();
				}
			}
		}
	}

	/**
	 * Excludes a "ladder_end" tile once the box's top rises above that tile's top. With tile
	 * height 32, tileY 10 and box height 40, that happens when y exceeds 312.
	 */
	public boolean onLadder() {
		return tiledHelper.tileContainsProperty(tileX, tileY, "ladder")
				&& !(tiledHelper.tileContainsProperty(tileX, tileY, "ladder_end") && boundingBox.y > tileY * game.mapLayer.getTileHeight()
						+ game.mapLayer.getTileHeight() - boundingBox.height);
	}

	/**
	 * Returns the first overlapping platform in game.objects order, or null; the two box lookups
	 * below work the same way.
	 */
	Platform platformCollision() {
		for (DynamicObject o: game.objects) {
			if (o instanceof Platform) {
				if (Intersector.overlaps(((Platform) o).boundingBox, boundingBox)) {
					return (Platform) o;
				}
			}
		}
		return null;
	}

	RandomBox randomBoxCollision() {
		for (DynamicObject o:game.objects) {
			if (o instanceof RandomBox) {
				if (Intersector.overlaps(((RandomBox)o).boundingBox, boundingBox)) {
					return (RandomBox)o ;
				}
			} 
		}
		return null;
	}

	CoinBox coinBoxCollision() {
		for (DynamicObject o: game.objects) {
			if (o instanceof CoinBox) {
				if (Intersector.overlaps(((CoinBox)o).boundingBox, boundingBox)) {
					return (CoinBox)o;
				}
			} 
		}
		return null;
	}

	/**
	 * Power-up button index 0–3 maps to flash, magnet, shield and sword. The button only works
	 * when gained plus saved count for that slot is above zero, and the game is then told with
	 * false.
	 */
	private void activatePowerUp(int item) {
		if (game.powerUpGained[item] + game.savedPowerUp[item] > 0) {
			switch (item) {
			case 0:
				addPowerUp(FLASH);
				game.getPowerUp(0, false);
				break;
			case 1:
				addPowerUp(MAGNET);
				game.getPowerUp(1, false);
				break;
			case 2:
				addPowerUp(SHIELD);
				game.getPowerUp(2, false);
				break;
			case 3:
				addPowerUp(SWORD);
				game.getPowerUp(3, false);
				break;
			}
		}
	}

	/**
	 * Life and weapon pickups apply at once. The four timed power-ups go to the game with true,
	 * using the same 0–3 indices as activatePowerUp; other IDs do nothing.
	 */
	public void getPowerUp(int item) {
		if (item == LIFE || item == WEAPON)
			addPowerUp(item);
		else {
			switch (item) {
			case SHIELD:
				game.getPowerUp(2, true);
				break;
			case FLASH:
			
				game.getPowerUp(0, true);
				break;
			case MAGNET:
				game.getPowerUp(1, true);
				break;
			case SWORD:
				game.getPowerUp(3, true);
				break;

			}
		}
	}

	/**
	 * Timed power-ups overwrite the remaining time with the full duration instead of adding to it;
	 * at unlock level 1 the shield lasts 1 * 10 + 10 = 20. The weapon adds unlock * 5 + 5 bullets,
	 * so 15 at level 2. Shield and flash switch the music, and every ID, known or not, plays the
	 * pickup sound and starts the cloud puff drawn by draw().
	 */
	public void addPowerUp(int powerup) {
		switch (powerup) {
		case WEAPON:
			game.buttonTarAlpha[Game.B_ATK] = 0.8f;
			bullets += main.menu.itemUnlock[Menu.WEAPON] * 5 + 5;
			game.floatText(boundingBox.x, boundingBox.y, (main.menu.itemUnlock[Menu.WEAPON] * 5 + 5) + " Bullets");
			setAnimation(WEAPON, "gun", true);
			break;
		case SHIELD:
			totalShieldT = main.menu.itemUnlock[Menu.SHIELD] * SHIELD_AMOUNT + SHIELD_AMOUNT;
			powerUpInvinsibleT = totalShieldT;
			game.floatText(boundingBox.x, boundingBox.y, "Shield Activated");
			setAnimation(SHIELD, "shield", true);
			assets.loadMusic(Main.MUSIC_IMMORTAL);
			break;
		case FLASH:
			totalFlashT = main.menu.itemUnlock[Menu.FLASH] * SPEED_AMOUNT + SPEED_AMOUNT;
			powerUpSpeedT = totalFlashT;
			game.floatText(boundingBox.x, boundingBox.y, "Flash Activated");
			setAnimation(FLASH, "flash", true);
			assets.loadMusic(Main.MUSIC_SPEED);
			break;
		case MAGNET:
			totalMagnetT = main.menu.itemUnlock[Menu.MAGNET] * MAGNET_AMOUNT + MAGNET_AMOUNT;
			powerUpMagnetT = totalMagnetT;
			game.floatText(boundingBox.x, boundingBox.y, "Magnet Activated");
			setAnimation(MAGNET, "magnet", true);
			break;
		case SWORD:
			totalSwordT = main.menu.itemUnlock[Menu.SWORD] * SWORD_AMOUNT + SWORD_AMOUNT;
			powerUpSwordT = totalSwordT;
			game.buttonTarAlpha[Game.B_ATK] = 0.8f;
			game.floatText(boundingBox.x, boundingBox.y, "Sword Activated");
			setAnimation(SWORD, "sword", true);
			break;
		case LIFE:
			lives++;
			game.floatText(boundingBox.x, boundingBox.y, "1 Life");
			break;
			
		}
		game.playSound(assets.power_takeS, 1);
		cloudT = 1.1f;
	}

	/**
	 * Timers only tick while alive, so they pause during the death animation. Each one calls
	 * removePower once, on the frame it crosses zero.
	 */
	public void updatePowerUps() {
		if (alive) {
			if (powerUpInvinsibleT > 0) {
				powerUpInvinsibleT -= delta;
				if (powerUpInvinsibleT <= 0) {
					removePower(SHIELD);
				}
			}
			if (powerUpSpeedT > 0) {
				powerUpSpeedT -= delta;
				if (powerUpSpeedT <= 0) {
					removePower(FLASH);
				}
			}
			if (powerUpMagnetT > 0) {
				powerUpMagnetT -= delta;
				if (powerUpMagnetT <= 0) {
					removePower(MAGNET);
				}
			}
			if (powerUpSwordT > 0) {
				powerUpSwordT -= delta;
				if (powerUpSwordT <= 0) {
					// After the sword ends, the attack button stays lit only if the gun still has
					// bullets.
					game.buttonTarAlpha[Game.B_ATK] = bullets>0 ? 0.8f  : 0;
					removePower(SWORD);
				}
			}
		}
	}

	private void removePower(int track) {
		// Power-up IDs equal their track indices, so this clears exactly that power-up's overlay
		// animation.
		state.clearTrack(track);
		// Only the shield and flash change the music; when one ends, the other's plays on while it
		// lasts, else the level's.
		if (track == SHIELD || track == FLASH)
			assets.loadMusic(powerUpInvinsibleT > 0 ? Main.MUSIC_IMMORTAL : powerUpSpeedT > 0 ? Main.MUSIC_SPEED : Game.MUSIC_BY_LEVEL_TYPE[game.levelType]);
		game.playSound(assets.power_takeS, 1);
		cloudT = 1.1f;
	}

	public void playerOnGround() {
		onGround = true;
		highJump = false;
		highJumpFrame = 0;
		jumping = false;
		fall = false;
		// Zero jumps used allows a ground jump plus one air jump.
		timesJumped = 0;

	}

	/**
	 * Checks the tiles under the left and the right side of the player.
	 * If the player stands on a single tile and it is weak,
	 * the tile breaks after the player has stood on it for a moment.
	 * 
	 * @param y
	 */
	void checkForWeakBlock(float y) {
		int tileY = tiledHelper.getTileY(y);
		int checkX = tiledHelper.getTileX(boundingBox.x + 1);
		int leftSide = -999;
		int rightSide = -999;
		int targetTile = -999;

		if (tiledHelper.tileContainsProperty(checkX, tileY, "blocked"))
			leftSide = checkX;

		checkX = tiledHelper.getTileX(boundingBox.x + boundingBox.width - 1);
		if (tiledHelper.tileContainsProperty(checkX, tileY, "blocked"))
			rightSide = checkX;

		// Both edges on the same blocked column target that column; one blocked edge targets that
		// edge. Two different blocked columns leave -999, so a player spanning two tiles never
		// breaks either.
		if (leftSide > -999 && leftSide == rightSide)
			targetTile = leftSide;
		else if (leftSide == -999 && rightSide > -999) {
			targetTile = rightSide;
		} else if (leftSide > -999 && rightSide == -999) {
			targetTile = leftSide;
		}

		// Any non-weak target, including -999, clears the timer.
		if (!tiledHelper.tileContainsProperty(targetTile, tileY, "weak")) {

			prevSingleTile = -999;
			singleTileTimer = 0;

		} else if (prevSingleTile == targetTile) {
			// The same weak tile for 0.2 or more breaks it.
			singleTileTimer += delta;
			if (singleTileTimer >= 0.2f) {
				game.destroyBlock(targetTile, tileY, game.weakScatterR, 0.2f);
				game.playSound(assets.breakWeakS, 1);
			}
		} else {
			// A newly touched weak tile starts timing from zero.
			singleTileTimer = 0;
			prevSingleTile = targetTile;
		}
	}

	/**
	 * Checks the head row at the centre, left edge and right edge columns, destroying each
	 * destructible tile found and scoring 50 at its centre. For column 4, row 7 and 32-unit tiles,
	 * the score appears at (144, 240). The right edge uses x + width with no inset, so a box flush
	 * with a column boundary also tests the next column.
	 */
	void checkSmashableTiles(int tileY) {
		int middleTile = tiledHelper.getTileX(boundingBox.x + boundingBox.width / 2);
		// check if the player hit a tile with a destructible property
		if (tiledHelper.tileContainsProperty(middleTile, tileY, "destructible")) {
			game.playSound(assets.blockS, 1);
			game.destroyBlock(middleTile, tileY, game.boxScatterR, 0.8f);

			game.addScore((middleTile + 0.5f) * game.mapLayer.getTileWidth(), (tileY + 0.5f) * game.mapLayer.getTileHeight(), 50);
		}
		middleTile = tiledHelper.getTileX(boundingBox.x);

		// check if the player left side tile hit some colliding property
		if (tiledHelper.tileContainsProperty(middleTile, tileY, "destructible")) {
			game.playSound(assets.blockS, 1);
			game.destroyBlock(middleTile, tileY, game.boxScatterR, 0.8f);

			game.addScore((middleTile + 0.5f) * game.mapLayer.getTileWidth(), (tileY + 0.5f) * game.mapLayer.getTileHeight(), 50);
		}

		middleTile = tiledHelper.getTileX(boundingBox.x + boundingBox.width);

		// check if the player right side tile hit some colliding property
		if (tiledHelper.tileContainsProperty(middleTile, tileY, "destructible")) {
			game.playSound(assets.blockS, 1);
			game.destroyBlock(middleTile, tileY, game.boxScatterR, 0.8f);

			game.addScore((middleTile + 0.5f) * game.mapLayer.getTileWidth(), (tileY + 0.5f) * game.mapLayer.getTileHeight(), 50);
		}
	}

	/**
	 * Feet, middle and head are tested; a hit moves the right edge to the left boundary of that
	 * column. A right edge at 100 with 32-unit tiles is in column 3, so x becomes 96 - width.
	 */
	public void checkRightSideTileCollision() {
		float checkX = boundingBox.x + boundingBox.width;
		// check if the player hit a tile
		if (tiledHelper.tileContainsProperty(checkX, boundingBox.y, "blocked")
				|| tiledHelper.tileContainsProperty(checkX, boundingBox.y + boundingBox.getHeight() / 2, "blocked")
				|| tiledHelper.tileContainsProperty(checkX, boundingBox.y + boundingBox.getHeight(), "blocked")) {
			boundingBox.x = tiledHelper.getTileX(checkX) * game.mapLayer.getTileWidth() - boundingBox.width;

		}
	}

	/**
	 * A hit moves the left edge to the right boundary of the column: (column + 1) * tile width.
	 */
	public void checkLeftSideTileCollision() {
		float checkX = boundingBox.x;
		// check if the player hit a tile
		if (tiledHelper.tileContainsProperty(boundingBox.x, boundingBox.y, "blocked")
				|| tiledHelper.tileContainsProperty(checkX, boundingBox.y + boundingBox.getHeight() / 2, "blocked")
				|| tiledHelper.tileContainsProperty(checkX, boundingBox.y + boundingBox.getHeight(), "blocked")) {
			boundingBox.x = (tiledHelper.getTileX(checkX) + 1) * game.mapLayer.getTileWidth();
		}
	}

	/**
	 * Pushes apply in order: tiles, platform, coin box, random box, each aligning the right edge
	 * to the obstacle's left side. A shelled enemy acts as a wall; any other costs a life through
	 * died(false). This also overwrites playerPlatform, which the next verticalCollision resets.
	 */
	void checkRightSideCollision() {
		checkRightSideTileCollision();

		playerPlatform = platformCollision();

		if (playerPlatform != null) {
			boundingBox.x = playerPlatform.boundingBox.x - boundingBox.width;
		}

		CoinBox box = coinBoxCollision();

		if (box != null) {
			boundingBox.x = box.boundingBox.x - boundingBox.width;
		}

		RandomBox randomBox = randomBoxCollision();

		if (randomBox != null) {
			boundingBox.x = randomBox.boundingBox.x - boundingBox.width;
		}

		HorizontalEnemy e = game.enemyCollision();

		if (e != null && playerAlive()) {
			if (e.shell)
				boundingBox.x = e.boundingBox.x - boundingBox.width;
			else {
				died(false);
			}
		}

		// The chest is tested at the column reached after all earlier pushes.
		int checkX = tiledHelper.getTileX(boundingBox.x + boundingBox.width);
		int[] resolution = horizontalLockedTileCollision(checkX);
		int collision = resolution[0];
		int checkY = resolution[1];

		if (collision > -1) {
			// A held key of the chest's number opens it and is used up; otherwise the chest acts
			// as a wall.
			if (keyObtained[collision]) {
				game.removeTile(checkX, checkY);
				keyObtained[collision] = false;
				game.playSound(assets.lockS, 1);
			} else {
				boundingBox.x = checkX * game.mapLayer.getTileWidth() - boundingBox.width;
			}
		}

		// Clamped to the map's width in tiles times tile width.
		if (boundingBox.x > game.mapLayer.getWidth() * game.mapLayer.getTileWidth() - boundingBox.width) {
			boundingBox.x = game.mapLayer.getWidth() * game.mapLayer.getTileWidth() - boundingBox.width;
		}
	}

	/**
	 * Tests the column at the feet, middle and head rows and returns {key index, row} for the
	 * first "chest" tile found, else {-1, -1}. The chest value must parse to an index from 0 to 3
	 * for keyObtained.
	 */
	int[] horizontalLockedTileCollision(int checkX) {
		if (tiledHelper.tileContainsProperty(checkX, tiledHelper.getTileY(boundingBox.y), "chest")) {
			return new int[] { Integer.parseInt(tiledHelper.getTilePropertyValue(checkX, tiledHelper.getTileY(boundingBox.y), "chest")),
					tiledHelper.getTileY(boundingBox.y) };
		} else if (tiledHelper.tileContainsProperty(checkX, tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight() / 2), "chest")) {
			return new int[] {
					Integer.parseInt(tiledHelper.getTilePropertyValue(checkX,
							tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight() / 2), "chest")),
					tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight() / 2) };
		} else if (tiledHelper.tileContainsProperty(checkX, tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight()), "chest")) {
			return new int[] {
					Integer.parseInt(tiledHelper.getTilePropertyValue(checkX,
							tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight()), "chest")),
					tiledHelper.getTileY(boundingBox.y + boundingBox.getHeight()) };
		}
		return new int[] { -1, -1 };
	}

	/**
	 * Mirror of the right-side checks; each obstacle pushes the left edge to its right side, and
	 * the map's left bound is 0.
	 */
	void checkLeftSideCollision() {

		checkLeftSideTileCollision();

		playerPlatform = platformCollision();

		if (playerPlatform != null) {
			boundingBox.x = playerPlatform.boundingBox.x + playerPlatform.boundingBox.width;
		}

		CoinBox box = coinBoxCollision();
		if (box != null) {
			boundingBox.x = box.boundingBox.x + box.boundingBox.width;
		}

		RandomBox randomBox = randomBoxCollision();
		if (randomBox != null) {
			boundingBox.x = randomBox.boundingBox.x + randomBox.boundingBox.width;
		}

		HorizontalEnemy e = game.enemyCollision();
		if (e != null && playerAlive()) {
			if (e.shell)
				boundingBox.x = e.boundingBox.x + e.boundingBox.width;
			else {
				died(false);
			}
		}

		int checkX = tiledHelper.getTileX(boundingBox.x);
		int[] res = horizontalLockedTileCollision(checkX);
		int collision = res[0];
		int checkY = res[1];

		if (collision > -1) {
			if (keyObtained[collision]) {
				game.removeTile(checkX, checkY);
				keyObtained[collision] = false;
				game.playSound(assets.lockS, 1);
			} else {
				boundingBox.x = (checkX + 1) * game.mapLayer.getTileWidth();
			}

		}

		if (boundingBox.x < 0) {
			boundingBox.x = 0;
		}
	}

	public boolean playerAlive() {
		return alive;
	}

	/**
	 * Installs playerInput as the libGDX input processor, replacing whatever was set before; the
	 * touch pointer fields change only while it is installed.
	 */
	public void handleMultiTouch() {
		Gdx.input.setInputProcessor(inputHandler);
	}

	InputAdapter playerInput = new InputAdapter() {

		/** Pointer indices 0-4 take the player controls */
		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {
			if (pointer < 5) {
				// Screen pixels are mapped to an 800x480 space with y pointing up. On a 1600x960
				// screen, a touch at (400, 240) becomes (200, 360).
				float touchX = x * 800f / Gdx.graphics.getWidth();
				float touchY = (Gdx.graphics.getHeight() - y) * 480f / Gdx.graphics.getHeight();

				// Every control whose area contains the point takes this pointer, so overlapping
				// areas are all claimed at once.
				if (game.leftCirc.contains(touchX, touchY))
					leftPointer = pointer;
				if (game.rightCirc.contains(touchX, touchY))
					rightPointer = pointer;
				if (game.upCirc.contains(touchX, touchY))
					upPointer = pointer;
				if (game.downCirc.contains(touchX, touchY))
					downPointer = pointer;
				if (game.shootCirc.contains(touchX, touchY))
					shootPointer = pointer;

				for (int i = 0; i < 4; i++) {
					if (game.powerUpBtnRect[i].contains(touchX, touchY))
						powerUpPointer[i] = pointer;
				}

			}
			return true;
		}

		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			if (pointer < 5) {
				float touchX = x * 800f / Gdx.graphics.getWidth();
				float touchY = (Gdx.graphics.getHeight() - y) * 480f / Gdx.graphics.getHeight();

				// Releases every control this pointer held.
				if (leftPointer == pointer) {
					leftPointer = -1;
				}
				if (rightPointer == pointer) {
					rightPointer = -1;
				}
				if (upPointer == pointer) {
					upPointer = -1;
				}
				if (downPointer == pointer) {
					downPointer = -1;
				}
				if (shootPointer == pointer) {
					shootPointer = -1;
				}
				for (int i = 0; i < 4; i++) {
					// A power-up fires only when the touch that pressed its button is also
					// released inside it, so sliding off cancels.
					if (powerUpPointer[i] == pointer) {
						if (game.powerUpBtnRect[i].contains(touchX, touchY))
							activatePowerUp(i);
						powerUpPointer[i] = -1;
					}
				}
			}

			return true;
		}

		@Override
		public boolean touchDragged(int x, int y, int pointer) {

			if (pointer < 5) {
				float touchX = x * 800f / Gdx.graphics.getWidth();
				float touchY = (Gdx.graphics.getHeight() - y) * 480f / Gdx.graphics.getHeight();

				// Sliding a held finger between left and right, or between up and down, moves the
				// control without lifting. Dragging out of a circle does not release it.
				if (pointer == rightPointer) {
					if (game.leftCirc.contains(touchX, touchY)) {
						leftPointer = pointer;
						rightPointer = -1;
					}

				} else if (pointer == leftPointer) {
					if (game.rightCirc.contains(touchX, touchY)) {
						rightPointer = pointer;
						leftPointer = -1;
					}
				}
				if (pointer == upPointer) {
					if (game.downCirc.contains(touchX, touchY)) {
						downPointer = pointer;
						upPointer = -1;
					}

				} else if (pointer == downPointer) {
					if (game.upCirc.contains(touchX, touchY)) {
						upPointer = pointer;
						downPointer = -1;
					}
				}
			}
			return true;
		}
	};

	/**
	 * Horizontal movement, jump input, gravity and shooting run first; vertical collision runs
	 * after. The ground check runs only when falling, and the ceiling and object pass only if no
	 * landing was found. Time scale and the climb track are reset in case the player just left a
	 * ladder.
	 */
	void move() {
		playerSpd = 270f;
		setLowButtonAlpha(false);
		moveAnim();
		updateJump();
		moveVertically();
		updateShooting();

		if (velocityY < 0) {
			verticalCollision(true);
		}
		if (!onGround) {
			verticalCollision(false);
		}
		state.setTimeScale(1f);
		state.clearTrack(CLIMB);
	}

	/**
	 * lastGround is written once, on the frame the player leaves solid ground, one box width
	 * behind the direction of travel and 10 units up. Moving right at x 200 with width 30 gives
	 * 170. Touching ground re-arms the latch.
	 */
	void updateLastStep(boolean right) {
		if (!offCliff || onGround) {
			if (checkGround == false) {
				checkGround = true;
			}
		} else {
			if (checkGround == true) {
				checkGround = false;
				lastGround.x = boundingBox.x + (boundingBox.width * (right ? -1 : 1));
				lastGround.y = boundingBox.y + 10;
			}
		}
	}

	void moveAnim() {
		// Touch pointers are honoured only off desktop; desktop uses the arrow keys or A/D.
		if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
			boolean moving = false;
			if ((rightPointer > -1) || Gdx.input.isKeyPressed(Keys.D)) {
				moveRight();
				moving = true;
			} else if ((leftPointer > -1) || Gdx.input.isKeyPressed(Keys.A)) {
				moveLeft();
				moving = true;
			}

			if (!moving) {
				if (!anim("idle", 0) && !jumpingAnimation())
					setAnimation("idle", true);
			}
		} else {
			if (Gdx.input.isKeyPressed(Keys.RIGHT) || Gdx.input.isKeyPressed(Keys.D)) {
				moveRight();
			} else if (Gdx.input.isKeyPressed(Keys.LEFT) || Gdx.input.isKeyPressed(Keys.A)) {
				moveLeft();
			} else {
				if (!anim("idle", 0) && !jumpingAnimation())
					setAnimation("idle", true);
			}
		}
	}

	boolean jumpingAnimation() {
		// Also true while airborne with no tile underfoot, which keeps idle from replacing the
		// jump or fall animation.
		return anim("jump_up", 0) || (!onGround && offCliff);
	}

	void updateJump() {
		// A held touch calls jump() every frame while not in a high jump; jump() itself limits how
		// many take effect.
		if (Gdx.input.isKeyJustPressed(Keys.SPACE) || (upPointer > -1 && !highJump)) {
			jump();
		}
		if (Gdx.input.isKeyPressed(Keys.SPACE) || (upPointer > -1)) {
			if (jumping) {
				// Only a ground jump sets highJump. Holding between 0.15 and 0.28 keeps velocityY
				// at 400 + 3.5 * extra, about 420 at delta 1/60, and uses up the air jump. At 0.28
				// the boost ends.
				if (highJump) {
					holdJumpTime += delta;
					jumpAlphaResetT = 0.15f;
					if (holdJumpTime >= .28f) {
						highJump = false;
						holdJumpTime = 0;
					}
					if (holdJumpTime > .15f) {
						if (holdJumpTime < .28f) {
							timesJumped = 2;
							velocityY = 400f + (dtBasedExtraJump * 3.5f);
						}
					}
				}
			}
		}

		else {
			// Releasing early ends the high jump.
			if (highJump) {
				highJump = false;
				holdJumpTime = 0.0f;
			}
		}

		// The up button returns to 0.4 once the 0.15 hold expires.
		if (jumpAlphaResetT <= 0) {
			game.buttonTarAlpha[Game.B_UP] = 0.4f;
		} else {
			jumpAlphaResetT -= delta;
		}

	}

	void jump() {

		// A second jump is allowed only while not falling faster than 300.
		if (timesJumped < 2 && (timesJumped != 1 || velocityY > -300)) {
			if (timesJumped == 0 && onGround) // not jumped!
			{
				highJump = true;
			}
			// Walking off a ledge counts as the first jump, so a single mid-air jump takes
			// timesJumped from 0 to 2.
			if (timesJumped == 0 && !onGround) {
				timesJumped++;

			}
			game.buttonTarAlpha[Game.B_UP] = 0.8f;
			jumpAlphaResetT = 0.15f;

			setAnimation("jump_up", false);
			jumping = true;
			onGround = false;

			game.playSound(assets.jumpS, 0.3f);
			// Frame time is added to the launch speed; the same value feeds the high-jump boost.
			dtBasedExtraJump = delta * 350;

			velocityY = JUMP_VEL + dtBasedExtraJump;

			timesJumped++;

		}
	}

	void moveLeft() {
		if (!anim("run", 0) && !jumping && !fall) {
			setAnimation("run", true);
		}
		skel.setFlipX(true);
		// Flash multiplies speed by 1.5: at delta 1/60, a step is 4.5 units, or 6.75 with flash.
		// Collision runs after moving, then the ledge latch.
		boundingBox.x -= (powerUpSpeedT > 0 ? 1.5f : 1f) * (playerSpd * delta);
		game.lastMovedRight = false;
		game.buttonTarAlpha[Game.B_LEFT] = 0.8f;
		checkLeftSideCollision();
		updateLastStep(false);
	}

	void moveRight() {
		if (!anim("run", 0) && !jumping && !fall) {
			setAnimation("run", true);
		}

		skel.setFlipX(false);
		game.buttonTarAlpha[Game.B_RIGHT] = 0.8f;
		boundingBox.x += (powerUpSpeedT > 0 ? 1.5f : 1f) * (playerSpd * delta);
		game.lastMovedRight = true;

		checkRightSideCollision();

		updateLastStep(true);
	}

	void moveUp() {
		game.buttonTarAlpha[Game.B_UP] = 0.8f;
		boundingBox.y += (powerUpSpeedT > 0 ? 1.5f : 1f) * (playerSpd * delta);
		// Climbing up checks the ceiling and objects; moving down checks the ground.
		verticalCollision(false);
	}

	void moveDown() {
		boundingBox.y -= (powerUpSpeedT > 0 ? 1.5f : 1f) * (delta * playerSpd);
		game.buttonTarAlpha[Game.B_DOWN] = 0.8f;
		verticalCollision(true);

	}

	public boolean anim(String name, int track) {
		// An empty track reports false.
		return state.getCurrent(track) == null ? false : state.getCurrent(track).getAnimation().getName().equals(name);
	}

	public void draw(float x, float y, float delta) {
		skel.setX(x);
		skel.setY(y);
		// The skeleton is drawn at the coordinates passed in, not at boundingBox.
		state.apply(skel);
		skel.updateWorldTransform();
		main.renderer.draw(batch, skel);

		// cloudT starts at 1.1, so alpha stays clamped at 1 for about 0.1, then fades while scale
		// grows from 1 toward 2. At cloudT 0.5, alpha is 0.5 and scale 1.5. The puff is centred on
		// the bounding box and counts down with draw's delta.
		if (cloudT > 0) {
			cloudT -= delta;
			float al = MathUtils.clamp(cloudT, 0, 1);
			batch.setColor(1, 1, 1, al);
			batch.draw(assets.cloudR, boundingBox.x + boundingBox.width / 2 - assets.getTextureWidth(assets.cloudR) / 2, boundingBox.y
					+ boundingBox.height / 2 - assets.getTextureHeight(assets.cloudR) / 2, assets.getTextureWidth(assets.cloudR) / 2,
					assets.getTextureHeight(assets.cloudR) / 2, assets.getTextureWidth(assets.cloudR), assets.getTextureHeight(assets.cloudR),
					1 + (1 - al), 1 + (1 - al), 0);

			// Batch tint is restored so later draws are not faded.
			batch.setColor(1, 1, 1, 1);
		}
	}

	public void setSize(float i) {
		skel.findBone("root").setScaleX(i);
		skel.findBone("root").setScaleY(i);
	}

	public void setRotation(float i) {
		// The root bone is written only when the angle changes.
		if (getRotation() != i)
			skel.findBone("root").setRotation(i);
	}

	public float getRotation() {
		return skel.findBone("root").getRotation();
	}

	public void moveEyesRandomly(float delta) {
		eyeT += delta;
		// Every 1.5–4 seconds a new target up to 12 units from eye_origin is chosen at a random
		// angle; only the target is set here.
		if (eyeT > eyeCD) {
			eyeT = 0;
			eyeCD = gen.nextFloat() * 2.5f + 1.5f;
			int ang = MathUtils.random(360);
			float length = MathUtils.random(12);
			eye_target.set(eye_origin.x + MathUtils.cosDeg(ang) * length, eye_origin.y + MathUtils.sinDeg(ang) * length);
		}
	}

	public void died(boolean drowned) {
		// Screen rumble happens on every call, even when no life is lost.
		game.rumbleScreen(1f, 40);
		// Drowning ignores immortality and the shield. It costs a life whenever alive and, with
		// lives left, moves the player back to lastGround.
		if (drowned) {
			if (alive) {
				lives--;
				if (lives > 0) {
					immortalTimer = 1f;
					game.redOverlayT = 1;
					reachNearestBlocked();
				} else {
					game.playSound(assets.fallS, 1);
					alive = false;
				}
			}
		} else {
			// Other damage needs no immortality, no shield and Game.INVINSIBLE off. Losing the
			// last life also gives an upward speed of 300.
			if (alive && immortalTimer <= 0 && Game.INVINSIBLE == false && powerUpInvinsibleT <= 0) {
				lives--;
				if (lives > 0) {
					immortalTimer = 1f;
					game.redOverlayT = 1;
					game.playSound(assets.hurtS, 1);
				} else {
					game.playSound(assets.fallS, 1);
					alive = false;
					velocityY = 300;
				}
			}
		}
	}



	/**
	 * Restores lives, grants 3 seconds of immortality, closes the save window and returns to
	 * lastGround if nothing is underfoot; returnGame() sets alive.
	 */
	public void giveLife(int life) {
		lives = life;
		immortalTimer = 3f;
		saveMe = false;
		saveMeT = 0f;
		reachNearestBlocked();
	}

	public void returnGame() {
		alive = true;
		game.playSound(assets.power_takeS, 1);
		cloudT = 1.1f;
	}

	public void reachNearestBlocked(){
		// Moves only when no tile lies under the feet.
		if (offCliff)
		{
			boundingBox.setPosition(lastGround);
		}
	}
	
	/**
	 * Rebuilds per-attempt state: 3 lives, alive, cleared power-ups, keys and timers, and level
	 * music. Position, bullets and track 0 are kept. waitIdleT 0 makes the first idle frame reload
	 * the idle wait.
	 */
	public void reset() {
		skel.findSlot("eye").setAttachment(skel.getAttachment("eye", "eye_1"));
		skel.findSlot("mouth").setAttachment(skel.getAttachment("mouth", "mouth_0"));
		powerUpInvinsibleT = 0;
		powerUpSpeedT = 0;
		powerUpMagnetT = 0;
		powerUpSwordT = 0;


		assets.loadMusic(Game.MUSIC_BY_LEVEL_TYPE[game.levelType]);

		cloudT = 0;

		jumpAlphaResetT = 0;
		playerOnGround();

		for (int i = 0; i < 4; i++)
			keyObtained[i] = false;
		velocityY = 0;
		singleTileTimer = 0;
		alive = true;
		lives = 3;
		immortalTimer = 0;
		fadeTimer = 0;
		if (skel.getFlipY())
			skel.setFlipY(false);

		// Clears power-up tracks 1-5 and the shoot track 6 but not the climb track 7.
		for (int p = 1; p < 7; p++)
			state.clearTrack(p);

		waitIdleT = 0;
		
		// Carried-over bullets get the attack button and gun overlay back.
		if (bullets > 0) {
			game.buttonTarAlpha[Game.B_ATK] = 0.8f;
			setAnimation(WEAPON, "gun", true);
		}
	}

	/**
	 * A "die" event opens a 3-second save window; a "slice" event returns the sword track to the
	 * looping "sword" animation, since slice is set without looping.
	 */
	private AnimationState.AnimationStateListener listener = new AnimationState.AnimationStateAdapter() {

		@Override
		public void event(AnimationState.TrackEntry entry, Event event) {
			if (event.getData().getName().equals("die")) {
				saveMe = true;
				saveMeT = 3f;
			} else if (event.getData().getName().equals("slice")) {
				setAnimation(SWORD, "sword", true);
			}
		}

		@Override
		public void complete(AnimationState.TrackEntry entry) {
			
		}

		@Override
		public void start(AnimationState.TrackEntry entry) {
			
		}

		@Override
		public void end(AnimationState.TrackEntry entry) {
			
		}
	};
}
