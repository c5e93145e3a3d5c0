/*
 * Loads and holds the game's shared art, font, sounds, music, Spine skeletons and tiled level
 * maps. The constructor builds the splash screen and font directly so they can be shown at once,
 * and queues everything else on a libGDX AssetManager. The caller then calls update each frame: it
 * advances loading, draws the progress screen and, once loading completes, fades the splash out.
 * After the fade it copies the loaded regions, sounds and skeletons into public fields, sets done
 * and frees the splash texture. Fields filled that way stay null until done is true; levels, the
 * menu image and music tracks are switched on demand afterwards.
 */
package johnny.com.game.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.utils.SerializationException;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class Assets {
	
	public TextureRegion coinBarR, starBarR, swordBarR, shieldBarR, flashBarR, magnetBarR, whiteR; 
	public TextureRegion fireballR, sliceR, arrowUpR, arrowDownR, arrowLeftR, arrowRightR, powerSpeedR, powerCannonR, powerShieldR;
	public TextureRegion worldSelectR, levelSelectR, starWorldR, starReqR, glowR, boughtR;
	public TextureRegion powerHealthR, powerMagnetR, powerSwordR;
	public SkeletonData crabData, venusData, playerData, turtleData, shooterData, ghostData, birdData, treasureData, victoryData;
	public TextureRegion[] fishRedR = new TextureRegion[2], fishTealR = new TextureRegion[2], keyR = new TextureRegion[4],
			gamebgR = new TextureRegion[6], fishR = new TextureRegion[2], coinR = new TextureRegion[21], expR = new TextureRegion[7],
			worldR = new TextureRegion[4], randomBoxR = new TextureRegion[9], coinBoxR = new TextureRegion[11],
			starCollectedR = new TextureRegion[3], powerUpBtnR = new TextureRegion[4], shopIconR = new TextureRegion[6];
	public TextureRegion bullet, arrowR, bulletBarR, shieldLoadR, flashLoadR, magnetLoadR, swordLoadR, shopBtnR, buyR;
	public TextureRegion buttonShootR, randomBoxDepletedR, powerGlowR,levelBoxR,shopItemBgR,shopEmptyR,shopFilledR;
	public TextureRegion overlayHorizontalR, overlayVerticalR, shopR;
	public Sound hurtS, coinS, springS, jumpS, blockS, enemy_hitS, breakWeakS, splashS, treasureS, fireballS, keyS, lockS, fallS, starS, swordS, boomS;
	public Sound victoryS, purchaseS, coinBoxS, power_hitS, power_takeS, cannonS;
	public Music activeMusic;
	/**
	 * -1 matches no level index, so the first loadMusic call always selects a track.
	 */
	private int currentTrack = -1;
	public boolean done;
	public TextureRegion springBoardR, menuR, springR, ballR, blackR, soundOnR, soundOffR, musicOnR, musicOffR;
	public TextureRegion lifeBarR, starR, starEmptyR, cloudR, notifOffR, iconRateR, levelLockedR, ratePromptR;
	public TextureRegion moreBtnR, nativeAdBg, nativeAdImgR, timerOutlineR, notifOnR;
	public TextureRegion saveMeBgR, saveMeBtnR, movieMeBtnR;
	TextureAtlas items;
	/**
	 * alpha is the splash opacity, lowered toward 0 during the fade; alphaCD is a delay before
	 * fading starts, and at 0 the fade begins on the same frame loading completes.
	 */
	float alpha = 1, alphaCD = 0;
	SpriteBatch batch;
	AssetManager manager;
	Texture loadingScreenT, menuT, shopT;
	public TextureRegion loadingScreenR, loadingProgressHeadR, loadingProgressMidR, loadingProgressEndR;
	public BitmapFont font;
	public TiledMap map;
	Texture[] gamebgT;
	/**
	 * Eight tracks, music/music0.ogg to music7.ogg; loadMusic indexes this array, so its argument
	 * must be 0 to 7.
	 */
	Music[] music = new Music[8];
	
	/**
	 * The splash regions and font come from plain Textures rather than the manager, because they
	 * must be drawable while the manager is still loading.
	 */
	public Assets(SpriteBatch b){
		this.batch = b;
		manager = new AssetManager();
		
		loadingScreenT = new Texture(Gdx.files.internal("splash.png"));
		loadingScreenR = new TextureRegion(loadingScreenT, 0, 0, 800, 480);
		// splash.png holds the 800x480 screen at its origin and, to the right, three 53-pixel-tall
		// bar pieces: a 10-pixel head at x 810, a 50-pixel middle at 820 and a 10-pixel end at
		// 870.
		loadingProgressHeadR = new TextureRegion(loadingScreenT, 810, 0, 10, 53);
		loadingProgressMidR = new TextureRegion(loadingScreenT, 820, 0, 50, 53);
		loadingProgressEndR = new TextureRegion(loadingScreenT, 870, 0, 10, 53);
		
		Texture fontT = new Texture(Gdx.files.internal("font.png"));
		fontT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// Glyphs come from the top-left 512x512 of font.png; false keeps the y axis unflipped.
		font = new BitmapFont(Gdx.files.internal("font.fnt"), new TextureRegion(fontT, 0, 0, 512, 512), false);

		gamebgT = new Texture[6];
		
		
		// These calls only queue work; nothing can be fetched from the manager until update
		// reports that loading is finished.
		manager.load("items.pack", TextureAtlas.class);
		manager.load("shop.pack", TextureAtlas.class);
		manager.load("font.png", Texture.class);
		//spine animations
		manager.load("player/skeleton.atlas", TextureAtlas.class);
		manager.load("venus/skeleton.atlas", TextureAtlas.class);	
		manager.load("archer/skeleton.atlas", TextureAtlas.class);	
		manager.load("frog/skeleton.atlas", TextureAtlas.class);
		manager.load("ghost/skeleton.atlas", TextureAtlas.class);
		manager.load("turtle/skeleton.atlas", TextureAtlas.class);
		manager.load("bird/skeleton.atlas", TextureAtlas.class);
		manager.load("treasure/skeleton.atlas", TextureAtlas.class);
		manager.load("victory/skeleton.atlas", TextureAtlas.class);
		//sounds
		manager.load("sounds/trampoline.ogg", Sound.class);
		manager.load("sounds/jump.ogg", Sound.class);
		manager.load("sounds/coin.ogg", Sound.class);
		manager.load("sounds/coinBox.ogg", Sound.class);
		manager.load("sounds/block.ogg", Sound.class);
		manager.load("sounds/key.ogg", Sound.class);
		manager.load("sounds/weak.ogg", Sound.class);
		manager.load("sounds/splash.ogg", Sound.class);
		manager.load("sounds/hurt.ogg", Sound.class);
		manager.load("sounds/treasure.ogg", Sound.class);
		manager.load("sounds/fireball.ogg", Sound.class);
		manager.load("sounds/lock.ogg", Sound.class);
		manager.load("sounds/gameover.ogg", Sound.class);
		manager.load("sounds/star.ogg", Sound.class);
		manager.load("sounds/levelup.ogg", Sound.class);
		manager.load("sounds/purchase.ogg", Sound.class);
		manager.load("sounds/power_hit.ogg", Sound.class);
		manager.load("sounds/power_take.ogg", Sound.class);
		manager.load("sounds/rifle.ogg", Sound.class);
		manager.load("sounds/boom.ogg", Sound.class);
		manager.load("sounds/enemy_hit.ogg", Sound.class);
		//load music
		for (int i = 0; i < music.length; i++) 
			manager.load("music/music"+i+".ogg", Music.class);
	
		//load game backgrounds
		for (int i = 0; i < gamebgT.length; i++) {
			// Backgrounds load synchronously with linear filtering; createTextures wraps them in
			// regions only after loading ends.
			gamebgT[i] =  new Texture(Gdx.files.internal("gamebg"+i+".png"));
			gamebgT[i].setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}
	}
	
	/**
	 * AssetManager.update loads one slice per call and returns true once the queue is empty. After
	 * that, alpha drops by 1.2*delta each frame: at 60 fps (delta about 0.0167) that is 0.02 per
	 * frame, so it passes below zero after about 50 frames. That frame clamps alpha, builds the
	 * public fields, sets done and frees the splash.
	 */
	public void update(float delta){
		manager.update();
		draw();
		// The return value of this second update call decides whether the fade may advance; draw
		// has already run with the current progress.
		if(manager.update()){
			alphaCD-= delta;
			if(alphaCD <= 0){
				alpha-= 1.2f*delta;
				if(alpha < 0){
					alpha = 0;
					createTextures();
					done = true;
					disposeLoading();
				}
			}
		}
	}
	
	/**
	 * Tries levels/level<n>.tmx from the given index upward, wrapping from 32 back to 0, until one
	 * parses; map then holds it and the index actually loaded is returned. Example: if level 5
	 * fails and level 6 parses, it returns 6. At least one file in 0 to 31 must parse, otherwise
	 * the loop does not return.
	 */
	public int loadLevel(int level){
		while(!getLevel(level)){
			level++;
			if(level >= 32){
				level = 0;
			}
		}
		return level;
	}
	
	/**
	 * A SerializationException from the loader counts as this level being unavailable; map is
	 * replaced only when the load succeeds.
	 */
	boolean getLevel(int level){
		boolean result;
		try {
			map = new TmxMapLoader().load("levels/level" + level + ".tmx");
			result = true;
		} catch (SerializationException e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * true creates the menu texture and its 800x480 region; false disposes that texture. Calls
	 * must therefore be paired, true before false, or menuT is null.
	 */
	public void loadMenu(boolean load){
		if(load){
			menuT = new Texture(Gdx.files.internal("menu.png"));
			menuT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			menuR = new TextureRegion(menuT, 0, 0, 800, 480);
		}
		else{
			menuT.dispose();
		}
	}
	
	/**
	 * When alpha is exactly 1 the opaque full-screen image is drawn without blending; during the
	 * fade the batch tint carries alpha instead. The middle bar piece is stretched to progress*655
	 * pixels from x 72 and the end cap follows it. For example, at progress 0.5 the middle is
	 * 327.5 wide and the cap sits at x 399.5.
	 */
	public void draw(){
		batch.begin();
		if(alpha == 1) 
          batch.disableBlending();
        else
          batch.setColor(1, 1, 1, alpha);
		batch.draw(loadingScreenR, 0, 0);
		
		// Blending is switched back on so the bar pieces and text are blended over the splash.
		batch.enableBlending();
		batch.draw(loadingProgressHeadR, 62, 55.5f);
		batch.draw(loadingProgressMidR, 72, 55.5f, manager.getProgress()*655, 53);
		batch.draw(loadingProgressEndR, 72 + manager.getProgress()*655, 55.5f);
		batch.setColor(1, 1, 1, alpha);
		
		font.setColor(1,  1, 1, alpha);
		font.getData().setScale(0.6f);
		// Progress is cast to a whole percent, so 0.5 reads LOADING...50%, centred in a 400-pixel
		// box starting at x 200.
		font.draw(batch, "LOADING..."+(int)(manager.getProgress()*100)+"%", 200, 100, 400, Align.center, true);
		// Restores full opacity, because the batch and font are shared with the rest of the game.
		font.setColor(1,  1, 1, 1);
		batch.setColor(1, 1, 1, 1);
		
		batch.end();
	}
	
	/**
	 * Called once the manager has everything. Most regions come by name from items.pack, and a few
	 * from the player and archer skeleton atlases. libGDX findRegion returns null for a name it
	 * lacks, so a renamed region shows up as a null field here rather than as an error.
	 */
	void createTextures(){
		items = manager.get("items.pack", TextureAtlas.class);
		bullet = manager.get("archer/skeleton.atlas", TextureAtlas.class).findRegion("1_bullet");
		ballR = manager.get("player/skeleton.atlas", TextureAtlas.class).findRegion("bullet");
		sliceR = manager.get("player/skeleton.atlas", TextureAtlas.class).findRegion("slice");
		springR = items.findRegion("spring");
		springBoardR = items.findRegion("springBoard");
		fireballR = items.findRegion("fireball");
		starR = items.findRegion("star");
		starEmptyR = items.findRegion("starEmpty");
		lifeBarR = items.findRegion("lifeBar");
		bulletBarR = items.findRegion("bulletBar");
		coinBarR = items.findRegion("coinBar");
		starBarR = items.findRegion("starBar");
		shieldBarR = items.findRegion("shieldBar");
		shieldLoadR = items.findRegion("shieldLoading");
		flashBarR = items.findRegion("flashBar");
		flashLoadR = items.findRegion("flashLoading");
		magnetBarR = items.findRegion("magnetBar");
		magnetLoadR = items.findRegion("magnetLoading");
		swordBarR = items.findRegion("swordBar");
		swordLoadR = items.findRegion("swordLoading");
		soundOnR = items.findRegion("soundOn");
		soundOffR = items.findRegion("soundOff");
		musicOnR = items.findRegion("musicOn");
		notifOnR = items.findRegion("notifOn");
		notifOffR = items.findRegion("notifOff");
		musicOffR = items.findRegion("musicOff");
		iconRateR = items.findRegion("iconRate");
		levelLockedR = items.findRegion("levelLocked");
		arrowR = items.findRegion("arrow");
		overlayHorizontalR = items.findRegion("overlayHorizontal");
		overlayVerticalR = items.findRegion("overlayVertical");
		// The flips change these region objects in place: the horizontal overlay turns upside down
		// and the vertical one is mirrored left to right.
		overlayHorizontalR.flip(false, true);
		overlayVerticalR.flip(true, false);
		arrowLeftR = items.findRegion("arrowLeft");
		arrowRightR = items.findRegion("arrowRight");
		arrowUpR = items.findRegion("arrowUp");
		arrowDownR = items.findRegion("arrowDown");
		starWorldR = items.findRegion("starWorld");
		starReqR = items.findRegion("starReq");
		glowR = items.findRegion("glowing");
		moreBtnR = items.findRegion("moreBtn");
		shopBtnR = items.findRegion("shopBtn");
		ratePromptR = items.findRegion("ratePrompt");
		powerSpeedR = items.findRegion("powerSpeed");
		powerCannonR = items.findRegion("powerCannon");
		powerShieldR = items.findRegion("powerShield");
		powerHealthR = items.findRegion("powerHealth");
		powerMagnetR = items.findRegion("powerMagnet");
		powerSwordR = items.findRegion("powerSword");
		powerGlowR = items.findRegion("powerGlow");
		buttonShootR = items.findRegion("buttonShoot");
		randomBoxDepletedR = items.findRegion("randomBoxDepleted");
		cloudR = items.findRegion("cloud");
		levelBoxR = items.findRegion("levelBox");
		worldSelectR = items.findRegion("worldSelect");
		levelSelectR = items.findRegion("levelSelect");
		nativeAdBg = items.findRegion("nativeBg");
		saveMeBtnR = items.findRegion("saveBtn");
		movieMeBtnR = items.findRegion("movieBtn");
		saveMeBgR = items.findRegion("lastChanceBg");
		timerOutlineR = items.findRegion("timerOutline");
		shopItemBgR = items.findRegion("itemBg");
		shopFilledR = items.findRegion("filled");
		shopEmptyR = items.findRegion("empty");
		buyR = items.findRegion("buyBtn");
		boughtR = items.findRegion("bought");
		// Black and white are separate 2x2 textures created directly, outside the manager.
		blackR = new TextureRegion(new Texture(Gdx.files.internal("black.png")), 0, 0, 2, 2);
		whiteR = new TextureRegion(new Texture(Gdx.files.internal("whiteT.png")), 0, 0, 2, 2);
		// Each array is filled from regions named prefix plus index; coinR, for example, has 21
		// slots, read from coin0 to coin20.
		loadArray(coinBoxR, "coinBox");
		loadArray(fishR, "fish");
		loadArray(fishRedR, "fishRed");
		loadArray(fishTealR, "fishTeal");
		loadArray(keyR, "key");
		loadArray(worldR, "world");
		loadArray(coinR, "coin");
		loadArray(expR, "exp");
		loadArray(starCollectedR, "starCollected");
		loadArray(randomBoxR, "power_up");
		loadArray(powerUpBtnR, "power");
		loadShopArray(shopIconR, "icon");
		// The scale is applied while reading the json, so frog bones and attachments come out at
		// 35 percent of their authored size.
		crabData = getSpineData("frog", 0.35f);
		venusData = getSpineData("venus", 1f);
		playerData = getSpineData("player", 1f);
		shooterData = getSpineData("archer", 1f);
		ghostData = getSpineData("ghost", 0.48f);
		turtleData = getSpineData("turtle", 0.45f);
		birdData = getSpineData("bird", 0.85f);
		treasureData = getSpineData("treasure", 1f);
		victoryData = getSpineData("victory", 1f);
		springS = manager.get("sounds/trampoline.ogg", Sound.class);
		jumpS = manager.get("sounds/jump.ogg", Sound.class);
		coinS = manager.get("sounds/coin.ogg", Sound.class);
		coinBoxS = manager.get("sounds/coinBox.ogg", Sound.class);
		blockS = manager.get("sounds/block.ogg", Sound.class);
		keyS = manager.get("sounds/key.ogg", Sound.class);
		breakWeakS = manager.get("sounds/weak.ogg", Sound.class);
		splashS = manager.get("sounds/splash.ogg", Sound.class);
		hurtS = manager.get("sounds/hurt.ogg", Sound.class);
		treasureS = manager.get("sounds/treasure.ogg", Sound.class);
		fireballS = manager.get("sounds/fireball.ogg", Sound.class);
		lockS = manager.get("sounds/lock.ogg", Sound.class);
		fallS = manager.get("sounds/gameover.ogg", Sound.class);
		starS = manager.get("sounds/star.ogg", Sound.class);
		victoryS = manager.get("sounds/levelup.ogg", Sound.class);
		purchaseS = manager.get("sounds/purchase.ogg", Sound.class);
		power_hitS = manager.get("sounds/power_hit.ogg", Sound.class);
		power_takeS = manager.get("sounds/power_take.ogg", Sound.class);
		cannonS = manager.get("sounds/rifle.ogg", Sound.class);
		swordS = manager.get("sounds/fireball.ogg", Sound.class);
		boomS = manager.get("sounds/boom.ogg", Sound.class);
		enemy_hitS = manager.get("sounds/enemy_hit.ogg", Sound.class);
		//get music
		for (int i = 0; i < music.length; i++) 
			music[i] = manager.get("music/music"+i+".ogg", Music.class);
		//make game backgrounds
		for (int i = 0; i < gamebgR.length; i++) 
			gamebgR[i] = new TextureRegion(gamebgT[i], 800, 480);
	}
	
	/**
	 * The folder's atlas must already be loaded by the manager, since get throws otherwise; the
	 * skeleton json is read from the same folder.
	 */
	SkeletonData getSpineData(String location, float scale){
		SkeletonJson json = new SkeletonJson(manager.get(location+"/skeleton.atlas", TextureAtlas.class));
		json.setScale(scale);
		return json.readSkeletonData(Gdx.files.internal(location+"/skeleton.json"));
	}
	
	/**
	 * Acts only when the level differs from currentTrack, so a repeated loadMusic(3) does nothing.
	 * The previous track is stopped, and the new one is left at volume 0 without being started
	 * here.
	 */
	public void loadMusic(int level){
		if(currentTrack != level){
			currentTrack = level;
			if(activeMusic != null){
				activeMusic.stop();
			}
			activeMusic = music[level];
			activeMusic.setVolume(0);
		}
	}
	
	/**
	 * The array's length sets how many names are read; keyR with 4 slots reads key0 to key3.
	 */
	void loadArray(TextureRegion[] r, String name){
		for (int i = 0; i < r.length; i++) 
			r[i] = items.findRegion(name+i);
	}
	
	void loadShopArray(TextureRegion[] r, String name){
		for (int i = 0; i < r.length; i++) 
			r[i] = items.findRegion(name+i);
	}
	
	/**
	 * One Texture per slot, from name plus index with nothing appended, so name must carry the
	 * path and the index ends the file name.
	 */
	void loadTexture(Texture[] t, String name){
			for (int i = 0; i < t.length; i++){
				t[i] = new Texture(Gdx.files.internal(name+i));
			}
	}
	
	public float getTextureWidth(TextureRegion r){
		return r.getRegionWidth();
	}
	
	public float getTextureHeight(TextureRegion r){
		return r.getRegionHeight();
	}
	
	/**
	 * AssetManager.clear unloads and disposes only what the manager loaded; the textures created
	 * with new Texture in this class are outside it.
	 */
	public void dispose(){
		manager.clear();
	}
	
	/**
	 * Only the splash texture is freed, so loadingScreenR and the three progress regions must not
	 * be drawn after loading ends.
	 */
	void disposeLoading() {
		loadingScreenT.dispose();
	}
	
}
