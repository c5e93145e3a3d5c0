/*
 * libGDX application core that owns the renderers, assets, tween engine, camera and the Game and
 * Menu screens, all laid out in a fixed 800x480 space. Each frame, render clamps delta, maps touch
 * input, fades music, advances screen transitions and then updates and draws the current screen.
 * Screen changes go through chgScreen: fade to black, dispose the old screen, offer an
 * interstitial, swap after 0.1 s, then fade back in. skipUpdate, set by the Android dialogs,
 * freezes updates and transitions while drawing goes on. Score, power-ups and bullets are kept in
 * Preferences and saved on pause.
 */
package johnny.com.game;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.SkeletonRenderer;

import johnny.com.game.entities.Player;
import johnny.com.game.interfaces.Communicator;
import johnny.com.game.screens.Game;
import johnny.com.game.screens.Menu;
import johnny.com.game.utils.Assets;
import johnny.com.game.utils.CamHandler;
import johnny.com.game.utils.Tweenable;
import johnny.com.game.utils.TweenableAccessor;

public class Main extends ApplicationAdapter {
    public static final int MUSIC_GRASS = 1;
    public static final int MUSIC_DESERT = 2;
    public static final int MUSIC_DUNGEON = 3;

	public static final int MUSIC_MENU = 0;

	public static final int MUSIC_PIRATE = 5;
	public static final int MUSIC_IMMORTAL = 6;

	public static final int MUSIC_SPEED = 7;
	public static final int MUSIC_ICE = 4;

	/**
	 * Screen ids for screen and newScreen. GAME_FROM_VICTORY is only ever a target: setNewScreen
	 * turns it into GAME without reloading the level.
	 */
	public static final int SHOP = 3;
	public static final int LOADING = 0;
	public static final int GAME = 1;
	boolean skipUpdate=false;
	public static final int MENU = 2;
	public static final int GAME_FROM_VICTORY = 4;
	public SkeletonRenderer renderer;
	public SpriteBatch b;
	public Assets a;
	public Preferences prefs;
	public Player player;
	public Game game;
	public Menu menu;
	OrthographicCamera cam;
	public float MUSIC_VOLUME=0.5f;
	public boolean gameLoaded=false;
	public TweenManager tweenManager;
    public ShapeRenderer debug;
	// flag for control
	public float x,y,backDelay;
	public boolean justTouched,isTouched;
	public boolean install;

	public int screen,newScreen;
	public boolean initializationDone;
	public float transitionAlpha, transitionTarAlpha;
	public CamHandler camHandler;
	public Communicator communicator;
	private float blackTimer;
    /**
     * Seconds left before the next interstitial is allowed. It starts at AD_TM and counts down in
     * render.
     */
    public float adTimer;
    protected static final float AD_TM=60;
    static public final boolean REDIRECTS_ACTIVE = true;
	public Main(Communicator communicator){
		this.communicator=communicator;
        adTimer=AD_TM;
	}

	public void showInterstitial(){
		// After an ad is shown, the wait is reset to a random 30 to 60 s. Example: if the wait
		// becomes 45, no further ad is offered for 45 s of rendering.
		if(adTimer<0 && communicator.hasAd()){
            adTimer=MathUtils.random(30, (int)AD_TM);
			communicator.showInterstitial(install);
		}
	}

	@Override
	public void create () {
		renderer = new SkeletonRenderer();
		prefs=Gdx.app.getPreferences("superplatformer");
		b=new SpriteBatch();
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		a = new Assets(b);
		debug=new ShapeRenderer();
		Tween.registerAccessor(Tweenable.class, new TweenableAccessor());
		tweenManager=new TweenManager();
		cam=new OrthographicCamera();
		cam.setToOrtho(false,800,480);
		camHandler=new CamHandler(cam);
		cam.zoom=1;
		game=new Game(this);
		menu=new Menu(this);
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
	}

	@Override
	public void render () {
		// Caps the step at 1/30 s. Example: at 20 fps the raw 0.05 s becomes about 0.033 s, so
		// game logic never takes a larger step.
		float delta = Math.min(1 / 30f, Gdx.graphics.getDeltaTime());
        x = Gdx.input.getX() * 800f / Gdx.graphics.getWidth();
		// Input y counts from the top, so it is flipped. Example: on a 960 px tall screen, input y
		// 240 maps to (960-240)*480/960 = 360.
		y = (Gdx.graphics.getHeight() - Gdx.input.getY())*480f/Gdx.graphics.getHeight();
		justTouched = Gdx.input.justTouched();
        isTouched = Gdx.input.isTouched();
        tweenManager.update(delta);
		backDelay-=delta;
        adTimer-=delta;
        log("adtimer "+adTimer);
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// music control
		if(a.activeMusic!=null){
			if(menu.musicOn) {
				// Moves the volume toward MUSIC_VOLUME at 0.25 per second and clamps it so it
				// cannot overshoot. From silence to 0.5 takes 2 s.
				if (a.activeMusic.getVolume() < MUSIC_VOLUME) {
					a.activeMusic.setVolume(a.activeMusic.getVolume() + (delta / 4f));
					if (a.activeMusic.getVolume() > MUSIC_VOLUME)
						a.activeMusic.setVolume(MUSIC_VOLUME);
				} else if (a.activeMusic.getVolume() > MUSIC_VOLUME) {
					a.activeMusic.setVolume(a.activeMusic.getVolume() - (delta / 4f));
					if (a.activeMusic.getVolume() < MUSIC_VOLUME)
						a.activeMusic.setVolume(MUSIC_VOLUME);
				}
			}

			boolean p=a.activeMusic.isPlaying();
			if(menu.musicOn && !p)
				a.activeMusic.play();
			if(!menu.musicOn && p)
				a.activeMusic.pause();
		}

		if(!skipUpdate) {
			updateTransitions(delta);
		}

		switch (screen) {
			case LOADING:
				// When assets finish, the menu is entered directly with no fade-out. postConstruct
				// then sets the overlay to full black so the menu fades in.
				a.update(delta);
				if(a.done){
					newScreen=MENU;
					screen=MENU;
					initializationDone=true;
					postConstruct();
				}
				break;
			case GAME:
				if(!skipUpdate) {
					game.update(delta);
				}
				game.draw();
				break;
			case MENU:
				if(!skipUpdate) {
					menu.update(delta);
				}
				menu.draw();
				break;
		}

		// transition overlay
		if(transitionAlpha>0){
			// Drawn after the screen so the fade covers everything.
			drawTransitionOverlay();
		}
	}

