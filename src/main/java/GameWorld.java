/*
 * Runs one level of a tilt-the-platform ball game. It parses a level's packed byte data into game
 * objects, advances them through a fixed-step simulation each tick, moves a camera, and paints
 * backgrounds, objects and a HUD onto a 132 by 176 view. All live objects sit in one doubly linked
 * list that changes only through the queues flushed by addObjects and removeObjects; loadLevel
 * also copies them into typed arrays and a 6 by 6 on-screen grid used for drawing and visibility.
 * Each tick reads input, turns the active platform, moves platforms and player in four substeps
 * with collision, then drives a state/subState machine through level name, camera pan, start,
 * play, pause, fallout, time over, end of level and game over. Fade-outs started here come back
 * through handleFadeEvent, which loads the next level, restarts, or ends the game and writes
 * highscores and the save array.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Level-wide state lives in instance fields. Images, parsed byte tables, the background layer
 * tables and the setting* flags are static and outlive any one GameWorld, and gameWorldInitialized
 * limits image and sprite loading in the constructor to the first instance.
 */
public class GameWorld implements GameConstants, Constants {
	
	public static boolean GAME_DEBUG = false;
	
	public boolean slowMotion;
	
	public int tmpLevelType;
		
	/**
	 * Substeps per tick. tick() moves the player and platforms N_TICKS times with stepDelta 64, so
	 * 4 × 64 = 256, the same total stepDelta that moveObjects gives particles in their single
	 * step.
	 */
	public static final int N_TICKS = 4;
	
	/**
	 * During STATE_START, startOffsetY moves by START_INCR each tick and reverses when it passes
	 * ±MAX_START_OFFSET, so the start arrow drawn in drawWorld bobs up and down.
	 */
	public static final int MAX_START_OFFSET = Engine.scale(3);
	public static final int START_INCR = Engine.scale(3);
	
	// states
	public int state;
	/**
	 * Values of state. The groups further down are subState values, and each group means something
	 * only under its own state, so equal numbers such as STATE_CAMERA_PAN_LEVEL and
	 * STATE_START_START (both 1) do not clash.
	 */
	public static final int STATE_GAME = 0;
	public static final int STATE_LEVEL_NAME = 1;
	public static final int STATE_CAMERA_PAN = 2;			// going to start state
	public static final int STATE_START = 3;				// going to game state
	public static final int STATE_PAUSE = 4;				// going to game state
	public static final int STATE_FALL_OUT = 5;
	public static final int STATE_TIME_OVER = 6;
	public static final int STATE_END_OF_LEVEL = 7;
	public static final int STATE_GAME_OVER = 8;
	/**
	 * Phase within the current state. isAtLeastState compares it numerically, so each group is
	 * numbered in the order its phases are played.
	 */
	public int subState;

	/**
	 * gameTime at the last setState. Timed phases in tick wait with checks such as gameTime >
	 * lastStateChangeTime + 800, which means 800 ms since the phase began.
	 */
	public int lastStateChangeTime;

	/**
	 * Default subState that setState(int) uses for states without phases.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_CAMERA_PAN_LEVEL = 1;
	public static final int STATE_CAMERA_PAN_PAUSE = 2;
	public static final int STATE_CAMERA_PAN_TO_START = 3;
	
	public static final int STATE_START_START = 1;
	public static final int STATE_START_READY = 2;
	public static final int STATE_START_GO = 3;
	
	public static final int STATE_PAUSE_VIEWING = 1;
	public static final int STATE_PAUSE_FOCUSING = 2;
	
	public static final int STATE_END_OF_LEVEL_INITIAL_PAUSE = 1;
	public static final int STATE_END_OF_LEVEL_VICTORY_DANCE = 2;
	public static final int STATE_END_OF_LEVEL_FLY_UP = 3;
	public static final int STATE_END_OF_LEVEL_MIDDLE_PAUSE = 4;
	public static final int STATE_END_OF_LEVEL_SCORE = 5;
	public static final int STATE_END_OF_LEVEL_STATISTICS = 6;
	public static final int STATE_END_OF_LEVEL_UNLOCKED = 7;
	
	public static final int STATE_GAME_OVER_TEXT = 1;
	public static final int STATE_GAME_OVER_HIGHSCORE = 2;
	public static final int STATE_GAME_OVER_COMPLETE = 3;
	
	/**
	 * Static switches flipped by the phase logic. tick moves the player only while
	 * settingMovePlayer is set and runs checkCollision only while settingPlayerCollision is set.
	 * computeForces adds gravity only with settingPlayerGravity. settingGameOver hides the world
	 * in drawWorld and freezes scrollView. loadLevel resets all four, so the player floats without
	 * collision until startDone.
	 */
	public static boolean settingPlayerCollision;
	public static boolean settingPlayerGravity;
	public static boolean settingMovePlayer;
	public static boolean settingGameOver;
	
	public static GameWorld instance;
	
	public static short[] DIRECTIONS = { DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN };
	
	/**
	 * level is a level number used to index LEVEL_RESOURCES. levelIndex is where that number sits
	 * in LEVELS_INGAME[difficulty]. levelHighscoreIndex is its position in
	 * LEVELS_MENU[difficulty], or -1 when the level is not listed there.
	 */
	public int level,levelIndex,levelHighscoreIndex;
	public int levelType;
	public int prevLevelType = -1;
	public boolean isBonus;
	
	/**
	 * mapWidth and mapHeight come straight from the level header. The Scaled pair goes through
	 * Engine.scale and the Precise pair through Engine.i2p, the unit used by object positions,
	 * bounds checks and the camera.
	 */
	public int mapWidth,mapHeight,mapWidthPrecise,mapHeightPrecise,mapWidthScaled,mapHeightScaled;
	
	public static final boolean LOAD_LEVELS_FROM_JAR = false;
	/**
	 * Filled by initArrays with one byte array per difficulty. LEVELS_INGAME lists level numbers
	 * in play order. LEVELS_MENU lists the levels shown in the menu, and a level's index there
	 * selects its highscore slot and its unlock position.
	 */
	public static byte[][] LEVELS_MENU,LEVELS_INGAME;
	
	/**
	 * tick counts tick() calls and gameTime grows by 50 per call. Both drop back to 0 before
	 * gameTime can overflow.
	 */
	public int tick,gameTime;
	public int difficulty = DIFFICULTY_NORMAL;
	
	public static int playMode;
	public String levelName;
	public static int highscoreIndex;
	public int nBananasThisLevel,nBananasTotal;
	/**
	 * time uses the same millisecond units as gameTime. It counts down from maxTime in the normal
	 * modes and up from 0 in time attack. nPlatformsVisited, distanceTravelled and nTicksInAir
	 * feed the statistics that setLevelComplete computes.
	 */
	public int time,maxTime,nPlatformsVisited,distanceTravelled,nTicksInAir;
	public long endTick;
	public static int currentHighscore;
	/**
	 * Static per-player array; the constructor sizes score to Engine.nPlayers.
	 */
	public static int[] score,name;
	public boolean isLevelHighscore,isTotalHighscore,isLevelUnlocked;
	
	/**
	 * Per-player arrays indexed by Engine.currentPlayer. A player whose nLives goes below 0 is
	 * out: playersLeft and hasMorePlayersThisRound test nLives >= 0, and nextPlayer skips a value
	 * of -1.
	 */
	public int[] nBananas,character,nContinues,nLives;
	/**
	 * playerLevelIndexes holds each player's position in LEVELS_INGAME[difficulty], used when
	 * turns rotate in multiplayer. playerLevelTries counts ended attempts at the current level: 0
	 * makes loadLevel show the level name and camera pan, and any other value jumps straight to
	 * the start.
	 */
	public int[] playerLevelIndexes,playerLevelTries;
	
	/**
	 * speed is the HUD value from calculateSpeed. avgSpeed is distanceTravelled divided by the
	 * tick count, set at level end.
	 */
	public int speed,avgSpeed;
	/**
	 * Sliding window of recent per-tick distances, averaged by calculateSpeed.
	 */
	public int[] speedValues = new int[N_SPEED_AVG_VALUES];
	
	/**
	 * Player start in precise units, read from the LEVEL_START_POINT record. The camera path's
	 * last point and the start arrow are derived from it.
	 */
	public int playerStartPreciseX,playerStartPreciseY;
	public GameObject goal;
	/**
	 * levelScore is the score for the finished level, or the elapsed time in time attack.
	 * levelDistance is distanceTravelled / 3600.
	 */
	public int levelScore,levelDistance,goalLargestNTiles;
	/**
	 * timeScore is the remaining time in hundredths of a second (time / 10). timeScoreMultiplier
	 * is 2 when at least half of maxTime was left, otherwise 1.
	 */
	public int timeScore,timeScoreMultiplier;
	public int levelScoreExceptBananas,levelPercentInAir;
	public int lifeScore;
	/**
	 * Angle, after Engine.p2i, of the platform in the latest resolved line collision, or 0 when
	 * that line was not a platform.
	 */
	public static int platformAngle = 0;
	
	/**
	 * Fixed to 132 × 176 in the constructor. Several layout values in this class (66, 132, 176)
	 * are written as literals that match these sizes.
	 */
	public int viewWidth,viewHeight;
	/**
	 * mapViewX and mapViewY are the view's top-left corner in screen pixels, derived from viewPos
	 * at the end of scrollView and used as the negative paint offset. viewOffsetY is the vertical
	 * gap kept between the focused object and the view centre, -(176 / 4) = -44, so the player
	 * sits above centre. hudHeight is the bottom of the HUD text, set in initUIValues.
	 */
	public int mapViewX,mapViewY,viewMaxSpeed,viewOffsetY,hudHeight;
	
	/**
	 * Camera centre, velocity and acceleration in precise map units. scrollView integrates them
	 * once per call.
	 */
	public MovementVector viewPos = new MovementVector(), viewVel = new MovementVector(), viewAcc = new MovementVector();
	/**
	 * cameraMode selects the scrollView branch: 0 follows focusedObject directly, 2 scrolls
	 * manually with the direction keys, and any other value steers by acceleration along the
	 * camera path. cameraPathStep is the index of the path point being approached.
	 */
	public int cameraMode, cameraPathStep;
	/**
	 * Flat x,y pairs in level units, read from the LEVEL_CAMERA_PATH record. loadLevel replaces
	 * the last pair with the player start.
	 */
	public int[] cameraPath;
	
	/**
	 * Head and tail of the doubly linked list of every object in the world, linked through
	 * nextObject/prevObject. The list is walked for ticking, collision and counting.
	 */
	public GameObject firstObject, lastObject;
	/**
	 * Queues that defer list changes. addObject and removeObject only record the object, and
	 * addObjects/removeObjects apply the changes later in tick, so the list is not relinked while
	 * it is being walked.
	 */
	public Vector objectsToAdd = new Vector();
	public Vector objectsToRemove = new Vector();
	/**
	 * What the camera follows. During the intro this is a plain TYPE_NONE object moved along
	 * cameraPath; from STATE_START_START on it is the player.
	 */
	public GameObject focusedObject;
	
	/**
	 * Typed views of the list, built at the end of loadLevel. Each object keeps array and
	 * arrayIndex pointing back at its slot. particles is a fixed pool of 20 that addObject fills.
	 */
	public GameObject player;
	public GameObject[] platformsAndGoals;
	public GameObject[] hazards;
	public GameObject[] pathsChainsAndWalls;
	public GameObject[] pickups;
	public GameObject[] particles;
	
	public static DeviceImage[] platformTileImages, platformTileBgImages, hudLivesIconImages, goalArrowImages, goalArrowWhiteImages, hudArrowImages, hudBarImages, platformPivotImages, platformPivotBgImages;
	public static DeviceImage hudSpeedImage,hudTimerImage,trackEndImage;
	public static DeviceImage[] goalTileImages,goalTileTransitionImages,goalTileEndImages;
	
	public Image[] cachedHudImages, cachedPlatformImages;
	
	public int hudTimerX,hudTimerY;
	public int hudSecondsX,hudSecondsY,hudHundredsX,hudHundredsY,hudSecondsSmallOffsetY;
	public int hudLivesIconX,hudLivesIconY,hudLivesBarX,hudLivesBarY,hudLivesX,hudLivesY;
	public int hudBananasBarX,hudBananasBarY,hudBananasX,hudBananasY;
	public int hudScoreBarX,hudScoreBarY,hudScoreX,hudScoreY;
	public int hudSpeedBarX,hudSpeedBarY,hudSpeedX,hudSpeedY;
	public int hudPlayerNumberX,hudPlayerNumberY;
	/**
	 * Position, speed and acceleration of the floating banner text. tick adds acceleration to
	 * speed and speed to position once per tick, then keeps textY below the HUD.
	 */
	public int textX,textY,textSpeedX,textSpeedY,textAccX,textAccY;
	/**
	 * Banner flags. tick clears extraLife once textSpeedY is no longer negative, and clears
	 * hurryUp once textX has passed scale(50) beyond the right edge.
	 */
	public boolean extraLife,hurryUp;
	
	// end of level related
	public int endOfLevelStartY;
	/**
	 * Rows for the score, statistics and game-over screens, built by setEndOfLevelStrings. The
	 * three arrays are parallel, and a null string is a blank row that only adds its spacing.
	 */
	public String[] endOfLevelStrings;
	public int[] endOfLevelSpacings,endOfLevelFonts;
	
	// goal arrow
	public boolean goalArrowWhite;
	/**
	 * Ticks until the goal arrow flashes white for one tick. -1 means no flash is scheduled, and
	 * the next tick recomputes the countdown from the distance to the goal.
	 */
	public int goalArrowTickCountdown;
	
	public static boolean gameWorldInitialized;
	
	// temps
	public int startOffsetY = 0;
	/**
	 * Current step of the start-arrow bob; tick flips it between ±START_INCR.
	 */
	public int startIncr = 0;
	
	/**
	 * When true, resolveCircleLineCollision uses a straight-up normal instead of one derived from
	 * the contact point.
	 */
	public boolean goalHit;
	/**
	 * Bounce of the manual-camera arrows. While cameraMode is 2, tick moves the offset by
	 * manualArrowIncr between 0 and 3.
	 */
	public int manualArrowsOffset, manualArrowIncr;
	
	/**
	 * When true at the end of the physics step, the player's MONKEY_TICK_REFERENCE is refreshed
	 * from vel.x. When false, that refresh is skipped for exactly one tick and the flag is set
	 * again.
	 */
	public boolean resetReference;
	
	// particle spawning for the space and lava levels
	public int nextParticleSpawnTick;
	
	/**
	 * Ball sprite id per player. The constructor chooses it by player slot in multiplayer and by
	 * character otherwise.
	 */
	public byte[] playerBallSprites;
	
	/**
	 * Best time attack result per player, allocated only for multiplayer time attack. 0 means no
	 * result yet, and checkLevelScore replaces a higher value with a lower one.
	 */
	public int[] timeAttackBestScores;
	
	/**
	 * Animation handles shared by every banana and banana bunch. tickObjects advances them once
	 * per tick and does not tick pickups individually, so all pickups animate in step.
	 */
	public static int bananaAnimationHandle, bananaBunchAnimationHandle;
	
	/**
	 * Indexed by character number (Engine.startCharacters). loadLevel keeps only the current
	 * character's entry loaded.
	 */
	public static final byte[] PLAYER_SPRITES = { SPRITE_AIAI, SPRITE_MEEMEE, SPRITE_GONGON, SPRITE_BABY };
	
	public static final byte[] PLAYER_BALL_SPRITES = { SPRITE_BALL_AIAI, SPRITE_BALL_MEEMEE, SPRITE_BALL_GONGON, SPRITE_BALL_BABY };
	
	/**
	 * The row index is the sprite id. loadSprite passes each entry of the row to
	 * AnimatedBitmap_loadSprite in order and stops at the first one that reports success.
	 */
	public static final int[][] SPRITE_RESOURCES = new int[][]{
		{ -1, -1, 65567, -1 },
		{ -1, -1, 65565, -1 },
		{ -1, 65572, -1 },
		{ -1, 65571, -1 },
		{ -1, 65583, -1 },
		{ -1, 65575, -1 },
		{ -1, 65582, -1, -1 },
		{ -1, 65576, -1 },
		{ -1, 65578, -1 },
		{ -1, 65577, -1 },
		{ -1, 65573 },
		{ -1, 65584, -1 },
		{ -1, 65581, -1, -1 },
		{ -1, -1, 65566, -1 },
		{ -1, -1, 65569, -1 },
		{ -1, -1, 65570, -1 },
		{ -1, -1, 65568, -1 },
		{ -1, 65579 },
		{ -1, 65580 },
		{ -1, 65574 },
	};
	
	/**
	 * Only the first divider is used here, giving viewOffsetY = -(176 / 4) = -44.
	 */
	public static final int[] VIEW_OFFSET_DIVIDERS = new int[]{4, 6, 8};
	
	public static final int HUD_BAR_WIDTH = Engine.scale(83);
	public static final int HUD_BAR_HEIGHT = Engine.scale(23);
	
	/**
	 * Static byte tables read from one resource by initArrays. SPRITE_PAINT_OFFSETS holds x,y
	 * pairs that loadLevel adds to object positions: indices 4/5 for bananas, 6/7 for bunches,
	 * 10/11 for bumpers, and 14/15 for both fan directions.
	 */
	public static byte[] SPRITE_PAINT_OFFSETS;
	public static byte[] GOAL_TYPE_MAPPING;
	public static byte[] PAINT_OFFSETS;
	public static byte[] REDUCED_PAINT_OFFSETS;
	
	/**
	 * Resource id for each level number. loadLevel(int) indexes it with the level number, not with
	 * levelIndex.
	 */
	public static final int[] LEVEL_RESOURCES = {
		65585, 65586, 65587, 65588, 65589, 65590, 65591, 65592, 65593, 65594,
		65595, 65596, 65597, 65598, 65599, 65600, 65601, 65602, 65603, 65604, 65605, 65606, 65607, 65608, 65609,
		65610, 65611, 65612, 65613, 65614, 65615, 65616, 65617, 65618, 65619, 65620, 65621, 65622, 65623, 65624,
		65625, 65626, 65627, 65628, 65629, 65630, 65631, 65632 };
	
	/**
	 * Object types whose record starts with an x,y pair of shorts right after the type byte.
	 * loadLevel reads that pair before branching on the type.
	 */
	public static final byte[] LEVEL_OBJECTS = { LEVEL_BANANA, LEVEL_BANANA_BUNCH, LEVEL_BUMPER, LEVEL_FAN_LEFT, LEVEL_FAN_RIGHT, LEVEL_START_POINT, LEVEL_GOAL };
	
	public static final byte[] CHARACTER_SPRITE_MAPPING = { CHARACTER_AIAI, SPRITE_AIAI, CHARACTER_MEEMEE, SPRITE_MEEMEE, CHARACTER_GONGON, SPRITE_GONGON, CHARACTER_BABY, SPRITE_BABY };
	
	/**
	 * When set, loadLevel reports loading progress as 70/80/90 so it continues after the
	 * constructor's 65. Otherwise it uses 20/50/80.
	 */
	public static boolean alsoCreatingGameWorld;
	
	/**
	 * Ids (0 to 4) of level features seen for the first time in this level, in id order.
	 * setNextFeature shows one per call and nulls the vector once it is empty.
	 */
	private Vector ingameFeatures;
	
	/**
	 * The platform the player is judged to be over, chosen by findActivePlatform. Directional
	 * input turns it, or its whole chain. It stays set when no platform qualifies.
	 */
	public GameObject activePlatform;
	
	/**
	 * Bitmask of PRESSING_* values, rebuilt at the start of every tick.
	 */
	public int pressDirection;
	
	public static final int PRESSING_NONE = 0;
	public static final int PRESSING_LEFT = 2;
	public static final int PRESSING_RIGHT = 4;
	public static final int PRESSING_BOTH = 8;
	
	/**
	 * Ticks spent in STATE_PAUSE_FOCUSING while the view was blocked at an edge. More than 3 ends
	 * the pause even if the camera has not reached the player.
	 */
	public int forceResumeTicks;
	
	/**
	 * The map is split into N_ONSCREEN_ROWS × N_ONSCREEN_ROWS sections. mapWidthDiv4 and
	 * mapHeightDiv4 hold the section size, mapWidthPrecise / N_ONSCREEN_ROWS and mapHeightPrecise
	 * / N_ONSCREEN_ROWS.
	 */
	public int N_ONSCREEN_ROWS = 6;
	public int N_ONSCREEN_SECTIONS = N_ONSCREEN_ROWS * N_ONSCREEN_ROWS;
	public int mapWidthDiv4,mapHeightDiv4;
	/**
	 * For each section, the static objects whose position falls in it, or null for an empty
	 * section. Section index = column + row × N_ONSCREEN_ROWS.
	 */
	public GameObject[][] onScreenGrid;
	
	// view range limits
	public int viewEdgeLeft,viewEdgeRight,viewEdgeUp,viewEdgeDown;
	
	// temps for view location
	public int curViewOffsetX, curViewOffsetY;
	/**
	 * scrollView clears a flag when it pushes the view back inside the map margin on that side.
	 * drawHud hides the matching manual arrow, and pause focusing uses the flags to detect a stuck
	 * view.
	 */
	public boolean canScrollRight, canScrollLeft, canScrollUp, canScrollDown;
	
	/**
	 * drawWorld sets this, then clears it whenever it draws a phase-specific tooltip set. paint
	 * draws tooltip set 4 only while it is still set.
	 */
	public boolean gotoMenu;
	
	/**
	 * Drives Engine.skipNextPaint in paint. Starting from 0, the calls go 0→-1 (reset to 2), 2→1
	 * (skip requested), 1→0 (reset to 2), so every second call sets skipNextPaint.
	 */
	public int paintCountdown;
	
	public String[] levelNameStrings;
	/**
	 * Scratch vectors and running pixel height, used only while setEndOfLevelStrings builds its
	 * rows.
	 */
	private Vector strings,fonts,spacings;
	private int height;
	
	/**
	 * Images of the current level type's background layers in drawing order, loaded by
	 * initBackground.
	 */
	public DeviceImage[] bgImages;
	/**
	 * Per level type (0 to 3), filled by initBackgrounds from vBgData. The five tables for a type
	 * are parallel, with one entry per layer.
	 */
	public static int[][] bgImageResources = new int[4][];
	
	// cloud grid
	public int[] cloudGridMapping,cloudGridMappingReversed,cloudGridWidth;
	/**
	 * cloudGrid[i] holds x,y pairs of cloud centres inside one tile that is cloudGridWidth[i]
	 * pixels wide. cloudGridMapping turns a grid index into a layer index ({1,2,3}), and
	 * cloudGridMappingReversed turns a layer index back into a grid index, with -1 for layers
	 * without clouds. The cloud layers must therefore stay at layer indices 1 to 3.
	 */
	public int[][] cloudGrid;
	
	public static final int BG_TYPE_NORMAL = 0;
	public static final int BG_TYPE_CLOUDS = 1;
	/**
	 * bgLayerTypes marks each layer as BG_TYPE_NORMAL or BG_TYPE_CLOUDS. The speed tables hold the
	 * factors drawBackground passes to Engine.mul with the view position; the y speeds are read
	 * only for BG_SCROLL_TILE layers.
	 */
	public static int[][] bgLayerTypes = new int[4][];
	public static int[][] bgLayerSpeedsX = new int[4][], bgLayerSpeedsY = new int[4][];
	/**
	 * Vertical behaviour per layer. The two *_TO_BOTTOM kinds slide between a top and a bottom
	 * edge as the view moves down the map. The TO_CLOUDS kinds end above the screen by a fraction
	 * of the first layer's height. BG_SCROLL_TILE repeats the image in both directions.
	 */
	public static final int BG_SCROLL_OUTSIDE_TO_BOTTOM = 0;
	public static final int BG_SCROLL_TOP_TO_BOTTOM = 1;
	public static final int BG_SCROLL_TOP_TO_CLOUDS_1 = 2;
	public static final int BG_SCROLL_TOP_TO_CLOUDS_2 = 3;
	public static final int BG_SCROLL_TOP_TO_CLOUDS_3 = 4;
	public static final int BG_SCROLL_TILE = 7;
	public static int[][] bgLayerScrollYTypes = new int[4][];
	/**
	 * Two pixel values per layer: [2i] applies at the map top and [2i+1] at the map bottom.
	 * bgLayerY is each layer's current y in precise units, and bgLayerOffsetX adds horizontal
	 * drift to cloud layers. For LEVEL_BONUS, bgLayerY and bgLayerEdgeY are null.
	 */
	public static int[] bgLayerEdgeY;
	public int[] bgLayerY;
	public int[] bgLayerOffsetX;
	
