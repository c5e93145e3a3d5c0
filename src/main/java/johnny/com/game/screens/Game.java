/*
 * Runs one playable level. It loads a tiled map and its layers, spawns dynamic objects from the
 * map's object and enemy layers, steps them each frame, and draws the world, the HUD, the
 * on-screen controls, the victory panel and the save-me prompt. Main supplies the batch, assets,
 * camera handler and player, and postConstruct must run before loadLevel, because loadLevel and
 * reset use the player and the victory skeleton. Restarting and moving on both go through the
 * Transition overlay, which calls transitionDone with the reference it was started with. Power-ups
 * are counted per attempt and banked into a saved count when a level is completed.
 */
package johnny.com.game.screens;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;

import java.util.Random;

import johnny.com.game.Main;
import johnny.com.game.blueprints.DynamicObject;
import johnny.com.game.blueprints.HorizontalEnemy;
import johnny.com.game.entities.Canon;
import johnny.com.game.entities.Coin;
import johnny.com.game.entities.CoinBox;
import johnny.com.game.entities.Crate;
import johnny.com.game.entities.Evil;
import johnny.com.game.entities.Flying;
import johnny.com.game.entities.Froggie;
import johnny.com.game.entities.Lava;
import johnny.com.game.entities.Piranha;
import johnny.com.game.entities.Platform;
import johnny.com.game.entities.Player;
import johnny.com.game.entities.RandomBox;
import johnny.com.game.entities.TileScatter;
import johnny.com.game.entities.Toast;
import johnny.com.game.entities.Trap;
import johnny.com.game.entities.Turtle;
import johnny.com.game.interfaces.TransitionListener;
import johnny.com.game.utils.Assets;
import johnny.com.game.utils.CamHandler;
import johnny.com.game.utils.FloatingText;
import johnny.com.game.utils.RemovedTile;
import johnny.com.game.utils.TiledHelper;
import johnny.com.game.utils.Transition;
import johnny.com.game.utils.Tweenable;
import johnny.com.game.utils.TweenableAccessor;

/**
 * Registered as the overlay's listener in the constructor, so each overlay.start(ref) ends in a
 * transitionDone(ref) call back here.
 */
public class Game implements TransitionListener {

	public static final boolean START_MENU = true;
	/**
	 * References passed to overlay.start and switched on in transitionDone: RESTART rebuilds the
	 * current level with reset(true) and VICTORY_NEXT loads the following level.
	 */
	public static final int VICTORY_NEXT = 1;
	public static final int VICTORY_MENU = 2;
	public static final int RESTART = 0;
	
	/**
	 * GRASS to ICE are the values levelType takes; they index MUSIC_BY_LEVEL_TYPE and select
	 * background and platform textures.
	 */
	public static final int GRASS = 0, DESERT = 1, DUNGEON = 2, ICE = 3, SCATTER_FRG = 3;
	/**
	 * Indices into buttonAlpha and buttonTarAlpha for the five on-screen controls;
	 * updateButtonAlpha fades B_DOWN and B_UP twice as fast as the rest.
	 */
	public static final int B_ATK = 4;
	public static final int B_DOWN = 2;
	public static final int B_RIGHT = 1;
	public static final int B_LEFT = 0;
	public static final int B_UP = 3;
	public final static int LEVEL_TO_PLAY = 0;
	/**
	 * Indexed by levelType, so the entries must stay in the order GRASS, DESERT, DUNGEON, ICE (0
	 * to 3).
	 */
	public final static int[] MUSIC_BY_LEVEL_TYPE = {Main.MUSIC_GRASS, Main.MUSIC_DESERT, Main.MUSIC_DUNGEON, Main.MUSIC_ICE};
	public static boolean DEBUG_MODE = false;
	public static boolean INVINSIBLE = false;

	public int level;
	
	/**
	 * rumbleT counts down from totalRumbleT, and the shake amplitude falls linearly from
	 * rumblePower to zero over that span.
	 */
	private float rumbleT, totalRumbleT, rumblePower;
	
	Random gen = new Random();	
	/**
	 * delta holds the last frame time passed to update, for helpers that take no time argument; bg
	 * and bg2 are the world x positions of the two parallax background layers.
	 */
	float waterAccum, waterDeg, delta, bg, bg2;
	public float fallSpd;
	float waterYOffset, waterXOffset;
	/**
	 * Decremented every update and used directly as the alpha of the red edge overlay in draw, so
	 * it shows only while positive.
	 */
	public float redOverlayT;
	public Player player;
	public boolean lastMovedRight = true;
	/**
	 * Touch state is copied from Main at the start of each update so every check in a frame sees
	 * the same values.
	 */
	boolean isTouched, justTouched, instructions, started, showRatePrompt;
	float x, y, instrAlpha;
	
	public TextureRegion coinBoxDepletedR;
	
	/**
	 * buttonAlpha is the drawn alpha and buttonTarAlpha the value it eases toward in
	 * updateButtonAlpha.
	 */
	public float[] buttonAlpha = new float[5];
	public float[] buttonTarAlpha = new float[5];
	Circle playCirc = new Circle(328, 247, 50), closeCirc = new Circle(140, 247, 50),
			exitCirc = new Circle(443, 632, 34);
	
	/**
	 * Control hit areas in the fixed 800x480 UI space that draw switches to; they are placed in
	 * the constructor.
	 */
	public Circle leftCirc = new Circle(), rightCirc = new Circle(), upCirc = new Circle(), downCirc = new Circle();
	public Circle shootCirc = new Circle();
	
	public float gameTime;
	
	public int score, starsCollected;
	public String scoreString;
	
	/**
	 * One 50x50 rect per power-up type; getPowerUp and reset re-place them whenever the counts
	 * change.
	 */
	public Rectangle[] powerUpBtnRect = new Rectangle[4];
	
	/**
	 * Level ids per theme. loadLevel tests grass, dungeon, ice and desert in that order; an id in
	 * none of them leaves levelType unchanged from the previous level.
	 */
	int[] grassLevel = {0, 1, 2, 3, 4, 5, 6, 7};
	int[] desertLevel = {8, 9, 10, 11, 12, 13, 14, 15};
	int[] dungeonLevel = {16, 17, 18, 19, 20, 21, 22, 23};
	int[] iceLevel = {24, 25, 26, 27, 28, 29, 30, 31};
	
	public int levelType;
	
