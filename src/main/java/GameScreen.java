/*
 * Runs one level of a side-scrolling shooter on a MIDP canvas. loadAssets reads the stage from
 * playerData, loads that stage's tiles, map, sprite regions and sound, resets the player, fills
 * the eight enemy slots and only then sets ready. Each paint draws the map, enemies, cursor and
 * HUD, then advances the player and the enemies by the wall-clock time elapsed, counted in 32 ms
 * units. Key handlers only set flags and target positions, which updatePlayer consumes on the next
 * paint. Enemies report hits on the player through playerData.damage, and gamePhase decides when
 * to switch to the death, level or victory screen.
 */
import engine.core.BaseScreen;
import engine.core.SoundClip;
import engine.core.TileLayer;
import engine.core.Utils;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen {
	
	/**
	 * Size of the enemy ring. updateEnemies and spawnEnemy wrap slot numbers with & 7, so the
	 * wrapping only matches this count while it is 8.
	 */
	static final int SLOT_COUNT = 8;
	/**
	 * Kind values also set the score: a hit adds kind << 3 points, so a walker gives 8, a shooter
	 * 16, a boss 32, a chopper 40 and a mine 48.
	 */
	static final int KIND_NONE = 0;
	static final int KIND_WALKER = 1;
	static final int KIND_SHOOTER = 2;
	static final int KIND_FLYER = 3;
	static final int KIND_BOSS = 4;
	static final int KIND_CHOPPER = 5;
	static final int KIND_MINE = 6;
	
	/* lookup table used as a source of pseudo-random numbers */
	static final byte[] randomTable = {20,7,12,21,37,6,28,9,19,4,3
	,15,11,14,39,21,30,25,30,31,32,6,25,12,13,36,20,16,24,31,37,34,34,26,
	30,23,15,14,8,33,16,18,39,5,8,38,29,16,31,30,38,1,12,30,9,23,1,38,
	12,2,17,36,22,4};
	
	TileLayer tileSheet;		/* background tiles */
	TileLayer spriteSheetA;
	TileLayer hudImage;		/* not used */
	TileLayer[] bigEnemyFrames;		/* large enemy sprite images */
	TileLayer[] spareFrames;
    TileLayer[] midEnemyFrames;
    TileLayer[] smallEnemyFrames;
    TileLayer explosionSprite;
    TileLayer[] unusedSprites;
    TileLayer cursorSprite;
    TileLayer flashSprite;
    TileLayer miscSprite;
    TileLayer tileImage;
    TileLayer auxImageA;
    TileLayer auxImageB;
    TileLayer[] digitSprites;
    TileLayer[] chopperFrames;

    /* temporary sheet used to load and slice sprite sheets */
    TileLayer sheetLoader;
    
    /* sound effect clips */
    SoundClip hitSound;
    SoundClip shootSound;
    SoundClip pauseSound;
    
	/**
	 * Shared player state, obtained through getResource in loadAssets; no other method here works
	 * before it is set.
	 */
	PlayerData playerData;

	/**
	 * Ring of SLOT_COUNT enemy records, scanned starting at slotOffset and refilled in place by
	 * spawnEnemy.
	 */
	SpriteRecord[] enemies;
	HighScores highScores;
	/* scrolling background map */
	TileMap worldMap;
	
	BaseScreen levelScreen;
	BaseScreen victoryScreen;
	BaseScreen deathScreen;
	BaseScreen pauseScreen;
	BaseScreen titleScreen;
	
	int pendingCount;
	int stepCount;
	/**
	 * Rotation of the ring. updateEnemies starts its scan at this slot and advances it by one each
	 * time a slot is respawned.
	 */
	int slotOffset;
	
	/**
	 * Movement and fire flags hold 0 or 1. They are set by the key handlers and read by
	 * updatePlayer.
	 */
	int leftHeld;
	int rightHeld;
	int upHeld;
	int downHeld;
	int fireRequested;

	long startTime;
	long lastFrameTime;
	/**
	 * Whole 32 ms units since the last update that advanced time. Every speed, timer and animation
	 * counter in this class is scaled by it.
	 */
	long frameDelta;

	/**
	 * Current time in 32 ms units (milliseconds >> 5). Only its low bits are used, to pace
	 * animations and attack windows.
	 */
	int frameTick;
	/**
	 * Index into randomTable. It only ever increments and is masked with & 63 on each read, so the
	 * 64 entries repeat in order.
	 */
	int randomIndex;
	/**
	 * World-x gap between enemies: 48 - 4 * stage, never below 32.
	 */
	int slotSpacing;
	int escapedCount;
	int deadCount;
	
	/* game phase
	 *  
	 *  = 0 -- ^ game in progress
	 *  = 2 -- ^ death
	 *  = 3 -- ^ level complete
	 */
	int gamePhase;
	/* unused flag */
	int unusedState;
	/* flag set to clear the whole display before the next frame */
	int needsClear;
	/* unused flags */
	byte unusedFlagA;
	byte unusedFlagB;
	/* 8-bit index of current enemy */
	byte currentSlot;
	/* Game ready flag.
	 *  false -- ^ game still loading. 
	 */
	boolean ready;
	
	
	/* free unused heap memory
	 * 
	 */
	public void release() {
		
		// ready is cleared first, so paint and the key handlers stop touching fields while they
		// are being nulled.
		try {
			
			ready = false;

			worldMap.release();
			hitSound.release();
			shootSound.release();
			pauseSound.release();
			
			hitSound = null;
			shootSound = null;
			pauseSound = null;

			tileSheet = null;
            explosionSprite = null;
            bigEnemyFrames = null;
            midEnemyFrames = null;
            spareFrames = null;
            smallEnemyFrames = null;
            chopperFrames = null;
            unusedSprites = null;
            cursorSprite = null;
            flashSprite = null;
            miscSprite = null;
            tileImage = null;
            auxImageA = null;
            auxImageB = null;
            digitSprites = null;

			enemies = null;
			
			System.gc();

		} catch (Exception ex) {
			System.out.println("game closedown exception " + ex.toString() );
		}
	}
	
	
	public GameScreen() {
		super("game");
	}
	
	
	
	public void paint(Graphics canvas) {

		if( ready ) {

			try {
				
				// Taken once per frame, so every sprite drawn in this frame sees the same
				// animation tick.
				frameTick = (int)(System.currentTimeMillis() >> 5);

				// Clear the whole screen when the display is larger than the game area
				if (needsClear == 1) {
				
					// Runs once after loading and only when the display is larger than the game
					// area. It blacks out the border that the clipped drawing below never paints.
					canvas.setClip(0, 0, getWidth(), getHeight());
					canvas.setColor(0x000000);
					canvas.fillRect(0, 0, getWidth(), getHeight());

					needsClear = 0;
				}

				// Set up clip before drawing background
				canvas.setClip(clipX, clipY, clipWidth, clipHeight);

				// Drawing happens before the updates, so each frame shows the state left by the
				// previous paint.
				worldMap.drawMap(canvas, originX, originY);

				// Put enemies and player on the top of the ground map
				drawEnemies(canvas);
				drawPlayer(canvas);
				
				drawHud( canvas );
					
				// Player then enemies. Damage written by updateEnemies is applied by updatePlayer
				// on the following paint, and a freed slot is respawned at the end of this one.
				updatePlayer();
				updateEnemies();

			}
			catch(Exception ex) {
				// An exception skips the rest of this frame, including the updates, but the next
				// paint tries again.
				System.out.println("game paint exception " + ex.toString() );
			}
		}
	}

    
	public void keyPressed(int keyID) {

		if( ready ) {

			// All flags are cleared on every press, so only the newest key acts. Pressing a second
			// direction replaces the first instead of combining with it.
			int gameKey = this.getGameAction(keyID);
			upHeld = 0;
			downHeld = 0;
			leftHeld = 0;
			rightHeld = 0;
			fireRequested = 0;

			// Number keys move the player to a fixed target position and fire
			if (keyID == KEY_NUM1)
			{
				// Digit keys form a 3x3 grid of targets: columns x = 8, 44, 80 and rows y = 8, 28,
				// 48. For example, KEY_NUM6 moves the cursor toward (80, 28) and fires.
				playerData.targetX = 8;
				playerData.targetY = 8;
				fireRequested = 1;
			}
			if (keyID == KEY_NUM2)
			{
				playerData.targetX = 44;
				playerData.targetY = 8;
				fireRequested = 1;
			}
			if (keyID == KEY_NUM3)
			{
				playerData.targetX = 80;
				playerData.targetY = 8;
				fireRequested = 1;
			}
			if (keyID == KEY_NUM4)
			{
				playerData.targetX = 8;
				playerData.targetY = 28;
				fireRequested = 1;
			}
			if (keyID == KEY_NUM5)				
			{
				playerData.targetX = 44;
				playerData.targetY = 28;
				fireRequested = 1;
			}
			if (keyID == KEY_NUM6)				
			{
				playerData.targetX = 80;
				playerData.targetY = 28;
				fireRequested = 1;
			}
			if (keyID == KEY_NUM7)				
			{
				playerData.targetX = 8;
				playerData.targetY = 48;
				fireRequested = 1;
			}
			if (keyID == KEY_NUM8)				
			{
				playerData.targetX = 44;
				playerData.targetY = 48;
				fireRequested = 1;
			}
			if (keyID == KEY_NUM9)				
			{
				playerData.targetX = 80;
				playerData.targetY = 48;
				fireRequested = 1;
			}
			if (keyID == KEY_NUM0)				
			{
				// 0 fires at the current position without changing the target.
				fireRequested = 1;
			}
			
			// Digit keys have already set fireRequested, so a digit that the device also maps to a
			// game action does not add a movement flag.
			if( fireRequested == 0 )
			{
				// Set movement flags according to keys pressed
				if( gameKey == UP    ) upHeld = 1;
				if( gameKey == DOWN  ) downHeld = 1;
				if( gameKey == LEFT  ) leftHeld = 1;
				if( gameKey == RIGHT ) rightHeld = 1;
				if( gameKey == FIRE  ) fireRequested = 1;
			}

			if( keyID == KEY_STAR ) {
				// Star pauses after the flags were cleared above, so nothing stays held while
				// paused.
				switchTo( pauseScreen );
			}
		}
	}
	
	
	/**
	 * Reset player position, energy and input flags.
	 */
	void resetPlayer() {

		/* restore player status */
		playerData.playerX = 11 << 2;	/* x position */
		playerData.playerY = 7 << 2;		/* y position */
		// The start position (44, 28) is the centre target of KEY_NUM5. Setting the target equal
		// to the position keeps the halfway step in updatePlayer from moving the cursor.
		playerData.targetX = 11 << 2;		/* target x position */
		playerData.targetY = 7 << 2;			/* target y position */
		playerData.shotFlash = 0;
		playerData.flashTime = 0;
		playerData.scrollX = 0;
		playerData.lastScrollX = 0;
		playerData.scrollSteps = 0;
		
	    /* reset energy */	
		playerData.energy = 256;

	    /* reset dead enemy counter */
		deadCount = 0;
		
		/* reset keyboard flags */
		upHeld = 0;
		// Clearing the flags drops any key still held from the previous level or attempt.
		downHeld = 0;
		leftHeld = 0;
		rightHeld = 0;
		fireRequested = 0;

		/* reset game status */
		gamePhase = 0;
		/* reset (x,y) origin */
		worldMap.setScroll(0, 0);
	}

	
	
	void drawHud(Graphics canvas) {

		/* energy label and value */
		digitSprites[10].draw(canvas, originX + 72, originY);
		// Energy starts at 256 and only decreases, so three digits are enough. For 256, digits 2,
		// 5 and 6 are drawn at x = 80, 85 and 90, after the label image at x = 72.
		int drawX = 80;
		int energy = playerData.energy;
		int energyHundreds = energy / 100 % 10;
		int energyTens = energy / 10 % 10;
		int energyUnits = energy % 10;
		digitSprites[energyHundreds].draw(canvas, originX + drawX, originY);
		drawX += 5;
		digitSprites[energyTens].draw(canvas, originX + drawX, originY);
		drawX += 5;
		digitSprites[energyUnits].draw(canvas, originX + drawX, originY);
		drawX += 5;

		/* score label */
		digitSprites[11].draw(canvas, originX, originY);
		digitSprites[12].draw(canvas, originX + 8, originY);
		digitSprites[13].draw(canvas, originX + 16, originY);
		digitSprites[14].draw(canvas, originX + 24, originY);
		digitSprites[15].draw(canvas, originX + 32, originY);

		/* score value, shown as zero when not positive */
		int score = playerData.points;
		int tenThousands;
		int thousands;
		int hundreds;
		int tens;
		int units;
		// A non-positive score is forced to zeros because the modulo of a negative number is
		// negative and would index outside the array. Only the low five digits are shown, so
		// 123456 displays as 23456.
		if (score > 0) {
			tenThousands = score / 10000 % 10;
			thousands = score / 1000 % 10;
			hundreds = score / 100 % 10;
			tens = score / 10 % 10;
			units = score % 10;
		} else {
			tenThousands = 0;
			thousands = 0;
			hundreds = 0;
			tens = 0;
			units = 0;
		}
		int scoreX = 40;
		// Score 1234 draws 0, 1, 2, 3, 4 at x = 40, 45, 50, 55 and 60.
		digitSprites[tenThousands].draw(canvas, originX + scoreX, originY);
		scoreX += 5;
		digitSprites[thousands].draw(canvas, originX + scoreX, originY);
		scoreX += 5;
		digitSprites[hundreds].draw(canvas, originX + scoreX, originY);
		scoreX += 5;
		digitSprites[tens].draw(canvas, originX + scoreX, originY);
		scoreX += 5;
		digitSprites[units].draw(canvas, originX + scoreX, originY);
		scoreX += 5;
	}

	
	
	void initEnemies() {
		
		enemies = new SpriteRecord[SLOT_COUNT];

		// Stage 0 gives a spacing of 48 and stage 3 gives 36. Stage 4 reaches 32, and stage 5
		// would give 28 but is clamped to 32.
		slotSpacing = (48 - (playerData.stage << 2));
		if (slotSpacing < 32) slotSpacing = 32;
		
		/* create empty enemy slots array */
		
		int index = 0;
		do {
			enemies[index] = new SpriteRecord();
		} while (++index < SLOT_COUNT);

		
		/* populate enemy slots array */
		
		index = 0;

		do {
			// scrollX is borrowed here so spawnEnemy places slot i at world x (i+1)*spacing + 96.
			// With spacing 48, slot 0 sits at 144 and slot 7 at 480. It is put back to 0 below.
			playerData.scrollX = (index + 1) * slotSpacing - SLOT_COUNT * slotSpacing + 96;
			spawnEnemy( index );
		} while (++index < SLOT_COUNT);

		// Restores the scroll that the loop borrowed; updatePlayer recomputes it from scrollSteps
		// anyway.
		playerData.scrollX = 0;
		slotOffset = 0;
		// escapedCount counts every slot freed: enemies that left the screen, that were killed, or
		// bosses that sank away.
		escapedCount = 0;
	}
	

	
	public void keyReleased(int keyID) {
		if( ready ) {

			// Only the matching flag is cleared. A target set by a digit key stays, so the cursor
			// keeps moving toward it after release.
			int gameKey = this.getGameAction(keyID);

			// Clear movement flags according to keys released
			if( gameKey == UP   ) upHeld = 0;
			if( gameKey == DOWN ) downHeld = 0;
			if( gameKey == LEFT ) leftHeld = 0;
			if( gameKey == RIGHT) rightHeld = 0;
			if( gameKey == FIRE ) fireRequested = 0;
		}
	}
	
	
	
	// Loads the level graphics, map and sounds and sets up the game state
	public void loadAssets() {

		try {

	        Utils.setProgress( 0, 100 );

			// Must come first, because the stage it holds picks the tile sheet, the map file and
			// the enemy spacing.
			playerData = (PlayerData)getResource( "playerdata" );
			highScores = (HighScores)getResource( "highscores" );
            
		    startTime = System.currentTimeMillis();

			// Get heap memory data
			Runtime rt = Runtime.getRuntime();

			System.out.println( "f: " + rt.freeMemory() );
			
			System.gc();

            // stage & 3 picks the tile sheet: stages 0 and 1 use the first sheet, 2 and 3 the
            // second, and 4 and 5 the first again.
            if( (playerData.stage & 0x03) < 2 ) {
            	tileSheet = new TileLayer( "cybtiles.mbp" );
            } else {
            	tileSheet = new TileLayer( "cybtile2.mbp" );
            }
            
            System.gc();

			worldMap = new TileMap(tileSheet, null, 1);

			tileSheet = null;
	        System.gc();
	        
	        // Stage 0 loads world1.map and stage 5 loads world6.map.
	        String mapName = "world" + (playerData.stage + 1) +".map";
			worldMap.loadMap( mapName );

	        System.gc();


			// Load player and enemy sprites
			sheetLoader = new TileLayer( "bigdude.mbp" );
			bigEnemyFrames = new TileLayer[3];
			int imgIndex = 0;
			do {
				// Sliced along x into 24x24 frames: 0 and 1 are the boss's attack animation and 2
				// is its dying frame.
				bigEnemyFrames[imgIndex] = sheetLoader.createRegion( imgIndex * 24, 0, 24, 24 );
			} while (++imgIndex < 3);
			
			// no longer need this object
			sheetLoader = null;
	        System.gc();


			// Load player and enemy sprites
			sheetLoader = new TileLayer( "middude1.mbp" );
			midEnemyFrames = new TileLayer[7];
			imgIndex = 0;
			do {
				// Seven 24x16 frames. Shooters draw a body frame on top and a leg frame 16 px
				// below, and frames 5 and 6 are the dying pair.
				midEnemyFrames[imgIndex] = sheetLoader.createRegion( imgIndex*24, 0, 24, 16 );
			} while (++imgIndex < 7);
			
			// no longer need this object
			sheetLoader = null;

	        System.gc();

			// Load player and enemy sprites
			sheetLoader = new TileLayer( "chopper.mbp" );
			chopperFrames = new TileLayer[5];
			imgIndex = 0;
			do {
				// Five 56x16 frames stacked vertically, used by both choppers and mines.
				chopperFrames[imgIndex] = sheetLoader.createRegion( 0, imgIndex*16, 56, 16 );
			} while (++imgIndex < 5);
			
			// no longer need this object
			sheetLoader = null;

	        System.gc();

	        explosionSprite = new TileLayer( "explode.mbp" );
			
			sheetLoader = new TileLayer( "miscspr.mbp" );
			// Two 12x12 regions from one sheet: the player cursor and the shot flash.
			cursorSprite = sheetLoader.createRegion( 0,  0, 12, 12 ); 
			flashSprite = sheetLoader.createRegion( 16, 0, 12, 12 );
			
			// no longer need this object
			sheetLoader = null;

            System.gc();

			// Load player and enemy sprites
			sheetLoader = new TileLayer( "smaldude.mbp" );
			smallEnemyFrames = new TileLayer[7];
			imgIndex = 0;
			do {
				// Seven 8x16 walker frames along x: 0 to 3 walk, 4 and 5 attack, and 6 is the
				// dying frame.
				smallEnemyFrames[imgIndex] = sheetLoader.createRegion( imgIndex*8, 0, 8, 16 );
			} while (++imgIndex < 7);
			
			// no longer need this object
			sheetLoader = null;

	        System.gc();
			
			// Load player and enemy sprites
			sheetLoader = new TileLayer( "numbers.mbp" );
			digitSprites = new TileLayer[16];
			imgIndex = 0;
			do {
				// Sixteen 8x8 images stacked vertically; drawHud uses 0 to 9 as digits and 10 to
				// 15 as labels.
				digitSprites[imgIndex] = sheetLoader.createRegion( 0, imgIndex*8, 8, 8 );
			} while (++imgIndex < 16);
			
			// no longer need this object
			sheetLoader = null;

	        System.gc();

           System.out.println( "f: " + rt.freeMemory() );

           System.gc();
			
           /* load sound effects, one clip is shared by all three */
           shootSound = new SoundClip( "shoot" );
           // All three sound fields hold the same clip, so hits and shots make the same sound.
           hitSound = shootSound;
           pauseSound = shootSound;
           
			// Setup the initial status of player
			resetPlayer();
			initEnemies();

		    // Timing restarts here so that loading time is not counted as one huge first
		    // frameDelta.
		    startTime = System.currentTimeMillis();
			lastFrameTime = startTime;
			frameTick = 0;
			randomIndex = 0;
			// The first update uses one unit until real time has been measured.
			frameDelta = 1;

			System.gc();
			
            System.out.println( "f: " + rt.freeMemory() );
            
 			System.gc();

			// AREA_WIDTH and AREA_HEIGHT are the game area. A larger display needs the one-time
			// clear done in paint.
			if ( (this.getWidth() > AREA_WIDTH) || (this.getHeight() > AREA_HEIGHT) ) {
				needsClear = 1;
			}
            
            /* flag game ready */
            ready = true;

		}
		catch( Exception ex ) {

			System.out.println( "Start exception " + ex.toString() );
		}
	}

	
	
	/**
	 * Draw the player and, while a shot is active, the shot flash.
	 * 
	 * @param canvas
	 * 		Graphics canvas to draw to.
	 * 
	 */
	void drawPlayer(Graphics canvas) {
	
		// The flash is drawn 4 px above the cursor and before it, so the cursor stays on top.
		if( playerData.shotFlash == 1 ) {
			flashSprite.draw(canvas, originX + playerData.playerX, originY + playerData.playerY - 4);
		}
		
		cursorSprite.draw(canvas, originX + playerData.playerX, originY + playerData.playerY);
	}

	
	
	/**
	 * Update player statistics
	 */
	void updatePlayer() {

        
		long endTime = System.currentTimeMillis();
		
		long gameStep = endTime - startTime;
		// Remainders below 32 ms carry over: lastFrameTime only moves when at least one unit
		// passed. For example, 20 ms gives 0 and keeps the old time, and 70 ms gives 2 but drops
		// the extra 6 ms.
		frameDelta = (endTime - lastFrameTime) >> 5; 
					
		if (frameDelta > 0) {
			lastFrameTime = endTime;
		}
		
		if (gamePhase == 0) {

			/* update x offset */
			worldMap.scrollX = playerData.scrollX;
			
			/* remember last x offset */
			playerData.lastScrollX = playerData.scrollX; 
			
			/* advance scroll position */
			playerData.scrollSteps += frameDelta;

			// Four units scroll one pixel, about 128 ms per pixel. The level ends once scrollX
			// passes 912, which takes 3652 units, roughly 117 seconds.
			playerData.scrollX = (playerData.scrollSteps >> 2);
			
			/* check end of level */ 
			if (playerData.scrollX > 912) gamePhase = 3;
			
			/* update shot flash time */
			if (playerData.shotFlash == 1) {
				playerData.flashTime += frameDelta;
				// The flash, and with it the hit test in updateEnemies, lasts until flashTime
				// exceeds 2 units.
				if (playerData.flashTime > 2) playerData.shotFlash = 0;
			}

			/* move player halfway towards the target position */
			playerData.playerX = (playerData.playerX + playerData.targetX) >> 1;
			// Halves the remaining distance each update. Going from 44 toward a target of 80 gives
			// 62, then 71.
			playerData.playerY = (playerData.playerY + playerData.targetY) >> 1;
			
			/* check keyboard movement commands */
			if (leftHeld == 1 && playerData.playerX > 0) {
				// Held keys move 2 px per unit while inside 0 to 88 on x and 0 to 56 on y. The
				// target is dragged along so that the halfway step does not pull the cursor back.
				playerData.playerX -= (frameDelta << 1);
				playerData.targetX = playerData.playerX;
			}
			if (rightHeld == 1 && playerData.playerX < 88) {
				playerData.playerX += (frameDelta << 1);
				playerData.targetX = playerData.playerX;
			}
			if (upHeld == 1 && playerData.playerY > 0) {
				playerData.playerY -= (frameDelta << 1);
				playerData.targetY = playerData.playerY;
			}
			if (downHeld == 1 && playerData.playerY < 56) {
				playerData.playerY += (frameDelta << 1);
				playerData.targetY = playerData.playerY;
			}
			/* check fire button */
			if (fireRequested == 1) {
				if (playerData.soundLevel > 0) shootSound.play();
				if (playerData.vibrateLevel == 1) Utils.pulse( 5 );
				playerData.shotX = playerData.playerX;
				playerData.shotY = playerData.playerY;
				playerData.shotFlash = 1;
				playerData.flashTime = 0;
				// Cleared after one shot, so a held fire key fires only once.
				fireRequested = 0;
			}
			
			/* apply damage taken */
			if (playerData.damage > 0) {
				// damage holds only the value from the last enemy that wrote it, not a sum. For
				// example, damage 5 costs 5 energy and vibrates for 32 + 40 = 72.
				if (playerData.soundLevel > 0) hitSound.play();
				if (playerData.vibrateLevel == 1) Utils.pulse( 32 + (playerData.damage << 3) );
				playerData.energy -= playerData.damage;
				// Energy of exactly 0 still plays on; only going below 0 ends the game.
				if (playerData.energy < 0) {
					playerData.energy = 0;
					gamePhase = 2;
				}
				playerData.damage = 0;
			}
		}

		/* check game phase */
		if (gamePhase == 2) {
			switchTo( deathScreen );
		}
		if (gamePhase == 3) {
	            // Stages run from 0 to 5, so finishing stage 5 leads to victory.
	            playerData.stage++;

                /* finished all levels victory */
	            if( playerData.stage > 5 ) {
	            	switchTo( victoryScreen );
	            } else {
	            	switchTo( levelScreen );
	            }
        }
    }

	
	
	void drawEnemies(Graphics canvas) {
		
		int index = 0;
		do {

			SpriteRecord enemy = enemies[index];
			currentSlot = (byte)index;
			
			if ((enemy.inUse > 0) && (enemy.live > 0)) {
				int drawX = originX + enemy.screenX;
				int drawY = originY + enemy.screenY;
				// (frameTick & 31) >> 3 gives 0, 1, 2 or 3, and 3 is mapped to 1. Shooter legs
				// therefore cycle 0, 1, 2, 1, changing every 8 units.
				int legFrame = ((frameTick & 31) >> 3);
				if (legFrame == 3) legFrame = 1;
				if (enemy.dying > 0) {
					if (enemy.kind == KIND_WALKER) {
						smallEnemyFrames[6].draw(canvas, drawX, drawY);
					}
					if (enemy.kind == KIND_SHOOTER) {
						midEnemyFrames[5].draw(canvas, drawX, drawY);
						midEnemyFrames[6].draw(canvas, drawX, drawY+16);
					}
					if (enemy.kind == KIND_BOSS) {
						bigEnemyFrames[2].draw(canvas, drawX, drawY);
					}
					if ((enemy.kind == KIND_CHOPPER) || (enemy.kind == KIND_MINE)) {
						// While dying, choppers and mines blink (shown when steps & 3 is below 2)
						// under an explosion placed at a table-driven offset of 8 to 39 px right
						// and -4 to 11 px down.
						if ((enemy.steps & 3) < 2) chopperFrames[enemy.frame].draw(canvas, drawX, drawY);
						explosionSprite.draw(canvas, drawX + 8 + (randomTable[randomIndex++ & 63] & 31), drawY - 4 + (randomTable[randomIndex++ & 63] & 15));
					}
				} else {
					if (enemy.kind == KIND_WALKER) {
						smallEnemyFrames[enemy.frame].draw(canvas, drawX, drawY);
					}
					if (enemy.kind == KIND_SHOOTER) {
						midEnemyFrames[enemy.frame].draw(canvas, drawX, drawY);
						midEnemyFrames[legFrame].draw(canvas, drawX, drawY+16);
					}
					if (enemy.kind == KIND_BOSS) {
						bigEnemyFrames[enemy.frame].draw(canvas, drawX, drawY);
					}
					if ((enemy.kind == KIND_CHOPPER) || (enemy.kind == KIND_MINE)) {
						chopperFrames[enemy.frame].draw(canvas, drawX, drawY);
					}
				}
			} 			
		} while (++index < SLOT_COUNT);
	}
	
	
	
	void updateEnemies() {

		// Holds the freed slot number plus one, so 0 means no slot was freed. Once it is set, the
		// rest of the ring is skipped this frame, so at most one slot is freed per update.
		int freedSlot = 0;
		int index = 0;
		do {
			
			/* stop updating once a slot has been freed */
			if (freedSlot == 0) {
				int slotNumber = ((slotOffset + index) & 7);
				SpriteRecord enemy = enemies[slotNumber];
				if (enemy.inUse > 0) {
					
					// A spawned enemy stays idle until its world x falls within the visible width
					// past the current scroll.
					if (enemy.worldX < (AREA_WIDTH + playerData.scrollX)) {
						enemy.live = 1;
					}

					if (enemy.live > 0) {
						if ((enemy.kind != KIND_BOSS) && (enemy.kind != KIND_CHOPPER) && (enemy.kind != KIND_MINE)) {
							// Ground enemies move with the map by the scroll change since the last
							// frame. Bosses, choppers and mines keep screen positions.
							enemy.screenX -= (playerData.scrollX - playerData.lastScrollX);
						}
						// True only once the whole sprite has left the left edge.
						if (enemy.screenX < -enemy.width) {
							freedSlot = slotNumber+1;
							escapedCount++;
						}
						if (enemy.dying > 0) {
							enemy.dyingTime += frameDelta;
							if (enemy.dyingTime > enemy.dyingLength) {
								// A killed boss is not freed here. It switches to phase 3 and
								// falls off the bottom of the screen, which frees it.
								if (enemy.kind == KIND_BOSS) {
									enemy.phase = 3;
									enemy.steps = 0;
									enemy.dying = 0;
								} else {
									freedSlot = slotNumber+1;
									escapedCount++;
									deadCount++;
System.out.println("dead enemies: " + deadCount);
								}
							}
							
						} else {
							
							// The shot point is tested against the box from (x-8, y-8) to
							// (x+width, y+height). The test repeats on every step while the flash
							// lasts, so one shot can hit several enemies.
							if ((playerData.shotFlash > 0) && (playerData.shotX > (enemy.screenX-8))) {
								if ((playerData.shotX < (enemy.screenX + enemy.width)) && (playerData.shotY > (enemy.screenY-8)) && (playerData.shotY < (enemy.screenY + enemy.height))) {
									if (playerData.soundLevel > 0) hitSound.play();
									enemy.dying = 1;
									enemy.dyingTime = 0;
									playerData.points += (enemy.kind << 3);
								}
							}
							if (enemy.kind == KIND_WALKER) {
								enemy.steps += frameDelta;
								// The walker repeats a 32-unit cycle: steps 0 to 23 walk left 1 px
								// per unit, 24 to 27 and 30 to 31 show frame 4, and 28 and 29 show
								// frame 5 and deal 1 damage.
								int move = (enemy.steps & 31);
								if (move > 23) {
									if (move > 27) {
										if (move < 30) {
											enemy.frame = 5;
											playerData.damage = 1;
										} else {
											enemy.frame = 4;
										}
									} else {
										enemy.frame = 4;
									}
								} else {
									enemy.frame = (byte)((frameTick&15) >> 2);
									enemy.screenX -= frameDelta;
									
								}
							}
							if (enemy.kind == KIND_SHOOTER) {
								enemy.steps += frameDelta;
								// Adding frameTick & 15 shifts each enemy's window. Damage is
								// dealt when the sum & 15 is 13, 14 or 15, three units in sixteen.
								if (((enemy.steps + (frameTick&15)) & 15) > 12) {
									enemy.frame = 4;
									playerData.damage = 2;
								} else {
									enemy.frame = 4;
								}
								enemy.screenX -= frameDelta;
							}
							if (enemy.kind == KIND_FLYER) {
								enemy.steps += frameDelta;
								// Same pattern as the walker over a 64-unit cycle: moves during 0
								// to 50 and deals 2 damage at 58 and 59.
								int move = (enemy.steps & 63);
								if (move > 50) {
									if (move > 57) {
										if (move < 60) {
											enemy.frame = 5;
											playerData.damage = 2;
										} else {
											enemy.frame = 4;
										}
									} else {
										enemy.frame = 4;
									}
								} else {
									enemy.frame = 3;
									enemy.screenX -= frameDelta;
								}
							}
							if (enemy.kind == KIND_BOSS) {
								// Phase 1 rises from y = 64 to 40, phase 0 attacks until steps
								// passes 128, and phase 2 sinks. The slot is freed once y passes
								// 64.
								if (enemy.phase == 1) {
									enemy.frame = 0;
									enemy.screenY -= frameDelta;
									if (enemy.screenY <= 40) {
										enemy.screenY = 40;
										enemy.phase = 0;
										enemy.steps = 0;
									}
								}
								if (enemy.phase == 0) {
									enemy.steps += frameDelta;
									if (((enemy.steps + (frameTick&15)) & 15) > 12) {
										enemy.frame = 1;
										playerData.damage = 5;
									} else {
										enemy.frame = 0;
									}
									if (enemy.steps > 128) {
										enemy.phase = 2;
										enemy.steps = 0;
									}
								}
								if (enemy.phase == 2) {
									enemy.frame = 0;
									enemy.screenY += frameDelta;
									if (enemy.screenY > 64) {
										freedSlot = slotNumber+1;
										escapedCount++;
									}
								}
								if (enemy.phase == 3) {
									enemy.frame = 2;
									// The dead boss falls at twice the speed of a sinking one.
									enemy.screenY += (frameDelta << 1);
									if (enemy.screenY > 64) {
										freedSlot = slotNumber+1;
										escapedCount++;
									}
								}
							}
							if (enemy.kind == KIND_CHOPPER) {
								if (enemy.phase == 1) {
									// Phase 1 slides in to x = 56, then keeps moving while steps 0
									// to 31 pick frames 0 to 3 before hovering.
									if (enemy.screenX > 56) {
										enemy.frame = 0;
										enemy.screenX -= frameDelta;
									} else {
										enemy.screenX -= frameDelta;
										enemy.frame = (byte)(enemy.steps >> 3);
										enemy.steps += frameDelta;
										if (enemy.steps > 31) {
											enemy.phase = 0;
											enemy.steps = 0;
										}
									}
								}
								if (enemy.phase == 0) {
									enemy.steps += frameDelta;
									if (enemy.steps < 128) {
										if (((enemy.steps + (frameTick&15)) & 15) > 12) {
											enemy.frame = 4;
											playerData.damage = 3;
										} else {
											enemy.frame = 3;
										}
									} else {
										enemy.screenX -= frameDelta;
										// Once hovering ends, (160 - steps) >> 3 plays the frames
										// back from 4 down to 0 over 32 units, then phase 2 flies
										// off to the left.
										enemy.frame = (byte)((160 - enemy.steps) >> 3);
										enemy.steps += frameDelta;
										if (enemy.steps >= 160) {
											enemy.phase = 2;
											enemy.steps = 0;
										}
									}
								}
								if (enemy.phase == 2) {
									enemy.frame = 0;
									enemy.screenX -= frameDelta;
								}
							}
							// Drawn with chopper frames but attacking like a shooter, for 3
							// damage, while drifting left.
							if (enemy.kind == KIND_MINE) {
								enemy.steps += frameDelta;
								if (((enemy.steps + (frameTick&15)) & 15) > 12) {
									enemy.frame = 4;
									playerData.damage = 3;
								} else {
									enemy.frame = 3;
								}
								enemy.screenX -= frameDelta;
							}
						}
					}
				}
			}
		} while (++index < SLOT_COUNT);
		if (freedSlot > 0) {
			// The freed slot is refilled at once, and the scan origin moves one slot on, so the
			// next frame starts from a different enemy.
			spawnEnemy( (freedSlot-1) & 7 );
			slotOffset++;
		}
	}

	
	
	void spawnEnemy(int slot) {
		
		// From a scroll of 896, shortly before the level ends at 912, freed slots are left empty
		// instead of refilled.
		if (playerData.scrollX < 896) {

			/* move dormant enemy into slot  */

			int kind;
			
			// Slot 3 is always a boss. Other slots take a table-driven kind, stepping to the next
			// kind (5 wraps to 1) when it repeats the previous slot's kind. Boss picks then become
			// shooters and flyer picks become walkers.
			if (slot == 3) {
				kind = KIND_BOSS;
			} else {
				kind = randomTable[randomIndex++ & 63] % 5 + 1;
				if (kind == enemies[(slot-1)&7].kind) {
					kind = kind % 5 + 1;
				}
				if (kind == KIND_BOSS) kind = KIND_SHOOTER;
				if (kind == KIND_FLYER) kind = KIND_WALKER;
			}
		
			enemies[slot].inUse = 0;
			enemies[slot].live = 0;
			// Placed eight spacings ahead of the scroll. For example, a spacing of 48 at scrollX
			// 200 gives worldX 584.
			enemies[slot].worldX = (short)(playerData.scrollX + (slotSpacing << 3));
			enemies[slot].phase = 1;
			enemies[slot].steps = 0;
			enemies[slot].kind = (byte)kind;
			
			if (kind == KIND_WALKER) {
				enemies[slot].screenX = 96;
				enemies[slot].screenY = 24;
				enemies[slot].width = 8;
				enemies[slot].height = 16;
				enemies[slot].dyingLength = 24;
			}
			if (kind == KIND_SHOOTER) {
				enemies[slot].screenX = 96;
				enemies[slot].screenY = 28;
				enemies[slot].width = 24;
				enemies[slot].height = 32;
				enemies[slot].dyingLength = 16;
			}
			if (kind == KIND_BOSS) {
				// The boss rises from the bottom edge at a table-driven x below 80.
				enemies[slot].screenX = (short)(randomTable[randomIndex++ & 63] % 80);
				enemies[slot].screenY = 64;
				enemies[slot].width = 24;
				enemies[slot].height = 24;
				enemies[slot].dyingLength = 2;
			}
			if ((kind == KIND_CHOPPER) || (kind == KIND_MINE)) {
				enemies[slot].screenX = 96;
				enemies[slot].screenY = 4;
				enemies[slot].width = 56;
				enemies[slot].height = 16;
				enemies[slot].dyingLength = 16;
			}
			
			enemies[slot].dying = 0;
			enemies[slot].frame = 0;
			enemies[slot].inUse = 1;
			// live starts at 0, so the new enemy stays idle until updateEnemies sees it scroll
			// into view.
			enemies[slot].live = 0;

		} else {
			
			enemies[slot].frame = 0;
			enemies[slot].inUse = 0;
			enemies[slot].live = 0;
		}

	}
	
}