	/**
	 * Scratch table of five vectors per level type, indexed by the BG_DATA_* constants.
	 * addBackgroundLayer builds it, and it is dropped at the end of initBackgrounds.
	 */
	Vector[][] vBgData;
	
	public static final int BG_DATA_RESOURCE = 0;
	public static final int BG_DATA_TYPE = 1;
	public static final int BG_DATA_SPEED_X = 2;
	public static final int BG_DATA_SPEED_Y = 3;
	public static final int BG_DATA_SCROLL_TYPE = 4;
	
	private final int[] BONUS_BACKGROUND_SIZES = { Engine.scale(128), Engine.scale(192), Engine.scale(256) };
	private final int[] BONUS_BACKGROUND_SQUARE_SIZES = { Engine.scale(32), Engine.scale(48), Engine.scale(64) };
	private final int[] BONUS_BACKGROUND_COLORS = { 0xaeff3d, 0x74d942, 0x3bb346, 0x028e4a };
	
	public boolean drawHud;
	
	/**
	 * Pairs of level type and sound id, looked up with Engine.getMapping in playMusic.
	 */
	public static final byte[] LEVEL_MUSIC_MAPPING = { LEVEL_JUNGLE, 1, LEVEL_OCEAN, 2, LEVEL_VOLCANO, 3, LEVEL_BONUS, 4 };
	
	public boolean difficultyCompleted;
	/**
	 * Goal bonuses. setLevelComplete picks an entry from the goal type, and bonus levels always
	 * get the last one.
	 */
	public static final short[] GOAL_BONUS_POINTS = { 1000, 3000, 5000 }; 
	
	public int goalScore;
	
	/**
	 * Deferred save request set by checkLevelUnlocking. handleFadeEvent writes the save at the
	 * next fade event.
	 */
	public boolean saveRms;
	
	/**
	 * Builds the world for a new game and loads the first level. The order matters: graphics must
	 * load before initUIValues reads their sizes, initBackgrounds must fill the layer tables
	 * before loadLevel's initBackground uses them, and the per-player arrays must exist before
	 * loadLevel resets and saves them.
	 */
	public GameWorld(int playMode, int[] character, int difficulty, int startLevelIndex) {
		try {
			// Points GameObject's static gameWorld field at this instance before loadLevel below
			// creates any objects.
			GameObject.gameWorld = this;
			
			viewWidth = 132;
			viewHeight = 176;
			
			viewOffsetY = -(viewHeight / VIEW_OFFSET_DIVIDERS[0]);
			
			// Only the first instance loads the static images; later instances reuse them.
			if (!gameWorldInitialized) {
				loadGfx();
			}
				
			// Runs every time because it fills instance fields, reading the static bar, timer and
			// lives images.
			initUIValues();
			
			// Loads every sprite except the character and ball sprites. loadLevel loads just the
			// current player's pair when it is needed.
			if (!gameWorldInitialized) {
				Engine.AnimatedBitmap_initialize(N_SPRITES);
				for (int i = 0; i < N_SPRITES; ++i) {
					if (Engine.getIndexInArray(i, PLAYER_BALL_SPRITES) == -1 && Engine.getIndexInArray(i, PLAYER_SPRITES) == -1)
						loadSprite(i);
				}
				gameWorldInitialized = true;
			}
			
			Engine.setLoadingPercentage(60);
			
			initBackgrounds();
			
			Engine.setLoadingPercentage(65);
			
			GameWorld.playMode = playMode;
			this.difficulty = difficulty;
			this.character = character;
			score = new int[Engine.nPlayers];
			nBananas = new int[Engine.nPlayers];
			nContinues = new int[Engine.nPlayers];
			nLives = new int[Engine.nPlayers];
			// Resuming a normal game copies the saved slots back: save[0] continues, save[1]
			// lives, save[5] score and save[6] bananas. These are the same slots loadLevel writes.
			if (playMode == PLAY_MODE_NORMAL && Engine.save != null) {
				nContinues[Engine.currentPlayer] = Engine.save[0];
				nLives[Engine.currentPlayer] = Engine.save[1];
				score[Engine.currentPlayer] = Engine.save[5];
				nBananas[Engine.currentPlayer] = Engine.save[6];
			} else {
				// New game: every player starts with START_CONTINUES and START_LIVES, and score
				// and bananas keep their zero defaults.
				for (int i = 0; i < Engine.nPlayers; ++i) {
					nContinues[i] = START_CONTINUES;
					nLives[i] = START_LIVES;
				}
			}
			
			// All players begin at the same startLevelIndex; only multiplayer advances them
			// separately.
			playerLevelIndexes = new int[Engine.nPlayers];
			for (int i = 0; i < Engine.nPlayers; ++i) playerLevelIndexes[i] = startLevelIndex;
			playerLevelTries = new int[Engine.nPlayers];
			
			if (playMode == PLAY_MODE_TIMEATTACK && Engine.nPlayers > 1) {
				timeAttackBestScores = new int[Engine.nPlayers];
			}
			
			// Play always starts with the first player.
			Engine.currentPlayer = 0;
			
			playerBallSprites = new byte[Engine.nPlayers];
			for (int i = 0; i < Engine.nPlayers; ++i) {
				// In multiplayer each slot gets its own ball sprite by slot. With one player, the
				// ball matches the chosen character.
				if (Engine.multiplayerPlayMode) playerBallSprites[i] = PLAYER_BALL_SPRITES[i];
				else playerBallSprites[i] = PLAYER_BALL_SPRITES[character[i]];
			}
			
			// initialize save
			if (!Engine.Demo_isEnabled() && playMode == PLAY_MODE_NORMAL && Engine.save == null) {
				// A fresh seven-int save for a normal, non-demo game. The character and difficulty
				// slots are fixed here, and every loadLevel writes the rest.
				Engine.save = new int[7];
				Engine.save[2] = this.character[Engine.currentPlayer];
				Engine.save[3] = difficulty;
			}
			
			// startLevelIndex is a position in the play order; loadLevel(int) needs the level
			// number stored there.
			loadLevel(LEVELS_INGAME[difficulty][startLevelIndex]);
			
		} catch (Exception e) {
		}

	}
	
	/**
	 * Returns {startColor, endColor} as 0xRRGGBB for platform type 0, 1 or 2, in its active or
	 * inactive look. Type 3 ignores active, and any other type gives black to black.
	 */
	public int[] getPlatformColors(int type, boolean active) {
		int startColor=0x000000, endColor=0x000000;
		
		if (type == 0) {
			if (active) {
				startColor = 0x3cd2d4;
				endColor = 0x0f8da6;
			}
			else {
				startColor = 0x1ea4b5;
				endColor = 0x000000;
			}
		}
		else if (type == 3) {
			startColor = 0xe6aff0;
			endColor = 0x000000;
		}
		else if (type == 1) {
			if (active) {
				startColor = 0xecff8c;
				endColor = 0x008A00;
			}
			else {
				startColor = 0xb0ff3b;
				endColor = 0x000000;
			}
		}
		else if (type == 2) {
			if (active) {
				startColor = 0xedb253;
				endColor = 0x940000;
			}
			else {
				startColor = 0xec7300;
				endColor = 0x000000;
			}
		}
		
		return new int[] { startColor, endColor };
	}

	/**
	 * If no entry in the row loads, the method simply returns without reporting it.
	 */
	public void loadSprite(int spriteId) {
		// try the resources in turn until one loads
		for (int i = 0; i < SPRITE_RESOURCES[spriteId].length; ++i)
			if (Engine.AnimatedBitmap_loadSprite(spriteId, SPRITE_RESOURCES[spriteId][i])) break;
	}
	
	/**
	 * Drops every reference to the old level's objects, strings and background images, then
	 * requests a garbage collection, so the old level can be freed before the next one is parsed.
	 * loadLevel(int) calls it first.
	 */
	public void clear() {
		goal = null;
		// Unlinks objects before the list head is lost; addObject ignores objects that still have
		// links.
		clearObjects();
		focusedObject = null;
		player = null;
		platformsAndGoals = null;
		hazards = null;
		pathsChainsAndWalls = null;
		pickups = null;
		particles = null;
		endOfLevelStrings = null;
		ingameFeatures = null;
		
		onScreenGrid = null;
		
		levelNameStrings = null;
		bgImages = null;
		bgLayerY = null;
		bgLayerOffsetX = null;
		
		System.gc();
	}
	
	/**
	 * Lays out the HUD for the 132-pixel-wide view. The timer image is centred at x 66, with the
	 * lives and bananas bars beside its top and the score and speed bars beside its bottom. Bar
	 * graphics are centred in the strips left and right of the timer. Numbers are right-aligned
	 * inside their bars, using the width of a fixed count of digits.
	 */
	public void initUIValues() {
		// draw hud
		short barWidth = hudBarImages[0].width;
		short barHeight = hudBarImages[0].height;

		hudTimerX = 66;
		hudTimerY = Engine.scale(3);
		
		hudSecondsX = hudTimerX;
		// The seconds baseline sits half plus a fifth of the timer image height below its top. For
		// a 40-pixel image that is 20 + 8 = 28 below hudTimerY.
		hudSecondsY = hudTimerY + (hudTimerImage.height >> 1) + (hudTimerImage.height / 5);
		if (!Device.USE_BITMAP_FONTS) hudSecondsY += 0;
		else hudSecondsY += 0;
		hudHundredsX = hudSecondsX;
		hudHundredsY = hudSecondsY;
		
		// The shift binds after the subtraction, so this is minus half the line-height difference:
		// large 14 and small 10 give -2. drawHud adds it when time attack draws the time in the
		// small font.
		hudSecondsSmallOffsetY = -(Engine.FontManager_lineHeight[FONT_LARGE] - Engine.FontManager_lineHeight[FONT_SMALL] >> 1);
		if (!Device.USE_BITMAP_FONTS) hudSecondsSmallOffsetY += 0;
		
		// Width of each strip beside the timer: (132 - timer width) / 2. With a 60-pixel timer and
		// 30-pixel bars, sideWidth is 36, the left bars start at (36 - 30) / 2 = 3, and the right
		// bars are anchored at 132 - 3 = 129 and drawn right-aligned.
		int sideWidth = ((132 - hudTimerImage.width) >> 1);
		hudLivesBarX = (sideWidth - barWidth) >> 1;
		hudLivesBarY = hudTimerY + (hudTimerImage.height / 10);
		hudBananasBarX = 132 - ((sideWidth - barWidth) >> 1);
		hudBananasBarY = hudLivesBarY;
		hudScoreBarX = (sideWidth - barWidth) >> 1;
		hudScoreBarY = hudTimerY + hudTimerImage.height - barHeight;
		hudSpeedBarX = 132 - ((sideWidth - barWidth) >> 1);
		hudSpeedBarY = hudScoreBarY;
		// Right edge for the lives number: the bar's right edge minus half the slack left after
		// four digits.
		hudLivesX = hudLivesBarX + barWidth - ((barWidth - numbersWidth(false, Engine.fillZeros("", 4))) >> 1) + ((Device.USE_BITMAP_FONTS) ? 0 : 0);
		hudLivesY = hudLivesBarY + (barHeight >> 1) + ((Device.USE_BITMAP_FONTS) ? 0 : 0);
		// The lives icon sits left of a two-digit number with a scaled 3-pixel gap, centred
		// vertically on the bar.
		hudLivesIconX = hudLivesX - numbersWidth(false, Engine.fillZeros("", 2)) - hudLivesIconImages[0].width - Engine.scale(3);
		hudLivesIconY = hudLivesBarY + (barHeight >> 1) - (hudLivesIconImages[0].height >> 1);
		hudBananasX = hudBananasBarX - ((barWidth - numbersWidth(false, Engine.fillZeros("", 4))) >> 1);
		hudBananasY = hudLivesY;
		hudScoreX = hudScoreBarX + barWidth - ((barWidth - numbersWidth(false, Engine.fillZeros("", N_SCORE_DIGITS))) >> 1);
		hudScoreY = hudSpeedBarY + (barHeight >> 1) + ((Device.USE_BITMAP_FONTS) ? 0 : 0);
		hudSpeedX = hudSpeedBarX - (barWidth >> 1) + ((Device.USE_BITMAP_FONTS) ? 0 : 0);
		hudSpeedY = hudScoreY;

		// hudHeight is the bottom of the lower HUD row. The banner text, goal arrow and
		// end-of-level rows are kept below it.
		hudHeight = hudScoreY + Engine.FontManager_lineHeight[FONT_SMALL];
		
		hudPlayerNumberX = 3;
		hudPlayerNumberY = hudHeight;
	}
	
	/**
	 * Pixel width of s in the small font, or in the large font when large is true.
	 */
	public int numbersWidth(boolean large, String s) {
		return Engine.FontManager_stringWidth((large) ? FONT_LARGE : FONT_SMALL, s);
	}

	/**
	 * Reads the static tables from one resource of length-prefixed byte arrays, in a fixed order:
	 * five GameObject type counts, the goal mapping, the two offset tables, then N_DIFFICULTIES
	 * menu level lists followed by N_DIFFICULTIES play-order lists. Reading stops at the first
	 * exception, and later tables stay null.
	 */
	public static void initArrays() {
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(Engine.ResourceManager_getResource(65633)));
			
			GameObject.N_TYPE_INTS = initByteArray(dis);
			GameObject.N_TYPE_INTS2 = initByteArray(dis);
			GameObject.N_TYPE_BOOLEANS = initByteArray(dis);
			GameObject.N_TYPE_OBJECTS = initByteArray(dis);
			GameObject.N_TYPE_IMAGES = initByteArray(dis);
			
			GOAL_TYPE_MAPPING = initByteArray(dis);
			SPRITE_PAINT_OFFSETS = initByteArray(dis);
			PAINT_OFFSETS = initByteArray(dis);
			
			LEVELS_MENU = new byte[N_DIFFICULTIES][];
			for (int i = 0; i < LEVELS_MENU.length; ++i)
				LEVELS_MENU[i] = initByteArray(dis);
			
			LEVELS_INGAME = new byte[N_DIFFICULTIES][];
			for (int i = 0; i < LEVELS_INGAME.length; ++i) 
				LEVELS_INGAME[i] = initByteArray(dis);
			