	/**
	 * Nine 23-pixel pieces of the theme's destructible and weak block tiles, cut in loadLevel and
	 * passed to TileScatter by destroyBlock.
	 */
	public TextureRegion[] boxScatterR = new TextureRegion[9];
	public TextureRegion[] weakScatterR = new TextureRegion[9];

	/**
	 * Every live dynamic object. update drops those whose active flag is false, and reset clears
	 * the array and refills it from the map.
	 */
	public Array<DynamicObject> objects = new Array<DynamicObject>();
	
	TextureRegion[] platformTextureR = new TextureRegion[4];
	
	Vector3 mouse = new Vector3();
	
	/**
	 * Victory panel buttons; updateVictoryScreen moves them onto skeleton bones every frame while
	 * the panel is up.
	 */
	Circle nextCircle = new Circle(0, 0, 39);
	Rectangle fbRect = new Rectangle(0, 0, 261, 53);
	Circle restartCircle = new Circle(0, 0, 39);
	/**
	 * Save-me buttons; these origins match where draw places saveMeBtnR and movieMeBtnR.
	 */
	Rectangle coinSaveRect = new Rectangle(178.36f, 133.87f, 230f, 83f),
						movieSaveRect = new Rectangle(448.49f, 133.87f, 168f, 83f);
	Circle menuCircle = new Circle(0, 0, 39);
	Circle rateAcceptCirc = new Circle(400, 139, 80);
	Circle rateDenyCirc = new Circle(553, 326, 40);
	
	float time, gameOverT;
	
	/**
	 * Popup texts, removed in update once their alpha reaches zero.
	 */
	Array<FloatingText> texts = new Array<FloatingText>();
	/**
	 * Tiles cleared by removeTile, kept with their cell so reset(true) can put them back.
	 */
	Array<RemovedTile> removedTiles = new Array<RemovedTile>();

	public boolean victoryScreen;
	
	//Map layers
	public TiledMapTileLayer backgroundLayer, waterLayer, grassLayer, mapLayer, undergroundLayer;
	/**
	 * Both layers are read in reset without null checks, so every map needs "objects" and
	 * "enemies" layers.
	 */
	MapLayer objectLayer, enemiesLayer;
	
	public boolean ratedApp;
	
	//Libgdx
	OrthogonalTiledMapRenderer mapRenderer;
	ParticleEffectPool fxPool;
	public Main m;
	public SpriteBatch b;
	public Assets a;
	public CamHandler camHandler;
	
	Tweenable iconTween, victoryTween;
	public Transition overlay;
	public TiledHelper th;
	
	public ShapeRenderer debug;
	private ShapeRenderer shapeRen;
	
	/**
	 * powerUpGained counts this attempt and is zeroed on restart; levelCompleted moves it into
	 * savedPowerUp. A button for type p shows when the sum of both is positive.
	 */
	public int[] powerUpGained, savedPowerUp;
	
	float victoryAlpha;
	Skeleton victorySkel;
	AnimationState victoryState;
	
	/**
	 * Copies Main's shared batch, assets, camera handler and shape renderer. The player is not
	 * read here; postConstruct takes it later.
	 */
	public Game(Main m){
		this.m = m;
		b = m.b;
		a = m.a;		
		camHandler = m.camHandler;
		iconTween = new Tweenable();
		victoryTween = new Tweenable();
		
		//Screen transition
		overlay = new Transition(m);
		// Listener registration lets the overlay report back through transitionDone.
		overlay.setSpeed(2f);
		overlay.setBlackoutTime(0.1f);
		overlay.addListener(this);
				
		th = new TiledHelper();
		// Left sits at x 80 and right 150 further at 230, down at 580 and up at 730, all on y 50
		// with radius 70; shoot sits higher at (740, 180).
		leftCirc.set(80, 50, 70);
		rightCirc.set(leftCirc.x + 150, 50, 70);
		downCirc.set(580, 50, 70);
		upCirc.set(downCirc.x + 150, 50, 70);
		shootCirc.set(740, 180, 60);
		debug = m.debug;
		shapeRen = m.debug;
		
		powerUpGained = new int[4];
		savedPowerUp = new int[4];
		
		// Only the size is set here; positions come from getPowerUp and reset.
		for(int i = 0; i < powerUpBtnRect.length; i++){
			powerUpBtnRect[i] = new Rectangle(0, 0, 50, 50);
		}
	}
	
	/**
	 * A removal takes from this attempt's count first and from the banked count only when that is
	 * zero. Every button is then re-laid out: types with a positive total move to x 20, the others
	 * to x 100.
	 */
	public void getPowerUp(int type, boolean add){
		if(add) powerUpGained[type]++;
		else{
			if(powerUpGained[type] > 0) powerUpGained[type]--;
			else savedPowerUp[type]--;
		}		
		for(int k = 0; k < 4; k++){
			powerUpBtnRect[k].setPosition(powerUpGained[k] + savedPowerUp[k] > 0 ? 20 : 100, posY(k));
		}
	}
	
	/**
	 * Stacks the visible buttons downward from y 350, 70 per visible type before num. Example:
	 * with types 0 and 2 held and 1 empty, posY(2) = 350 - 70 = 280 and posY(3) = 350 - 70 - 0 -
	 * 70 = 210.
	 */
	float posY(int num){
		float adv = 70;
		float[] arr = new float[4];
		for(int i = 0; i < num; i++){
			arr[i] = powerUpGained[i] + savedPowerUp[i] > 0 ? adv : 0;
		}
		// Entries from num onward stay 0, so only the types before num lower the result.
		return 350 - arr[0] - arr[1] - arr[2];
	}
	
	/**
	 * Returns the first HorizontalEnemy in objects order that is solid and whose box overlaps the
	 * player's, or null if there is none.
	 */
	public HorizontalEnemy enemyCollision(){
		for(DynamicObject o : objects){
			if(o instanceof HorizontalEnemy){
				if(Intersector.overlaps(player.boundingBox, ((HorizontalEnemy)o).boundingBox) 
						&& ((HorizontalEnemy)o).solid == true){
					return (HorizontalEnemy) o;
				}
			}
		}
		return null;
	}
	
	/**
	 * Stores the tile before clearing it so a restart can restore the cell. The cell must exist,
	 * because getCell is dereferenced directly.
	 */
	public void removeTile(int tileX, int tileY){
		removedTiles.add(new RemovedTile(tileX, tileY, mapLayer.getCell(tileX, tileY).getTile()));
		mapLayer.getCell(tileX, tileY).setTile(null);
	}
	
