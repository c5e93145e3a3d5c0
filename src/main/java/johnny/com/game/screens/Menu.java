/*
 * Drives the game's main menu as three sub-screens: a swipeable carousel of worlds, a grid of
 * eight levels for the chosen world, and a swipeable item shop. The owner calls update(delta) and
 * then draw() each frame. Both branch on screen, and screen changes only in load and in
 * transitionDone, after a Transition started by a button finishes. Gesture callbacks (tap, fling,
 * pan) and polled touches from Main feed shared scroll state (menuPos, shopPos, their fling
 * velocities and targetMenuPos). Progress, settings and shop levels are read from Preferences in
 * loadData and written back by saveData.
 */
package johnny.com.game.screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import johnny.com.game.Main;
import johnny.com.game.interfaces.TransitionListener;
import johnny.com.game.utils.Assets;
import johnny.com.game.utils.Transition;
import johnny.com.game.utils.Tweenable;
import johnny.com.game.utils.TweenableAccessor;

/**
 * Extends GestureAdapter so that the GestureDetector built in the constructor delivers tap, fling
 * and pan here, and listens to its own Transition so it can swap sub-screens when the Transition
 * completes.
 */
public class Menu extends GestureDetector.GestureAdapter implements TransitionListener {

    //Constants
    final boolean UNLOCK_MENU = false;
    public final static int FLASH = 0;
    public final static int WEAPON = 1;
    public final static int SHIELD = 2;
    public final static int SWORD = 3;
    public final static int MAGNET = 4;
    public final static int COIN = 5;
    /**
     * Ratios of the real screen to the 800x480 layout space. For example, a 1280-pixel-wide screen
     * gives Sx = 1.6, and pan and fling divide by it to turn pixel motion into layout units.
     */
    protected final static float Sx = (float) Gdx.graphics.getWidth() / 800;
    protected final static float Sy = (float) Gdx.graphics.getHeight() / 480;

    //Variables
    float tweenLevelOffset = 260;
    float tweenShopOffset = 260;
    /**
     * Holds one of WORLD, LEVEL or SHOP and picks the branch taken by update() and draw().
     */
    private int screen;
    final static int WORLD = 0;
    final static int LEVEL = 1;
    final static int SHOP = 2;
    public boolean active;
    public boolean soundOn;
    public boolean musicOn;
    public boolean notifOn;
    /**
     * Horizontal scroll of the world carousel. World i sits centred when menuPos equals -400 * i.
     */
    float menuPos;
    /**
     * Velocity added to menuPos on each updateSwipe call; it is set by fling and shrinks by 7%
     * every frame.
     */
    float flingVel;
    float shopPos;
    float shopFlingVel;
    public int levelToLoad;
    float glowRot;
    /**
     * Per-world draw scale, kept between 0.75 and 1 by updateSwipe; during a world load,
     * updateLoadingWorld grows the chosen entry past 1.3.
     */
    float[] worldScale = new float[4];
    float[] shopScale = new float[6];
    private int currentWorld;
    private int totalStarsCollected;
    /**
     * Indexed by world * 8 + level, so 32 slots cover four worlds of eight levels; each value is
     * the number of stars drawn for that level.
     */
    public int[] starsCollected = new int[32];
    public String[] itemType = { "Flash", "Ammo", "Shield", "Sword", "Magnet", "Coins" };
    public String[] itemDesc = { "Run faster", "Add more bullet", "Get invinsible", "Powerful weapon", "Coins grabber",
            "Multiply coins" };
    /**
     * Cost in thousands of coins, indexed by [item][current itemUnlock level]. The shop shows the
     * raw number with a "K" suffix.
     */
    int[][] itemCost = { { 10, 30, 50, 70 }, { 15, 35, 55, 75 }, { 20, 40, 60, 80 }, { 20, 40, 60, 80 },
            { 25, 45, 65, 85 }, { 100, 200, 300, 400 } };
    /**
     * Number of upgrades bought per item, from 0 to 4. At 4 the buy button is replaced by the
     * bought image.
     */
    public int[] itemUnlock = new int[6];
    public float[] coinValue = { 0, 0.25f, 0.5f, 0.75f, 1 };
    /**
     * Snap target shared by both carousels: updateSwipe writes multiples of -400 and shopSwipe
     * writes multiples of -300. tap() compares it with menuPos, so after a visit to the shop it
     * holds a shop value until the world carousel settles again.
     */
    float targetMenuPos;

    public boolean loadingWorld;
    public boolean loadingShop;
    public boolean[] levelUnlocked = new boolean[32];
    /**
     * Band from y=80 to about y=382 where pans, flings and taps act on the world carousel; the
     * shop uses shopScrollableRect on the next line in the same way.
     */
    private Rectangle scrollableArea = new Rectangle(Sx, 80, 800, 302);
    private Rectangle shopScrollableRect = new Rectangle(Sx, 80, 800, 300);
    /**
     * Total stars needed to open each world, indexed by world; world 0 is always open because the
     * total is never negative.
     */
    static final int[] STARS_REQUIRED = { 0, 18, 40, 66 };

    Vector2 lerp = new Vector2();
    Vector2 lerpTarget = new Vector2();