	void drawTransitionOverlay() {
		// Resets the projection so the full-screen quad covers 800x480, whatever matrix the
		// screens left on the batch.
		b.getProjectionMatrix().setToOrtho2D(0,0,800,480);
		b.begin();
		b.setColor(1, 1, 1, transitionAlpha);
		b.draw(a.blackR, 0, 0, 800, 480);
		b.end();
	}


	public void setNotif(String id,String desc, float min) {
	}

	/**
	 * Values under 5 digits are returned as they are. Longer ones get a dot before every group of
	 * three. Example: 1234567 gets dots at 4, then 1, giving 1.234.567, and 12345 gives 12.345.
	 */
	public String convertScore(int score) {
		String str = Integer.toString(score);

		if (str.length() < 5) {
			return Integer.toString(score);
		}

		StringBuilder str1 = new StringBuilder(Integer.toString(score));
		int count = str1.length() - 3;

		while (count > 0) {
			str1.insert(count, ".");
			count -= 3;
		}

		return str1.toString();
	}



	/**
	 * Entering GAME loads menu.levelToLoad. GAME_FROM_VICTORY resumes GAME with the player reset
	 * to size 1 and no reload. MENU calls menu.load.
	 */
	void setNewScreen() {
		if (screen != newScreen) {
			if(newScreen == GAME_FROM_VICTORY) {
				player.setSize(1);
				screen = GAME;
			}else{
				screen = newScreen;
				switch (screen) {
					case GAME:
						game.loadLevel(menu.levelToLoad);
						break;
					case MENU: menu.load();
						break;
				}
			}
		}
	}

	void disposeLastScreen(){
		// Only the menu is disposed when the screen is left.
		switch(screen){
			default:break;
			case MENU: menu.dispose();
				break;
		}
	}

	/**
	 * The overlay moves 2 units per second, so each fade takes 0.5 s. Clamping to the target makes
	 * transitionAlpha exactly 1 at full black, which the equality test below needs. The old screen
	 * is disposed and an ad offered only once, at the moment black is reached.
	 */
	void updateTransitions(float delta){
		if(transitionAlpha<transitionTarAlpha){
			transitionAlpha += delta * 2;
			if (transitionAlpha >= transitionTarAlpha) {
				transitionAlpha = transitionTarAlpha;
				disposeLastScreen();
                showInterstitial();
			}
		}else if(transitionAlpha>transitionTarAlpha){
			transitionAlpha -= delta * 2;
			if (transitionAlpha <= transitionTarAlpha) {
				transitionAlpha = transitionTarAlpha;
			}
		}

		if(transitionAlpha==1){
			// After 0.1 s of full black the screen is swapped and the fade-out starts. On the next
			// frame alpha falls below 1, so the swap runs only once.
			blackTimer+=delta;
			if(blackTimer>=.1f){
				setNewScreen();
				transitionTarAlpha=0;
			}
		}
	}


	/**
	 * Only records the target screen; the swap itself happens in updateTransitions once the
	 * fade-out is complete.
	 */
	public void chgScreen(int scr) {
		newScreen = scr;
		blackTimer=0;
		transitionTarAlpha=1;
	}

	public void postConstruct() {
		// Saved scores are read into game before the player and the screens' postConstruct run.
		// The overlay is then set to full black so the first screen fades in.
		getScore();
		player=new Player(this);
		game.postConstruct();
		menu.postConstruct();
		transitionAlpha=1;
		transitionTarAlpha=0;
		gameLoaded=true;
	}

	@Override
	public void resize(int width, int height){}

	@Override
	public void resume() {
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
	}

	@Override
	public void pause() {
		// Saving is skipped until postConstruct has run, because the player and loaded scores
		// exist only after that.
		if(gameLoaded) {
			saveScores();
			menu.saveData();
			prefs.flush();
		}
	}

	void saveScores(){
		// The keys "score", "powerUp0" to "powerUp3" and "bullets" must match the ones read in
		// getScore and getBullets.
		prefs.putInteger("score", game.score);
		for(int i=0;i<4;i++)
			prefs.putInteger("powerUp" + i, game.savedPowerUp[i]);
		prefs.putInteger("bullets", player.bullets);
		prefs.flush();

	}

	void getScore() {
		// A missing key reads as 0, so a first launch starts with score 0 and no power-ups.
		game.score=prefs.getInteger("score");
		game.scoreString = convertScore(game.score);
		for(int i=0;i<4;i++) {
			game.savedPowerUp[i]=prefs.getInteger("powerUp" + i,0);
		}
	}

	public int getBullets(){
		return prefs.getInteger("bullets",0);
	}

	@Override
	public void dispose () {
		if(a!=null)
			a.dispose();
		b.dispose();
		debug.dispose();
	}

	public void skipUpdate(boolean skip){
		// Set true while an Android dialog is open. It stops screen updates and transitions, but
		// render still draws.
		skipUpdate=skip;
	}



	public void log(String s) {
		Gdx.app.log("log", "@@ " + s);
	}
}