	/**
	 * Clears the tile, then spawns a 3x3 grid of TileScatter pieces 23 units apart. pos runs 0 to
	 * 8 row by row from the tile's bottom-left corner and selects the matching texture piece; pos
	 * 4 is the centre piece at offset (23, 23).
	 */
	public void destroyBlock(int tileX, int tileY, TextureRegion[] texture, float velScl){
		removeTile(tileX, tileY);
		
		int pos = 0; //Arrays index position
		for(int i = 0; i < 3; i++){
			for(int j = 0; j < 3; j++){
				objects.add(new TileScatter(this, pos++, tileX*mapLayer.getTileWidth() + j*23, tileY*mapLayer.getTileHeight() + i*23,
						texture, velScl));
			}
		}
	}
	
	/**
	 * Linear scan; true on the first match.
	 */
	boolean arrayContainsValue(int[] array, int value){
		for(int i = 0; i < array.length; i++){
			if(array[i] == value) return true;
		}
		return false;
	}
	
	/**
	 * Must run after Main has created its player. The victory skeleton is centred at (400, 280) in
	 * UI space and gets its own animation state.
	 */
	public void postConstruct(){
		player = m.player;
		
		victorySkel = new Skeleton(a.victoryData);
		victorySkel.setX(400);
		victorySkel.setY(280);
		victoryState = new AnimationState(new AnimationStateData(a.victoryData));
	}
		
	/**
	 * The number returned by the asset loader replaces the requested one, and all later lookups
	 * use that returned value.
	 */
	public void loadLevel(int newLevel){			
		level = newLevel;
		level = a.loadLevel(level);
		player.handleMultiTouch();
		m.player.setSize(0.15f);
		
		// The renderer is created once and then only pointed at each new map.
		if(mapRenderer == null) mapRenderer = new OrthogonalTiledMapRenderer(a.map);
		else mapRenderer.setMap(a.map);
				
		// The "world" layer is used without null checks, so every map needs it; the other tile
		// layers are checked for null before use.
		mapLayer = (TiledMapTileLayer) a.map.getLayers().get("world");
		waterLayer = ((TiledMapTileLayer)a.map.getLayers().get("water"));
		grassLayer = ((TiledMapTileLayer)a.map.getLayers().get("grass"));
		backgroundLayer = (TiledMapTileLayer) a.map.getLayers().get("background");
		undergroundLayer = (TiledMapTileLayer) a.map.getLayers().get("underground");
		objectLayer = a.map.getLayers().get("objects");
		enemiesLayer = a.map.getLayers().get("enemies");
				
		//Set layer transparency
		mapLayer.setOpacity(1f);
		if(waterLayer != null) waterLayer.setOpacity(1f);
		if(grassLayer != null) grassLayer.setOpacity(1f);
		if(backgroundLayer != null) backgroundLayer.setOpacity(0.3f);		
		
		th.setMapLayer(mapLayer);
		
		coinBoxDepletedR = a.map.getTileSets().getTile(21).getTextureRegion();
		
		//Set level type
		if(arrayContainsValue(grassLevel, level)){
			levelType = GRASS;
			// Grass, ice and desert take four consecutive tile ids for platform textures; dungeon
			// picks four ids individually.
			for(int i = 0; i < 4; i++) platformTextureR[i] = a.map.getTileSets().getTile(i+25).getTextureRegion();
		}
		else if(arrayContainsValue(dungeonLevel, level)){
			levelType = DUNGEON;
			
			platformTextureR[0] = a.map.getTileSets().getTile(45).getTextureRegion();
			platformTextureR[1] = a.map.getTileSets().getTile(15).getTextureRegion();
			platformTextureR[2] = a.map.getTileSets().getTile(23).getTextureRegion();
			platformTextureR[3] = a.map.getTileSets().getTile(16).getTextureRegion();
		}else if(arrayContainsValue(iceLevel, level)){
			levelType = ICE;
			for(int i = 0; i < 4; i++) platformTextureR[i] = a.map.getTileSets().getTile(i+50).getTextureRegion(); 
		}else if(arrayContainsValue(desertLevel, level)){
			levelType = DESERT;
			for(int i = 0; i < 4; i++) platformTextureR[i] = a.map.getTileSets().getTile(i+56).getTextureRegion();
		}		
		
		// Tile properties belong to the newly loaded map's tileset, so these tags are applied on
		// every load. Ids 167 to 175 are all blocked, 170 to 172 are also destructible and 173 to
		// 175 also weak.
		putTile(167, "blocked", "");
		putTile(168, "blocked", "");
		putTile(169, "blocked", "");
		putTile(170, "blocked", "");		
		putTile(170, "destructible", "");
		putTile(171, "blocked", "");
		putTile(171, "destructible", "");
		putTile(172, "blocked", "");
		putTile(172, "destructible", "");
		putTile(173, "blocked", "");
		putTile(173, "weak", "");
		putTile(174, "blocked", "");
		putTile(174, "weak", "");
		putTile(175, "blocked", "");
		putTile(175, "weak", "");
		
		// Grass keeps tile 19; other themes swap in their own block tile before it is cut up.
		TextureRegion txt = a.map.getTileSets().getTile(19).getTextureRegion();
		if(levelType == DESERT) txt = a.map.getTileSets().getTile(170).getTextureRegion();
		else if(levelType == DUNGEON) txt = a.map.getTileSets().getTile(171).getTextureRegion();
		else if(levelType == ICE) txt = a.map.getTileSets().getTile(172).getTextureRegion();
		
		int index = 0;
		// Rows are cut from texture row i = 2 down to 0 because region y grows downward while
		// world y grows upward. Index 0 is therefore the bottom-left piece, matching pos 0 in
		// destroyBlock.
		for(int i = 2; i >= 0; i--){
			for(int j = 0; j < 3; j++){
				boxScatterR[index++] = new TextureRegion(txt, j*23, i*23, 23, 23);
			}
		}
		
		// Same cut for the weak block, with tile 22 for grass.
		txt = a.map.getTileSets().getTile(22).getTextureRegion();
		if(levelType == DESERT) txt = a.map.getTileSets().getTile(173).getTextureRegion();
		else if(levelType == DUNGEON) txt = a.map.getTileSets().getTile(174).getTextureRegion();
		else if(levelType == ICE) txt = a.map.getTileSets().getTile(175).getTextureRegion();

		index = 0;
		for(int i = 2; i >= 0; i--){
			for(int j = 0; j < 3; j++){
				weakScatterR[index++] = new TextureRegion(txt, j*23, i*23, 23, 23);
			}
		}
		
		// Requires levelType to be 0 to 3, since it indexes the four-entry music table.
		a.loadMusic(MUSIC_BY_LEVEL_TYPE[levelType]);
		m.MUSIC_VOLUME = 0.5f;
		
		// Passes false, so power-ups gained stay and no tiles are restored; the fresh map has none
		// removed.
		reset(false);
	}
	