    //Rects
    Circle exitRect = new Circle(60, 420, 39);
    Rectangle linkRect = new Rectangle(637.85f, 14.5f, 143, 62.61f);
    Rectangle shopRect = new Rectangle(21.02f, 14.5f, 143, 62.61f);
    Circle rateCircle = new Circle(577.41f, 437, 25);
    Circle soundRect = new Circle(697.41f, 437, 25);
    Circle musicRect = new Circle(757.41f, 437, 25);
    Circle notifRect = new Circle(637.41f, 437, 25);
    /**
     * Hit boxes of the eight level boxes, filled in by the constructor in the same order in which
     * draw() lays them out.
     */
    Rectangle[] levelRect = new Rectangle[8];
    /**
     * One buy button per shop item. shopSwipe moves their x each frame so each button follows its
     * item's card.
     */
    Rectangle[] buyRect = new Rectangle[6];
    public static final int WORLDS_MADE = 4;

    //Objects
    Main main;
    SpriteBatch batch;
    Assets assets;
    ShapeRenderer debug;
    Preferences prefs;
    private GestureDetector detector;

    //Transition
    Transition transition;

    //Tween
    Tweenable levelTween;
    Tweenable exitIconTween;
    Tweenable iconTween;
    float delta;

    /**
     * Collects shared objects from Main and builds the detector, Transition, tweenables and level
     * hit boxes. It then reads saved data, so prefs must be assigned before loadData runs.
     */
    public Menu(Main main) {

        for (int i = 0; i < buyRect.length; i++)
            buyRect[i] = new Rectangle(0, 64, 138, 55);

        this.main = main;
        batch = main.b;
        assets = main.a;
        debug = main.debug;
        prefs = main.prefs;

        // The detector passes gestures to this object's overrides. It is installed as the input
        // processor in load() and again in transitionDone().
        detector = new GestureDetector(this);

        //Add transition
        transition = new Transition(main);
        // Registers this menu so that transitionDone is called when the transition finishes.
        transition.addListener(this);

        //Add tweenables
        levelTween = new Tweenable();
        exitIconTween = new Tweenable();
        iconTween = new Tweenable();

        //Levels rects
        int k = 0;
        // Builds two rows of four boxes. Index k = row * 4 + column, so boxes 0-3 form the top row
        // (y=230) and boxes 4-7 the bottom row (y=80); column 2 of the top row starts at x = 67 +
        // 2 * 170 = 407.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 4; j++) {
                levelRect[k] = new Rectangle(67 + j * 170, 230 - i * 150, 138, 141);
                k++;
            }
        }

        // When saved data exists, loadData also writes main.game.ratedApp, so main.game must
        // already exist when this constructor runs.
        loadData();
    }

    /**
     * Called separately from the constructor so the textures, input processor, icon tween and
     * music are set up by load() only when the caller asks.
     */
    public void postConstruct() {
        load();
    }

    /**
     * Advances the world carousel for one frame. It applies the fling, clamps the scroll,
     * recomputes each world's scale from its distance to the centre, and then, once the finger is
     * up and the fling has slowed, eases toward the largest world.
     */
    public void updateSwipe() {
        if (flingVel > 3.5f || flingVel < -3.5f) {
            menuPos += flingVel;
        } else {
            menuPos += flingVel;

        }

        // Exponential decay: a velocity of 20 falls below the 3.5 snap threshold after about 24
        // frames (20 * 0.93^24 ≈ 3.5).
        flingVel *= 0.93f;

        // Clamps the scroll to [-1400, 200], which lets the carousel overscroll 200 units past
        // world 0 (at 0) and world 3 (at -1200).
        if (menuPos > 200) {
            menuPos = 200;
            flingVel = Sx;
        }
        if (menuPos < -1400) {
            menuPos = -1400;
            flingVel = Sx;

        }
        // The scale drops 0.2 for every 300 units of distance and stops at 0.75. With menuPos =
        // -400, world 1 has distance 0 and scale 1, while worlds 0 and 2 have distance 400, giving
        // 0.733, which is raised to 0.75.
        for (int i = 0; i < WORLDS_MADE; i++) {
            worldScale[i] = 1 - (Math.abs(0 - i * 400 - menuPos) / 300) * 0.2f;
            if (worldScale[i] < 0.75f)
                worldScale[i] = 0.75f;
        }

        // Snapping waits until the finger is up (main.isTouched false) and the fling speed is at
        // most 3.5, so a drag or a fast fling is never fought.
        if (!main.isTouched) {
            if (flingVel <= 3.5f && flingVel >= -3.5f) {

                //Find the biggest one and reposition
                float biggest = -1;
                int index = -1;
                // The strict comparison keeps the first index on ties. Since scale falls with
                // distance, the largest scale marks the world nearest the centre, and that world
                // becomes currentWorld.
                for (int i = 0; i < worldScale.length; i++) {
                    float test = worldScale[i];
                    if (test > biggest) {
                        biggest = test;
                        index = i;
                    }
                }

                //Transition to next one
                targetMenuPos = index * (-400);
                currentWorld = index;

                if (menuPos > targetMenuPos) {
                    // The step is proportional to the remaining distance, plus a small constant so
                    // it still finishes. At 60 fps (delta * 60 = 1) with 100 units left, the step
                    // is 100 / 20 + 0.1 = 5.1; the clamps on the next lines stop it from
                    // overshooting.
                    menuPos -= (delta * 60) * ((Math.abs(targetMenuPos - menuPos) / 20) + 0.1f);
                    if (menuPos < targetMenuPos)
                        menuPos = targetMenuPos;
                } else if (menuPos < targetMenuPos) {
                    menuPos += (delta * 60) * ((Math.abs(targetMenuPos - menuPos) / 20) + 0.1f);
                    if (menuPos > targetMenuPos)
                        menuPos = targetMenuPos;
                }
            }
        }
    }

    /**
     * Shop counterpart of updateSwipe. It uses 300-unit spacing, six items and a [-1700, 200]
     * clamp, stops the fling dead at the edges, and repositions the buy buttons at the end.
     */
    void shopSwipe() {
        if (shopFlingVel > 3.5f || shopFlingVel < -3.5f) {
            shopPos += shopFlingVel;
        } else {
            shopPos += shopFlingVel;

        }

        shopFlingVel *= 0.93f;

        if (shopPos > 200) {
            shopPos = 200;
            shopFlingVel = 0;
        }
        if (shopPos < -1700) {
            shopPos = -1700;
            shopFlingVel = 0;

        }
        // Same scale formula as the worlds, with 300-unit spacing. At shopPos = -300, item 1 gets
        // 1.0 and items 0 and 2 get 0.8.
        for (int i = 0; i < shopScale.length; i++) {
            shopScale[i] = 1 - (Math.abs(0 - i * 300 - shopPos) / 300) * 0.2f;
            if (shopScale[i] < 0.75f)
                shopScale[i] = 0.75f;
        }

        if (!main.isTouched) {
            if (shopFlingVel <= 3.5f && shopFlingVel >= -3.5f) {

                //Find the biggest one and reposition
                float biggest = -1;
                int index = -1;
                for (int i = 0; i < shopScale.length; i++) {
                    float test = shopScale[i];
                    if (test > biggest) {
                        biggest = test;
                        index = i;
                    }
                }

                //Transition to next one
                targetMenuPos = index * (-300 );

                // Same proportional easing as the world carousel, but it moves shopPos. It also
                // leaves targetMenuPos holding the shop's value.
                if (shopPos > targetMenuPos) {
                    shopPos -= (delta * 60) * ((Math.abs(targetMenuPos - shopPos) / 20) + 0.1f);
                    if (shopPos < targetMenuPos)
                        shopPos = targetMenuPos;
                } else if (shopPos < targetMenuPos) {
                    shopPos += (delta * 60) * ((Math.abs(targetMenuPos - shopPos) / 20) + 0.1f);
                    if (shopPos > targetMenuPos)
                        shopPos = targetMenuPos;
                }
            }
        }

        // Centres each 138-wide button under its card. For example, item 1 at shopPos = -300 gives
        // x = 400 + 300 - 300 - 69 = 331.
        for (int i = 0; i < buyRect.length; i++)
            buyRect[i].setX(400 + i * 300 + shopPos - 138 / 2);
    }

    /**
     * Enters the menu on the world carousel. It loads textures, installs the gesture detector,
     * starts the icon pop-in, refreshes the star total and starts the menu music.
     */
    public void load() {

        //Active
        active = true;
        loadingShop = false;

        //Screen
        screen = WORLD;

        //Load menu textures
        assets.loadMenu(true);

        //Add processor
        Gdx.input.setInputProcessor(detector);

        //Load tweens
        iconTween.setX(Sx);
        // iconTween's X is used as the scale of the world-screen buttons in draw(). It eases to 1
        // with an overshoot after half a second.
        Tween.to(iconTween, TweenableAccessor.X, 1f).target(1f).delay(0.5f).ease(TweenEquations.easeOutBack).start(main.tweenManager);

        //Set total stars collected
        updateTotalStars();

        //Start music
        assets.loadMusic(Main.MUSIC_MENU);

    }

    /**
     * Recomputes the sum of starsCollected over all 32 levels; loadWorld and the world locks in
     * draw() compare this total with STARS_REQUIRED.
     */
    void updateTotalStars() {
        totalStarsCollected = 0;

        for (int i = 0; i < starsCollected.length; i++) {
            totalStarsCollected += starsCollected[i];
        }
    }

    /**
     * Clearing active makes tap, fling and pan ignore gestures, then the menu textures are
     * unloaded.
     */
    public void dispose() {
        active = false;
        assets.loadMenu(false);
    }

    /**
     * Stores delta for the easing and loading code, advances the transition, and runs the update
     * for the current sub-screen.
     */
    public void update(float delta) {

        this.delta = delta;
        transition.update(delta);

        if (screen == WORLD)
            updateZone();
        else if (screen == LEVEL)
            updateStep();
        else
            updateShop();
        glowRot -= 1;

    }

    void updateStep() {

        //Update button
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && main.backDelay < 0) {
            // main.backDelay works as a cooldown: a back press acts only while it is negative and
            // sets it to 0.5, which keeps a held key from firing every frame.
            main.backDelay = 0.5f;
            transition.start(WORLD);
        }

        if (main.justTouched) {
            if (exitRect.contains(main.x, main.y)) {
                transition.start(WORLD);
            }

            // Level number = currentWorld * 8 + box index. For example, world 2, box 5 gives level
            // 21; loadLevel ignores the tap if that level is locked.
            for (int i = 0; i < 8; i++) {
                if (levelRect[i].contains(main.x, main.y))
                    loadLevel(currentWorld * 8 + i);
            }
        }

    }

    /**
     * The shop scrolls every frame and handles back and the exit arrow by polling. Buy buttons are
     * hit-tested in tap() through shopTap instead.
     */
    private void updateShop() {

        //Update button
        shopSwipe();

        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && main.backDelay < 0) {
            main.backDelay = 0.5f;
            transition.start(WORLD);
        }

        if (main.justTouched) {
            if (exitRect.contains(main.x, main.y)) {
                transition.start(WORLD);
            }
        }
    }

    /**
     * Checks every buy button against the touch point. Buttons can overlap only while the carousel
     * moves, since they are spaced 300 apart.
     */
    void shopTap() {

        for (int i = 0; i < buyRect.length; i++) {
            if (buyRect[i].contains(main.x, main.y))
                buyItem(i);
        }

    }

    /**
     * Buys the next level of an item. Nothing happens once the item is at level 4.
     */
    void buyItem(int item) {
        if (itemUnlock[item] < 4) {

            // Example: Flash at level 0 costs 10 * 1000 = 10000 coins, and the shop shows "10K".
            int cost = itemCost[item][itemUnlock[item]] * 1000;
            // The comparison is strict, so a score exactly equal to the cost is refused with the
            // dialog.
            if (cost < main.game.score) {
                itemUnlock[item]++;
                main.game.score -= cost;
                main.game.scoreString = main.convertScore(main.game.score);
                playSound(assets.purchaseS, 1);
            } else {
                main.communicator.showDialog("Whoops", "Not enough coin - Cost " + cost, "OK");
            }
        }
    }

    /**
     * Records the level for the game screen to read through levelToLoad before switching, so the
     * assignment must come first.
     */
    void loadLevel(int level) {

        if (levelUnlocked[level]) {
            levelToLoad = level;
            main.chgScreen(Main.GAME);
        }

    }

    /**
     * The world screen uses polling for back and buttons. While a world is zooming in, only the
     * loading animation runs and swiping and buttons are ignored.
     */
    void updateZone() {
        //Update button
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && main.backDelay < 0) {
            main.backDelay = 0.5f;
            main.communicator.exitDialog();
        }

        if (loadingWorld)
            updateLoadingWorld();
        else {
            // loadingShop is only ever set false in the shown code, so this check always passes
            // here.
            if (!loadingShop) {
                updateSwipe();

                if (main.justTouched) {

                    // Only the first matching button in this order handles a touch. The sound,
                    // music and notification flags are only flipped here; saveData stores them.
                    if (rateCircle.contains(main.x, main.y)) {
                        main.game.ratedApp = true;
                        main.communicator.openURL("market://details?id=johnny.com.game");
                    } else if (soundRect.contains(main.x, main.y)) {
                        soundOn = soundOn ? false : true;
                    } else if (musicRect.contains(main.x, main.y)) {
                        musicOn = musicOn ? false : true;
                    } else if (linkRect.contains(main.x, main.y)) {
                        showLink();
                    } else if (shopRect.contains(main.x, main.y)) {
                        transition.start(SHOP);
                    } else if (notifRect.contains(main.x, main.y)) {
                        notifOn = notifOn ? false : true;
                    }
                }
            }
        }


    }

    /**
     * Grows the chosen world 1.2 scale units per second. From 1.0 it passes 1.3 after about 0.25
     * s, and then the LEVEL transition starts. The started() check keeps it from restarting on
     * later frames.
     */
    void updateLoadingWorld() {

        worldScale[currentWorld] += delta * 1.2f;

        if (worldScale[currentWorld] > 1.3f) {
            if (!transition.started())
                transition.start(LEVEL);
        }
    }

    /**
     * Compares the star total with the current world's requirement. On success it clears the input
     * processor so gestures stop during the zoom; the WORLD branch of transitionDone installs it
     * again.
     */
    void loadWorld() {
        if (totalStarsCollected >= STARS_REQUIRED[currentWorld]) {
            loadingWorld = true;
            Gdx.input.setInputProcessor(null);
        } else {
            main.communicator.showDialog("Ooops!", "Required " + STARS_REQUIRED[currentWorld] + " Stars", "OK");
        }
    }

    /**
     * The "soundOn" key marks whether anything was ever saved. Every other value is read by the
     * same keys saveData writes, with an index suffix for arrays such as "levelUnlocked0".
     */
    void loadData() {

        if (prefs.contains("soundOn")) {
            soundOn = prefs.getBoolean("soundOn");
            musicOn = prefs.getBoolean("musicOn");
            notifOn = prefs.getBoolean("notifOn");
            main.game.ratedApp = prefs.getBoolean("ratedApp");

            for (int i = 0; i < starsCollected.length; i++)
                starsCollected[i] = prefs.getInteger("starsCollected" + i);

            for (int i = 0; i < levelUnlocked.length; i++)
                levelUnlocked[i] = prefs.getBoolean("levelUnlocked" + i);

            updateTotalStars();

            for (int i = 0; i < itemUnlock.length; i++)
                itemUnlock[i] = prefs.getInteger("itemUnlock" + i);

        } else {
            // First run: all toggles on, and level 0 is the only level unlocked.
            soundOn = true;
            musicOn = true;
            notifOn = true;
            levelUnlocked[0] = true;
            for (int i = 0; i < itemUnlock.length; i++)
                itemUnlock[i] = 0;
        }
    }

    /**
     * Writes every setting and progress value into prefs under the keys loadData reads. No flush()
     * is called here.
     */
    public void saveData() {
        prefs.putBoolean("soundOn", soundOn);
        prefs.putBoolean("musicOn", musicOn);
        prefs.putBoolean("notifOn", notifOn);
        prefs.putBoolean("ratedApp", main.game.ratedApp);

        for (int i = 0; i < starsCollected.length; i++)
            prefs.putInteger("starsCollected" + i, starsCollected[i]);

        for (int i = 0; i < levelUnlocked.length; i++)
            prefs.putBoolean("levelUnlocked" + i, levelUnlocked[i]);

        for (int i = 0; i < itemUnlock.length; i++)
            prefs.putInteger("itemUnlock" + i, itemUnlock[i]);
    }

    /**
     * Draws the background and then the current sub-screen within a single batch, and the
     * transition overlay after the batch ends.
     */
    public void draw() {

        batch.setColor(1, 1, 1, 1);
        batch.begin();
        // Blending is switched off for the full-screen background and back on before the other
        // sprites are drawn.
        batch.disableBlending();
        lerpTarget.set(Gdx.input.getAccelerometerX() * 2, Gdx.input.getAccelerometerY() * 2);
        // Moves halfway toward twice the accelerometer reading each frame for a smoothed parallax
        // tilt. The axes are swapped in the draw call, with lerp.y as x and lerp.x as y.
        lerp.lerp(lerpTarget, 0.5f);
        // Drawing at 1.1x around the centre (400, 240) adds a 40-unit margin left and right and 24
        // above and below, which covers the tilt offset.
        batch.draw(assets.menuR, lerp.y, lerp.x, 400, 240, 800, 480, 1.1f, 1.1f, Sx);
        batch.enableBlending();

        if (screen == WORLD) {

            for (int i = 0; i < WORLDS_MADE; i++) {

                // The world being zoomed is skipped here and drawn after the buttons so it covers
                // them. Locked worlds also get a badge and a "+N" star requirement.
                if (!(loadingWorld && i == currentWorld)) {

                    if (totalStarsCollected < STARS_REQUIRED[i]) {
                        batch.draw(assets.worldR[i], (400 - ((assets.getTextureWidth(assets.worldR[i])) / 2) + i * 400 + menuPos),
                                55, assets.getTextureWidth(assets.worldR[i]) / 2, assets.getTextureHeight(assets.worldR[i]) / 2,
                                assets.getTextureWidth(assets.worldR[i]), assets.getTextureHeight(assets.worldR[i]), worldScale[i], worldScale[i], Sx);
                        batch.draw(assets.starReqR, (i * 400 + 365 + menuPos), 74 + ((1 - worldScale[i]) * 100),
                                assets.getTextureWidth(assets.starReqR) / 2, assets.getTextureHeight(assets.starReqR) / 2,
                                assets.getTextureWidth(assets.starReqR), assets.getTextureHeight(assets.starReqR), worldScale[i], worldScale[i], 0);

                        // The font scale follows the world's scale but is kept above zero;
                        // BitmapFont rejects a scale of 0.
                        assets.font.getData().setScale(Math.max(0.01f, worldScale[i] * 0.5f));
                        assets.font.draw(batch, "+" + STARS_REQUIRED[i], i * 400 + menuPos, 125 + ((1 - worldScale[i]) * 100), 810,
                                Align.center, true);
                    } else
                        batch.draw(assets.worldR[i], (400 - ((assets.getTextureWidth(assets.worldR[i])) / 2) + i * 400 + menuPos),
                                55, assets.getTextureWidth(assets.worldR[i]) / 2, assets.getTextureHeight(assets.worldR[i]) / 2,
                                assets.getTextureWidth(assets.worldR[i]), assets.getTextureHeight(assets.worldR[i]), worldScale[i], worldScale[i], Sx);


                }
            }

            //Draw link
            if (main.communicator.hasLink())
                batch.draw(assets.moreBtnR, linkRect.x, linkRect.y, assets.getTextureWidth(assets.moreBtnR) / 2,
                        assets.getTextureHeight(assets.moreBtnR) / 2, assets.getTextureWidth(assets.moreBtnR), assets.getTextureHeight(assets.moreBtnR), iconTween.getX(), iconTween.getX(), Sx);
            batch.draw(assets.shopBtnR, shopRect.x, shopRect.y, assets.getTextureWidth(assets.shopBtnR) / 2,
                    assets.getTextureHeight(assets.shopBtnR) / 2, assets.getTextureWidth(assets.shopBtnR), assets.getTextureHeight(assets.shopBtnR), iconTween.getX(), iconTween.getX(), Sx);

            //Draw score
            batch.draw(assets.starWorldR, 15.11f, 339.92f + 55, assets.getTextureWidth(assets.starWorldR) / 2,
                    assets.getTextureHeight(assets.starWorldR) / 2, assets.getTextureWidth(assets.starWorldR), assets.getTextureHeight(assets.starWorldR), iconTween.getX(), iconTween.getX(), Sx);

            // The star total text scales and moves with iconTween so it pops in with the buttons.
            assets.font.getData().setScale(Math.max(0.01f, iconTween.getX() * 0.56f));
            assets.font.draw(batch, Integer.toString(totalStarsCollected), 84 - iconTween.getX(),
                    (450 - 0.5f * iconTween.getX()), 40 * iconTween.getX(), Align.center, true);

            //Draw rect and icons
            batch.draw(assets.iconRateR, rateCircle.x - assets.getTextureWidth(assets.iconRateR) / 2,
                    rateCircle.y - assets.getTextureHeight(assets.iconRateR) / 2, assets.getTextureWidth(assets.iconRateR) / 2,
                    assets.getTextureHeight(assets.iconRateR) / 2, assets.getTextureWidth(assets.iconRateR),
                    assets.getTextureHeight(assets.iconRateR), iconTween.getX(), iconTween.getX(), Sx);
            batch.draw(soundOn ? assets.soundOnR : assets.soundOffR, soundRect.x - assets.getTextureWidth(assets.soundOnR) / 2,
                    soundRect.y - assets.getTextureHeight(assets.soundOnR) / 2, assets.getTextureWidth(assets.soundOnR) / 2,
                    assets.getTextureHeight(assets.soundOnR) / 2, assets.getTextureWidth(assets.soundOnR),
                    assets.getTextureHeight(assets.soundOnR), iconTween.getX(), iconTween.getX(), Sx);

            batch.draw(musicOn ? assets.musicOnR : assets.musicOffR, musicRect.x - assets.getTextureWidth(assets.musicOnR) / 2,
                    musicRect.y - assets.getTextureHeight(assets.musicOnR) / 2, assets.getTextureWidth(assets.musicOnR) / 2,
                    assets.getTextureHeight(assets.musicOnR) / 2, assets.getTextureWidth(assets.musicOnR),
                    assets.getTextureHeight(assets.musicOnR), iconTween.getX(), iconTween.getX(), Sx);

            batch.draw(notifOn ? assets.notifOnR : assets.notifOffR, notifRect.x - assets.getTextureWidth(assets.notifOnR) / 2,
                    notifRect.y - assets.getTextureHeight(assets.notifOnR) / 2, assets.getTextureWidth(assets.notifOnR) / 2,
                    assets.getTextureHeight(assets.notifOnR) / 2, assets.getTextureWidth(assets.notifOnR),
                    assets.getTextureHeight(assets.notifOnR), iconTween.getX(), iconTween.getX(), Sx);

            //Draw loading
            if (loadingWorld)
                batch.draw(assets.worldR[currentWorld], (400 - ((assets.getTextureWidth(assets.worldR[currentWorld])) / 2) + currentWorld * 400 + menuPos),
                        55, assets.getTextureWidth(assets.worldR[currentWorld]) / 2, assets.getTextureHeight(assets.worldR[currentWorld]) / 2,
                        assets.getTextureWidth(assets.worldR[currentWorld]), assets.getTextureHeight(assets.worldR[currentWorld]), worldScale[currentWorld],
                        worldScale[currentWorld], Sx);

        } else if (screen == LEVEL) {

            // Same grid as levelRect. The level boxes are drawn shifted by yy, but levelRect is
            // not moved, so taps on the boxes hit their final positions.
            assets.font.getData().setScale(1f);
            int k = 0;
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 4; j++) {
                    float yy = 0;
                    // The top row starts 260 units too high and the bottom row 260 too low. Both
                    // offsets reach zero when levelTween reaches tweenLevelOffset.
                    if (k < 4)
                        yy = tweenLevelOffset - levelTween.getX();
                    else
                        yy = -tweenLevelOffset + levelTween.getX();
                    batch.draw(assets.levelBoxR, (67 + j * 170), (230 - i * 150) + yy);

                    // Draws one star image per collected star, placed 45 units apart.
                    for (int t = 0; t < starsCollected[currentWorld * 8 + k]; t++) {
                        batch.draw(assets.starCollectedR[t], (67 + 4 + j * 170) + t * 45, (315 - i * 150) + yy);
                    }
                    if (levelUnlocked[currentWorld * 8 + (k)])
                        assets.font.draw(batch, String.valueOf(k + 1), (67 + j * 170 + 54),
                                (130 - (i * 150) + yy) + 180);
                    else
                        batch.draw(assets.levelLockedR, 118 + j * 170, 265 - i * 150 + yy);

                    k++;
                }
            }

            //Draw arrow
            batch.draw(assets.arrowR, exitRect.x - assets.getTextureWidth(assets.arrowR) / 2,
                    exitRect.y - assets.getTextureHeight(assets.arrowR) / 2, assets.getTextureWidth(assets.arrowR) / 2,
                    assets.getTextureHeight(assets.arrowR) / 2, assets.getTextureWidth(assets.arrowR),
                    assets.getTextureHeight(assets.arrowR), exitIconTween.getX(), exitIconTween.getX(), Sx);

        } else {
            // Each shop card is centred at 400 + i * 300 + shopPos and drawn at shopScale[i], the
            // same geometry that shopSwipe uses for snapping and the buy buttons.
            for (int i = 0; i < itemUnlock.length; i++) {
                batch.draw(assets.shopItemBgR, 400 - ((assets.getTextureWidth(assets.shopItemBgR)) / 2) + i * 300 + shopPos, 42.0f,
                        (assets.getTextureWidth(assets.shopItemBgR)) / 2, assets.getTextureHeight(assets.shopItemBgR) / 2,
                        assets.getTextureWidth(assets.shopItemBgR), assets.getTextureHeight(assets.shopItemBgR), shopScale[i],
                        shopScale[i], 0);

                assets.font.getData().setScale(Math.max(0.01f, shopScale[i] * 0.45f));
                assets.font.draw(batch, itemType[i], 350 - (assets.getTextureWidth(assets.buyR) / 2) + i * 300 + shopPos,
                        210 + 120 * shopScale[i], 215,
                        Align.center, true);

                batch.draw(assets.shopIconR[i], 400 - ((assets.getTextureWidth(assets.shopIconR[i])) / 2) + i * 300 + shopPos, 146.0f + 40 * shopScale[i],
                        (assets.getTextureWidth(assets.shopIconR[i])) / 2, assets.getTextureHeight(assets.shopIconR[i]) / 2,
                        assets.getTextureWidth(assets.shopIconR[i]), assets.getTextureHeight(assets.shopIconR[i]), shopScale[i],
                        shopScale[i], 0);

                // Pip k is filled when k <= itemUnlock[i], so level 0 shows one filled pip and
                // level 4 all five. At level 2, pips 0-2 are filled and pips 3-4 empty.
                for (int k = 0; k < 5; k++) {
                    if (itemUnlock[i] < k)
                        batch.draw(assets.shopEmptyR, 397 - (assets.getTextureWidth(assets.shopEmptyR) / 2) + i * 300 + shopPos + k * 37 * shopScale[i] - 70 * shopScale[i], 170 - (40 * shopScale[i]),
                                (assets.getTextureWidth(assets.shopEmptyR)) / 2, assets.getTextureHeight(assets.shopEmptyR) / 2,
                                assets.getTextureWidth(assets.shopEmptyR), assets.getTextureHeight(assets.shopEmptyR), shopScale[i],
                                shopScale[i], 0);
                    else
                        batch.draw(assets.shopFilledR, 397 - (assets.getTextureWidth(assets.shopFilledR) / 2) + i * 300 + shopPos + k * 37 * shopScale[i] - 70 * shopScale[i], 170 - (40 * shopScale[i]),
                                (assets.getTextureWidth(assets.shopFilledR)) / 2, assets.getTextureHeight(assets.shopFilledR) / 2,
                                assets.getTextureWidth(assets.shopFilledR), assets.getTextureHeight(assets.shopFilledR), shopScale[i],
                                shopScale[i], 0);
                }

                assets.font.getData().setScale(Math.max(0.01f, shopScale[i] * 0.46f));
                // Items still upgradeable show the buy button with the next cost from itemCost and
                // the description; maxed items show the bought image instead.
                if (itemUnlock[i] < 4) {
                    batch.draw(assets.buyR, 400 - ((assets.getTextureWidth(assets.buyR)) / 2) + i * 300 + shopPos, 174 - (100 * shopScale[i]),
                            (assets.getTextureWidth(assets.buyR)) / 2, assets.getTextureHeight(assets.buyR) / 2,
                            assets.getTextureWidth(assets.buyR), assets.getTextureHeight(assets.buyR), shopScale[i],
                            shopScale[i], 0);
                    assets.font.draw(batch,
                            String.valueOf(itemCost[i][itemUnlock[i]]) + "K",
                            400 - (assets.getTextureWidth(assets.buyR) / 2) + i * 300 + shopPos, (195 - 80 * shopScale[i]), 115,
                            Align.center, true);

                    assets.font.getData().setScale(Math.max(0.01f, shopScale[i] * 0.3f));
                    assets.font.draw(batch, itemDesc[i], 380 - (assets.getTextureWidth(assets.buyR) / 2) + i * 300 + shopPos
                            , (185 - 10 * shopScale[i]), 155,
                            Align.center, true);
                } else
                    batch.draw(assets.boughtR, 400 - ((assets.getTextureWidth(assets.boughtR)) / 2) + i * 300 + shopPos, 174 - (100 * shopScale[i]),
                            (assets.getTextureWidth(assets.boughtR)) / 2, assets.getTextureHeight(assets.boughtR) / 2,
                            assets.getTextureWidth(assets.boughtR), assets.getTextureHeight(assets.boughtR), shopScale[i],
                            shopScale[i], 0);
            }

            //draw arrow
            batch.draw(assets.arrowR, exitRect.x - assets.getTextureWidth(assets.arrowR) / 2,
                    exitRect.y - assets.getTextureHeight(assets.arrowR) / 2, assets.getTextureWidth(assets.arrowR) / 2,
                    assets.getTextureHeight(assets.arrowR) / 2, assets.getTextureWidth(assets.arrowR),
                    assets.getTextureHeight(assets.arrowR), exitIconTween.getX(), exitIconTween.getX(), Sx);

            // Shows the coin balance from main.game.scoreString, which buyItem refreshes after
            // each purchase.
            assets.font.getData().setScale(1f);
            assets.font.draw(batch, "$" + main.game.scoreString, 200,
                    430, 400, Align.center, true);
        }

        batch.end();
        transition.draw();
    }

    /**
     * Called when the transition finishes. It snaps the world carousel back to the current world
     * and switches to the sub-screen given by ref. LEVEL and SHOP tween in the exit arrow; WORLD
     * reinstalls input and replays the icon pop-in.
     */
    @Override
    public void transitionDone(int ref) {

        //Reset
        menuPos = currentWorld * -400;
        flingVel = Sx;

        // Clearing loadingWorld ends the zoom, so updateZone and draw go back to normal when the
        // world screen is shown again.
        if (ref == LEVEL) {
            //Flag world loading for zone
            loadingWorld = false;

            //Set screen
            screen = LEVEL;

            //Tween level boxes and exit button in
            Tween.to(levelTween, TweenableAccessor.X, 1f).target(tweenLevelOffset).ease(TweenEquations.easeOutQuint).delay(0.3f)
                    .start(main.tweenManager);
            Tween.to(exitIconTween, TweenableAccessor.X, 1f).target(1f).delay(0.7f).ease(TweenEquations.easeOutBack).start(main.tweenManager);
        } else if (ref == SHOP) {
            shopPos = Sx;
            shopFlingVel = Sx;
            //Flag world loading for zone
            loadingWorld = false;

            //Set screen
            screen = SHOP;

            Tween.to(exitIconTween, TweenableAccessor.X, 1f).target(1f).delay(0.7f).ease(TweenEquations.easeOutBack).start(main.tweenManager);
        } else {
            // The detector was removed by loadWorld, so it must be installed again here or
            // gestures on the world carousel would stop.
            Gdx.input.setInputProcessor(detector);
            Tween.to(iconTween, TweenableAccessor.X, 1f).target(1f).delay(0.5f).ease(TweenEquations.easeOutBack).start(main.tweenManager);
            screen = WORLD;

            //Reset tweenables
            levelTween.setX(Sx);
            exitIconTween.setX(Sx);
            iconTween.setX(Sx);
        }
    }

    /**
     * Hit tests use main.x and main.y, not the x and y passed in. Only world selection and shop
     * buying are handled here.
     */
    @Override
    public boolean tap(float x, float y, int count, int button) {

        if (active) {
            if (screen == WORLD) {
                if (scrollableArea.contains(main.x, main.y)) {
                    // The tap opens a world only when the carousel is within 30 units of its snap
                    // target, so a tap during a scroll does not pick a world.
                    if (Math.abs(menuPos - targetMenuPos) < 30) {
                        // Only the middle band of x, between 120 and 680, selects the centred
                        // world; taps on the partly visible neighbours are ignored.
                        if (main.x > 120 && main.x < 680) {
                            loadWorld();
                        }
                    }
                }
            } else if (screen == SHOP)
                shopTap();
        }
        return false;
    }


    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        if (active) {
            if (screen == WORLD) {
                if (scrollableArea.contains(main.x, main.y)) {
                }
            }
        }
        return false;
    }


    @Override
    public boolean fling(float velocityX, float velocityY, int button) {

        if (active) {
            if (screen == WORLD) {
                if (scrollableArea.contains(main.x, main.y)) {
                    // Turns pixels per second into per-frame layout units. For example, 700 px/s
                    // with Sx = 1 gives 20, which updateSwipe then decays.
                    flingVel = (velocityX / 35) / Sx;
                }
            } else if (screen == SHOP) {
                if (shopScrollableRect.contains(main.x, main.y)) {
                    shopFlingVel = (velocityX / 35) / Sx;
                }
            }
        }
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {

        if (active) {
            if (screen == WORLD) {
                // Dividing by Sx keeps finger and carousel in step across resolutions: a 160-pixel
                // drag at Sx = 1.6 moves 100 layout units.
                if (scrollableArea.contains(main.x, main.y))
                    menuPos += (deltaX / Sx);
            } else if (screen == SHOP) {
                if (shopScrollableRect.contains(main.x, main.y))
                    shopPos += (deltaX / Sx);
            }
        }
        return false;
    }

    /**
     * Opens the native link only when the communicator reports one; the button for it is also
     * drawn only in that case.
     */
    void showLink() {

        if (main.communicator.hasLink())
            main.communicator.showNativeLink();
    }

    /**
     * Plays only when a sound is present and the sound toggle is on.
     */
    void playSound(Sound sound, float vol) {

        if (sound != null) {
            if (soundOn)
                sound.play(vol);
        }
    }
}