			dis.close();
		
		} catch (Exception e) {}
	}
	
	/**
	 * Reads one signed length byte and then that many bytes, so an array holds at most 127
	 * entries.
	 */
	public static byte[] initByteArray(DataInputStream dis) throws Exception {
		byte[] array = new byte[dis.readByte()];
		for (int i = 0; i < array.length; ++i) array[i] = dis.readByte();
		return array;
	}
	
	/**
	 * Loads a level by number: clears the old world, then parses the level's resource.
	 */
	public void loadLevel(int level) {
		clear();
				
		loadLevel(level,Engine.ResourceManager_getResource(LEVEL_RESOURCES[level]));

	}
		
	/**
	 * Parses one level and resets all per-level state. Object records are read in file order and
	 * queued through addObject. After parsing, the list is copied into the typed arrays, the
	 * on-screen grid and chain twins are built, the player's sprites are loaded, and the intro
	 * phase is chosen. It ends by saving progress, queuing newly seen features and starting music.
	 * The counters below must match what is queued by type, because the typed arrays are sized
	 * from them.
	 */
	public void loadLevel(int level, byte[] levelData) {
		Engine.startLoading();
		Engine.setLoadingPercentage(alsoCreatingGameWorld ? 70 : 20);
		
		this.level = level;
		// Position of this level in the play order; getNextLevel and the save use it.
		levelIndex = Engine.getIndexInArray(this.level,LEVELS_INGAME[difficulty]);
		
		levelHighscoreIndex = Engine.getIndexInArray(LEVELS_INGAME[difficulty][levelIndex],LEVELS_MENU[difficulty]);
		
		int nGoals = 0, nHazards = 0, nPathsChainsAndWalls = 0, nPickups = 0;
		
		// Index 0 is moving platforms, 1 chains, 2 locked platforms, 3 fans and 4 bumpers. They
		// are matched against Engine.seenFeatures after parsing.
		boolean[] hasFeature = new boolean[5];
		
		try {
			// read level data into gameworld arrays
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(levelData));
			
			// Header: a type byte, a time-limit byte in seconds (60 becomes 60000 ms), a bonus
			// flag, then width and height shorts in level units.
			levelType = dis.readByte();
			
			maxTime = dis.readByte() * 1000;
			isBonus = dis.readBoolean();
			
			mapWidth = dis.readShort();
			mapHeight = dis.readShort();
			mapWidthScaled = Engine.scale(mapWidth);
			mapHeightScaled = Engine.scale(mapHeight);
			mapWidthPrecise = Engine.i2p(mapWidth);
			mapHeightPrecise = Engine.i2p(mapHeight);
			
			// Needs the levelType just read, and must run before the object records are parsed.
			initBackground();
							
			prevLevelType = levelType;
			
			int nChains = 0;
			nBananasTotal = 0;
			goalLargestNTiles = 0;
			
			Vector allPlatforms = new Vector();
			Vector paths = new Vector();
			int objectX;
			int objectY;
			int objectType;
			
			int nObjects = dis.readShort();
			for (int i = 0; i < nObjects; ++i) {
				objectType = dis.readByte();
				
				if (Engine.getIndexInArray(objectType, LEVEL_OBJECTS) != -1) {
					objectX = dis.readShort();
					objectY = dis.readShort();
					
					if (objectType == LEVEL_BANANA) {
						
						// Time attack leaves out bananas entirely, so nBananasTotal stays 0 and
						// the pickups array is empty.
						if (playMode != PLAY_MODE_TIMEATTACK) {
							addObject(GameObject.createPickup(PICKUP_BANANA, objectX + SPRITE_PAINT_OFFSETS[4]
																			 , objectY + SPRITE_PAINT_OFFSETS[5]));
							++nBananasTotal;
							++nPickups;
						}
					}
					else if (objectType == LEVEL_BANANA_BUNCH) {
						
						if (playMode != PLAY_MODE_TIMEATTACK) {
							addObject(GameObject.createPickup(PICKUP_BANANA_BUNCH, objectX + SPRITE_PAINT_OFFSETS[6]
																				 , objectY + SPRITE_PAINT_OFFSETS[7]));
							// A bunch adds BANANA_BUNCH_COUNT to the level total shown on the
							// statistics screen.
							nBananasTotal += BANANA_BUNCH_COUNT;
							++nPickups;
						}
					}	
					else if (objectType == LEVEL_BUMPER) {
						
						addObject(GameObject.createBumper(objectX + SPRITE_PAINT_OFFSETS[10]
						                              , objectY + SPRITE_PAINT_OFFSETS[11]));
						hasFeature[4] = true;
						++nHazards;
					}
					else if (objectType == LEVEL_FAN_LEFT) {
						
						addObject(GameObject.createFan(objectX + SPRITE_PAINT_OFFSETS[14]
						              , objectY + SPRITE_PAINT_OFFSETS[15], DIRECTION_LEFT));
						hasFeature[3] = true;
						// Two hazard slots per fan, matching the TYPE_FAN and TYPE_FAN_AREA
						// objects that the sort below puts in hazards.
						nHazards += 2;
					}
					else if (objectType == LEVEL_FAN_RIGHT) {
						
						addObject(GameObject.createFan(objectX + SPRITE_PAINT_OFFSETS[14]
							              , objectY + SPRITE_PAINT_OFFSETS[15], DIRECTION_RIGHT));
						hasFeature[3] = true;
						nHazards += 2;
					}
					else if (objectType == LEVEL_START_POINT) {
						// The stored point is shifted by 18 and 24 level units before conversion
						// to precise units.
						playerStartPreciseX = Engine.i2p(objectX + 18);
						playerStartPreciseY = Engine.i2p(objectY + 24);
					}
					else if (objectType == LEVEL_GOAL) {
						// createGoal reads the goal's remaining fields from dis, so the stream
						// stays aligned only if it consumes exactly its own record.
						addObject(GameObject.createGoal(objectX, objectY, dis));
						++nGoals;
					}
				}
				else if (objectType == LEVEL_CAMERA_PATH) {
					// A count byte, then that many x,y shorts in level units.
					int nPathPoints = dis.readByte();
					int[] points = new int[nPathPoints << 1];

					for (int j = 0; j < points.length; j += 2) {
						objectX = dis.readShort();
						objectY = dis.readShort();
						points[j] = objectX;
						points[j + 1] = objectY;
					}
					
					cameraPath = points;
				}
				else if (objectType == LEVEL_PATH) {
					// Path record: a looping flag, a speed int, a point count, then per point x,
					// y, a stop flag and a has-platform flag, followed by the platform's own
					// record when that flag is set.
					boolean loopPath = dis.readBoolean();
					int pathSpeed = dis.readInt();
					int nPathPoints = dis.readByte();
					Vector platforms = new Vector();
					
					int[] points = new int[nPathPoints << 1];
					int[] stopPoints = new int[nPathPoints];
					for (int j = 0; j < points.length; j += 2) {
						objectX = dis.readShort();
						objectY = dis.readShort();
						stopPoints[j >> 1] = dis.readBoolean() ? 1 : 0;
						boolean hasPlatform = dis.readBoolean();
						
						points[j] = objectX;
						points[j + 1] = objectY;
						
						if (hasPlatform) {
							int platformType = dis.readByte();
							
							// the stored platform position is skipped, the path point is used instead
							dis.readShort();
							dis.readShort();
							
							// the path point the platform moves to first
							int movementStop = (j >> 1) + 1;
							// Past the last point, the platform wraps to point 0 on a looping path
							// or turns back to nPathPoints - 2. With 4 points, a platform on point
							// 3 heads to 0 when looping and to 2 otherwise.
							if (movementStop > nPathPoints - 1) {
								if (loopPath) movementStop = 0;
								else movementStop = nPathPoints - 2;
							}
							
							// A goal can ride a path too. It starts heading forward
							// (GOAL_PATH_INCR 1) and is counted with the platforms and goals.
							if (platformType == LEVEL_GOAL) {
								GameObject movingGoal = GameObject.createGoal(objectX, objectY, dis);
								movingGoal.ints[GOAL_PATH_STEP] = movementStop;
								movingGoal.ints[GOAL_PATH_INCR] = 1;
								platforms.addElement(movingGoal);
								++nGoals;
							} else {
								// createPlatform reads the platform's remaining fields from dis.
								GameObject platform = GameObject.createPlatform(PLATFORM_MOVING, objectX, objectY, dis);
								platform.ints[PLATFORM_PATH_STEP] = movementStop;
								platforms.addElement(platform);
								hasFeature[0] = true;
								// Moving platforms share the platformsAndGoals array, so they are
								// counted in nGoals as well.
								++nGoals;
							}
						}
					}
					
					// The path is queued before its platforms, so it comes before them in the
					// object list.
					GameObject path = GameObject.createPath(points, stopPoints, pathSpeed);
					path.booleans[PATH_LOOPING] = loopPath;
					paths.addElement(path);
					addObject(path);

					for (int j = 0; j < platforms.size(); ++j) {
						GameObject platform = (GameObject)platforms.elementAt(j);
						// The path link must be set first, because the speed calculation reads the
						// path's points and speed.
						platform.objects[PLATFORM_PATH] = path;
						calcAndSetMovingPlatformSpeed(platform);
						addObject(platform);
					}
					
					++nPathsChainsAndWalls;
				}
				else if (objectType == LEVEL_CHAIN) {
					byte nPlatforms = dis.readByte();
					// Every platform of this chain gets the same PLATFORM_CHAIN_ID, which
					// setPointTwins groups by.
					int chainIndex = nChains++;
					GameObject master = null, previous = null;
					int[] points = new int[nPlatforms << 1];
					for (int j = 0; j < points.length; j += 2) {
						objectX = dis.readShort();
						objectY = dis.readShort();
						
						points[j] = objectX;
						points[j + 1] = objectY;
						
						// platform type and stored position are skipped
						dis.readByte();
						dis.readShort();
						dis.readShort();
					
						GameObject platform = GameObject.createPlatform(PLATFORM_CHAINED, objectX, objectY, dis);
						platform.ints[PLATFORM_CHAIN_ID] = chainIndex;
						addObject(platform);
						hasFeature[1] = true;
						++nGoals;
						
						// Links each platform to the next one in the chain, with the angle between
						// them. Input and activation reach the whole chain by walking from
						// PLATFORM_FIRST_CHAINED along PLATFORM_NEXT_CHAINED.
						if (previous != null) {
							previous.objects[PLATFORM_NEXT_CHAINED] = platform;
							previous.ints[PLATFORM_NEXT_CHAINED_ANGLE] = Engine.getAngle(previous.pos.x, previous.pos.y, platform.pos.x, platform.pos.y);
						}
						if (master == null) master = platform;
						platform.objects[PLATFORM_FIRST_CHAINED] = master;
						previous = platform;
					}
					
					// The chain object receives the platform points in level units.
					addObject(GameObject.createChain(points));
					++nPathsChainsAndWalls;
				}
				else if (objectType == LEVEL_WALL) {
					byte nPlatforms = dis.readByte();
					
					int[] points = new int[nPlatforms << 1];
					// Wall points are converted to precise units here, unlike path and chain
					// points, which stay in level units.
					for (int j = 0; j < (nPlatforms << 1); j += 2) {
						objectX = dis.readShort();
						objectY = dis.readShort();
						
						points[j] = Engine.i2p(objectX);
						points[j + 1] = Engine.i2p(objectY);
						
					}
					
					addObject(GameObject.createWall(points));
					++nPathsChainsAndWalls;
				}
				else if (objectType == LEVEL_FALLOUT_LINE) {
					// A polyline of npoints points becomes npoints - 1 separate fallout segments,
					// each coordinate shifted left by 8. prevX of -1 means there is no previous
					// point yet. Three points give two segments.
					byte npoints = dis.readByte();
					
					short prevX = -1, prevY = -1, x, y;
					for (int j = 0; j < (npoints << 1); j+= 2) {
						x = dis.readShort();
						y = dis.readShort();
						
						if (prevX != -1)
							addObject(GameObject.createFalloutLine(new int[] { prevX << 8, prevY << 8, x << 8, y << 8 }));
						
						prevX = x; prevY = y;
					}
				}
				else {	// platforms
					// Any other type is a plain platform record: x, y, then the fields
					// createPlatform reads. Types not listed here leave platformType at -1.
					objectX = dis.readShort();
					objectY = dis.readShort();
					
					int platformType = -1;
					if (objectType == LEVEL_PLATFORM_STANDARD) {
						platformType = PLATFORM_STANDARD;
					}
					else if (objectType == LEVEL_PLATFORM_MOVING) {
						platformType = PLATFORM_MOVING;
						hasFeature[0] = true;
					}
					else if (objectType == LEVEL_PLATFORM_LOCKED) {
						platformType = PLATFORM_LOCKED;
						hasFeature[2] = true;
					}
					
					GameObject platform = GameObject.createPlatform(platformType, objectX, objectY, dis);
					
					// Only non-moving platforms are queued and counted here.
					if (platformType != PLATFORM_MOVING) {
						addObject(platform);
						++nGoals;
						allPlatforms.addElement(platform);
					}
				}
			}
			
			dis.close();
			
		} catch (Exception e) { 
		}
		
		Engine.setLoadingPercentage(alsoCreatingGameWorld ? 80 : 50);
		
		// the camera path ends at the player start
		cameraPath[cameraPath.length - 2] = Engine.p2i(playerStartPreciseX);
		cameraPath[cameraPath.length - 1] = Engine.p2i(playerStartPreciseY);
		
		cameraPathStep = 0;
		
		// The camera starts at the first path point through a bare marker object, which the pan in
		// tick moves from point to point.
		focusedObject = new GameObject(TYPE_NONE, Engine.i2p(cameraPath[0]), Engine.i2p(cameraPath[1]));
		viewMaxSpeed = MAX_VIEW_SPEED_PAN;
		
		// Only one character sprite is held at a time: if the current one is missing, all four are
		// erased before it is loaded. The ball sprite below is handled the same way.
		byte spriteId = PLAYER_SPRITES[Engine.startCharacters[Engine.currentPlayer]];
		if (!Engine.AnimatedBitmap_exists(spriteId)) {
			for (int i = 0; i < 4; ++i)
				Engine.AnimatedBitmap_eraseSprite(PLAYER_SPRITES[i]);
			
			loadSprite(spriteId);
		}
		
		spriteId = playerBallSprites[Engine.currentPlayer];
		if (!Engine.AnimatedBitmap_exists(spriteId)) {
			for (int i = 0; i < playerBallSprites.length; ++i)
				Engine.AnimatedBitmap_eraseSprite(playerBallSprites[i]);
			
			loadSprite(spriteId);
		}
		
		Engine.setLoadingPercentage(alsoCreatingGameWorld ? 90 : 80);
		
		// Created off-map; STATE_START_START moves it to the start point.
		player = GameObject.createPlayer(Engine.startCharacters[Engine.currentPlayer], -1000, -1000);
		// goal to the left of the start
		if (!isBonus && goal.pos.x < playerStartPreciseX - 2560) player.startAnimation(3);
		addObject(player);
		// Flushes the queue so the list holds every parsed object before it is sorted into the
		// arrays.
		addObjects();
		
		particles = new GameObject[20];
		
		// move all the objects into the typed arrays
		platformsAndGoals = new GameObject[nGoals];
		hazards = new GameObject[nHazards];
		pathsChainsAndWalls = new GameObject[nPathsChainsAndWalls];
		pickups = new GameObject[nPickups];
		
		int obj = 0;
		int hazard = 0;
		int path = 0;
		int pickup = 0;
		// Walks the list once and files each object into its typed array by type, recording array
		// and arrayIndex. The player and any other types stay only in the list.
		GameObject tmp = firstObject;
		while (tmp != null) {
			GameObject[] array = null;
			int index = -1;
			if (tmp.type == TYPE_PLATFORM || tmp.type == TYPE_GOAL) {
				array = platformsAndGoals;
				index = obj++;
			}
			else if (tmp.type == TYPE_BUMPER || tmp.type == TYPE_FAN || tmp.type == TYPE_FAN_AREA) {
				array = hazards;
				index = hazard++;
			}
			else if (tmp.type == TYPE_PATH || tmp.type == TYPE_CHAIN || tmp.type == TYPE_WALL) {
				array = pathsChainsAndWalls;
				index = path++;
			}
			else if (tmp.type == TYPE_PICKUP) {
				array = pickups;
				index = pickup++;
			}
			
			if (array != null) {
				tmp.array = array;
				tmp.arrayIndex = index;
				array[index] = tmp;
			}
			
			tmp = tmp.nextObject;
		}
		
		// Needs the typed arrays filled above.
		setupOnScreenGrid();
		
		setPointTwins();
		
		// Practice resets score and bananas on every attempt.
		if (playMode == PLAY_MODE_PRACTICE) {
			score[Engine.currentPlayer] = 0;
			nBananas[Engine.currentPlayer] = 0;
		}
		isLevelHighscore = false;
		isTotalHighscore = false;
		isLevelUnlocked = false;
		nBananasThisLevel = 0;
		if (playMode == PLAY_MODE_TIMEATTACK) time = 0;
		else time = maxTime;
		distanceTravelled = 0;
		nPlatformsVisited = 0;
		nTicksInAir = 0;
		goalHit = false;

		// temps
		startOffsetY = 0;
		// The arrow bob starts moving in the negative direction.
		startIncr = -START_INCR;
		
		goalArrowWhite = false;
		// No flash is scheduled yet; tick computes the first countdown.
		goalArrowTickCountdown = -1;
		
		resetReference = true;

		difficultyCompleted = false;
		
		// First spawn tick for the level types that spawn ambient particles in tick. Other types
		// keep the previous value.
		if (levelType == LEVEL_OCEAN) {
			nextParticleSpawnTick = BUBBLE_FISH_SPAWN_INTERVAL;
		} else if (levelType == LEVEL_VOLCANO) {
			nextParticleSpawnTick = getLavaGlowSpawnInterval();
		}

		hurryUp = false;
		extraLife = false;
		
		paintCountdown = 0;
		
		// Fresh handles for the two shared pickup animations.
		bananaAnimationHandle = Engine.AnimatedBitmap_startAnimation(0);
		bananaBunchAnimationHandle = Engine.AnimatedBitmap_startAnimation(0);
		
		// During the intro the player is neither pulled down nor collided; startDone turns both
		// on.
		settingPlayerCollision = false;
		settingPlayerGravity = false;
		settingMovePlayer = true;
		settingGameOver = false;
		
		// A first attempt shows the level name and camera pan. A retry puts the camera marker at
		// the path end and goes straight to the start phase.
		if (playerLevelTries[Engine.currentPlayer] == 0) {
			setLevelName();
		} else {
			focusedObject.setPosition(Engine.i2p(cameraPath[cameraPath.length - 2]), Engine.i2p(cameraPath[cameraPath.length - 1]));
			setStart();
		}
		
		// Snaps the camera, marks visible objects and ticks everything once, so the first painted
		// frame is consistent.
		scrollView(true);
		checkOnScreen();
		tickObjects();
		
		// Places the vertical background layers for the snapped view at once, instead of letting
		// them ease in.
		putBackgroundLayersInPlace();
		
		Engine.fadeIn(false,-1);
		
		Engine.setLoadingPercentage(100);
		
		boolean needsSave = false;
		
		// save level, continues, lives, score and bananas
		if (!Engine.Demo_isEnabled() && playMode == PLAY_MODE_NORMAL) {
			// Rewritten on every level load, so a resumed game continues from this level with
			// these counts.
			Engine.save[4] = levelIndex;
			Engine.save[0] = nContinues[Engine.currentPlayer];
			Engine.save[1] = nLives[Engine.currentPlayer];
			Engine.save[5] = score[Engine.currentPlayer];
			Engine.save[6] = nBananas[Engine.currentPlayer];
			needsSave = true;
		}
		
		// feature detection
		for (int i = 0; i < 5; ++i) {
			// Each feature is announced once per save: it is marked seen, a save is requested, and
			// its id is queued for setNextFeature.
			if (hasFeature[i] && !Engine.seenFeatures[i]) {
				Engine.seenFeatures[i] = true;

				needsSave = true;
				
				if (ingameFeatures == null) ingameFeatures = new Vector();
				ingameFeatures.addElement(new Integer(i));
			}
		}
		
		// Shows the first queued feature screen, or switches straight to the game when none is
		// queued.
		setNextFeature();
		
		// Writes the save once, even when both progress and features changed.
		if (needsSave) Engine.saveRMS(0);

		playMusic();
		
		Engine.loadingPercentage = -1;
		Engine.stopLoading();
	}
	
	/**
	 * For every chained platform, collects the other platforms of the same chain whose LINE_POINTS
	 * arrays hold identical values, and stores them in pointTwins. Platforms with no such twin
	 * keep pointTwins unset. The scan compares every pair, so it costs n² over platformsAndGoals.
	 */
	public void setPointTwins() {
		for (int i = 0; i < platformsAndGoals.length; ++i) {
			GameObject p1 = platformsAndGoals[i];
			Vector twins = new Vector();
			for (int j = 0; j < platformsAndGoals.length; ++j) {
				
				if (i == j) continue;
				
				GameObject p2 = platformsAndGoals[j];
				
				if (p1.type != TYPE_PLATFORM || p1.ints[PLATFORM_TYPE] != PLATFORM_CHAINED || p2.type != TYPE_PLATFORM || p2.ints[PLATFORM_TYPE] != PLATFORM_CHAINED) continue;

				if (p1.ints[PLATFORM_CHAIN_ID] == p2.ints[PLATFORM_CHAIN_ID]) {
				
					boolean sane = p1.ints2[LINE_POINTS].length == p2.ints2[LINE_POINTS].length;
					
					if (sane) {
						for (int k = 0; k < p1.ints2[LINE_POINTS].length; ++k) {
							if (p1.ints2[LINE_POINTS][k] != p2.ints2[LINE_POINTS][k]) {
								sane = false;
								break;
							}
						}
					}
					
					if (sane) twins.addElement(p2);
				}
			}
			
			if (twins.size() > 0) {
				p1.pointTwins = new GameObject[twins.size()];
				twins.copyInto(p1.pointTwins);
			}
		}
	}

	/**
	 * Ticks until the next lava glow, from how far down the map the view is. At 25% down, (100 -
	 * 25) >> 4 = 4; at 75% down, 25 >> 4 = 1, which is raised to the minimum of 3. Glows therefore
	 * spawn more often deeper in the map.
	 */
	public int getLavaGlowSpawnInterval() {
		return Math.max(3, ((100 - (100 * Engine.p2i(viewPos.y) / mapHeight )) >> 4));
	}

	/**
	 * Pops the first queued feature id and opens its information form over the game, with text id
	 * 36 + id + 1, keeping game resources loaded while the form is set up. When the queue is empty
	 * it returns to the game, enables the HUD and sets Engine.state to STATE_GAME.
	 */
	public void setNextFeature() {
		if (ingameFeatures != null && ingameFeatures.size() > 0) {
			int featureId = ((Integer)(ingameFeatures.elementAt(0))).intValue();
			ingameFeatures.removeElementAt(0);
			if (ingameFeatures.size() == 0) ingameFeatures = null;

			Engine.currentForm = 9;
			Engine.MenuManager_dontUnloadResources = true;
			Engine.MenuManager_setForm(null, Engine.getText(36 + featureId + 1), Engine.STATE_MENU_OVER_GAME, -1, -1);
			Engine.MenuManager_dontUnloadResources = false;

			Engine.MenuManager_menuAction[14] = true;
		} else {
			ingameFeatures = null;
			Engine.MenuManager_toGame();
			
			this.drawHud = true;

			Engine.state = Engine.STATE_GAME;
		}
	}
	
	/**
	 * Clears the links and array back-references of every object so none of them counts as still
	 * listed, then empties the list.
	 */
	private void clearObjects() {
		GameObject tmp = firstObject, next;
		while (tmp != null) {
			next = tmp.nextObject;
			tmp.prevObject = null;
			tmp.nextObject = null;
			tmp.array = null;
			tmp.arrayIndexOnScreenArray = null;
			tmp = next;
		}
		firstObject = null;
		lastObject = null;
	}
	
	/**
	 * Loads the shared HUD, goal-arrow, platform and goal-tile images, splitting strips into
	 * frames with divide(n), and reports progress from 15 to 40 percent.
	 */
	private void loadGfx() {
		Engine.setLoadingPercentage(15);
		// gfx
		hudLivesIconImages = new DeviceImage(65550).divide(4);

		goalArrowImages = new DeviceImage(65539).divide(8);
		// The white arrow frames are built from the same image data passed through
		// Engine.insertPLTE with a second resource, then split into the same eight frames.
		goalArrowWhiteImages = new DeviceImage(
				Engine.insertPLTE(Engine.ResourceManager_getResource(65539), Engine.ResourceManager_getResource(65540))).divide(8);
		
		Engine.setLoadingPercentage(20);
		
		hudArrowImages = new DeviceImage(65541).divide(4);
		hudBarImages = new DeviceImage(65542).divide(4);

		Engine.setLoadingPercentage(25);

		platformPivotImages = new DeviceImage(65638).divide(3);

		platformTileImages = new DeviceImage(65639).divide(7);
		
		Engine.setLoadingPercentage(30);
		
		goalTileImages = new DeviceImage(65560).divide(4);
		goalTileTransitionImages = new DeviceImage(65561).divide(10);
		goalTileEndImages = new DeviceImage(65559).divide(8);
		
		hudTimerImage = new DeviceImage(65562);
		trackEndImage = new DeviceImage(65564);
		
		Engine.setLoadingPercentage(40);
	}
	
	/**
	 * Loads length images from consecutive resource ids, starting at firstImage.
	 */
	public static DeviceImage[] divideImageByName(int firstImage, int length) {
		DeviceImage[] array = new DeviceImage[length];
		for (int i = 0; i < length; ++i) array[i] = new DeviceImage(firstImage + i);
		return array;
	}
	
	/**
	 * Maps one ordinal range onto three image sets: below 10 the plain tiles, 10 to 19 the
	 * transition tiles (ordinal - 10), and 20 and up the end tiles (ordinal - 20). Ordinal 23
	 * gives goalTileEndImages[3].
	 */
	public static DeviceImage getGoalTileImage(int imageOrdinal) {
		if (imageOrdinal < 10)
			return goalTileImages[imageOrdinal];
		else if (imageOrdinal < 20)
			return goalTileTransitionImages[imageOrdinal - 10];
		else
			return goalTileEndImages[imageOrdinal - 20];
	}
	
	public void setState(int state) {
		setState(state, STATE_NONE);
	}
	
	/**
	 * Stamps lastStateChangeTime so every timed phase measures from its own start.
	 */
	public void setState(int state, int subState) {
		this.state = state;
		this.subState = subState;
		lastStateChangeTime = gameTime;
	}
	
	public boolean isState(int state) {
		return (this.state == state);
	}
	
	public boolean isState(int state, int subState) {
		return (this.state == state && this.subState == subState);
	}
	
	/**
	 * True for the given state when subState is at or past the given phase, for example
	 * STATE_START with READY or GO.
	 */
	public boolean isAtLeastState(int state, int subState) {
		return (this.state == state && this.subState >= subState);
	}
	
	/**
	 * A player with 0 lives is still in play; only negative counts are out.
	 */
	public boolean playersLeft() {
		for (int i = 0; i < Engine.nPlayers; ++i)
			if (nLives[i] >= 0) return true;
		
		return false;
	}
	
	/**
	 * True when a later player in this round still has lives and a level left to play.
	 */
	public boolean hasMorePlayersThisRound() {
		for (int i = Engine.currentPlayer + 1; i < Engine.nPlayers; ++i) {
			if (nLives[i] >= 0 && playerLevelIndexes[i] <= LEVELS_INGAME[difficulty].length - 1) return true;
		}
		
		return false;
	}
	
	/**
	 * Advances Engine.currentPlayer cyclically to the next player who still has lives and a level
	 * left. With only one eligible player it can land on the same player again. If none qualifies,
	 * it returns false after nPlayers + 2 advances, leaving currentPlayer moved.
	 */
	public boolean nextPlayer() {
		int cp = Engine.currentPlayer;
		int n = 0;
		do {
			Engine.currentPlayer = ((Engine.currentPlayer + 1) % Engine.nPlayers);
			if (n > Engine.nPlayers) return false;
			++n;
		} while (nLives[Engine.currentPlayer] == -1 || playerLevelIndexes[Engine.currentPlayer] > LEVELS_INGAME[difficulty].length - 1);
		return true;
	}
	
	/**
	 * One 50 ms step of the game. In order: cheat keys, input, pause handling, steering force,
	 * banner and goal-arrow timers, platform input and damping. Unless paused, it then runs four
	 * substeps of platform movement, player movement and collision, the fallout check, camera,
	 * object ticks, queue flushes, visibility and ambient particles. After that the clocks
	 * advance, the level timer runs, and the current state's phase logic runs.
	 */
	public void tick() {
		
		// With cheats on, K_POUND skips ahead: in multiplayer it only bumps the player's level
		// index; otherwise it fades to the next level, or completes the last level in place. Key
		// 4096 restarts the level, and key 512 completes it.
		if (Engine.cheatOn) {
			if (Engine.key(K_POUND)) {
				if (Engine.multiplayerPlayMode) ++playerLevelIndexes[Engine.currentPlayer];
				else {
					if (getNextLevel(levelIndex) != -1) {
						Engine.fadeOut(false, FADE_EVENT_GAMEWORLD_NEXT_LEVEL);
						return;
					} else if (!isState(STATE_END_OF_LEVEL)) {
						player.stop();
						settingPlayerGravity = false;
						setLevelComplete(0);
					}
				}
			}
			if (Engine.key(4096)) {
				Engine.fadeOut(false, FADE_EVENT_GAMEWORLD_RESTART_LEVEL);
				return;
			}
			if (Engine.key(512)) {
				if (!isState(STATE_END_OF_LEVEL)) {
					player.stop();
					settingPlayerGravity = false;
					setLevelComplete(0);
				}
			}
		}
		
		// Input counts only while the player is over a platform that is not locked. Left wins when
		// both are held, so PRESSING_BOTH is not produced here.
		pressDirection = PRESSING_NONE;
		if (activePlatform != null && activePlatform.ints[PLATFORM_TYPE] != PLATFORM_LOCKED) {
			if (Engine.isPressed(4)) {
				pressDirection |= PRESSING_LEFT;
			} else if (Engine.isPressed(8)) {
				pressDirection |= PRESSING_RIGHT;
			}
		}
		
		if (isState(STATE_GAME) || isState(STATE_PAUSE)) {
			// Key 128 toggles pause from play, and from either pause phase back to focusing.
			if (Engine.key(128)) {
				togglePause();
			}
			
			if (isState(STATE_PAUSE, STATE_PAUSE_FOCUSING)) {
				// The view counts as stuck when it cannot scroll further left, right or down;
				// blocking at the top is not tested.
				boolean done = !(canScrollLeft && canScrollRight && canScrollDown);
				// force resume when the view is stuck at an edge
				if (done) ++forceResumeTicks;
				
				if (forceResumeTicks > 3
					|| Math.abs(viewPos.x - player.pos.x) < Engine.i2p(5) &&
						Math.abs(viewPos.y - player.pos.y + Engine.i2p(viewOffsetY)) < Engine.i2p(5)) {
					// Pause ends once the camera is within 5 units of the player on both axes
					// (allowing for viewOffsetY vertically), or after more than 3 stuck ticks. The
					// camera speed is then raised to 11 << 8 for play.
					viewMaxSpeed = 11 << 8;
					setState(STATE_GAME);
				}
			}
		}
		
		// player accel
		player.booleans[MONKEY_STEERING] = false;
		
		if (isState(STATE_GAME)
			&& gameTime >= player.ints[MONKEY_LAST_COLLISION_TIME] + CONTROL_MONKEY_WAIT
			) {
				
			if ((pressDirection & PRESSING_LEFT) != 0) {
				player.acc.x -= 32;
				player.booleans[MONKEY_STEERING] = true;
			} else if ((pressDirection & PRESSING_RIGHT) != 0) {
				player.acc.x += 32;
				player.booleans[MONKEY_STEERING] = true;
			}
		}
		
		// text
		if (extraLife) {
			// The 1UP banner ends once its upward motion has stopped.
			if (textSpeedY >= 0) {
				extraLife = false;
			}
		}
		if (hurryUp) {
			if (textX >= viewWidth + Engine.scale(50)) {
				hurryUp = false;
			}
		}
		
		// goal arrow blinking, faster when closer to the goal
		if (!isBonus && (isState(STATE_START) || isState(STATE_GAME) || isState(STATE_PAUSE))) {
			// A white frame lasts a single tick. The countdown is distance / 20000 ticks, at least
			// 1, so a goal 100000 away flashes every 5 ticks. A countdown over 20 becomes -1, so a
			// far goal never flashes and the countdown is recomputed each tick.
			if (goalArrowWhite) goalArrowWhite = false;
			else if (goalArrowTickCountdown > 0) {
				--goalArrowTickCountdown;
				
				if (goalArrowTickCountdown == 0) {
					goalArrowTickCountdown = -1;
					goalArrowWhite = true;
				}
			} else {
				goalArrowTickCountdown = Math.max(1, Engine.getDistance(viewPos.x, viewPos.y, goal.pos.x, goal.pos.y) / 20000);
				if (goalArrowTickCountdown > 20) goalArrowTickCountdown = -1;
			}
		}
		
		if (textAccX != 0) textSpeedX += textAccX;
		if (textAccY != 0) textSpeedY += textAccY;
		if (textSpeedX != 0) textX += textSpeedX;
		if (textSpeedY != 0) textY += textSpeedY;
		// Banner text never goes above the HUD plus one line of font 1.
		if (textY < hudHeight + Engine.FontManager_lineHeight[1]) textY = hudHeight + Engine.FontManager_lineHeight[1]; 
		
		// Twin-update flags are reset each tick before platforms move.
		for (int i = 0; i < platformsAndGoals.length; ++i) {
			GameObject platform = platformsAndGoals[i];
			
			if (platform.pointTwins != null) {
				platform.booleans[PLATFORM_POINT_TWIN_UPDATED_THIS_TICK] = false;
				platform.booleans[PLATFORM_DRAWPOINT_TWIN_UPDATED_THIS_TICK] = false;
			}
		}
		
		// Input turns the active platform only in play. tickPlatforms below applies damping and
		// spring-back to all platforms.
		if (isState(STATE_GAME)) tickActivePlatform();
		
		// While paused, physics, object ticks and particle spawning stop; only the camera and
		// visibility run, in the else branch.
		if (!isState(STATE_PAUSE)) {
			tickPlatforms();
			
			computeForces();

			moveObjects();
		
			if (resetReference) player.ints[MONKEY_TICK_REFERENCE] = player.vel.x;
			else resetReference = true;
		
			// Four substeps with stepDelta 64. Platforms move and rotate first, then the player
			// moves and is tested against the new geometry, so collisions use positions from the
			// same substep.
			int stepDelta = 64;
			for (int loop = 0; loop < N_TICKS; ++loop) {
			
				if (isState(STATE_GAME)) 
					moveAndRotatePlatforms(stepDelta);
			
				if (settingMovePlayer) moveObject(player, stepDelta);
			
				if (settingPlayerCollision) checkCollision(player, stepDelta);
			}
		
			// fall out only once
			if (state == STATE_GAME && !player.collided) {
				// Leaving below the map, or going more than 46080 precise units past either side
				// edge, triggers setFallout. setFallout changes state, so this test does not fire
				// again.
				if (player.collisionY > mapHeightPrecise || player.collisionX < -46080 || player.collisionX + player.collisionWidth > mapWidthPrecise + 46080) setFallout();
			}
			
			// Draw points are rebuilt once per tick after all substeps, not in each substep.
			updatePlatformDrawPoints();
			
			scrollView(false);
			tickObjects();
			
			// Removals and additions queued during this tick's object ticks are applied here, then
			// visibility is refreshed for the moved view.
			removeObjects();
			addObjects();
			checkOnScreen();
		
			// check which platform the player most likely stands on
			if (isState(STATE_GAME)) findActivePlatform();
			
			// space spawn particles
			if (levelType == 1) {
				// Every 25 ticks there is a 70% chance of a bubble, otherwise a fish. Bubbles
				// start a quarter view ahead in the player's direction, spread randomly over twice
				// the view width just below the view bottom, and rise at a random speed of at
				// least 256. Fish enter just outside the left or right edge and swim inward. The
				// left side is used when the player moves left faster than 1280, or on a coin
				// flip.
				if (tick >= nextParticleSpawnTick) {
					nextParticleSpawnTick = tick + 25;
					
					if (Engine.rndPositive(100) < 70) {
						int dx = viewPos.x;
						if (player.vel.x > 0) dx += Engine.i2p(Engine.unScale(viewWidth >> 2));
						else dx -= Engine.i2p(Engine.unScale(viewWidth >> 2));
						
						GameObject p = GameObject.createParticle(PARTICLE_TYPE_BUBBLE, SPRITE_BUBBLE, dx + Engine.rnd(Engine.i2p(viewWidth << 1)), viewPos.y + Engine.i2p((viewHeight >> 1) - viewOffsetY));
						p.removeAfterAnimationWrapped = false;
						p.vel.y = -(256 + Engine.rndPositive(256));
						addObject(p);
					} else {
						GameObject p = GameObject.createParticle(PARTICLE_TYPE_FISH, (Engine.rndPositive(100) < 50) ? SPRITE_FISH1 : SPRITE_FISH2, 0, viewPos.y + Engine.i2p(viewHeight / 3) + Engine.rnd(Engine.i2p(2 * viewHeight / 3)) - Engine.i2p(viewOffsetY));
						p.removeAfterAnimationWrapped = false;
						
						boolean left = false;
						if (player.vel.x < -1280 || Engine.rndPositive(100) < 50) left = true;
						
						if (left) {
							p.setX(viewPos.x - Engine.i2p(Engine.unScale(viewWidth >> 1) + Engine.AnimatedBitmap_getWidth(17)));
							p.vel.x = 256 + Engine.rndPositive(512);
							p.startAnimation(1);
						} else {
							p.setX(viewPos.x + Engine.i2p(Engine.unScale(viewWidth >> 1) + Engine.AnimatedBitmap_getWidth(17)));
							p.vel.x = -(256 + Engine.rndPositive(512));
							p.startAnimation(0);
						}
								
						addObject(p);
					}
				}
			}
			else if (levelType == 2) {
				if (tick >= nextParticleSpawnTick) {
					// Lava glow timing follows getLavaGlowSpawnInterval, so glows come more often
					// deeper in the map.
					nextParticleSpawnTick = tick + getLavaGlowSpawnInterval();
					
					int dx = viewPos.x;
					if (player.vel.x > 0) dx += Engine.i2p(Engine.unScale(viewWidth >> 2));
					else dx -= Engine.i2p(Engine.unScale(viewWidth >> 2));
					
					GameObject p = GameObject.createParticle(PARTICLE_TYPE_LAVAGLOW, -1, dx + Engine.rnd(Engine.i2p(viewWidth << 1)), viewPos.y + Engine.i2p((viewHeight >> 1) - viewOffsetY));
					p.removeAfterAnimationWrapped = false;
					
					p.booleans[PARTICLE_SPINNING] = true;
					p.ints[PARTICLE_START_X] = p.pos.x;
					p.keepAcceleration = true;
					p.vel.x = -(256 + Engine.rndPositive(5) * 256);
					// Acceleration of a quarter of the start speed, against the motion.
					// keepAcceleration stops tickObjects from clearing it each tick.
					p.acc.x = -(p.vel.x >> 2);
					p.vel.y = -256 - Engine.rndPositive(768);
					
					int maxTicks = 1 + Engine.rndPositive(3);
					p.ints[PARTICLE_SIZE] = maxTicks;
					
					// Life of 1500 ms plus a random part; step is the number of 50 ms ticks it
					// lives. With 2500 ms, step is 50, so red falls by 135 / 50 = 2 and green by
					// 174 / 50 = 3 per step, pre-shifted into their byte positions (<< 16 and <<
					// 8).
					int time = 1500 + Engine.rndPositive(3000);
					p.removeTime = gameTime + time;
					int step = time / 50;
					
					// start color and per-step color fade
					p.ints[PARTICLE_COLOR] = LAVA_GLOW_START_COLOR;
					p.ints[PARTICLE_COLOR_INCR_R] = -(135 / step << 16);
					p.ints[PARTICLE_COLOR_INCR_G] = -(174 / step << 8);
					
					addObject(p);
				}
			}
		} else {
			// While paused, the camera still moves for manual viewing. Moving platforms, moving
			// goals, paths, walls and chains are not in the on-screen grid, so their onScreen flag
			// is refreshed here directly; checkOnScreen refreshes the grid objects.
			scrollView(false);
			GameObject tmp = firstObject;
			while (tmp != null) {
				if ((tmp.type == TYPE_PLATFORM || tmp.type == TYPE_PATH
						|| tmp.type == TYPE_WALL || tmp.type == TYPE_CHAIN
						|| tmp.type == TYPE_GOAL)
						&& (tmp.type != TYPE_GOAL || tmp.objects[GOAL_PATH] != null)
						&& (tmp.type != TYPE_PLATFORM || tmp.ints[PLATFORM_TYPE] == PLATFORM_MOVING)) {
					tmp.onScreen = tmp.isOnScreen();
				}
				
				tmp = tmp.nextObject;
			}
			checkOnScreen();
		}
		
		// Each tick stands for 50 ms of game time.
		++tick;

		gameTime += 50;
	
		// loop back to zero before overflowing
		if (gameTime > Integer.MAX_VALUE - 100) {
			tick = 0;
			gameTime = 0;
		}
		
		if (state == STATE_GAME) {
			final int time = this.time;
			// playMode 3 counts up and stops at 599990 ms, which ends the run as time over. The
			// other modes count down.
			if (playMode == 3) {
				this.time += 50;
				if (this.time > 599990) {
					this.time = 599990;
					setTimeOver();
				}
			} else {
				this.time -= 50;
				
				// time holds the value from before this tick, so the hurry-up banner and sound
				// start exactly once, when the timer crosses below 10 s (for example 10020 to
				// 9970).
				if (time >= 10 * 1000 && this.time < 10 * 1000) {
					hurryUp = true;
					textX = -Engine.scale(50);
					textAccX = 0;
					textSpeedX = Engine.scale(13);
					Device.soundFunction(3, 7);
				}
				
				// Reaching zero clamps the timer and switches to STATE_TIME_OVER.
				if (this.time < 0) {
					this.time = 0;
					setTimeOver();
				}
			}
		}
		
		// speed
		calculateSpeed();
		
		// skip the camera pan
		if ((isState(STATE_CAMERA_PAN, STATE_CAMERA_PAN_LEVEL) || isState(STATE_LEVEL_NAME)) && (Engine.keyFire() || Engine.key(64))) {
			// Fire or key 64 during the level name or the path pan moves the marker to the path's
			// end and pans there fast (15360) in follow mode. STATE_CAMERA_PAN_TO_START then waits
			// for arrival.
			focusedObject.setPosition(Engine.i2p(cameraPath[cameraPath.length - 2]), Engine.i2p(cameraPath[cameraPath.length - 1]));
			viewMaxSpeed = 15360;
			cameraMode = 0;
			setState(STATE_CAMERA_PAN, STATE_CAMERA_PAN_TO_START);
		}
		
		if (isState(STATE_START)) {

			// Once READY is showing, fire or key 64 skips the rest of the countdown.
			if (isAtLeastState(STATE_START, STATE_START_READY) 
					&& (Engine.keyFire() || Engine.key(64))) {
				
				startDone();
			}
			
			// particles at the start point
			if (!isState(STATE_START, STATE_START_GO) && tick % 2 == 0) {
				// Until GO, stars spawn every second tick below the start point. They move left at
				// 5120 or more, with an acceleration of a quarter of that against the motion, and
				// about half are drawn in front of the player.
				GameObject p = GameObject.createParticle(PARTICLE_TYPE_STAR, (Engine.rndPositive(2) == 0) ? SPRITE_STAR_YELLOW : SPRITE_STAR_RED, playerStartPreciseX, playerStartPreciseY + 2048 + Engine.rnd(10240));
				p.booleans[PARTICLE_SPINNING] = true;
				p.booleans[PARTICLE_IN_FRONT] = Engine.rndPositive(2) == 0;
				p.ints[PARTICLE_START_X] = playerStartPreciseX;
				p.animate = false;
				p.keepAcceleration = true;
				p.vel.x = -(5120 + Engine.rndPositive(5) * 256);
				p.acc.x = -(p.vel.x >> 2);
				p.vel.y = -Engine.rndPositive(768);
				
				addObject(p);
			}
			
			switch (subState) {
			
				case STATE_START_START:
					// After 300 ms the player appears at the start and becomes the camera focus,
					// and the READY text starts from the left. Keys 16, 65536 and 64 are released
					// so a held press is not read again as a skip.
					if (gameTime > lastStateChangeTime + 300) {
						player.spriteNAnimTelapsPerTick = 8;
						player.ints[MONKEY_TICK_INTERVAL] = 6;
						player.startAnimation(6);
						player.setPosition(playerStartPreciseX, playerStartPreciseY);
						focusedObject = player;

						textX = 0;
						textSpeedX = Engine.scale(26);
						textAccX = -2;
						textY = viewHeight >> 1;
						textSpeedY = 0;
						textAccY = 0;
						
						Engine.releaseKey(16);
						Engine.releaseKey(65536);
						Engine.releaseKey(64);

						setState(STATE_START, STATE_START_READY);
					}
					break;
					
				case STATE_START_READY:
					// READY eases toward the centre at half the remaining distance per tick, at
					// least 4. From x 10 to centre 66 the speed is 56 >> 1 = 28.
					textSpeedX = Math.max(4, Math.abs((viewWidth >> 1) - textX) >> 1);
					
					// A small upward acceleration while READY shows; gravity is still off.
					player.acc.y = -8;
					
					// After 1000 ms GO starts. textX begins at half the view width with speed 0
					// and acceleration -8, and drawWorld draws the two halves of the text that far
					// either side of the centre. The halves therefore move toward the middle until
					// textX is clamped at 0.
					if (gameTime > lastStateChangeTime + 1000) {
						
						textX = viewWidth >> 1;
						textSpeedX = 0;
						textAccX = -8;
						textY = 0;
						textSpeedY = 0;
						textAccY = 0;
						
						setState(STATE_START, STATE_START_GO);
					}
					break;
					
				case STATE_START_GO:
					if (textX < 0) {
						textX = 0;
						textSpeedX = 0;
					}
					
					// Play begins 600 ms after GO.
					if (gameTime > lastStateChangeTime + 600) {
						startDone();
					}
					break;
			}

			startOffsetY += startIncr;
			if (startOffsetY < -MAX_START_OFFSET) {
				startOffsetY = -MAX_START_OFFSET;
				startIncr = START_INCR;
			} else if (startOffsetY > MAX_START_OFFSET) {
				startOffsetY = MAX_START_OFFSET;
				startIncr = -START_INCR;
			}
		}
		
		else if (isState(STATE_END_OF_LEVEL)) {
			// End-of-level sequence: an 800 ms pause, the victory dance, the fly-up out of the
			// view, the score screen, the statistics, and an optional unlock notice before the
			// next level or game over.
			switch (subState) {
				case STATE_END_OF_LEVEL_INITIAL_PAUSE:
					if (gameTime > lastStateChangeTime + 800) {
						player.startAnimation(5);
						Engine.releaseAllKeys();
						setState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_VICTORY_DANCE);
					}
					break;
					
				case STATE_END_OF_LEVEL_VICTORY_DANCE:
					// The dance ends on a key or after 1500 ms. The player is launched upward with
					// gravity and collision off, and the camera is allowed to follow fast.
					if (Engine.keyFire() || Engine.key(64) || gameTime > lastStateChangeTime + 1500) {
						player.vel.y = -6144;
						viewMaxSpeed = 12288;
						player.startAnimation(6);
						settingPlayerGravity = false;
						settingPlayerCollision = false;
						setState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_FLY_UP);
					}
					break;
					
				case STATE_END_OF_LEVEL_FLY_UP:
					// The non-banana part of the level score is added when the score screen opens,
					// either on a key or once the sprite is more than a view height above the top.
					if (Engine.keyFire() || Engine.key(64)) {
						Engine.releaseAllKeys();
						addScore(levelScoreExceptBananas);
						setEndOfLevelStrings(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_SCORE);
						setState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_SCORE);
					} else {
						if (player.spriteY - player.spritePaintOffsetY < -viewHeight) {
							addScore(levelScoreExceptBananas);
							setEndOfLevelStrings(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_SCORE);
							setState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_SCORE);
						}
					}
					break;

				case STATE_END_OF_LEVEL_SCORE:
					if (Engine.keyFire() || Engine.key(64)) {
						setEndOfLevelStrings(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_STATISTICS);
						setState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_STATISTICS);
					}
					break;
					
				case STATE_END_OF_LEVEL_STATISTICS:
					if (Engine.keyFire() || Engine.key(64)) {
						// playMode 1 or 3 replays the level alone, or passes to the next player's
						// level in multiplayer. Other modes move through the play order.
						if (playMode == 1 || playMode == 3) {
							if (Engine.multiplayerPlayMode)
								Engine.fadeOut(false, FADE_EVENT_GAMEWORLD_NEXT_LEVEL);
							else
								Engine.fadeOut(false, FADE_EVENT_GAMEWORLD_RESTART_LEVEL);
						} else {
							int nextLevel = getNextLevel(levelIndex);
							
							// On the last level the total score is checked before the unlock
							// notice or the complete-game screen.
							if (nextLevel == -1) checkTotalScore();
	
							if (isLevelUnlocked) {
								setEndOfLevelStrings(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_UNLOCKED);
								setState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_UNLOCKED);
							} else {
								if (nextLevel == -1) setGameOver(true);
								else Engine.fadeOut(false, FADE_EVENT_GAMEWORLD_NEXT_LEVEL);
							}
						}
					}
					break;
					
				case STATE_END_OF_LEVEL_UNLOCKED:
					if (Engine.keyFire() || Engine.key(64)) {
						if (getNextLevel(levelIndex) == -1) setGameOver(true);
						else Engine.fadeOut(false, FADE_EVENT_GAMEWORLD_NEXT_LEVEL);
					}
					break;
			}
		}
		
		else if (isState(STATE_CAMERA_PAN)) {
			if (isState(STATE_CAMERA_PAN, STATE_CAMERA_PAN_LEVEL)) {
				int tolerance;
				// The tolerance tightens from 12800 to 5120 for the final leg: with 4 path points,
				// steps 0 to 2 use 12800 and step 3 uses 5120. Past the last point, the pan
				// pauses.
				if (cameraPathStep > (cameraPath.length >> 1) - 2) tolerance = 5120;
				else tolerance = 12800;
				
				if (Math.abs(viewPos.x - focusedObject.pos.x) < tolerance &&
						Math.abs(viewPos.y - focusedObject.pos.y) < tolerance) {
					++cameraPathStep;
					if (cameraPathStep > (cameraPath.length >> 1) - 1) {
						cameraMode = 0;
						setState(STATE_CAMERA_PAN, STATE_CAMERA_PAN_PAUSE);
					} else {
						focusedObject.setPosition(Engine.i2p(cameraPath[cameraPathStep << 1]), Engine.i2p(cameraPath[(cameraPathStep << 1) + 1]));
					}
				}
			} else if (isState(STATE_CAMERA_PAN, STATE_CAMERA_PAN_PAUSE)) {
				// A 400 ms hold at the end of the pan, then the start phase.
				if (gameTime > lastStateChangeTime + 400) setStart();
			} else if (isState(STATE_CAMERA_PAN, STATE_CAMERA_PAN_TO_START)) {
				// Arriving within 2560 of the marker, measured including the view offsets, ends
				// the fast pan.
				if (Math.abs(viewPos.x + curViewOffsetX - focusedObject.pos.x) <= 2560
						&& Math.abs(viewPos.y + curViewOffsetY - focusedObject.pos.y) <= 2560) {
					setState(STATE_CAMERA_PAN, STATE_CAMERA_PAN_PAUSE);
				}
			}
		}
		
		else if (isState(STATE_LEVEL_NAME)) {
			// The level name shows for 500 ms before the pan.
			if (gameTime > lastStateChangeTime + 500) {
				setCameraPan();
			}
		}
		
		else if (isState(STATE_FALL_OUT)) {
			// The fallout text falls to mid-screen. If it arrives faster than scale(8), it bounces
			// back up at scale(5) once; otherwise it stops there.
			int endTextY = viewHeight >> 1;
			if (textY > endTextY) {
				textY = endTextY;
				
				if (textSpeedY > Engine.scale(8)) {
					textSpeedY = -Engine.scale(5);
				} else {
					textAccY = 0;
					textSpeedY = 0;
				}
			}

			// Continues once no fade is running, on a key or after 2000 ms.
			if (!Engine.fading() && (Engine.keyFire() || Engine.key(64) || gameTime > lastStateChangeTime + 2000))
				checkGameOver();
		}
		else if (isState(STATE_TIME_OVER)) {
			if (!Engine.fading() && (Engine.keyFire() || Engine.key(64) || gameTime > lastStateChangeTime + 2000))
				checkGameOver();
		}
		else if (isState(STATE_GAME_OVER)) {
			if (isState(STATE_GAME_OVER, STATE_GAME_OVER_TEXT)) {
				
				if (Engine.keyFire() || Engine.key(64)) {
					// Game over goes to the highscore screen only when the total score qualifies.
					if (isTotalHighscore) {
						setEndOfLevelStrings(STATE_GAME_OVER, STATE_GAME_OVER_HIGHSCORE);
						setState(STATE_GAME_OVER, STATE_GAME_OVER_HIGHSCORE);
					} else Engine.fadeOut(false, FADE_EVENT_GAMEWORLD_GAMEOVER);
				}
			} else if (isState(STATE_GAME_OVER, STATE_GAME_OVER_COMPLETE)) {
				
				if (Engine.keyFire() || Engine.key(64)) {
					setEndOfLevelStrings(STATE_GAME_OVER, STATE_GAME_OVER_HIGHSCORE);
					setState(STATE_GAME_OVER, STATE_GAME_OVER_HIGHSCORE);
				}
			} else if (isState(STATE_GAME_OVER, STATE_GAME_OVER_HIGHSCORE)) {
				
				if (Engine.keyFire() || Engine.key(K_SOFT_SELECT)) Engine.fadeOut(false, FADE_EVENT_GAMEWORLD_GAMEOVER);
			}
		}
		
		if (cameraMode == 2) {
			// Bounces the manual arrows between 0 and 3.
			manualArrowsOffset += manualArrowIncr;
			if (manualArrowsOffset >= 3) manualArrowIncr = -1;
			else if (manualArrowsOffset <= 0) manualArrowIncr = 1;
		}

		if (Engine.key(64)) {
			// Key 64 opens in-game menu 5 in playMode 1 or 3, and menu 4 in playMode 0 or 2.
			if (playMode == 1 || playMode == 3) Engine.MenuManager_setMenu(5, 0);
			else if (playMode == 0 || playMode == 2) Engine.MenuManager_setMenu(4, 0);
		}
	}
	
	/**
	 * Buckets every static object into the grid, so checkOnScreen can test only sections near the
	 * view. Moving platforms and path goals are left out, which leaves null slots at the end of o,
	 * and the loop stops at the first null. Example: on a 60000 × 60000 precise map, sections are
	 * 10000 square, so an object at (25000, 41000) goes to section 2 + 4 × 6 = 26.
	 */
	public void setupOnScreenGrid() {
		GameObject[] o = new GameObject[platformsAndGoals.length + hazards.length + pickups.length];
		
		int k = 0;
		for (int i = 0; i < platformsAndGoals.length; ++i) {
			GameObject g = platformsAndGoals[i];
			if (g.type == TYPE_PLATFORM && g.ints[PLATFORM_TYPE] != PLATFORM_MOVING
					|| (g.type == TYPE_GOAL && (g.objects[GOAL_PATH] == null))
					)
				o[k++] = platformsAndGoals[i];
		}
		for (int i = 0; i < hazards.length; ++i) o[k++] = hazards[i];
		for (int i = 0; i < pickups.length; ++i) o[k++] = pickups[i];
		
		mapWidthDiv4 = mapWidthPrecise / N_ONSCREEN_ROWS;
		mapHeightDiv4 = mapHeightPrecise / N_ONSCREEN_ROWS;

		onScreenGrid = new GameObject[N_ONSCREEN_SECTIONS][];
		
		int i;
		Vector[] vOnScreen = new Vector[N_ONSCREEN_SECTIONS];
		for (i = 0; i < o.length; ++i) {
			if (o[i] == null) break;
			
			int screen = o[i].pos.x / mapWidthDiv4;
			screen += o[i].pos.y / mapHeightDiv4 * N_ONSCREEN_ROWS;
			if (vOnScreen[screen] == null) vOnScreen[screen] = new Vector();
			vOnScreen[screen].addElement(o[i]);
		}
		
		for (i = 0; i < N_ONSCREEN_SECTIONS; ++i) {
			if (vOnScreen[i] == null) continue;
			onScreenGrid[i] = new GameObject[vOnScreen[i].size()];
			vOnScreen[i].copyInto(onScreenGrid[i]);
			
			for (int j = 0; j < onScreenGrid[i].length; ++j) {
				// Each object remembers its grid row and its slot in it.
				onScreenGrid[i][j].arrayIndexOnScreenIndex = j;
				onScreenGrid[i][j].arrayIndexOnScreenArray = onScreenGrid[i];
			}
		}
	}
	
	/**
	 * Refreshes onScreen for grid objects; viewEdge* hold the view in screen pixels for
	 * isRectOnScreen. Normally only the sections that intersect a rectangle about twice the view
	 * size around viewPos are checked. When the camera moves 6400 or more per tick on either axis,
	 * every section is checked so nothing is missed after a jump.
	 */
	public void checkOnScreen() {
		viewEdgeLeft = mapViewX;
		viewEdgeRight = mapViewX + viewWidth;
		viewEdgeUp = mapViewY;
		viewEdgeDown = mapViewY + viewHeight;
		
		// when the view moves fast all grid sections are checked
		boolean fastView = Math.abs(viewVel.x) >= 6400 || Math.abs(viewVel.y) >= 6400;
		int rectWidth = 0, rectHeight = 0, rectX = 0, rectY = 0;
		
		if (!fastView) {
			rectWidth = Engine.unScale(viewWidth << 1 << 8);
			rectHeight = Engine.unScale(viewEdgeDown - viewEdgeUp << 1 << 8);
			rectX = viewPos.x - (rectWidth >> 1);
			rectY = viewPos.y - (rectHeight >> 1);
		}
		
		for (int key = 0; key < N_ONSCREEN_SECTIONS; ++key) {

			if (onScreenGrid[key] == null) continue;
			
			int x = (key % N_ONSCREEN_ROWS) * mapWidthDiv4;
			int y = (key / N_ONSCREEN_ROWS) * mapHeightDiv4;
			if (!fastView && !Engine.intersectsRectRect(rectX, rectY, rectWidth, rectHeight, x, y, mapWidthDiv4, mapHeightDiv4)) 
				continue;
			
			for (int j = 0; j < onScreenGrid[key].length; ++j) {
				if (onScreenGrid[key][j] == null) continue;
				onScreenGrid[key][j].onScreen = onScreenGrid[key][j].isOnScreen();
			}
		}
	}
	
	/**
	 * Advances the shared banana animations and ticks every non-pickup object. Acceleration is
	 * cleared before each object's tick unless keepAcceleration is set, so forces must be supplied
	 * fresh every tick.
	 */
	public void tickObjects() {
		bananaAnimationHandle = Engine.AnimatedBitmap_tickAnimation(2, bananaAnimationHandle, 1);
		bananaBunchAnimationHandle = Engine.AnimatedBitmap_tickAnimation(3, bananaBunchAnimationHandle, 1);
		
		GameObject tmp = firstObject;
		while (tmp != null) {
			if (!tmp.keepAcceleration) tmp.acc.setVector(0, 0);
			if (tmp.type != TYPE_PICKUP)
				tmp.tick();
			
			tmp = tmp.nextObject;
		}
	}
	
	/**
	 * Picks the walking animation by where the goal lies (3 when it is more than 2560 left of the
	 * start, as in loadLevel) and turns on gravity and collision.
	 */
	public void startDone() {
		// walking animation
		if (isBonus || goal.pos.x >= playerStartPreciseX - 2560)
			player.startAnimation(2);
		else
			player.startAnimation(3);
		
		settingPlayerGravity = true;		
		settingPlayerCollision = true;
		
		setState(STATE_GAME);
	}
	
	/**
	 * Ends a failed attempt. playMode 1 or 3 just restarts. Otherwise, on the last life the count
	 * drops to -1, and the player continues if continues remain outside demo mode (tries reset, so
	 * the level name shows again); otherwise the game ends. A failed bonus level costs nothing and
	 * moves on. Any other failure restarts, and handleFadeEvent takes the life.
	 */
	public void checkGameOver() {

		++playerLevelTries[Engine.currentPlayer];
		
		if (playMode == 1 || playMode == 3) {
			Engine.fadeOut(false, FADE_EVENT_GAMEWORLD_RESTART_LEVEL);
		} else {
			if (!isBonus && nLives[Engine.currentPlayer] == 0) {
				--nLives[Engine.currentPlayer];
				if (!Engine.Demo_isEnabled() && nContinues[Engine.currentPlayer] > 0) {
					playerLevelTries[Engine.currentPlayer] = 0;
					Engine.fadeOut(false, FADE_EVENT_ENGINE_CONTINUE);
				}
				else {
					setGameOver(false);
				}
			} else {
				if (isBonus) {
					++playerLevelIndexes[Engine.currentPlayer];
					Engine.fadeOut(false, FADE_EVENT_GAMEWORLD_NEXT_LEVEL);
				} else Engine.fadeOut(false, FADE_EVENT_GAMEWORLD_RESTART_LEVEL_AND_LOSE_LIFE);
			}
		}
	}
	
	/**
	 * Damping and spring-back, run once per tick before the substeps. Chained platforms not being
	 * turned get an acceleration of minus their angular speed and stop below 10. Locked ones lose
	 * half their speed. Standard and moving platforms that are inactive, or get no input, return
	 * toward level using PLATFORM_ANGLE_DIFF.
	 */
	public void tickPlatforms() {
		for (int i = 0; i < platformsAndGoals.length; ++i) {
			GameObject tmp = platformsAndGoals[i];
			
			if (tmp.type == TYPE_PLATFORM) {
				
				// counter speed
				if (tmp.ints[PLATFORM_TYPE] == PLATFORM_CHAINED) {
					if (tmp != activePlatform || pressDirection == PRESSING_NONE) {
						tmp.ints[PLATFORM_ANGLE_ACC] += -tmp.ints[PLATFORM_ANGLE_VEL];
						if (Math.abs(tmp.ints[PLATFORM_ANGLE_VEL]) < 10) {
							tmp.ints[PLATFORM_ANGLE_VEL] = 0;
							tmp.ints[PLATFORM_ANGLE_ACC] = 0;
						}
					}
				} else if (tmp.ints[PLATFORM_TYPE] == PLATFORM_LOCKED) {
					tmp.ints[PLATFORM_ANGLE_ACC] += -(tmp.ints[PLATFORM_ANGLE_VEL] >> 1);
				} else if (!tmp.booleans[PLATFORM_ACTIVE] || pressDirection == PRESSING_NONE) {
					if (Math.abs(tmp.ints[PLATFORM_ANGLE_DIFF]) > 0) {

						// Within 256, the whole remaining difference is taken at once. Otherwise a
						// quarter of it is taken (2048 gives 512), plus the stored charge while
						// releasing, capped against the difference itself.
						if (Math.abs(tmp.ints[PLATFORM_ANGLE_DIFF]) <= 256) {
							tmp.ints[PLATFORM_ANGLE_VEL] = tmp.ints[PLATFORM_ANGLE_DIFF];
						} else {
							tmp.ints[PLATFORM_ANGLE_VEL] = tmp.ints[PLATFORM_ANGLE_DIFF] >> 2;
							if (tmp.ints[PLATFORM_STATE] == PLATFORM_STATE_RELEASING_CHARGE) {
								
								if (tmp.ints[PLATFORM_ANGLE_DIFF] < 0) tmp.ints[PLATFORM_ANGLE_VEL] -= tmp.ints[PLATFORM_POWER_BUILDUP];
								else tmp.ints[PLATFORM_ANGLE_VEL] += tmp.ints[PLATFORM_POWER_BUILDUP];
							}
							tmp.ints[PLATFORM_ANGLE_VEL] = Engine.cap(tmp.ints[PLATFORM_ANGLE_VEL], Math.abs(tmp.ints[PLATFORM_ANGLE_DIFF]));
						}
					} else tmp.ints[PLATFORM_ANGLE_VEL] = 0;
				}
			}
		}
	}
	
	/**
	 * Applies input to the active platform; on a chain, every platform from the first is driven
	 * together. A press first sets the angular speed to PLATFORM_ANGLE_START_VEL if it was at rest
	 * or turning the other way, then adds PLATFORM_ANGLE_ROT_ACC. Pressing against a stored
	 * charge, or during its release, cancels it. Letting go while charging starts the release.
	 */
	public void tickActivePlatform() {
		if (activePlatform != null) {
			if (activePlatform.ints[PLATFORM_TYPE] != PLATFORM_LOCKED) {
			
				boolean onChain = activePlatform.ints[PLATFORM_TYPE] == PLATFORM_CHAINED;
				
				if ((pressDirection & PRESSING_LEFT) != 0) {
					if (onChain) {
						GameObject q = activePlatform.objects[PLATFORM_FIRST_CHAINED];
						
						while (q != null) {
							if (q.ints[PLATFORM_ANGLE_VEL] <= 0) q.ints[PLATFORM_ANGLE_VEL] = q.ints[PLATFORM_ANGLE_START_VEL];
							q.ints[PLATFORM_ANGLE_ACC] += q.ints[PLATFORM_ANGLE_ROT_ACC];
							
							q = q.objects[PLATFORM_NEXT_CHAINED];
						}
					} else {
						if (activePlatform.ints[PLATFORM_ANGLE_VEL] <= 0) activePlatform.ints[PLATFORM_ANGLE_VEL] = activePlatform.ints[PLATFORM_ANGLE_START_VEL];
						activePlatform.ints[PLATFORM_ANGLE_ACC] += activePlatform.ints[PLATFORM_ANGLE_ROT_ACC];
						// Buildup direction 8 is set when charging at the right-hand stop, so a
						// left press clears that charge.
						if (activePlatform.ints[PLATFORM_STATE] == PLATFORM_STATE_RELEASING_CHARGE || activePlatform.ints[PLATFORM_POWER_BUILDUP_DIRECTION] == 8) {
							activePlatform.ints[PLATFORM_STATE] = PLATFORM_STATE_NORMAL;
							activePlatform.ints[PLATFORM_POWER_BUILDUP] = 0;
						}
					}
				} else if ((pressDirection & PRESSING_RIGHT) != 0) {
					if (onChain) {
						GameObject q = activePlatform.objects[PLATFORM_FIRST_CHAINED];
						while (q != null) {
							if (q.ints[PLATFORM_ANGLE_VEL] >= 0) q.ints[PLATFORM_ANGLE_VEL] = -q.ints[PLATFORM_ANGLE_START_VEL];
							q.ints[PLATFORM_ANGLE_ACC] += -q.ints[PLATFORM_ANGLE_ROT_ACC];
							
							q = q.objects[PLATFORM_NEXT_CHAINED];
						}
					} else {
						if (activePlatform.ints[PLATFORM_ANGLE_VEL] >= 0) activePlatform.ints[PLATFORM_ANGLE_VEL] = -activePlatform.ints[PLATFORM_ANGLE_START_VEL];
						activePlatform.ints[PLATFORM_ANGLE_ACC] += -activePlatform.ints[PLATFORM_ANGLE_ROT_ACC];
						if (activePlatform.ints[PLATFORM_STATE] == PLATFORM_STATE_RELEASING_CHARGE || activePlatform.ints[PLATFORM_POWER_BUILDUP_DIRECTION] == 4) {
							activePlatform.ints[PLATFORM_STATE] = PLATFORM_STATE_NORMAL;
							activePlatform.ints[PLATFORM_POWER_BUILDUP] = 0;
						}
					}
				} else {
					if (activePlatform.ints[PLATFORM_STATE] == PLATFORM_STATE_CHARGING) {
						activePlatform.ints[PLATFORM_STATE] = PLATFORM_STATE_RELEASING_CHARGE;
					}
				}
			}
			
			// limit the rotation angle
			if (activePlatform.ints[PLATFORM_TYPE] == PLATFORM_STANDARD || activePlatform.ints[PLATFORM_TYPE] == PLATFORM_MOVING) {
				if (pressDirection == PRESSING_LEFT) {
					// Holding left past MAX_ANGLE (below P_90) pins the platform there. A
					// chargeable platform gains PLATFORM_CHARGE_POWER_BUILDUP per tick while held.
					// ANGLE_DIFF is set so spring-back later knows how far to return.
					if (activePlatform.ints[PLATFORM_ANGLE] < P_90 && activePlatform.ints[PLATFORM_ANGLE] >= MAX_ANGLE) {
						if (activePlatform.booleans[PLATFORM_CHARGABLE]) {
							activePlatform.ints[PLATFORM_STATE] = PLATFORM_STATE_CHARGING;
							activePlatform.ints[PLATFORM_POWER_BUILDUP] += PLATFORM_CHARGE_POWER_BUILDUP;
							activePlatform.ints[PLATFORM_POWER_BUILDUP_DIRECTION] = 4;
						}
						activePlatform.ints[PLATFORM_ANGLE] = MAX_ANGLE;
						activePlatform.ints[PLATFORM_ANGLE_DIFF] = -MAX_ANGLE;
						activePlatform.ints[PLATFORM_ANGLE_VEL] = 0;
						activePlatform.ints[PLATFORM_ANGLE_ACC] = 0;
					}
				} else if (pressDirection == PRESSING_RIGHT) {
					// Right-hand stop at 325 * 256, the mirror case for angles above P_270.
					int maxAngle = 325 * 256;
					if (activePlatform.ints[PLATFORM_ANGLE] > P_270 && activePlatform.ints[PLATFORM_ANGLE] <= maxAngle) {
						if (activePlatform.booleans[PLATFORM_CHARGABLE]) {
							activePlatform.ints[PLATFORM_STATE] = PLATFORM_STATE_CHARGING;
							activePlatform.ints[PLATFORM_POWER_BUILDUP] += PLATFORM_CHARGE_POWER_BUILDUP;
							activePlatform.ints[PLATFORM_POWER_BUILDUP_DIRECTION] = 8;
						}					
						activePlatform.ints[PLATFORM_ANGLE] = maxAngle;
						activePlatform.ints[PLATFORM_ANGLE_DIFF] = MAX_ANGLE;
						activePlatform.ints[PLATFORM_ANGLE_VEL] = 0;
						activePlatform.ints[PLATFORM_ANGLE_ACC] = 0;
					}
				}
			}
		}
	}
	
	/**
	 * HUD speed: shifts the window left, appends this tick's |velocity| / 5 (0 when the player has
	 * not moved at whole-unit precision), and averages. For a window of four holding 0, 10, 20,
	 * 30, a new 40 gives 10, 20, 30, 40 and speed 25. It shows at least 1 while the player
	 * animates, and each sample is added to distanceTravelled.
	 */
	public void calculateSpeed() {
		if (!isState(STATE_GAME)) speed = 0;
		else {
			int dist;
			if (player.pos.isSameAsNoPrecision(player.oldPos)) dist = 0;
			else dist = player.vel.getLength() / 5;
			for (int i = 0; i < speedValues.length - 1; ++i) speedValues[i] = speedValues[i + 1];
			speedValues[speedValues.length - 1] = dist;
			int sum = 0;
			for (int i = 0; i < speedValues.length; ++i) sum += speedValues[i];
			speed = sum / speedValues.length;
			if (speed == 0 && player.spriteNAnimTelapsPerTick > 0) speed = 1;
			
			distanceTravelled += dist;
		}
	}
	
	/**
	 * One substep of platform motion. Moving platforms follow their path. A platform with angular
	 * speed or acceleration integrates it: speed += acc × step, capped at PLATFORM_ANGLE_MAX_VEL
	 * (four times that while releasing a charge); angle += speed × step, wrapped into [0, P_360);
	 * and the increment is taken off ANGLE_DIFF. Acceleration is zeroed after use, so input added
	 * once per tick acts only in the first substep.
	 */
	public void moveAndRotatePlatforms(int stepDelta) {
		for (int i = 0; i < platformsAndGoals.length; ++i) {
			GameObject tmp = platformsAndGoals[i];
			boolean updateControl = false;
			if (tmp.type == TYPE_PLATFORM) {
				
				// moving platform
				if (tmp.ints[PLATFORM_TYPE] == PLATFORM_MOVING) {
					updateControl = movePlatform(tmp, stepDelta);
				}
				
				// rotation
				if (tmp.ints[PLATFORM_ANGLE_VEL] != 0 || tmp.ints[PLATFORM_ANGLE_ACC] != 0) {
					// Chain children copy the first platform's angle state instead of integrating
					// their own.
					if (tmp.ints[PLATFORM_TYPE] == PLATFORM_CHAINED && tmp.booleans[PLATFORM_CHAINED_CHILD]) {
						tmp.ints[PLATFORM_ANGLE_VEL] = tmp.objects[PLATFORM_FIRST_CHAINED].ints[PLATFORM_ANGLE_VEL];
						tmp.ints[PLATFORM_ANGLE] = tmp.objects[PLATFORM_FIRST_CHAINED].ints[PLATFORM_ANGLE];
						tmp.ints[PLATFORM_ANGLE_DIFF] = tmp.objects[PLATFORM_FIRST_CHAINED].ints[PLATFORM_ANGLE_DIFF];
					} else {
						tmp.ints[PLATFORM_ANGLE_VEL] += Engine.mulAcc(tmp.ints[PLATFORM_ANGLE_ACC],stepDelta);
						if (tmp.ints[PLATFORM_STATE] == PLATFORM_STATE_RELEASING_CHARGE) tmp.ints[PLATFORM_ANGLE_VEL] = Engine.cap(tmp.ints[PLATFORM_ANGLE_VEL], tmp.ints[PLATFORM_ANGLE_MAX_VEL] << 2);
						else tmp.ints[PLATFORM_ANGLE_VEL] = Engine.cap(tmp.ints[PLATFORM_ANGLE_VEL], tmp.ints[PLATFORM_ANGLE_MAX_VEL]);
						final int increment = Engine.mulAcc(tmp.ints[PLATFORM_ANGLE_VEL], stepDelta);
						tmp.ints[PLATFORM_ANGLE] += increment;
						while (tmp.ints[PLATFORM_ANGLE] < 0) tmp.ints[PLATFORM_ANGLE] += P_360;
						tmp.ints[PLATFORM_ANGLE] %= P_360;
						tmp.ints[PLATFORM_ANGLE_DIFF] -= increment;
					}
					tmp.ints[PLATFORM_ANGLE_ACC] = 0;
	
					if (tmp.ints[PLATFORM_TYPE] == PLATFORM_STANDARD || tmp.ints[PLATFORM_TYPE] == PLATFORM_MOVING) {
						// Returning exactly to angle 0 clears any charge.
						if (tmp.ints[PLATFORM_ANGLE] == 0) {
							tmp.ints[PLATFORM_STATE] = PLATFORM_STATE_NORMAL;
							tmp.ints[PLATFORM_POWER_BUILDUP] = 0;
						}
					}
				}
				
				// Collision points are rebuilt only when the angle changed. Control edges are
				// refreshed whenever the platform moved or turned.
				if (tmp.ints[PLATFORM_OLD_ANGLE] != tmp.ints[PLATFORM_ANGLE]) {
					tmp.updatePoints(false);
					updateControl = true;
				}
				tmp.ints[PLATFORM_OLD_ANGLE] = tmp.ints[PLATFORM_ANGLE];
			}
			else if (tmp.type == TYPE_GOAL && isState(STATE_GAME) && tmp.objects[GOAL_PATH] != null) {
				updateControl = movePlatform(tmp, stepDelta);
				if (updateControl) tmp.updatePoints(false);
			}

			if (updateControl) tmp.updateControlEdges();
		}
	}
	
	/**
	 * Once per tick, rebuilds draw points only for platforms flagged as needing it, and clears the
	 * flag.
	 */
	public void updatePlatformDrawPoints() {
		for (int i = 0; i < platformsAndGoals.length; ++i) {
			GameObject tmp = platformsAndGoals[i];
			if (tmp.type == TYPE_PLATFORM && tmp.booleans[PLATFORM_UPDATE_DRAW_POINTS]) {
				tmp.updateDrawPoints();
				tmp.booleans[PLATFORM_UPDATE_DRAW_POINTS] = false;
			}
		}
	}
	
	/**
	 * Moves a path platform or goal one substep toward its target point and returns true. When the
	 * target is reached, it snaps onto it, picks the next point and a new velocity, and returns
	 * false without moving. A point counts as reached unless the velocity still points toward it
	 * on some axis, so zero velocity counts as reached.
	 */
	public boolean movePlatform(GameObject platform, int stepDelta) {
		GameObject path;
		int pointIndex, direction;
		
		if (platform.type == TYPE_GOAL) {
			path = platform.objects[GOAL_PATH];
			pointIndex = platform.ints[GOAL_PATH_STEP];
			direction = platform.ints[GOAL_PATH_INCR];
		} else {
			path = platform.objects[PLATFORM_PATH];
			pointIndex = platform.ints[PLATFORM_PATH_STEP];
			direction = platform.ints[PLATFORM_PATH_INCR];
		}

		int localX = path.ints2[LINE_POINTS][pointIndex << 1];
		int localY = path.ints2[LINE_POINTS][(pointIndex << 1) + 1];
		
		// the target point is reached unless still moving towards it
		boolean edge = true;
		if (platform.vel.x > 0 && platform.pos.x < localX) edge = false;
		else if (platform.vel.x < 0 && platform.pos.x > localX) edge = false;
		else if (platform.vel.y > 0 && platform.pos.y < localY) edge = false;
		else if (platform.vel.y < 0 && platform.pos.y > localY) edge = false;
		
		if (edge) {
			platform.setPosition(localX, localY);
			
			pointIndex = pointIndex + direction;
			// Going forward past the end, a looping path wraps to 0; otherwise the platform turns
			// back to the second-last point. With 3 points, reaching point 2 gives index 3, which
			// becomes 1 with direction -1. Going backward below 0 wraps to the last point, or
			// turns forward at 0.
			if (direction > 0) {
				if (pointIndex > path.ints2[LINE_POINTS].length / 2 - 1) {
					if (path.booleans[PATH_LOOPING]) pointIndex = 0;
					else {
						pointIndex = path.ints2[LINE_POINTS].length / 2 - 2;
						direction = -1;
					}
				}
			} else if (pointIndex < 0) {
				if (path.booleans[PATH_LOOPING]) pointIndex = path.ints2[LINE_POINTS].length / 2 - 1;
				else {
					pointIndex = 0;
					direction = 1;
				}
			}
			
			if (platform.type == TYPE_GOAL) {
				platform.ints[GOAL_PATH_STEP] = pointIndex;
				platform.ints[GOAL_PATH_INCR] = direction;
			} else {
				platform.ints[PLATFORM_PATH_STEP] = pointIndex;
				platform.ints[PLATFORM_PATH_INCR] = direction;
			}
			
			calcAndSetMovingPlatformSpeed(platform);
			return false;
		}
		
		moveObject(platform, stepDelta);
		return true;
	}
	
	/**
	 * Sets the velocity toward the target path point: on each axis, path.ints[16] in the direction
	 * of the target, or 0 when already level with it.
	 */
	public void calcAndSetMovingPlatformSpeed(GameObject platform) {
		GameObject path;
		int pointIndex;
		
		if (platform.type == 7) {
			path = platform.objects[0];
			pointIndex = platform.ints[16];
		} else {
			path = platform.objects[0];
			pointIndex = platform.ints[31];
		}
		
		int localX = path.ints2[0][pointIndex << 1];
		int localY = path.ints2[0][(pointIndex << 1) + 1];
		
		int vx = 0, vy = 0;
		
		if (localX > platform.pos.x) vx = path.ints[16];
		else if (localX < platform.pos.x) vx = -path.ints[16];
		if (localY > platform.pos.y) vy = path.ints[16];
		else if (localY < platform.pos.y) vy = -path.ints[16];
		
		if (vx != 0 && vy != 0) {
			// equal velocity in both x & y
			boolean vxNegative = vx < 0;
			boolean vyNegative = vy < 0;
			int velo = Engine.sqrt(Math.abs(vx));
			vx = (vxNegative) ? -velo : velo;
			vy = (vyNegative) ? -velo : velo;
		}
		
		platform.vel.setVector(vx, vy);
	}
	
	/**
	 * Walks the whole object list. For each type-2 object whose booleans[0] is set (the flag
	 * findActivePlatform sets on the chosen platform), it clears that flag and resets ints[29] and
	 * ints[32].
	 */
	public void deactivateAllPlatforms() {
		GameObject tmp = firstObject;
		while (tmp != null) {
			if (tmp.type == 2 && tmp.booleans[0]) {
				tmp.ints[29] = 0;
				tmp.booleans[0] = false;
				tmp.ints[32] = 0;
			}
			tmp = tmp.nextObject;
		}
	}
	
	/**
	 * Picks the platform the player is most over. Candidates are type-2 objects with ints[16]
	 * other than 3 whose bounds in ints[0], ints[1] and ints[2] are not clear of the player. Each
	 * gets a score summing a horizontal and a vertical overlap term, and the highest wins; when
	 * nothing qualifies, activePlatform keeps its old value. On a change, the old platform, or its
	 * whole chain when ints[16] is 2, is deactivated and the new one is activated with ints[32]
	 * set to 1.
	 */
	public void findActivePlatform() {
		GameObject previousActive = activePlatform;
		
		GameObject active = null;
		// find the largest overlapping area
		int maxOverlap = 0;
		
		GameObject tmp;
		for (int j = 0; j < platformsAndGoals.length; ++j) {
			tmp = platformsAndGoals[j];
			if (tmp.type == 2 && tmp.ints[16] != 3) {
				if (player.pos.y - player.collisionHeight >= tmp.ints[2]) continue;
				
				if (player.pos.x + player.collisionWidth < tmp.ints[0]) continue;
				if (player.pos.x - player.collisionWidth > tmp.ints[1]) continue;
				
				int overlap = 0;
				if (player.pos.x < tmp.pos.x) 
					overlap += (player.pos.x + (player.collisionWidth >> 1)) - tmp.ints[0];
				else 
					overlap += tmp.ints[1] - (player.pos.x - (player.collisionWidth >> 1));
				if (player.pos.y < tmp.pos.y) 
					overlap += (player.pos.y + (player.collisionHeight >> 1)) - tmp.ints[3];
				else 
					overlap += tmp.ints[2] - (player.pos.y - (player.collisionHeight >> 1));
				
				if (overlap > maxOverlap) {
					maxOverlap = overlap;
					active = tmp;
				}
			}
		}
		
		if (active != null) {
			if (previousActive != null && active != previousActive) {
				if (previousActive.ints[16] == 2) {
					GameObject q = previousActive.objects[1];
					while (q != null) {
						q.booleans[0] = false;
						q.ints[32] = 0;
						q = q.objects[2];
					}
				} else {
					previousActive.booleans[0] = false;
					previousActive.ints[26] = 0;
					previousActive.ints[29] = 0;
					previousActive.ints[32] = 0;
				}
			}
			
			if (active.ints[16] == 2) {
				GameObject q = active.objects[1];
				while (q != null) {
					q.booleans[0] = true;
					q.ints[32] = 1;
					q = q.objects[2];
				}
			} else
				active.booleans[0] = true;
			if (previousActive != active) active.ints[32] = 1;
			activePlatform = active;
		}
	}
	
	/**
	 * Moves the camera one step; stop snaps straight onto the focus. Follow mode (0) sets velocity
	 * from the gap, while the path mode steers by acceleration and manual mode reads the keys. The
	 * result is integrated, capped, clamped to a 51200-unit margin around the map, and converted
	 * to mapViewX/Y in screen pixels. With settingGameOver set, the camera stays put except when
	 * snapping.
	 */
	public void scrollView(boolean stop) {
		if (!stop && settingGameOver) return;
		
		if (cameraMode == 2) {
			if (Engine.isPressed(4)) viewVel.x = -viewMaxSpeed;
			else if (Engine.isPressed(8)) viewVel.x = viewMaxSpeed;
			else viewVel.x = 0;
			
			if (Engine.isPressed(1)) viewVel.y = -viewMaxSpeed;
			else if (Engine.isPressed(2)) viewVel.y = viewMaxSpeed;
			else viewVel.y = 0;
		} else {
			if (focusedObject != null) {
				curViewOffsetX = 0;
				curViewOffsetY = 0;
				
				if ((focusedObject.type == TYPE_MONKEY && !isState(STATE_END_OF_LEVEL) && !isState(STATE_START))
						|| (isState(STATE_START) && !isState(STATE_START, STATE_START_START))) {
					// The vertical offset applies while following the player in play, and in the
					// start phase after its first sub-state.
					curViewOffsetY = viewOffsetY;
				}
				
				// In play the view leads the player. The offset is minus four times the horizontal
				// speed in whole units, and the view is placed at focus minus offset.
				if (isState(STATE_GAME)) curViewOffsetX -= Engine.p2i(player.vel.x) << 2;
				
				if (stop) {
					viewPos.x = focusedObject.pos.x - Engine.i2p(curViewOffsetX);
					viewPos.y = focusedObject.pos.y - Engine.i2p(curViewOffsetY);
					
					viewVel.setVector(0, 0);
					viewAcc.setVector(0, 0);
				} else if (cameraMode == 0) {
					// follow the focused object
					int difX = (focusedObject.pos.x - (viewPos.x + Engine.i2p(curViewOffsetX)));
					int difY = (focusedObject.pos.y - (viewPos.y + Engine.i2p(curViewOffsetY)));
					
					if (isState(STATE_END_OF_LEVEL) && !isState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_INITIAL_PAUSE)) {
						viewVel.x = Engine.cap(difX >> 1, viewMaxSpeed);
						viewVel.y = Engine.cap(difY >> 1, viewMaxSpeed);
					} else {
						// Normal following uses a quarter of the gap capped at viewMaxSpeed,
						// combined by Math.max with min(8 << 6, gap). A positive gap of 300
						// therefore yields 300 and closes in one tick.
						viewVel.x = Math.max(Math.min(8 << 6, difX), Engine.cap(difX >> 2, viewMaxSpeed));
						viewVel.y = Math.max(Math.min(8 << 6, difY), Engine.cap(difY >> 2, viewMaxSpeed));
					}
				} else {
					
					// Path steering pauses during fades.
					if (Engine.fadeState != 0) return;
					
					int oldAccX = viewVel.x;
					int oldAccY = viewVel.y;
					int newAccX = 0, newAccY = 0;
					
					int difX = focusedObject.pos.x - viewPos.x;
					int difY = focusedObject.pos.y - viewPos.y;
					
					// Normalised direction to the target, scaled to a target speed of 8 << 8. Away
					// from the target, the velocity moves an eighth of the way toward that speed
					// each step; within tolerance, it decays by 1/32.
					int savAccX = Engine.div(difX, Math.abs(difX) + Math.abs(difY));
					int savAccY = Engine.div(difY, Math.abs(difX) + Math.abs(difY));
					final int sAX = Engine.mul(savAccX, 8 << 8);
					final int sAY = Engine.mul(savAccY, 8 << 8);
					
					int tolerance;
					if (cameraPathStep > (cameraPath.length >> 1) - 2) tolerance = 5120;
					else tolerance = 12800;
					
					if (Math.abs(difX) < tolerance) newAccX = -(oldAccX >> 5);
					else if (oldAccX != sAX) newAccX = (sAX - oldAccX) / 8;
					
					if (Math.abs(difY) < tolerance) newAccY = -(oldAccY >> 5);
					else if (oldAccY != sAY) newAccY = (sAY - oldAccY) / 8;
					
					viewAcc.setVector(newAccX, newAccY);
				}
			}
		}
		
		viewVel = viewVel.plus(viewAcc);
		viewAcc.setVector(0, 0);
		
		if (Math.abs(viewVel.x) > viewMaxSpeed) {
			viewVel.x = Engine.cap(viewVel.x, viewMaxSpeed);
		}
		if (Math.abs(viewVel.y) > viewMaxSpeed) {
			viewVel.y = Engine.cap(viewVel.y, viewMaxSpeed);
		}
		
		viewPos = viewPos.plus(viewVel);
		
		canScrollUp = true;
		canScrollDown = true;
		canScrollLeft = true;
		canScrollRight = true;
		
		// The view may go 51200 units past each map edge; hitting the limit clears the matching
		// canScroll flag.
		final int ofs = 51200;
		if (viewPos.x - Engine.i2p(viewWidth >> 1) <= -ofs) {
			viewPos.x = Engine.i2p(viewWidth >> 1) - ofs;
			canScrollLeft = false;
		} else if (viewPos.x + Engine.i2p(viewWidth >> 1) >= mapWidthPrecise + ofs) {
			viewPos.x = mapWidthPrecise + ofs - Engine.i2p(viewWidth >> 1);
			canScrollRight = false;
		}
		
		if (viewPos.y - Engine.i2p(viewHeight >> 1) <= -ofs) {
			viewPos.y = Engine.i2p(viewHeight >> 1) - ofs;
			canScrollUp = false;
		} else if (viewPos.y + Engine.i2p(viewHeight >> 1) >= mapHeightPrecise + ofs) {
			viewPos.y = mapHeightPrecise + ofs - Engine.i2p(viewHeight >> 1);
			canScrollDown = false;
		}
		
		// Converts the view centre to the top-left pixel of the view.
		mapViewX = Engine.p2i(Engine.scale(viewPos.x)) - (viewWidth >> 1);
		mapViewY = Engine.p2i(Engine.scale(viewPos.y)) - (viewHeight >> 1);
	}

	/**
	 * Queues an object for the list, and particles also take a slot in the 20-entry pool
	 * immediately. An object that still has list links is already in the world and is not queued
	 * again.
	 */
	public void addObject(GameObject object) {
		if (object == null) return;
		
		if (object.type == TYPE_PARTICLE) {
			
			int indexOldest = -1;
			int oldest = Integer.MAX_VALUE;
			
			boolean added = false;
			// When all 20 slots are taken, the particle with the smallest birthTime is removed and
			// its slot is reused. The new particle sits in the array at once but joins the linked
			// list only at the next addObjects.
			for (int i = 0; i < particles.length; ++i) {
				if (particles[i] != null) {
					if (particles[i].birthTime < oldest) {
						oldest = particles[i].birthTime;
						indexOldest = i;
					}
					continue;
				}
				
				object.array = particles;
				object.arrayIndex = i;
				particles[i] = object;
				added = true;
				break;
			}
			// no free slot, replace an existing particle
			if (!added) {
				particles[indexOldest].removeObject();
				object.array = particles;
				object.arrayIndex = indexOldest;
				particles[indexOldest] = object;
			}
		}
		
		if (object.nextObject != null || object.prevObject != null) return;
		
		objectsToAdd.addElement(object);
	}
	
	public void addObject(GameObject[] objects) {
		for (int i = 0; i < objects.length; ++i)
			addObject(objects[i]);
	}
	
	/**
	 * Appends each queued object at the tail in queue order, then re-applies its position through
	 * setX/setY now that it is in the world.
	 */
	public void addObjects() {
		Enumeration e = objectsToAdd.elements();
		while (e.hasMoreElements()) {
			GameObject tmp = (GameObject)(e.nextElement());
			
			if (firstObject == null) {
				firstObject = tmp;
				lastObject = tmp;
			} else {
				lastObject.nextObject = tmp;
				tmp.prevObject = lastObject;
				lastObject = tmp;
			}
			
			tmp.setX(tmp.pos.x);
			tmp.setY(tmp.pos.y);
		}
		objectsToAdd.removeAllElements();
	}
	
	/**
	 * Only queues the object; removeObjects unlinks it later in tick.
	 */
	public void removeObject(GameObject object) {
		objectsToRemove.addElement(object);
	}
	
	/**
	 * Linear count of listed objects of one type.
	 */
	public int countObjects(int type) {
		int num = 0;
		
		GameObject tmp = firstObject;
		while (tmp != null) {
			if (tmp.type == type) ++num;
			
			tmp = tmp.nextObject;
		}
		
		return num;
	}
	
	/**
	 * Unlinks each queued object, moving the head or tail when it was at either end, and clears
	 * its links so addObject accepts it again. The typed arrays are not touched.
	 */
	public void removeObjects() {
		// remove objects
		Enumeration e = objectsToRemove.elements();
		while (e.hasMoreElements()) {
			GameObject tmp = (GameObject)(e.nextElement());
			
			if (tmp.prevObject != null) {
				tmp.prevObject.nextObject = tmp.nextObject;
			}
			if (tmp.nextObject != null) {
				tmp.nextObject.prevObject = tmp.prevObject;
			}
			
			if (tmp == firstObject) {
				firstObject = tmp.nextObject;
			}
			if (tmp == lastObject) {
				lastObject = tmp.prevObject;
			}
			
			tmp.prevObject = null;
			tmp.nextObject = null;
		}
		objectsToRemove.removeAllElements();
	}
	
	/**
	 * Paints the world, and then tooltip set 4 when no phase-specific tooltip was drawn and no
	 * fade runs.
	 */
	public void paint(Graphics g) {
		--paintCountdown;
		if (paintCountdown > 0) Engine.skipNextPaint = true;
		else paintCountdown = 2;

		drawWorld(g);

		if (!Engine.fading() && gotoMenu) Engine.paintTooltips(g, 4);
	}
	
	/**
	 * Paint order: background, back particles, paths/chains/walls, platforms and goals, hazards,
	 * pickups, player, front particles, then the phase texts for the current state, and finally
	 * the HUD. Objects are offset by minus the view's top-left pixel. After game over the world
	 * objects are not drawn.
	 */
	public void drawWorld(Graphics g) {
		gotoMenu = true;
		
		int x = -mapViewX;
		int y = -mapViewY;

		drawBackground(g);
		
		if (!settingGameOver) {
			drawObjects(particles, 1, g, x, y);
			drawObjects(pathsChainsAndWalls, 0, g, x, y);
			drawObjects(platformsAndGoals, 0, g, x, y);
			drawObjects(hazards, 0, g, x, y);
			drawObjects(pickups, 0, g, x, y);
		
			player.paint(g, x, y);
			
			drawObjects(particles, 2, g, x, y);
		}
		
		if (Engine.state == Engine.STATE_GAME) {
			if (isState(STATE_START)) {
				if (isState(STATE_START, STATE_START_START)) {
					// The start arrow sits above the start point, raised by half the player sprite
					// height and bobbing by startOffsetY, with its caption just above the arrow.
					int ix = Engine.scale(Engine.p2i(playerStartPreciseX)) + x;
					int iy = Engine.scale(Engine.p2i(playerStartPreciseY)) - (player.spriteHeight >> 1) + startOffsetY + y;
					hudArrowImages[2].drawImage(g, ix, iy, g.HCENTER | g.BOTTOM);

					Engine.FontManager_drawString(FONT_SMALL, g, Engine.getText(93), ix, iy - hudArrowImages[0].height + 3, g.HCENTER | g.BASELINE);
				} else if (isState(STATE_START, STATE_START_READY)) {
					Engine.FontManager_drawString(FONT_LARGE, g, Engine.getText(94), textX, textY, Engine.multiplayerPlayMode ? g.HCENTER | g.BASELINE : g.HCENTER | g.VCENTER);

					if (Engine.multiplayerPlayMode) Engine.FontManager_drawString(FONT_SMALL, g, Engine.playerNames[Engine.currentPlayer], textX, textY, g.HCENTER | g.TOP);

				} else if (isState(STATE_START, STATE_START_GO)) {
					// the text halves slide apart
					String text = Engine.getText(95);
					// textX is each half's distance from the centre: the left half is
					// right-aligned there and the right half left-aligned, so they close in as
					// textX falls to 0.
					Engine.FontManager_drawString(FONT_LARGE, g, text.substring(0, text.length() >> 1), (viewWidth >> 1) - textX, viewHeight >> 1, g.RIGHT | g.VCENTER);
					Engine.FontManager_drawString(FONT_LARGE, g, text.substring(text.length() >> 1, text.length()), (viewWidth >> 1) + textX, viewHeight >> 1, g.LEFT | g.VCENTER);
				}

				if (isAtLeastState(STATE_START, STATE_START_READY)) {
					Engine.paintTooltips(g, 2);
					gotoMenu = false;
				}
			}
			
			if (extraLife) {
				Engine.FontManager_drawString(FONT_LARGE, g, "1UP", viewWidth >> 1, textY, g.HCENTER | g.VCENTER);
			}
			if (hurryUp) {
				Engine.FontManager_drawString(FONT_LARGE, g, Engine.getText(91), textX, (viewHeight >> 1), g.HCENTER | g.VCENTER);
			}
			
			if (isState(STATE_FALL_OUT)) {
				Engine.FontManager_drawString(FONT_LARGE, g, Engine.getText(90), viewWidth >> 1, textY, g.HCENTER | g.VCENTER);
			} else if (isState(STATE_TIME_OVER)) {
				Engine.FontManager_drawString(FONT_LARGE, g, Engine.getText(92), viewWidth >> 1, (viewHeight >> 1), g.HCENTER | g.VCENTER);
			}
			
			// game over
			if (isState(STATE_GAME_OVER)) drawEndOfLevelStrings(g);

			if (isState(STATE_LEVEL_NAME) || isState(STATE_CAMERA_PAN)) {
				// Level name lines are centred vertically. With 3 lines of 16 pixels, h is 48 and
				// the first line starts at (176 - 48) / 2 = 64.
				int h = levelNameStrings.length * Engine.FontManager_lineHeight[FONT_LARGE];
				int py = (viewHeight - h) >> 1;
				
				for (int stringIndex = 0; stringIndex < levelNameStrings.length; ++stringIndex) {
					Engine.FontManager_drawString(FONT_LARGE, g, levelNameStrings[stringIndex], viewWidth >> 1
							, py, g.HCENTER | g.TOP);
					py += Engine.FontManager_lineHeight[FONT_LARGE];
				}
			}
			
			if (isState(STATE_END_OF_LEVEL)) {
				if (isState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_INITIAL_PAUSE)) {
					String text = isBonus ? Engine.getText(97) : Engine.getText(96);
					Engine.FontManager_drawString(FONT_LARGE, g, text, viewWidth >> 1, textY, g.HCENTER | g.BASELINE);
					// The goal bonus appears under the level-clear text only when it is above 0.
					if (goalScore > 0) {
						Engine.FontManager_drawString(FONT_LARGE, g, "" + goalScore, viewWidth >> 1, textY + 1, g.HCENTER | g.TOP);
					}
				} else if (isAtLeastState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_SCORE)) {
					drawEndOfLevelStrings(g);
				}
				
				if (!Engine.fading()) {
					if (isState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_VICTORY_DANCE) || isState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_FLY_UP)) {
						Engine.paintTooltips(g, 2);
						gotoMenu = false;
					} else if (isState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_SCORE) || isState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_STATISTICS) || isState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_UNLOCKED)) {
						Engine.paintTooltips(g, 2);
						gotoMenu = false;
					}
				}
			}
			
			if (!Engine.fading()) {
				// The intro, fallout, time-over and game-over screens draw tooltip set 2 instead
				// of the default.
				if (isState(STATE_LEVEL_NAME) || isState(STATE_CAMERA_PAN, STATE_CAMERA_PAN_LEVEL) || isState(STATE_LEVEL_NAME)) {
					Engine.paintTooltips(g, 2);
					gotoMenu = false;
				}
				else if (isState(STATE_GAME_OVER) || isState(STATE_FALL_OUT) || isState(STATE_TIME_OVER)) {
					Engine.paintTooltips(g, 2);
					gotoMenu = false;
				}
			}
		}
		
		Engine.minClipY = 0;
		drawHud(g);
	}
	
	public void drawObjects(GameObject[] array, int layer, Graphics g, int xofs, int yofs) {
		for (int j = 0; j < array.length; ++j) {
			GameObject obj = array[j];
			if (obj == null || !obj.onScreen) continue;
			
			// 0: all objects, 1: background particles, 2: foreground particles
			if (layer == 0 || (layer == 1 && obj.type == TYPE_PARTICLE && !obj.booleans[PARTICLE_IN_FRONT]) || (layer == 2 && obj.type == TYPE_PARTICLE && obj.booleans[PARTICLE_IN_FRONT]))
				obj.paint(g, xofs, yofs);
		}
	}

	/**
	 * Builds the rows for one screen in temporary vectors, then turns them into the three parallel
	 * arrays and centres the block vertically between hudHeight and the bottom padding. Row
	 * spacings and line heights are summed into height as rows are added, so drawEndOfLevelStrings
	 * advances in exactly the same way.
	 */
	public void setEndOfLevelStrings(int state, int subState) {
		
		strings = new Vector();
		fonts = new Vector();
		spacings = new Vector();
		height = 0;

		if (state == STATE_END_OF_LEVEL && subState == STATE_END_OF_LEVEL_SCORE) {
			addEndOfLevelRows(Engine.getText(100), FONT_LARGE, 2);
			addEndOfLevelRow(null, -1, 8);
			if (playMode == PLAY_MODE_TIMEATTACK) {
				addEndOfLevelRows(Engine.getText(106), FONT_SMALL, 3);
				addEndOfLevelRows(Engine.toTimeString(levelScore, true), FONT_LARGE, 3);
			} else {
				// timeScore is in hundredths of a second, so 1234 reads as 12.34.
				addEndOfLevelRows(Engine.getText(107) + " " + (timeScore / 100) + "." + Engine.fillZeros(timeScore % 100 + "", 2) + " ", FONT_SMALL, 3);
				addEndOfLevelRows(Engine.getText(109) + " " + timeScore, FONT_SMALL, 3);
				if (timeScoreMultiplier > 1) {
					String separator = Device.USE_BITMAP_FONTS ? "*" : "x";
					// Shown only for a multiplier above 1, which setLevelComplete only ever sets
					// to 2, hence the literal 2.
					addEndOfLevelRows("2 " + separator + " " + Engine.getText(109) + " " + (timeScoreMultiplier * timeScore), FONT_SMALL, 3);
				}
				if (isBonus) addEndOfLevelRows(Engine.getText(105) + " " + goalScore, FONT_SMALL, 3);
				addEndOfLevelRow(null, -1, 9);
				addEndOfLevelRows(Engine.getText(104), FONT_SMALL, 3);
				addEndOfLevelRows("" + levelScore, FONT_LARGE, 3);
			}
			
			if (isLevelHighscore) {
				addEndOfLevelRow(null, -1, 4);
				addEndOfLevelRows(Engine.getText(55), FONT_SMALL, 0);
			}
			
		} else if (state == STATE_END_OF_LEVEL && subState == STATE_END_OF_LEVEL_STATISTICS) {
			
			if (playMode != PLAY_MODE_TIMEATTACK) addEndOfLevelRow(Engine.getText(110) + " " + nBananasThisLevel + "/" + nBananasTotal, FONT_SMALL, 3);
			addEndOfLevelRows(Engine.getText(111) + " " + nPlatformsVisited, FONT_SMALL, 3);
			addEndOfLevelRows(Engine.getText(112) + " " + Engine.getText(113, new String[] {"" + levelDistance}), FONT_SMALL, 3);
			addEndOfLevelRows(Engine.getText(114) + " " + Engine.getText(115, new String[] {"" + avgSpeed}), FONT_SMALL, 3);
			addEndOfLevelRows(Engine.getText(116) + " " + levelPercentInAir + "%", FONT_SMALL, 0);
			
		} else if (state == STATE_END_OF_LEVEL && subState == STATE_END_OF_LEVEL_UNLOCKED) {
			
			addEndOfLevelRows(Engine.getText(85), FONT_SMALL, 3);
			
		} else if (state == STATE_GAME_OVER && subState == STATE_GAME_OVER_TEXT) {
			addEndOfLevelRows(Engine.getText(98), FONT_LARGE, 0);
		} else if (state == STATE_GAME_OVER && subState == STATE_GAME_OVER_COMPLETE) {
			// Difficulty-specific completion title: text 23 + difficulty + 1.
			addEndOfLevelRows(Engine.getText(23 + difficulty + 1), FONT_LARGE, 0);
			addEndOfLevelRows(Engine.getText(99), FONT_LARGE, 0);
		} else if (state == STATE_GAME_OVER && subState == STATE_GAME_OVER_HIGHSCORE) {
			// lifeScore is -1 when the game was lost, which hides the life bonus rows.
			if (lifeScore >= 0) {
				addEndOfLevelRows(Engine.getText(102), FONT_SMALL, 4);
				addEndOfLevelRows("" + lifeScore, FONT_LARGE, 10);
			}
			addEndOfLevelRows(Engine.getText(55), FONT_LARGE, 10);
			addEndOfLevelRows(Engine.getText(101), FONT_SMALL, 4);
			// Rank shown as a 1-based highscore position.
			addEndOfLevelRows("" + (Engine.getHighScorePosition(Engine.difficultyToHighscoreIndex(difficulty), score[Engine.currentPlayer]) + 1), FONT_LARGE, 10);
			addEndOfLevelRows(Engine.getText(103), FONT_SMALL, 4);
			addEndOfLevelRows("" + score[Engine.currentPlayer], FONT_LARGE, 0);
		}
		
		endOfLevelStrings = new String[strings.size()];
		strings.copyInto(endOfLevelStrings);
		
		endOfLevelFonts = Engine.fromVectorToIntArray(fonts);
		
		endOfLevelSpacings = Engine.fromVectorToIntArray(spacings);
		
		// Example: hudHeight 40 and a bottom padding of 16 leave 120 pixels, so a 60-pixel block
		// starts at 40 + 60 - 30 = 70.
		int availableHeight = 176 - hudHeight - Engine.hudBottomPadding;
		
		// center the rows between the hud and the bottom padding
		endOfLevelStartY = hudHeight + (availableHeight >> 1) - (height >> 1) + ((Device.USE_BITMAP_FONTS) ? 0 : 0);
		
		strings = null;
		fonts = null;
		spacings = null;
	}
	
	/**
	 * Word-wraps txt to 124 pixels in the given font and adds the rows as one block.
	 */
	public void addEndOfLevelRows(String txt, int font, int spacing) {
		addEndOfLevelRows(Engine.getStrings(txt, 124, font), font, spacing);
	}
	
	/**
	 * Each row is followed by 1 pixel and the block by a blank row of spacing - 1, so the gap
	 * after the last row is exactly spacing: 3 gives 1 + 2. With spacing 0 the blank row subtracts
	 * 1, cancelling the last row's pixel.
	 */
	public void addEndOfLevelRows(String[] rows, int font, int spacing) {
		for (int rowIndex = 0; rowIndex < rows.length; ++rowIndex) {
			addEndOfLevelRow(rows[rowIndex], font, 1);
		}
		addEndOfLevelRow(null, -1, spacing - 1);
	}
	
	/**
	 * A null row adds only its spacing to the height, matching drawEndOfLevelStrings, which does
	 * not draw it.
	 */
	public void addEndOfLevelRow(String row, int font, int spacing) {
		strings.addElement(row);
		fonts.addElement(new Integer(font));
		spacings.addElement(new Integer(spacing));

		if (row != null) {
			height += Engine.FontManager_lineHeight[font];
		}
		height += spacing;
	}
	
	/**
	 * Draws the rows centred at x 66, the middle of the 132-pixel view. It advances by the line
	 * height for text rows and by the row spacing for every row.
	 */
	public void drawEndOfLevelStrings(Graphics g) {
		int startY = endOfLevelStartY;
		for (int rowIndex = 0; rowIndex < endOfLevelStrings.length; ++rowIndex) {
			if (endOfLevelStrings[rowIndex] != null) {
				Engine.FontManager_drawString(endOfLevelFonts[rowIndex], g, endOfLevelStrings[rowIndex], 66, startY, g.HCENTER | g.TOP);
				startY += Engine.FontManager_lineHeight[endOfLevelFonts[rowIndex]];
			}
			startY += endOfLevelSpacings[rowIndex];
		}
	}
	
	/**
	 * Fills the static per-level-type layer tables. For one type, the order of addBackgroundLayer
	 * calls is both the drawing order and the layer index. For type 0 that gives index 0 for the
	 * top-to-bottom layer, 1 to 3 for the clouds and 4 for the outside layer, which
	 * cloudGridMapping depends on. Type 3 gets three tiled layers with equal x and y speeds.
	 */
	public void initBackgrounds() {
		if (vBgData == null) vBgData = new Vector[4][5];
		
		for (int levelType = 0; levelType < 4; ++levelType) {
			for (int i = 0; i < 5; ++i) vBgData[levelType][i] = new Vector();
		}
		
		addBackgroundLayer(0, 65543, BG_TYPE_NORMAL, 85, -1, BG_SCROLL_TOP_TO_BOTTOM);
		addBackgroundLayer(1, 65556, BG_TYPE_NORMAL, 85, -1, BG_SCROLL_TOP_TO_BOTTOM);
		addBackgroundLayer(2, 65548, BG_TYPE_NORMAL, 85, -1, BG_SCROLL_TOP_TO_BOTTOM);
		
		// clouds
		addBackgroundLayer(0, 65545, BG_TYPE_CLOUDS, 105, -1, BG_SCROLL_TOP_TO_CLOUDS_1);
		addBackgroundLayer(0, 65546, BG_TYPE_CLOUDS, 125, -1, BG_SCROLL_TOP_TO_CLOUDS_2);
		addBackgroundLayer(0, 65547, BG_TYPE_CLOUDS, 145, -1, BG_SCROLL_TOP_TO_CLOUDS_3);
		
		// background
		addBackgroundLayer(0, 65544, BG_TYPE_NORMAL, 256,  -1, BG_SCROLL_OUTSIDE_TO_BOTTOM);
		addBackgroundLayer(1, 65557, BG_TYPE_NORMAL, 170,  -1, BG_SCROLL_OUTSIDE_TO_BOTTOM);
		addBackgroundLayer(2, 65549, BG_TYPE_NORMAL, 170,  -1, BG_SCROLL_OUTSIDE_TO_BOTTOM);
		
		// tiled patterns
		addBackgroundLayer(3, 65536, BG_TYPE_NORMAL, 85, 85, BG_SCROLL_TILE);
		addBackgroundLayer(3, 65537, BG_TYPE_NORMAL, 170, 170, BG_SCROLL_TILE);
		addBackgroundLayer(3, 65538, BG_TYPE_NORMAL, 256, 256, BG_SCROLL_TILE);
		
		for (int levelType = 0; levelType < 4; ++levelType) {
			bgImageResources[levelType] = Engine.fromVectorToIntArray(vBgData[levelType][BG_DATA_RESOURCE]);
			bgLayerTypes[levelType] = Engine.fromVectorToIntArray(vBgData[levelType][BG_DATA_TYPE]);
			bgLayerSpeedsX[levelType] = Engine.fromVectorToIntArray(vBgData[levelType][BG_DATA_SPEED_X]);
			bgLayerSpeedsY[levelType] = Engine.fromVectorToIntArray(vBgData[levelType][BG_DATA_SPEED_Y]);
			bgLayerScrollYTypes[levelType] = Engine.fromVectorToIntArray(vBgData[levelType][BG_DATA_SCROLL_TYPE]);
		}
		
		vBgData = null;
	}
	
	/**
	 * Appends one value to each of the five parallel vectors of a level type.
	 */
	private void addBackgroundLayer(int levelType, int imageResource, int backgroundType, int speedX, int speedY, int scrollType) {
		vBgData[levelType][BG_DATA_RESOURCE].addElement(new Integer(imageResource));
		vBgData[levelType][BG_DATA_TYPE].addElement(new Integer(backgroundType));
		vBgData[levelType][BG_DATA_SPEED_X].addElement(new Integer(speedX));
		vBgData[levelType][BG_DATA_SPEED_Y].addElement(new Integer(speedY));
		vBgData[levelType][BG_DATA_SCROLL_TYPE].addElement(new Integer(scrollType));
	}
	
	/**
	 * Loads the current level type's layer images and, except for LEVEL_BONUS, sets each layer's
	 * top and bottom edge in pixels. TOP_TO_BOTTOM slides from 0 to 176 minus its height.
	 * OUTSIDE_TO_BOTTOM starts below the screen at 176 + scale(100). The three cloud kinds end
	 * above the top by 50%, 69% and 88% of layer 0's height (for 200 pixels: -100, -138, -176).
	 * For LEVEL_JUNGLE it also scatters clouds.
	 */
	public void initBackground() {
		int nBgImages = bgImageResources[levelType].length;
		
		bgImages = new DeviceImage[bgImageResources[levelType].length];
		for (int i = 0; i < nBgImages; ++i) {
			if (bgImageResources[levelType][i] != -1)
				bgImages[i] = new DeviceImage(bgImageResources[levelType][i]);
		}
		
		// init for all
		bgLayerOffsetX = new int[bgImages.length];
		
		if (levelType == LEVEL_BONUS) {
			bgLayerY = null;
			bgLayerEdgeY = null;
			
		} else {
			bgLayerY = new int[bgImages.length];
			bgLayerEdgeY = new int[nBgImages << 1];
			
			// top and bottom edge of each layer
			for (int i = 0; i < bgLayerEdgeY.length; i += 2) {
				int layerIndex = i >> 1;
				if (bgLayerScrollYTypes[levelType][layerIndex] == BG_SCROLL_TOP_TO_BOTTOM) {
					bgLayerEdgeY[i + 1] = 176 - bgImages[layerIndex].height;
				}
				else if (bgLayerScrollYTypes[levelType][layerIndex] == BG_SCROLL_OUTSIDE_TO_BOTTOM) {
					bgLayerEdgeY[i] = 176 + Engine.scale(100);
					bgLayerEdgeY[i + 1] = 176 - bgImages[layerIndex].height;
				}
				else if (bgLayerScrollYTypes[levelType][layerIndex] == BG_SCROLL_TOP_TO_CLOUDS_1) {
					bgLayerEdgeY[i + 1] = -(bgImages[0].height >> 1);
				}
				else if (bgLayerScrollYTypes[levelType][layerIndex] == BG_SCROLL_TOP_TO_CLOUDS_2) {
					bgLayerEdgeY[i + 1] = -(bgImages[0].height * 69 / 100);
				}
				else if (bgLayerScrollYTypes[levelType][layerIndex] == BG_SCROLL_TOP_TO_CLOUDS_3) {
					bgLayerEdgeY[i + 1] = -(bgImages[0].height * 88 / 100);
				}
			}
		}
		
		if (levelType == LEVEL_JUNGLE) {
			cloudGridMapping = new int[] {1,2,3};
			int n = cloudGridMapping.length;
			cloudGridMappingReversed = new int[] {-1,0,1,2,-1};
			cloudGridWidth = new int[n];
			
			cloudGrid = new int[n][];
			
			// clouds are placed randomly in the cells of a grid
			for (int i = 0; i < n; ++i) {
				// Cloud tiles are twice the view width (264) wide. Cloud layer i gets cells of (4
				// + i) times its image size, capped at the view width and at two thirds of the
				// view height, with one cloud per cell at the cell centre plus a random offset up
				// to a third of the cell. A 30-pixel cloud on grid 0 gives 120-pixel cells, so 264
				// / 120 = 2 columns.
				int cloudWidth = viewWidth << 1;
				int cloudHeight = 2 * bgImages[0].height / 3;
				int squareWidth = Math.min(viewWidth, (4 + i) * bgImages[cloudGridMapping[i]].width);
				int squareHeight = Math.min(2 * viewHeight / 3, (4 + i) * bgImages[cloudGridMapping[i]].height);
				
				int nClouds = (cloudWidth / squareWidth) * (cloudHeight / squareHeight);
				int nCloudsWidth = cloudWidth / squareWidth;
				
				cloudGridWidth[i] = cloudWidth;
				
				cloudGrid[i] = new int[nClouds << 1];
				for (int j = 0; j < cloudGrid[i].length; j += 2) {
					
					int cx = ((j >> 1) % nCloudsWidth) * squareWidth + (squareWidth >> 1);
					int cy = ((j >> 1) / nCloudsWidth) * squareHeight + (squareHeight >> 1);
					
					cloudGrid[i][j] = cx + Engine.rnd(squareWidth / 3);
					cloudGrid[i][j + 1] = cy + Engine.rnd(squareHeight / 3);
				}
			}
		}
	}
	
	/**
	 * Sets each layer straight to its target: the top edge plus the same percentage of the edge
	 * span as the view's position down the map. Edges 0 and -80 with the view 25% down give -20,
	 * stored in precise units.
	 */
	public void putBackgroundLayersInPlace() {
		if (levelType == LEVEL_BONUS) return;
		
		int vPosPercent = 100 * Engine.p2i(viewPos.y) / Engine.p2i(mapHeightPrecise);
		
		for (int i = 0; i < bgLayerY.length; ++i) {
			int layerDifY = bgLayerEdgeY[(i << 1) + 1] - bgLayerEdgeY[i << 1];
			int newLayerY = Engine.i2p(bgLayerEdgeY[i << 1] + (vPosPercent * layerDifY / 100));
			bgLayerY[i] = newLayerY;
		}
	}
	
	/**
	 * Draws every layer, then eases the vertical layers toward their targets. Horizontally, each
	 * layer repeats every successive pixels (the image width, or the cloud tile width), shifted by
	 * the view x times the layer speed. offsetX reduces to minus that shift modulo successive, so
	 * drawing starts at or left of 0: a width of 100 scrolled by 250 starts at -50.
	 */
	public void drawBackground(Graphics g) {
		for (int i = 0; i < bgImages.length; ++i) {
			int maxY = -1, minY = -1;
			
			if (bgLayerScrollYTypes[levelType][i] == BG_SCROLL_TOP_TO_BOTTOM)
				minY = 0;
			
			if (bgLayerScrollYTypes[levelType][i] == BG_SCROLL_TOP_TO_BOTTOM) {
				maxY = viewHeight - bgImages[i].height;
			}
			else if (bgLayerScrollYTypes[levelType][i] == BG_SCROLL_OUTSIDE_TO_BOTTOM) {
				maxY = viewHeight - bgImages[i].height;
			}
			
			int successive = 0;
			if (bgLayerTypes[levelType][i] == BG_TYPE_CLOUDS) successive = cloudGridWidth[cloudGridMappingReversed[i]];
			else successive = bgImages[i].width;
			
			int offsetX = successive - Engine.mod(Engine.p2i(Engine.mul(Engine.i2p(mapViewX), bgLayerSpeedsX[levelType][i]) + bgLayerOffsetX[i]), successive) - successive;
			
			if (bgLayerScrollYTypes[levelType][i] == BG_SCROLL_TILE) {
				int successiveY = bgImages[i].height;
				
				// Tiled layers repeat vertically in the same way, using the y speed.
				int offsetY = successiveY - Engine.mod(Engine.p2i(Engine.mul(Engine.i2p(mapViewY), bgLayerSpeedsY[levelType][i])), successiveY) - successiveY;

				for (int y = offsetY; y < viewHeight; y += successiveY) {
					for (int x = offsetX; x < viewWidth; x += successive) {
						bgImages[i].drawImage(g, x, y);
					}
				}
			} else {
				// Top-to-bottom layers are kept between y 0 and viewHeight minus their height.
				// Outside layers have only the lower bound, so their bottom never rises above the
				// screen bottom.
				int y = Engine.p2i(bgLayerY[i]);
				if (minY != -1) y = Math.min(minY, y);
				if (maxY != -1) y = Math.max(maxY, y);
				
				if (bgLayerTypes[levelType][i] == BG_TYPE_CLOUDS) {
					for (int x = offsetX; x < viewWidth; x += successive) {
						drawClouds(g, cloudGridMappingReversed[i], x, y);
					}
				}
				else {
					for (int x = offsetX; x < viewWidth; x += successive) {
						bgImages[i].drawImage(g, x, y);
					}
				}
			}
		}
		
		if (levelType != LEVEL_BONUS) {
			// move the layers halfway towards their target position
			int vPosPercent = 100 * Engine.p2i(viewPos.y) / Engine.p2i(mapHeightPrecise);
			
			int layerY;
			for (int i = 0; i < bgLayerY.length; ++i) {
				// Cloud layer i drifts by i × 64 per paint, except while paused. This easing runs
				// at paint rate, not tick rate.
				if (bgLayerTypes[levelType][i] == BG_TYPE_CLOUDS && !isState(STATE_PAUSE)) bgLayerOffsetX[i] += i * 64;
				
				layerY = bgLayerY[i];
				
				int layerDifY = bgLayerEdgeY[(i << 1) + 1] - bgLayerEdgeY[i << 1];
				int pauseDifY = Engine.i2p(bgLayerEdgeY[i << 1] + (vPosPercent * layerDifY / 100)) - layerY;
				
				// Halves the gap on each paint; once half the gap is under 4 units, the whole gap
				// is closed.
				pauseDifY >>= 1;
				if (Math.abs(pauseDifY) < 4) pauseDifY <<= 1;
				bgLayerY[i] = layerY + pauseDifY;
			}
		}
	}
	
	/**
	 * Draws every cloud of one grid, centred on the tile origin plus its stored position.
	 */
	public void drawClouds(Graphics g, int cloudIndex, int px, int py) {
		
		for (int i = 0; i < cloudGrid[cloudIndex].length; i += 2) {
			bgImages[cloudGridMapping[cloudIndex]].drawImage(g, px + cloudGrid[cloudIndex][i], py + cloudGrid[cloudIndex][i + 1], g.VCENTER | g.HCENTER);
		}
	}
	
	/**
	 * Draws the HUD: the timer image, four bars, the time, lives, score, bananas and speed, the
	 * player number in multiplayer, the goal arrow when the goal is off screen, and the
	 * manual-camera arrows with the matching tooltip set.
	 */
	public void drawHud(Graphics g) {
		hudTimerImage.drawImage(g, hudTimerX, hudTimerY, g.HCENTER | g.TOP);
		hudBarImages[0].drawImage(g, hudLivesBarX, hudLivesBarY);
		hudLivesIconImages[character[Engine.currentPlayer]].drawImage(g, hudLivesIconX, hudLivesIconY);		

		hudBarImages[1].drawImage(g, hudScoreBarX, hudScoreBarY);
		hudBarImages[2].drawImage(g, hudBananasBarX, hudBananasBarY, g.RIGHT | g.TOP);
		hudBarImages[3].drawImage(g, hudSpeedBarX, hudSpeedBarY, g.RIGHT | g.TOP);
		
		if (playMode == PLAY_MODE_TIMEATTACK) Engine.FontManager_drawString(FONT_SMALL, g, Engine.toTimeString(time, false), hudSecondsX, hudSecondsY + hudSecondsSmallOffsetY, g.HCENTER | g.BASELINE);
		else {
			// Seconds are padded to two digits and split, with the tens digit right-aligned and
			// the units digit left-aligned at the timer centre. 7340 ms shows 0 and 7, with
			// hundredths 34 below.
			String s = time/1000 + "";
			s = Engine.fillZeros(s, 2);
			Engine.FontManager_drawString(FONT_LARGE, g, ""+ s.charAt(0), hudSecondsX, hudSecondsY, g.RIGHT | g.BASELINE);
			Engine.FontManager_drawString(FONT_LARGE, g, ""+ s.charAt(1), hudSecondsX, hudSecondsY, g.LEFT | g.BASELINE);
		}
		Engine.FontManager_drawString(FONT_SMALL, g, Engine.fillZeros((time % 1000 / 10) +"", 2), hudHundredsX, hudHundredsY + ((playMode == PLAY_MODE_TIMEATTACK) ? hudSecondsSmallOffsetY : 0), g.HCENTER | g.TOP);

		if (playMode != PLAY_MODE_PRACTICE && playMode != PLAY_MODE_TIMEATTACK) {
			// Lives show as at least 0, because -1 means the player is out.
			Engine.FontManager_drawString(FONT_SMALL, g, "" + Math.max(0, nLives[Engine.currentPlayer]), hudLivesX, hudLivesY, g.RIGHT | g.VCENTER, false);
		}
		if (playMode != PLAY_MODE_TIMEATTACK) {
			Engine.FontManager_drawString(FONT_SMALL, g, "" + score[Engine.currentPlayer], hudScoreX, hudScoreY, g.RIGHT | g.VCENTER);
		}
		if (playMode != PLAY_MODE_TIMEATTACK) {
			Engine.FontManager_drawString(FONT_SMALL, g, "" + nBananas[Engine.currentPlayer], hudBananasX, hudBananasY, g.RIGHT | g.VCENTER, false);
		}
		Engine.FontManager_drawString(FONT_SMALL, g, "" + speed, hudSpeedX, hudSpeedY, g.RIGHT | g.VCENTER);
		
		// player number
		if (Engine.multiplayerPlayMode) Engine.FontManager_drawString(FONT_SMALL, g, (Engine.currentPlayer + 1) + "P", hudPlayerNumberX, hudPlayerNumberY, g.LEFT | g.TOP);
		
		// goal arrow at the screen edge pointing to the goal
		if (!isBonus && (isState(STATE_START) || isState(STATE_GAME) || isState(STATE_PAUSE))) {
			int imageWidth = goalArrowImages[0].width;
			int imageHeight = goalArrowImages[0].height;
			int imageX, imageY;
			
			boolean top = false, bottom = false, left = false, right = false;
			// Projects the goal onto the screen and clamps it to the edges, below the HUD and
			// above the bottom padding. The clamped sides pick the frame: 0 left, 1 bottom-left, 2
			// bottom, 3 bottom-right, 4 right, 5 top-right, 6 top, 7 top-left. A goal fully on
			// screen clamps nowhere and draws no arrow.
			imageX = (viewWidth >> 1) + Engine.p2i(Engine.scale(goal.pos.x - viewPos.x));
			imageY = (viewHeight >> 1) + Engine.p2i(Engine.scale(goal.pos.y - viewPos.y));
			if (imageX < 0) {
				left = true;
				imageX = 0;
			}
			else if (imageX > viewWidth - imageWidth) {
				imageX = viewWidth - imageWidth;
				right = true;
			}
			if (imageY < hudHeight + 3) {
				top = true;
				imageY = hudHeight + 3;
			}
			else if (imageY > viewHeight - Engine.hudBottomPadding - imageHeight) {
				imageY = viewHeight - Engine.hudBottomPadding - imageHeight;
				bottom = true;
			}
			
			int imageIndex = -1;
			if (top) {
				if (left) imageIndex = 7;
				else if (right) imageIndex = 5;
				else imageIndex = 6;
			}
			else if (bottom) {
				if (left) imageIndex = 1;
				else if (right) imageIndex = 3;
				else imageIndex = 2;
			}
			else if (left)
				imageIndex = 0;
			else if (right)
				imageIndex = 4;
			
			if (imageIndex >= 0) {
				if (goalArrowWhite)
					goalArrowWhiteImages[imageIndex].drawImage(g, imageX, imageY);
				else
					goalArrowImages[imageIndex].drawImage(g, imageX, imageY);
			}
		}
		
		// Arrows show only on the sides where scrollView can still move the view.
		if (isState(STATE_GAME) || isState(STATE_PAUSE, STATE_PAUSE_VIEWING)) {
			if (cameraMode == CAMERA_MODE_MANUAL) {

				if (canScrollUp) hudArrowImages[0].drawImage(g, viewWidth >> 1, hudHeight + Engine.scale(1) + manualArrowsOffset, g.HCENTER | g.TOP);
				if (canScrollRight) hudArrowImages[1].drawImage(g, viewWidth - 2 - manualArrowsOffset, hudHeight + ((viewHeight - hudHeight) >> 1), g.RIGHT | g.VCENTER);
				if (canScrollDown) hudArrowImages[2].drawImage(g, viewWidth >> 1, viewHeight - 2 - manualArrowsOffset, g.HCENTER | g.BOTTOM);
				if (canScrollLeft) hudArrowImages[3].drawImage(g, 2 + manualArrowsOffset, hudHeight + ((viewHeight - hudHeight) >> 1), g.LEFT | g.VCENTER);
				
				Engine.paintTooltips(g, 64);
			} else {
				Engine.paintTooltips(g, 32);
			}
		}
	}
	
	/**
	 * Plays the level type's music. Outside time attack, when the clock is already under
	 * HURRY_UP_TIME, it plays sound 7 instead, the same id the hurry-up trigger plays.
	 */
	public void playMusic() {
		if (playMode == PLAY_MODE_TIMEATTACK || time >= HURRY_UP_TIME)
			Device.soundFunction(SOUND_PLAY, Engine.getMapping(LEVEL_MUSIC_MAPPING, levelType));
		else
			Device.soundFunction(SOUND_PLAY, 7);
	}
	
	/**
	 * Adds per-tick forces to the player. With no input, friction is -vel.x / 30, but at least 5
	 * in size while |vel.x| exceeds 5: vel.x 60 gives -2, raised to -5, and 300 gives -10.
	 */
	public void computeForces() {
		// friction when no direction is pressed
		if (pressDirection == PRESSING_NONE) {
			int force = -player.vel.x / 30;
			
			if (Math.abs(player.vel.x) > 5 && Math.abs(force) < 5) {
				if (player.vel.x > 0) force = -5;
				else if (player.vel.x < 0) force = 5;
			}
			
			player.acc.x += force;
		}
		
		if (settingPlayerGravity) player.acc.y += GRAVITY;	// gravity
	}
	
	/**
	 * Particles move once per tick with stepDelta 256, the same span as the player's four substeps
	 * of 64.
	 */
	public void moveObjects() {
		for (int i = 0; i < particles.length; ++i)
			if (particles[i] != null) moveObject(particles[i], 256);
	}
	
	/**
	 * Euler step of one object: velocity += acceleration × step, then the caps, then position +=
	 * velocity × step. Platforms and goals use Engine.mul, and everything else Engine.mulAcc.
	 * Objects with zero velocity and acceleration return early and keep their old oldPos.
	 */
	public void moveObject(GameObject object, int stepDelta) {

		if (object.vel.isPreciseZero() && object.acc.isPreciseZero()) return;
		
		object.oldPos.setVector(object.pos);
		// Euler integration
		if (object.type == TYPE_PLATFORM || object.type == TYPE_GOAL) {
			object.vel.x += Engine.mul(object.acc.x, stepDelta);
			object.vel.y += Engine.mul(object.acc.y, stepDelta);
		} else {
			object.vel.x += Engine.mulAcc(object.acc.x, stepDelta);
			object.vel.y += Engine.mulAcc(object.acc.y, stepDelta);
		}
		
		if (object.type == TYPE_PARTICLE) {
			if (Math.abs(object.vel.x) > 3840) {
				object.vel.x = Engine.cap(object.vel.x, 3840);
			}
		} else if (object.type != TYPE_PLATFORM && object.type != TYPE_GOAL && object.hasProperty(PROPERTY_COLLIDABLE) && !isState(STATE_END_OF_LEVEL)) {
			if (Math.abs(object.vel.x) > MONKEY_MAX_SPEED) object.vel.x = Engine.cap(object.vel.x, MONKEY_MAX_SPEED);
			if (Math.abs(object.vel.y) > MONKEY_MAX_SPEED) object.vel.y = Engine.cap(object.vel.y, MONKEY_MAX_SPEED);
		}
		
		// Slow horizontal drift under MIN_SPEED is zeroed for slowing objects, but not for the
		// player while a direction is pressed.
		if (object.hasProperty(PROPERTY_SLOWING) && ((object.type != TYPE_MONKEY) || (pressDirection == PRESSING_NONE))
				&& Math.abs(object.vel.x) < MIN_SPEED)
			object.vel.x = 0;
		
		object.collided = false;

		if (object.type == TYPE_PLATFORM || object.type == TYPE_GOAL) {
			object.moveX(Engine.mul(object.vel.x, stepDelta));
			object.moveY(Engine.mul(object.vel.y, stepDelta));
		} else {
			object.moveX(Engine.mulAcc(object.vel.x, stepDelta));
			object.moveY(Engine.mulAcc(object.vel.y, stepDelta));
		}
	}
	
	/**
	 * Spawns n stars at (x, y), fanned out from beginAngle in steps of dAngle at the given speed.
	 * The y velocity is negated so positive angles point upward on screen. The bumper calls use 0,
	 * 120, 240 for yellow and 60, 180, 300 for red, interleaving six directions.
	 */
	public void spawnParticles(int sprite, int n, int x, int y, int beginAngle, int dAngle, int speed) {

		int angle = beginAngle;
		for (int i = 0; i < n; ++i) {
			GameObject p = GameObject.createParticle(PARTICLE_TYPE_STAR, sprite, x, y);
			int vx = Engine.mul(speed,Engine.cos(angle));
			int vy = Engine.mul(speed,-Engine.sin(angle));
			angle += dAngle;
	
			p.vel.setVector(vx, vy);
			addObject(p);
		}
	}
	
	/**
	 * Tests object against every on-screen collidable object in the list, with a cheap
	 * point-in-rectangle check first: the other object's box grown by the object's diameter.
	 * Circle pairs go to checkCollisionCircle, and a circle against a line goes to
	 * checkCollisionLine using the line's stored bounds.
	 */
	public void checkCollision(GameObject object, int stepDelta) {
		GameObject static2 = firstObject;
		
		while (static2 != null) {
			if (object != static2 && static2.onScreen && static2.hasProperty(PROPERTY_COLLIDABLE)) {
				if (object.collisionType == COLLISION_CIRCLE && static2.collisionType == COLLISION_CIRCLE) {

					if (Engine.isPointInRect(object.pos.x, object.pos.y, static2.collisionX - (object.collisionWidth >> 1), static2.collisionY - (object.collisionWidth >> 1), static2.collisionWidth + object.collisionWidth, static2.collisionWidth + object.collisionWidth))
						checkCollisionCircle(object, static2);
				}
				else if (object.collisionType == COLLISION_CIRCLE && static2.collisionType == COLLISION_LINE) {
					if (Engine.isPointInRect(object.pos.x, object.pos.y, static2.ints[LEFTMOST_PRECISE_X] - (object.collisionWidth >> 1), static2.ints[TOP_PRECISE_Y] - (object.collisionWidth >> 1), static2.ints[RIGHTMOST_PRECISE_X] - static2.ints[LEFTMOST_PRECISE_X] + object.collisionWidth, static2.ints[BOTTOM_PRECISE_Y] - static2.ints[TOP_PRECISE_Y] + object.collisionWidth))
						checkCollisionLine(object, static2, stepDelta);
				}
			}
			
			static2 = static2.nextObject;
		}
	}

	/**
	 * Circle-circle contact compares the squared distance with (rA + rB)². For solid targets, a
	 * bumper replaces the velocity with the contact normal scaled by BUMPER_VEL (128 outside
	 * play); any other solid removes the normal component and subtracts it again scaled by kR. The
	 * object is then pushed out along the normal. object.collided runs for non-solid hits too.
	 */
	public void checkCollisionCircle(GameObject object, GameObject platform) {
		final int rA = object.collisionWidth >> 1;
		final int rB = platform.collisionWidth >> 1;
		
		MovementVector distanceVector = new MovementVector(object.pos.x - platform.pos.x, object.pos.y - platform.pos.y);
		long distanceToSquared = Engine.vectorSquaredLengthLong(distanceVector);
		
		if (distanceToSquared <= Engine.mulAcc(rA + rB, rA + rB)) {
			
			if (platform.hasProperty(PROPERTY_SOLID)) {
				object.collided = true;

				MovementVector i = Engine.normalizeVector(distanceVector);
				MovementVector r;
				
				if (platform.type == TYPE_BUMPER) {
					// bounce off the bumper
					r = i.copy();
					
					if (isState(STATE_GAME)) r.scaleThis(BUMPER_VEL);
					else r.scaleThis(128);

					object.vel = r;
				} else {
					// reflect velocity
					MovementVector n = Engine.scaleVector(i, Engine.dotProduct(i, object.vel));
					object.vel = Engine.vectorDifference(Engine.vectorDifference(object.vel, n), Engine.scaleVector(n, platform.kR));
				}

				MovementVector td = Engine.vectorSum(platform.pos, Engine.scaleVector(i, rB));
				if (isState(STATE_GAME) && platform.type == TYPE_BUMPER) {
					spawnParticles(SPRITE_STAR_YELLOW, 3, td.x, td.y, 0, 120, 1280);
					spawnParticles(SPRITE_STAR_RED, 3, td.x, td.y, 60, 120, 1280);
				}
				
				// push the object out of the other circle
				int depth = Engine.sqrt(distanceToSquared);
				MovementVector newPos = Engine.vectorSum(object.pos, Engine.scaleVector(i, rA + rB - depth));
				object.pos.setVector(newPos);
				object.setPosition(object.pos.x, object.pos.y);
			}
			
			object.collided(platform);
		}
	}
	
	/**
	 * Walks the line's polyline, with points relative to line.pos, and resolves each segment the
	 * circle touches, so touching two segments resolves twice.
	 */
	public void checkCollisionLine(GameObject object, GameObject line, int stepDelta) {
		final int px = object.pos.x;
		final int py = object.pos.y;
		int radius = object.collisionWidth >> 1;
		
		int[] points = line.ints2[LINE_POINTS];
	
		int lax = line.pos.x + points[0];
		int lay = line.pos.y + points[1];
		
		for (int i = 2; i < points.length; i += 2) {
			int lbx = line.pos.x + points[i];
			int lby = line.pos.y + points[i | 1];
			
			// skip the segment end at the pivot point
			if (line.type == TYPE_PLATFORM && line.booleans[PLATFORM_STRAIGHT_PIVOT] && i < points.length - 1 && lbx == line.pos.x && lby == line.pos.y) { 
				// The pivot point is stepped over so the segment runs straight across it.
				i += 2;
				lbx = line.pos.x + points[i];
				lby = line.pos.y + points[i | 1];
			}

			if (Engine.intersectsLineCircle(lax, lay, lbx, lby, px, py, radius)) {
				if (line.hasProperty(PROPERTY_SOLID)) {
					resolveCircleLineCollision(object, line, stepDelta);
				}
				
				object.collided(line);
			}
			
			lax = lbx;
			lay = lby;
		}
	}
	
	/**
	 * Pushes the circle out of a line and reflects its velocity. It uses Engine.lastCollisionX/Y
	 * and lastDistance2 for the contact just found, so it must follow the intersectsLineCircle
	 * call directly. The normal points from the contact to the centre, and the circle moves out by
	 * radius minus distance plus 64.
	 */
	public void resolveCircleLineCollision(final GameObject object, final GameObject line, int stepDelta) {
		final int px = object.pos.x;
		final int py = object.pos.y;
		
		int rA = object.collisionWidth >> 1;
		MovementVector i; // collision normal
		
		if (goalHit) i = new MovementVector(0, -256);
		else {
			i = new MovementVector(px - Engine.lastCollisionX, py - Engine.lastCollisionY);
			Engine.normalizeVector(i);
		}
		
		MovementVector td = Engine.scaleVector(i, rA - Engine.sqrt(Engine.lastDistance2) + 64);
		
		MovementVector np = Engine.vectorSum(object.pos, td);
		object.pos.setVector(np);
		object.setPosition(object.pos.x, object.pos.y);

		object.collided = true;

		int dot = Engine.dotProduct(i, object.vel);
		MovementVector n = Engine.scaleVector(i, dot);				// n = i * (u.i)
		MovementVector t = Engine.vectorDifference(object.vel, n);		// t = u - n
		
		MovementVector v2 = null;
		// A turning, unlocked platform adds its surface speed at the contact, projected onto the
		// normal.
		if (line.type == TYPE_PLATFORM && line.ints[PLATFORM_TYPE] != PLATFORM_LOCKED && Engine.p2i(line.ints[PLATFORM_ANGLE_VEL]) != 0) {
			
			// velocity of the rotating platform at the collision point
			int radius = Engine.getDistance(line.pos.x, line.pos.y, Engine.lastCollisionX, Engine.lastCollisionY);
			
			int oA = Engine.p2i(line.ints[PLATFORM_ANGLE_VEL]);
			int pivot = Engine.mulAcc((int)Engine.divAcc(radius, Engine.cos(oA)), Engine.sin(oA));
			
			int oPx = Engine.lastCollisionX - line.pos.x;
			int oPy = Engine.lastCollisionY - line.pos.y;
			MovementVector rV = new MovementVector(-oPy, oPx);
			
			Engine.normalizeVector(rV);
			rV.scaleThis(-pivot);
			
			v2 = Engine.scaleVector(i, Engine.dotProduct(i, rV));
		} else {
			v2 = new MovementVector(0, 0);
		}
		
		int kR = 256;
		// Only an approaching velocity is reflected and damped by the line's kR; a separating one
		// is kept with kR 256.
		if (Engine.dotProduct(i, n) < 0) {
			n = Engine.scaleVector(n, -256);
			kR = line.kR;
		}
		object.vel = Engine.vectorSum(t, Engine.scaleVector(n, kR));
		
		if (line.type == TYPE_PLATFORM && line.ints[PLATFORM_TYPE] != PLATFORM_LOCKED) {
			// 85 scales how much of the platform's surface motion passes to the player.
			MovementVector push = Engine.scaleVector(v2, 85);
			object.vel = Engine.vectorSum(object.vel, push);
		}
		
		// pushed by a moving platform
		if (line.type == TYPE_PLATFORM && line.ints[PLATFORM_TYPE] == PLATFORM_MOVING && line.ints[PLATFORM_ANGLE] == 0 && Math.abs(object.vel.x) < Math.abs(line.vel.x)) {
			object.vel.x += Engine.mulAcc(line.vel.x - object.vel.x >> 2, stepDelta);
		}

		if (line.type == TYPE_PLATFORM) platformAngle = Engine.p2i(line.ints[PLATFORM_ANGLE]);
		else platformAngle = 0;
		
		// hard hit
		if (Math.abs(dot - n.getLength()) >= 5120) {
			int angle = i.getAngle();
			spawnParticles(SPRITE_STAR_YELLOW, 1, Engine.lastCollisionX, Engine.lastCollisionY, Engine.absAngle(angle + 65), 0, 1280);
			spawnParticles(SPRITE_STAR_YELLOW, 1, Engine.lastCollisionX, Engine.lastCollisionY, Engine.absAngle(angle - 65), 0, 1280);
			Device.vibrate(100);
		}
	}
	
	public void addScore(int addition) {
		score[Engine.currentPlayer] += addition;
	}

	/**
	 * Redraws one cached bar image (0 lives, 1 bananas, 2 score, 3 speed), or all four for -1,
	 * with the value right-aligned.
	 */
	public void cacheHudBar(int index) {
		if (index == -1 || index == 0) {
			Graphics g = cachedHudImages[0].getGraphics();
			Engine.cls(g, COLOR_HUD_BAR_BG_BLUE);
			Engine.FontManager_drawString(FONT_SMALL, g, "" + nLives[Engine.currentPlayer], cachedHudImages[0].getWidth(), 0, g.RIGHT | g.TOP);
		}
		if (index == -1 || index == 1) {
			Graphics g = cachedHudImages[1].getGraphics();
			Engine.cls(g, COLOR_HUD_BAR_BG_BLUE);
			Engine.FontManager_drawString(FONT_SMALL, g, "" + nBananas[Engine.currentPlayer], cachedHudImages[1].getWidth(), 0, g.RIGHT | g.TOP);
		}
		if (index == -1 || index == 2) {
			Graphics g = cachedHudImages[2].getGraphics();
			Engine.cls(g, COLOR_HUD_BAR_BG_BLUE);
			Engine.FontManager_drawString(FONT_SMALL, g, "" + score[Engine.currentPlayer], cachedHudImages[2].getWidth(), 0, g.RIGHT | g.TOP);
		}
		if (index == -1 || index == 3) {
			Graphics g = cachedHudImages[3].getGraphics();
			Engine.cls(g, COLOR_HUD_BAR_BG_BLUE);
			Engine.FontManager_drawString(FONT_SMALL, g, "" + speed, cachedHudImages[3].getWidth(), 0, g.RIGHT | g.TOP);
		}
	}
	
	/**
	 * Bonus levels use a fixed title. Other levels take their menu name, wrapped to 112 pixels.
	 */
	public void setLevelName() {
		cameraMode = CAMERA_MODE_PAN;
		if (isBonus) levelName = Engine.getText(89);
		else levelName = Engine.getLevelName(difficulty, Engine.getIndexInArray(LEVELS_INGAME[difficulty][levelIndex], LEVELS_MENU[difficulty]));
		
		levelNameStrings = Engine.getStrings(levelName, 112, FONT_LARGE);
		
		setState(STATE_LEVEL_NAME);
	}
	
	public void setCameraPan() {
		setState(STATE_CAMERA_PAN, STATE_CAMERA_PAN_LEVEL);
	}
	
	/**
	 * Switches to the start phase with the normal camera, snaps the camera and the background into
	 * place, and releases K_SOFT_BACK.
	 */
	public void setStart() {
		viewMaxSpeed = MAX_VIEW_SPEED_NORMAL;
		
		setState(STATE_START, STATE_START_START);
		cameraMode = CAMERA_MODE_NORMAL;
		scrollView(true);
		putBackgroundLayersInPlace();

		Engine.releaseKey(K_SOFT_BACK);
	}
	
	/**
	 * Entering pause switches to the manual camera. Toggling again from either pause phase starts
	 * focusing, which stays in STATE_PAUSE, so physics remains frozen until tick sees the camera
	 * back on the player.
	 */
	public void togglePause() {
		if (isState(STATE_PAUSE)) {
			cameraMode = CAMERA_MODE_NORMAL;
			viewMaxSpeed = MAX_VIEW_SPEED_MANUAL_FOCUS;
			forceResumeTicks = 0;
			setState(STATE_PAUSE, STATE_PAUSE_FOCUSING);
		} else {
			viewVel.setVector(0, 0);
			cameraMode = CAMERA_MODE_MANUAL;
			viewMaxSpeed = MAX_VIEW_SPEED_MANUAL_VIEW;
			manualArrowsOffset = 0;
			manualArrowIncr = 1;

			setState(STATE_PAUSE, STATE_PAUSE_VIEWING);
		}
	}
	
	/**
	 * Stops input, drops platform activation, enters STATE_TIME_OVER and stops the sound; tick
	 * later calls checkGameOver.
	 */
	public void setTimeOver() {
		Engine.releaseAllKeys();
		deactivateAllPlatforms();
		setState(STATE_TIME_OVER);
		Device.soundFunction(SOUND_STOP, 0);
	}
	
	/**
	 * Enters fallout: collision off, the fall animation, the fallout camera speed, and the text
	 * dropping from y 0 with speed scale(8) and acceleration scale(3).
	 */
	public void setFallout() {
		Engine.releaseAllKeys();
		deactivateAllPlatforms();
		settingPlayerCollision = false;
		player.startAnimation(4);
		viewMaxSpeed = MAX_VIEW_SPEED_FALLOUT;
		setState(STATE_FALL_OUT);
		textY = 0;
		textAccY = Engine.scale(3);
		textSpeedY = Engine.scale(8);
		Device.soundFunction(SOUND_PLAY, 6);
	}
	
	/**
	 * Finishing the game adds 10000 per remaining life as lifeScore (3 lives give 30000) before
	 * the total highscore check. Losing sets lifeScore to -1 and sets settingGameOver, which hides
	 * the world and freezes the camera.
	 */
	public void setGameOver(boolean completeGame) {
		this.difficultyCompleted = completeGame;
	
		Engine.releaseAllKeys();
		
		if (completeGame) {
			lifeScore = nLives[Engine.currentPlayer] * 100 * 100;
			addScore(lifeScore);
			
			checkTotalScore();
			setEndOfLevelStrings(STATE_GAME_OVER, STATE_GAME_OVER_COMPLETE);
			setState(STATE_GAME_OVER, STATE_GAME_OVER_COMPLETE);
		} else {
			lifeScore = -1;
			
			checkTotalScore();
			setEndOfLevelStrings(STATE_GAME_OVER, STATE_GAME_OVER_TEXT);
			setState(STATE_GAME_OVER, STATE_GAME_OVER_TEXT);
		}
	
		if (!completeGame) {
			hurryUp = false;
			extraLife = false;
			
			settingGameOver = true;
		}
	}
	
	/**
	 * Scores the finished level and starts the end-of-level sequence. Goal types 3, 24 and 25 earn
	 * 5000; types 2, 12, 13, 22 and 23 earn 3000; types 1, 10, 11, 20 and 21 earn 1000. Bonus
	 * levels always earn 5000, and time attack earns no goal bonus.
	 */
	public void setLevelComplete(int goalType) {
		hurryUp = false;
		extraLife = false;
		
		if (playMode != PLAY_MODE_PRACTICE) {
			playerLevelTries[Engine.currentPlayer] = 0;
		}
		
		if (Engine.multiplayerPlayMode && playMode != PLAY_MODE_TIMEATTACK && playMode != PLAY_MODE_PRACTICE)
			++playerLevelIndexes[Engine.currentPlayer];
		
		goalScore = 0;
		timeScoreMultiplier = 1;
		
		// bonus points depend on the goal type hit
		if (isBonus) {
			goalScore = GOAL_BONUS_POINTS[2];
		} else if (playMode != PLAY_MODE_TIMEATTACK) {
			if (goalType == 3 || goalType == 24 || goalType == 25)
				goalScore = GOAL_BONUS_POINTS[2];
			else if (goalType == 2 || goalType == 12 || goalType == 13 || goalType == 22 || goalType == 23)
				goalScore = GOAL_BONUS_POINTS[1];
			else if (goalType == 1 || goalType == 10 || goalType == 11 || goalType == 20 || goalType == 21)
				goalScore = GOAL_BONUS_POINTS[0];
		}

		// Time attack scores the elapsed time. Otherwise, for example, maxTime 60000 with 35000
		// left gives timeScore 3500, doubled to 7000 because at least half remained; a 3000 goal
		// brings it to 10000, and then bananas × BANANA_SCORE are added.
		if (playMode == PLAY_MODE_TIMEATTACK) levelScore = time;
		else {
			if (time >= (maxTime >> 1)) timeScoreMultiplier = 2;
			timeScore = time / 10;
			
			levelScoreExceptBananas = goalScore + timeScoreMultiplier * timeScore;
			levelScore = levelScoreExceptBananas + nBananasThisLevel * BANANA_SCORE;
		}
		
		checkLevelScore();
		
		// Statistics use the tick count since load: distance per tick, and the percentage of ticks
		// spent in the air.
		levelDistance = distanceTravelled / 3600;
		avgSpeed = distanceTravelled / tick;
		levelPercentInAir = 100 * nTicksInAir / tick;
		
		checkLevelUnlocking();
		
		textY = (viewHeight >> 1) - Engine.scale(30);
		textAccY = 0;
		textSpeedY = -1;
		
		deactivateAllPlatforms();
		Engine.releaseAllKeys();
				
		Device.soundFunction(SOUND_PLAY, 5);
		setState(STATE_END_OF_LEVEL, STATE_END_OF_LEVEL_INITIAL_PAUSE);
	}

	/**
	 * Raises Engine.levelUnlocked[difficulty] to the menu position of the next play-order level
	 * that appears in the menu, and requests a save when that is new progress. Demo mode and bonus
	 * levels unlock nothing.
	 */
	public void checkLevelUnlocking() {
		if (Engine.Demo_isEnabled()) return;
		
		if (isBonus) return;
		
		if (getNextLevel(levelIndex) != -1) {
			// find the next level that appears in the menu
			int i = 0;
			int x;
			do {
				x = Engine.getIndexInArray(LEVELS_INGAME[difficulty][levelIndex + ++i],LEVELS_MENU[difficulty]);
			} while (x == -1);
			if (Engine.levelUnlocked[difficulty] < x) {
				Engine.levelUnlocked[difficulty] = x;
				isLevelUnlocked = true;
			}
		}
		
		if (isLevelUnlocked) saveRms = true;
	}
	
	/**
	 * Rectangle in screen pixels; touching an edge counts as on screen.
	 */
	public boolean isRectOnScreen(int x, int y, int width, int height) {
		if (y > viewEdgeDown || y + height < viewEdgeUp || x > viewEdgeRight || x + width < viewEdgeLeft)
			return false;
		
		return true;
	}
	
	/**
	 * Records the multiplayer time-attack best (lower is better), then checks the level against
	 * its highscore table: the difficulty's base index plus 1, or plus 2 in time attack, at slot
	 * levelHighscoreIndex.
	 */
	public void checkLevelScore() {
		if (Engine.Demo_isEnabled()) return;
	
		if (isBonus) return;

		if (playMode == PLAY_MODE_TIMEATTACK && Engine.nPlayers > 1) {
			if (timeAttackBestScores[Engine.currentPlayer] == 0
				|| levelScore < timeAttackBestScores[Engine.currentPlayer])
				timeAttackBestScores[Engine.currentPlayer] = levelScore;
		}
		
		int offset = (playMode == PLAY_MODE_TIMEATTACK) ? 2 : 1;
		isLevelHighscore = Engine.isHigherThan(Engine.difficultyToHighscoreIndex(difficulty) + offset, levelHighscoreIndex
			, levelScore);
	}
	
	/**
	 * Stores a qualifying level score under the current player's name, in the same table
	 * checkLevelScore used, and saves.
	 */
	public void saveLevelScore() {
		if (isLevelHighscore) {
			Engine.replaceHighScore(Engine.difficultyToHighscoreIndex(difficulty) + ((playMode == PLAY_MODE_TIMEATTACK) ? 2 : 1), levelHighscoreIndex
						, Engine.playerNames[Engine.currentPlayer]
						, levelScore
				);
			Engine.saveRMS(0);
		}
	}
	
	/**
	 * Total-score highscore check, skipped in demo mode and time attack.
	 */
	public void checkTotalScore() {
		if (Engine.Demo_isEnabled()) return;
	
		if (playMode == PLAY_MODE_TIMEATTACK) return;
		
		isTotalHighscore = Engine.isHighScore(Engine.difficultyToHighscoreIndex(difficulty), score[Engine.currentPlayer]);
	}
	
	/**
	 * Returns the level number after levelIndex in the play order, or -1 after the last level.
	 */
	public int getNextLevel(int levelIndex) {
		++levelIndex;
		if (levelIndex > LEVELS_INGAME[difficulty].length - 1) return -1;
		
		return LEVELS_INGAME[difficulty][levelIndex];
	}
	
	/**
	 * Continues after a fade-out started in this class, writing any pending save first. NEXT_LEVEL
	 * stores the level score and loads the next level, or the next player's level in multiplayer;
	 * the demo stops after its second level. The restart codes take a life when asked, rotate the
	 * player in multiplayer and reload. GAMEOVER clears the normal-mode save, stores highscores,
	 * and moves to the menu, the highscore page or the next remaining player.
	 */
	public void handleFadeEvent(int id, int code) {
		
		if (saveRms) {
			saveRms = false;
			Engine.saveRMS(0);
		}
		
		if (code == FADE_EVENT_GAMEWORLD_NEXT_LEVEL) {
			// load next level
			if (Engine.Demo_isEnabled() && levelIndex == 1) {
				if (Engine.goingFromGameToMenu())
					Engine.MenuManager_setMenu(0, true);
			} else {
				// A cleared bonus level resets tries, so the next level shows its name and pan.
				if (isBonus && playMode != PLAY_MODE_PRACTICE) playerLevelTries[Engine.currentPlayer] = 0;

				saveLevelScore();

				if (Engine.multiplayerPlayMode) {
					if (nextPlayer()) {
						level = LEVELS_INGAME[difficulty][playerLevelIndexes[Engine.currentPlayer]];
						loadLevel(level);
					}
				} else {
					loadLevel(getNextLevel(levelIndex));
				}
			}
		} else if (code == FADE_EVENT_GAMEWORLD_RESTART_LEVEL || code == FADE_EVENT_GAMEWORLD_RESTART_LEVEL_AND_LOSE_LIFE) {
			// restart the level
			if (Engine.state == Engine.STATE_MENU_OVER_GAME) Engine.MenuManager_toGame();
			// The life lost on a failed attempt is taken here, after the fade.
			if (code == FADE_EVENT_GAMEWORLD_RESTART_LEVEL_AND_LOSE_LIFE) --nLives[Engine.currentPlayer];
			
			if (playMode == PLAY_MODE_PRACTICE) saveLevelScore();
			
			if (Engine.multiplayerPlayMode && nextPlayer())
				level = LEVELS_INGAME[difficulty][playerLevelIndexes[Engine.currentPlayer]];
			
			loadLevel(level);
		} else if (code == FADE_EVENT_GAMEWORLD_GAMEOVER) {
			
			if (playMode == PLAY_MODE_NORMAL) {
				Engine.save = null;
				Engine.saveRMS(0);
			}
			
			if (difficultyCompleted) {
				saveLevelScore();
			}
			
			highscoreIndex = Engine.difficultyToHighscoreIndex(difficulty);
			if (isTotalHighscore) {
				Engine.insertHighScore(highscoreIndex, score[Engine.currentPlayer], Engine.playerNames[Engine.currentPlayer]);

				if (playMode == PLAY_MODE_NORMAL && Engine.goingFromGameToMenu()) {
					Engine.setHighscorePage(highscoreIndex, -1, 0);
				}
			} else {
				if (playMode == PLAY_MODE_NORMAL && Engine.goingFromGameToMenu()) Engine.MenuManager_setMenu(0, true);
			}
			
			if (Engine.multiplayerPlayMode) {
				if (nextPlayer()) {
					level = LEVELS_INGAME[difficulty][playerLevelIndexes[Engine.currentPlayer]];
					loadLevel(level);
				} else if (Engine.goingFromGameToMenu())
					Engine.setHighscorePage(highscoreIndex, -1, 0);
			}
		}
	}
}