	void putTile(int num, String type, Object value){
		a.map.getTileSets().getTile(num).getProperties().put(type, value);
	}
	
	/**
	 * One coin per 70x70 cell, centred 35 in from the cell corner. The bounds compare an int to a
	 * float, so a 150-wide rect gives j = 0, 1, 2 because 2 < 150/70 ≈ 2.14.
	 */
	void createCoins(Rectangle rect){
		for(int i = 0; i < rect.height / 70; i++){
			for(int j = 0; j < rect.width / 70; j++){
				objects.add(new Coin(this, rect.x + 35 + j*70, rect.y + 35 + i*70));
			}
		}
	}

	/**
	 * Clears the per-attempt state and rebuilds all objects from the map. With restartLevel it
	 * also zeroes power-ups gained, clears the player's animation tracks and restores every
	 * removed tile.
	 */
	public void reset(boolean restartLevel){
		victoryScreen = false;
		victoryAlpha = 0;
		victoryTween.setX(0);
		
		redOverlayT = 0;
		starsCollected = 0;
		time = 0;
		rumbleT = 0;
		
		//Remove all dynamic objects
		objects.clear();
		
		if(restartLevel){
			//Restarting the level resets the powerups gained in it
			for(int p = 0; p < 4; p++) powerUpGained[p] = 0; 
			
			player.state.clearTracks();
			
			//Replace removed tiles
			for(RemovedTile t : removedTiles){
				mapLayer.getCell(t.tileX, t.tileY).setTile(t.tile);
			}
			m.MUSIC_VOLUME = 0.5f;
		}
		removedTiles.clear();
		
		// Only rectangle objects are handled. For the player spawn, a 40x55 box is bottom-aligned
		// and centred horizontally on the spawn rectangle.
		for(MapObject o : objectLayer.getObjects()){
			if (o instanceof RectangleMapObject) {
				//Spawn
				if(o.getName().equals("spawn")){
					if (o.getProperties().containsKey("type") && o.getProperties().get("type").equals("player")){
						Rectangle rect = ((RectangleMapObject) o).getRectangle();
						player.boundingBox.set(rect.x + rect.width/2 - 20, rect.y, 40, 55);	
					}
				//Platform
				}else if(o.getName().equals("platform")){
					objects.add(new Platform(this, o, platformTextureR));
				//Spring
				}else if(o.getName().equals("spring")){
					objects.add(new Toast(this, o));
				//Hit box
				}else if(o.getName().equals("coinBox")){
					objects.add(new CoinBox(this, o));
				//Coin spawner
				}else if(o.getName().equals("coins")){
					createCoins(((RectangleMapObject) o).getRectangle());
				}else if(o.getName().equals("treasure")){
					objects.add(new Crate(this, o));
				}else if(o.getName().equals("randomBox")){
					objects.add(new RandomBox(this, o));
				}
			}
		}
		
		// Enemy names map to entity classes as written; objects with other names are skipped.
		for(MapObject o : enemiesLayer.getObjects()){
			if (o instanceof RectangleMapObject) {
				if(o.getName().equals("snail")){
					objects.add(new Turtle(this, o));
				}else if(o.getName().equals("fish")){
					objects.add(new Piranha(this, o));
				}else if(o.getName().equals("worm")){
					objects.add(new Trap(this, o));
				}else if(o.getName().equals("barnacle")){
					objects.add(new Canon(this, o));
				}else if(o.getName().equals("fireball")){
					objects.add(new Lava(this, o));
				}else if(o.getName().equals("fly")){
					objects.add(new Flying(this, o));
				}else if(o.getName().equals("mouse")){
					objects.add(new Froggie(this, o));
				}else if(o.getName().equals("ghost")){
					objects.add(new Evil(this, o));
				}
			}
		}
				
		waterXOffset = 0;		
		// Re-lays out the power-up buttons, because a restart may have just zeroed powerUpGained.
		for(int p = 0; p < 4; p++) powerUpBtnRect[p].setPosition(powerUpGained[p] + savedPowerUp[p] > 0 ? 20 : 100, posY(p));
		
		// The player is reset before the camera is placed, so the camera centres on the spawn box:
		// 50 toward the last movement direction and 40 above the box bottom. The camera is limited
		// to the map's pixel size.
		player.reset();
		camHandler.setValues(player.boundingBox.x + player.boundingBox.width/2 + (lastMovedRight ? 50 : -50), player.boundingBox.y + 40, 1);
		camHandler.setScreenLimits(0, mapLayer.getWidth()*mapLayer.getTileWidth(),
				0, mapLayer.getHeight()*mapLayer.getTileHeight());		
		
		// Runs after the camera is placed so both parallax layers start around the new view.
		resetBg();
	}
	
	/**
	 * Water scrolls horizontally at 40 px per second in 1-pixel steps and wraps at 70. It bobs
	 * vertically on a sine at 160 degrees per second, a 2.25 s period, with the rounded offset
	 * ranging from -6 to 0.
	 */
	void animateFluids(){
		//Animate water tiles
		waterAccum += delta*40;
		if(waterAccum >= 1){
			waterAccum -= 1;		
			waterXOffset += 1;
			if(waterXOffset >= 70){
				waterXOffset -= 70;
			}
		}
		waterDeg += delta*160;
		waterYOffset = MathUtils.round(MathUtils.sinDeg(waterDeg)*3 - 3);
		if(waterLayer != null) for(int y = 0; y < waterLayer.getHeight(); y++){
			for(int x = 0; x < waterLayer.getWidth(); x++){
				TiledMapTileLayer.Cell c = waterLayer.getCell(x, y);
				if(c != null && c.getTile() != null){
					c.getTile().setOffsetX(waterXOffset);
					c.getTile().setOffsetY(waterYOffset);
				}
			}
		}
	}
	
	/**
	 * Order matters: touch state is read first, then the player, the victory or save-me screen,
	 * and then objects, texts and camera, which advance only while the player is alive and no
	 * victory panel is up.
	 */
	public void update(float delta){
		this.delta = delta;		
		
		x = m.x;
		y = m.y;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		
		updateButtonAlpha();
		overlay.update(delta);
		redOverlayT -= delta;
		
		// During victory the player is frozen, and so is everything else, because of the check
		// below.
		if(!victoryScreen) player.update(delta);
		updateVictoryScreen();		
		
		if(player.alive && !victoryScreen){
			animateFluids();
			
			//Update all objects
			DynamicObject o;
			// Iterating from the end lets removeIndex drop a finished object without skipping the
			// next one.
			for(int i = objects.size-1; i >= 0; i--){
				o = objects.get(i);
				o.update(delta);
				if(!o.active) objects.removeIndex(i);
			}
			
			FloatingText t;
			for(int i = texts.size-1; i >= 0; i--){
				t = texts.get(i);
				t.update(delta);
				if(t.alpha <= 0) texts.removeIndex(i);
			}
			
			camUpdate();
		}
		
		// A dead player with lives left is returned to play; with no lives left nothing happens
		// here.
		if(!player.alive && player.lives > 0) player.returnGame();
	}
	
	/**
	 * Targets a point 50 ahead in the last movement direction and 40 above the player's box
	 * bottom, then adds the shake.
	 */
	void camUpdate(){
		//Follow player
		float posX = player.boundingBox.x + player.boundingBox.width/2 + (lastMovedRight ? 50 : -50);
		float posY = player.boundingBox.y + 40;	
		
		//Handle rumble
		if(rumbleT > 0){
			// The amplitude decays linearly. Example: rumblePower 10, totalRumbleT 0.5 and rumbleT
			// 0.25 give 5, so each axis is offset by a random value in [-5, 5].
			float currentRumblePower = rumblePower*(rumbleT/totalRumbleT);
			float rX = (gen.nextFloat() - 0.5f)*2*currentRumblePower;
			float rY = (gen.nextFloat() - 0.5f)*2*currentRumblePower;
			camHandler.setTarget(posX + rX, posY + rY, 1);
			camHandler.update();
			
			rumbleT -= delta;
		}else{
			camHandler.setTarget(posX, posY, 1);
			camHandler.update();
		}
	}
	
	/**
	 * A new shake replaces the current one only if it lasts at least as long as the time
	 * remaining, so a short shake does not cut off a longer one.
	 */
	public void rumbleScreen(float time, float pwr){
		if(time >= rumbleT){
			rumblePower = pwr;
			totalRumbleT = time;
			rumbleT = time;
		}
	}	
	
	/**
	 * While the victory panel is up, it fades in at 1 per second and accepts touches only after
	 * reaching full alpha. Otherwise it drives the save-me countdown when the player is waiting to
	 * be saved.
	 */
	void updateVictoryScreen(){
		if(victoryScreen){
			
			if(victoryAlpha < 1){
				victoryAlpha += delta;
				if(victoryAlpha >= 1){
					victoryAlpha = 1;
					// On reaching full alpha, the rate prompt is queued after levels 2, 5, 7, 10
					// and 15 and after every level above 18, unless the player has already
					// accepted it.
					if(level == 2 || level == 5 || level == 7 || level == 10 || level == 15){
						if(!ratedApp) showRatePrompt = true;
					}
					if(level > 18){
						if(!ratedApp) showRatePrompt = true;
					}
				}
			}
			
			if(justTouched){
				if(victoryAlpha >= 1){
					// An open rate prompt takes every touch, so the panel buttons underneath
					// cannot be hit until it is dismissed.
					if(showRatePrompt){	
						if(rateAcceptCirc.contains(x, y)){
							showRatePrompt = false;
							ratedApp = true;
							m.communicator.openURL("market://details?id=johnny.com.game");
						}else if(rateDenyCirc.contains(x, y)){
							showRatePrompt = false;
						}
					}else{
						// Next is refused on level 31, the last id; levelCompleted dims that
						// button to match.
						if(nextCircle.contains(x, y) && level < 31){
							overlay.start(VICTORY_NEXT);
							m.install = false;
						}else if(restartCircle.contains(x, y)){
							overlay.start(RESTART);
							m.install = false;
						}else if(menuCircle.contains(x, y)){
							m.chgScreen(Main.MENU);
							m.MUSIC_VOLUME = 0.5f;
							m.install = true;
						}else if(fbRect.contains(x, y)){
							m.communicator.share(scoreString);
						}						
					}					
				}
			}
			
			// Hit areas follow bones B0 to B2 and FB, offset by the skeleton position. They are
			// moved after touch handling, so a touch is tested against the previous frame's
			// positions.
			restartCircle.setPosition(victorySkel.findBone("B1").getX() + victorySkel.getX(), 
					victorySkel.findBone("B1").getY() + victorySkel.getY());
			menuCircle.setPosition(victorySkel.findBone("B2").getX() + victorySkel.getX(), 
					victorySkel.findBone("B2").getY() + victorySkel.getY());
			nextCircle.setPosition(victorySkel.findBone("B0").getX() + victorySkel.getX(), 
					victorySkel.findBone("B0").getY() + victorySkel.getY());	
			fbRect.setPosition(victorySkel.findBone("FB").getX() + victorySkel.getX() - fbRect.width/2, 
					victorySkel.findBone("FB").getY() + victorySkel.getY() - fbRect.height/2);
		}else if(player.saveMe){
			// When the countdown reaches zero, the save-me offer ends with a restart through the
			// overlay and an interstitial.
			if(player.saveMeT > 0) player.saveMeT -= delta;
			else{
				player.saveMe = false;
				overlay.start(RESTART);
				m.install = false;
				m.showInterstitial();
			}
			
			if(justTouched){
				if(coinSaveRect.contains(x, y)){
					// The price rises 1000 per level: level 3 costs 13000. The negative addScore
					// plays the purchase sound and shows the deduction.
					int cost = 10000 + level*1000;
					if(score < cost) m.communicator.showDialog("Whoops", "Not enough coin - Cost " + cost, "OK");
					else{
						addScore(player.boundingBox.x, player.boundingBox.y, -cost);
						player.giveLife(1);
					}
				}else if(movieSaveRect.contains(x, y)){
					m.communicator.showRewardVideo();
				}
			}
		}
	}
	
	/**
	 * Null sounds are ignored, and playback depends on the menu's sound setting.
	 */
	public void playSound(Sound sound, float vol){
		if(sound == null) return;
		if (m.menu.soundOn) sound.play(vol);
	}

	/**
	 * The guard makes repeated calls while the panel is up do nothing. It keeps the best star
	 * count, banks this attempt's power-ups, unlocks the next level if one exists and starts the
	 * panel animations.
	 */
	public void levelCompleted() {
		if(!victoryScreen){
			victoryScreen = true;
			playSound(a.victoryS, 1);
			m.MUSIC_VOLUME = 0;
			
			if(starsCollected > m.menu.starsCollected[level]) m.menu.starsCollected[level] = starsCollected;
			
			//Store powerup that you gained
			for(int p = 0; p < 4; p++){
				savedPowerUp[p] += powerUpGained[p];
				powerUpGained[p] = 0;
			}
				
			//Unlock next level
			if(level + 1 < m.menu.levelUnlocked.length){
				m.menu.levelUnlocked[level + 1] = true;
			}
			
			// The panel drops in over 1 s with a bounce; draw maps victoryTween's x from 0 to 1
			// onto skeleton y 730 down to 280.
			Tween.to(victoryTween, TweenableAccessor.X, 1).target(1).ease(TweenEquations.easeOutBounce).start(m.tweenManager);
			
			iconTween.setX(0);
			Tween.to(iconTween, TweenableAccessor.X, 1f).target(1).delay(2f).ease(TweenEquations.easeOutBack).start(m.tweenManager);
			
			victorySkel.setSlotsToSetupPose();
			// Plays "action" then loops "idle" with the star count appended, so the skeleton data
			// needs both animations for every star count that can occur.
			victoryState.setAnimation(0, "action" + starsCollected, false);
			victoryState.addAnimation(0, "idle" + starsCollected, true, 0);
			
			if(level == 31) victorySkel.findSlot("b0").getColor().a = 0.3f;
			else victorySkel.findSlot("b0").getColor().a = 1;
		}	
	}
	
	/**
	 * Wraps to level 0 after the last id, 31.
	 */
	void loadNextLevel(){
		int nextLvl = level + 1;
		if(nextLvl >= 32) nextLvl = 0;
		loadLevel(nextLvl);
	}
	
	/**
	 * Draws back to front: parallax background, underground tiles, objects with drawOrder -1, the
	 * player if in water, then water, world and grass tiles, objects with drawOrder 0, the player
	 * if not in water, and popup texts, followed by the UI in a fixed 800x480 space.
	 */
	public void draw(){
		//Background
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		//Game background
		b.setProjectionMatrix(camHandler.getCam().combined);
		b.setColor(1,  1, 1, 1);
		b.begin();
		
		updateGameBg();
		
		b.end();
		
		//Draw map layers
		camHandler.getCam().zoom = 1.2f;
		mapRenderer.setView(camHandler.getCam());
		camHandler.getCam().zoom = 1;
		mapRenderer.getBatch().begin();
		if(undergroundLayer != null) mapRenderer.renderTileLayer(undergroundLayer);
		
		mapRenderer.getBatch().end();
		
		b.begin();
		for(DynamicObject o : objects) if(o.drawOrder == -1) o.draw();
		b.end();
		
		// A player in water is drawn before the water layer, so the water tiles cover the player.
		if(player.inWater){
			b.begin();
			m.player.draw(player.boundingBox.x + player.boundingBox.width/2, player.boundingBox.y + 21, delta);
			b.end();
		}
		
		mapRenderer.getBatch().begin();	
		if(waterLayer != null) mapRenderer.renderTileLayer(waterLayer);
		mapRenderer.renderTileLayer(mapLayer);
		
		if(grassLayer != null) mapRenderer.renderTileLayer(grassLayer);
		
		mapRenderer.getBatch().end();
		
		b.begin();
		for(DynamicObject o : objects) if(o.drawOrder == 0) o.draw();
		
		if(!player.inWater){
			m.player.draw(player.boundingBox.x + player.boundingBox.width/2, player.boundingBox.y + 21, delta);
		}
		for(FloatingText t : texts) t.draw();
		b.end();
		
		//Draw UI
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();	
				
		//Draw collected keys
		for(int i = 0; i < 4; i++){
			// Keys stack upward from y 220, 40 apart, at x 750.
			if(player.keyObtained[i]) b.draw(a.keyR[i], 750, 220 + i*40);
		}
		
		b.setColor(1, 1, 1, 1);
		
		//Draw powerup buttons
		for(int p = 0; p < 4; p++){
			if(powerUpGained[p] + savedPowerUp[p] > 0){
				b.draw(a.powerUpBtnR[p], powerUpBtnRect[p].x, powerUpBtnRect[p].y);
				a.font.setColor(1, 1, 1, 1);
				a.font.getData().setScale(0.3f);
				a.font.draw(b, "x"+(powerUpGained[p] + savedPowerUp[p]), powerUpBtnRect[p].x + 25, 
						powerUpBtnRect[p].y + 25, 50, Align.left, true);
			}
		}
		b.setColor(1, 1, 1, 1);
		
		//Score stuff
		b.draw(a.coinBarR, 3.6f, 426.5f, a.getTextureWidth(a.coinBarR), a.getTextureHeight(a.coinBarR));
		b.draw(a.starBarR, 169.5f, 426.5f, a.getTextureWidth(a.starBarR), a.getTextureHeight(a.starBarR));
		a.font.setColor(1, 1, 1, 1);
		a.font.getData().setScale(0.45f);
		a.font.draw(b, scoreString, 47, 467, 396, Align.left, true);
		a.font.draw(b, Integer.toString(starsCollected), 237, 467, 10, Align.center, true);
		// The life counter fades together with the player's skeleton alpha.
		b.setColor(1, 1, 1, player.skel.getColor().a);
		b.draw(a.lifeBarR, 679.98f, 426.5f, a.getTextureWidth(a.lifeBarR), a.getTextureHeight(a.lifeBarR));
		a.font.setColor(1, 1, 1, player.skel.getColor().a);
		a.font.draw(b, Integer.toString(player.lives), 737, 467, 56, Align.center, true);
		
		b.setColor(1, 1, 1, 1);
		b.draw(a.bulletBarR, 557, 426.5f, a.getTextureWidth(a.bulletBarR), a.getTextureHeight(a.bulletBarR));
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, Integer.toString(player.bullets), 615, 467, 56, Align.center, true);
		
		// Only one timer bar shows, in priority order speed, shield, magnet, sword. Its fill width
		// is the remaining fraction of full width: half the time left gives half the width.
		if(player.powerUpSpeedT > 0){
			b.draw(a.flashBarR, 301, 426.5f, a.getTextureWidth(a.flashBarR), a.getTextureHeight(a.flashBarR));
			b.draw(a.flashLoadR, 352, 447.8f, a.getTextureWidth(a.flashLoadR)*(player.powerUpSpeedT/player.totalFlashT), 
					a.getTextureHeight(a.flashLoadR));
		}else if(player.powerUpInvinsibleT > 0){
			b.draw(a.shieldBarR, 301, 426.5f, a.getTextureWidth(a.shieldBarR), a.getTextureHeight(a.shieldBarR));
			b.draw(a.shieldLoadR, 352, 447.8f, a.getTextureWidth(a.shieldLoadR)*(player.powerUpInvinsibleT/player.totalShieldT), 
					a.getTextureHeight(a.shieldLoadR));
		}else if(player.powerUpMagnetT > 0){
			b.draw(a.magnetBarR, 301, 426.5f, a.getTextureWidth(a.magnetBarR), a.getTextureHeight(a.magnetBarR));
			b.draw(a.magnetLoadR, 352, 447.8f, a.getTextureWidth(a.magnetLoadR)*(player.powerUpMagnetT/player.totalMagnetT), 
					a.getTextureHeight(a.magnetLoadR));
		}else if(player.powerUpSwordT > 0){
			b.draw(a.swordBarR, 301, 426.5f, a.getTextureWidth(a.swordBarR), a.getTextureHeight(a.swordBarR));
			b.draw(a.swordLoadR, 352, 447.8f, a.getTextureWidth(a.swordLoadR)*(player.powerUpSwordT/player.totalSwordT), 
					a.getTextureHeight(a.swordLoadR));
		}
		
		//OnScreen controls
		if(!victoryScreen){
			b.setColor(1, 1, 1, buttonAlpha[B_LEFT]);
			b.draw(a.arrowLeftR, leftCirc.x - a.getTextureWidth(a.arrowLeftR)/2, 
					leftCirc.y - a.getTextureHeight(a.arrowLeftR)/2);
			b.setColor(1, 1, 1, buttonAlpha[B_RIGHT]);
			b.draw(a.arrowRightR, rightCirc.x - a.getTextureWidth(a.arrowRightR)/2,
					rightCirc.y - a.getTextureHeight(a.arrowRightR)/2);
			b.setColor(1, 1, 1, buttonAlpha[B_UP]);
			b.draw(a.arrowUpR, upCirc.x - a.getTextureWidth(a.arrowUpR)/2, 
					upCirc.y - a.getTextureHeight(a.arrowUpR)/2);
			// Down and shoot are skipped entirely while fully transparent.
			if(buttonAlpha[B_DOWN] > 0){
				b.setColor(1, 1, 1, buttonAlpha[B_DOWN]);
				b.draw(a.arrowDownR, downCirc.x - a.getTextureWidth(a.arrowDownR)/2, 
						downCirc.y - a.getTextureHeight(a.arrowDownR)/2);
			}if(buttonAlpha[B_ATK] > 0){
				b.setColor(1, 1, 1, buttonAlpha[B_ATK]);	
				b.draw(a.buttonShootR, shootCirc.x - a.getTextureWidth(a.buttonShootR)/2, 
						shootCirc.y - a.getTextureHeight(a.buttonShootR)/2);
			}
			b.setColor(1, 1, 1, 1);
		}
		
		//Damage overlay
		if(redOverlayT > 0){
			b.setColor(1, 1, 1, redOverlayT);
			b.draw(a.overlayVerticalR, 0, 0, 50, 480);
			b.draw(a.overlayVerticalR, 800, 0, -50, 480);
			b.draw(a.overlayHorizontalR, 50, 0, 700, 50);
			b.draw(a.overlayHorizontalR, 50, 480, 700, -50);
			b.setColor(1, 1, 1, 1);
		}
		
		if(victoryScreen){
			// The backdrop darkens to 70% at most as victoryAlpha reaches 1.
			b.setColor(1, 1, 1, victoryAlpha*0.7f);
			b.draw(a.blackR, 0, 0, 800, 480);
			b.setColor(1, 1, 1, 1);
			
			//Draw victory skeleton
			if(victoryAlpha >= 1) victoryState.update(delta);
			victorySkel.setY(280 + (450 - 450*victoryTween.getX()));
			victoryState.apply(victorySkel);
			victorySkel.updateWorldTransform();
			m.renderer.draw(b, victorySkel);
			
			//Rate prompt
			if(showRatePrompt){
				b.setColor(1, 1, 1, 0.8f);
				b.draw(a.blackR, 0, 0, 800, 480);
				b.setColor(1, 1, 1, 1);
				b.draw(a.ratePromptR, 400 - a.getTextureWidth(a.ratePromptR)/2, 105);
			}
		}
		
		// The batch is ended before the shape renderer draws the timer arc and reopened afterward,
		// since the two cannot draw at once.
		if(player.saveMe){
			b.draw(a.saveMeBgR, 400 - a.getTextureWidth(a.saveMeBgR)/2, 
					240 - a.getTextureHeight(a.saveMeBgR)/2);
			b.draw(a.saveMeBtnR, 178.36f, 133.87f);
			b.draw(a.movieMeBtnR, 448.49f, 133.87f);
			b.draw(a.timerOutlineR, 400 - a.getTextureWidth(a.timerOutlineR)/2, 
					300 - a.getTextureHeight(a.timerOutlineR)/2,
					a.getTextureWidth(a.timerOutlineR)/2, a.getTextureHeight(a.timerOutlineR)/2, 
					a.getTextureWidth(a.timerOutlineR), a.getTextureHeight(a.timerOutlineR), 
					1, 1, 0);
			
			b.end();
			
			shapeRen.setProjectionMatrix(b.getProjectionMatrix());
			Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
			shapeRen.begin(ShapeType.Filled);
			shapeRen.setColor(95f/255f, 211f/255f, 95f/255f, 0.7f);
			
			// Starts at 12 o'clock and sweeps clockwise by saveMeT/3 of a full turn: 3 s draws a
			// full circle and 1.5 s a half.
			shapeRen.arc(400, 300, 50, 90, player.saveMeT/3f*-360f, 20);
			
			shapeRen.end();
			Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);			
			
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(0.9f);
			// The cast binds to saveMeT before the +1, so 2.4 seconds shows "3".
			a.font.draw(b, String.valueOf((int) player.saveMeT+1), 390, 330, 20, Align.center, true);
			a.font.getData().setScale(0.55f);
			// Same price formula as the coin-save check in updateVictoryScreen.
			a.font.draw(b, String.valueOf(10000 + level*1000), 225.81f, 194.08f, 100, Align.left, true);
		}	
		
		b.end();
		
		// Drawn after the batch ends, on top of everything, including the UI.
		overlay.draw();
				
		if(DEBUG_MODE){
			if(victoryScreen){
				debug.setProjectionMatrix(b.getProjectionMatrix());
				debug.begin(ShapeType.Line);
				debug.setColor(95f/255f, 211f/255f, 95f/255f, 0.7f);
				debug.circle(nextCircle.x, nextCircle.y, nextCircle.radius);
				debug.end();
			}else{
				drawDebug();
			}
		}
	}
	
	/**
	 * Eases each alpha toward its target at 1.5 per second, or 3 for up and down, clamped so it
	 * never overshoots. Example: delta 0.1 from 0 toward 1 gives 0.15, or 0.3 for up and down.
	 */
	private void updateButtonAlpha(){
		for(int i = 0; i < 5; i++){
			if(buttonAlpha[i] < buttonTarAlpha[i]){
				buttonAlpha[i] += (i == B_DOWN || i == B_UP) ? delta*1.5f*2f : delta*1.5f;
				if(buttonAlpha[i] > buttonTarAlpha[i]) buttonAlpha[i] = buttonTarAlpha[i];
			}else if(buttonAlpha[i] > buttonTarAlpha[i]){
				buttonAlpha[i] -= (i == B_DOWN || i == B_UP) ? delta*1.5f*2f : delta*1.5f;
				if(buttonAlpha[i] < buttonTarAlpha[i]) buttonAlpha[i] = buttonTarAlpha[i];
			}
		}
	}
	
	/**
	 * Dungeon levels draw no parallax. Other themes shift bg by half and bg2 by 0.8 of the camera
	 * handler's move value, and draw each layer twice side by side so one copy always fills the
	 * view.
	 */
	void updateGameBg(){
		if(levelType != DUNGEON){
			float moveBy = camHandler.getMove();	
			float camW = camHandler.getCam().viewportWidth, camH = camHandler.getCam().viewportHeight;			
			
			if(moveBy != 0 && player.alive && !victoryScreen){
				boolean move = camHandler.moveRight();
				
				float camX = camHandler.getCam().position.x;
				float leftPos = camX - camW/2;				
				//Loop back in proper direction
				bg += 0.5f*moveBy;				
				// Moving right, a copy that has slid fully past the view's left edge snaps to it.
				// Moving left, a copy whose left edge enters the view jumps one width left so its
				// twin covers the gap.
				if(bg + camW < leftPos && move) bg = leftPos;
				if(bg > leftPos && !move) bg = leftPos - camW;
				
				bg2 += 0.8f*moveBy;
				if(bg2 + camW < leftPos && move) bg2 = leftPos;
				if(bg2 > leftPos && !move) bg2 = leftPos - camW;
			}
			
			// Each theme draws its bg2 image first, so the faster layer sits behind the slower bg
			// layer.
			switch(levelType){
			case GRASS:
				b.draw(a.gamebgR[1], bg2 + camHandler.getCam().viewportWidth, camHandler.getCam().position.y - camH/2, camW, camH);
				b.draw(a.gamebgR[1], bg2, camHandler.getCam().position.y - camH/2, camW, camH);
				
				b.draw(a.gamebgR[0], bg + camHandler.getCam().viewportWidth, camHandler.getCam().position.y - camH/2, camW, camH);
				b.draw(a.gamebgR[0], bg, camHandler.getCam().position.y - camH/2, camW, camH);
				break;
				
			case DESERT:
				b.draw(a.gamebgR[3], bg2 + camHandler.getCam().viewportWidth, camHandler.getCam().position.y - camH/2, camW, camH);
				b.draw(a.gamebgR[3], bg2, camHandler.getCam().position.y - camH/2, camW, camH);
				
				b.draw(a.gamebgR[2], bg + camHandler.getCam().viewportWidth, camHandler.getCam().position.y - camH/2, camW, camH);
				b.draw(a.gamebgR[2], bg, camHandler.getCam().position.y - camH/2, camW, camH);
				break;
				
			case ICE:
				b.draw(a.gamebgR[5], bg2 + camHandler.getCam().viewportWidth, camHandler.getCam().position.y - camH/2, camW, camH);
				b.draw(a.gamebgR[5], bg2, camHandler.getCam().position.y - camH/2, camW, camH);
				
				b.draw(a.gamebgR[4], bg + camHandler.getCam().viewportWidth, camHandler.getCam().position.y - camH/2, camW, camH);
				b.draw(a.gamebgR[4], bg, camHandler.getCam().position.y - camH/2, camW, camH);
				break;
			}
		}
	}
	
	/**
	 * Both layers start one viewport width left of the camera centre, half a width before the
	 * view's left edge, so the two side-by-side copies span the view.
	 */
	void resetBg(){
		if(levelType != DUNGEON){
			bg = camHandler.getCam().position.x - camHandler.getCam().viewportWidth;
			bg2 = camHandler.getCam().position.x - camHandler.getCam().viewportWidth;
		}	
	}
	
	/**
	 * A negative amount is treated as a purchase and plays its sound. Every change shows as a
	 * popup of the signed amount, and scoreString is re-formatted by Main.
	 */
	public void addScore(float posX, float posY, int score){
		if(score < 0) playSound(a.purchaseS, 1f);
		this.score += score;
		texts.add(new FloatingText(m, posX, posY, Integer.toString(score), 0.7f));		
		scoreString = m.convertScore(this.score);
	}
	
	public void floatText(float posX, float posY, String text){
		texts.add(new FloatingText(m, posX, posY, text, 1.7f));
	}
	
	/**
	 * Fills the player box in translucent yellow, then sets red before letting each object add its
	 * own shapes inside the same Filled pass; blending is enabled only for this pass.
	 */
	void drawDebug(){
		//Draw debug shapes
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(camHandler.getCam().combined);
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.5f);
		debug.begin(ShapeType.Filled);
		debug.rect(player.boundingBox.x, player.boundingBox.y, player.boundingBox.width, player.boundingBox.height);
		
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
		for(DynamicObject o : objects){
			o.drawDebug();			
		}
		
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * Only RESTART and VICTORY_NEXT are handled; any other reference does nothing here.
	 */
	@Override
	public void transitionDone(int reference) {
		switch(reference){		
		
		case RESTART:
			reset(true);
			break;
			
		case VICTORY_NEXT:
			loadNextLevel();
			break;
		}
	}
}
