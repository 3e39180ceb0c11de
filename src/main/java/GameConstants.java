/*
 * Gathers the game's shared constants in one interface, so classes that implement it can use them
 * without qualifying them. It holds fixed point scale values with 8 fraction bits, timing and
 * gameplay tuning numbers, MIDP Graphics anchor pairs and colors, and integer codes for object
 * types, sprites, modes, fade events and menu icons. Many groups are slot indexes into per-object
 * data, each defined as the previous one plus one, so inserting a slot shifts every later index.
 * Several groups reuse the same numbers, such as platform and path slots both starting at 16, and
 * are told apart only by where they are used.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Game constants. These constants are used by classes all across the game, so they are kept in an 
 * interface, that is implemented wherever they are needed.
 */
public interface GameConstants {
	
	// Use PRECISION bits for the  fraction part
	public static final int PRECISION = 8;
	// Which int is "1" and "0.5" in our "fixed point" represenation
	public static final int ONE = 256;
	/**
	 * ONE is 1 << PRECISION and HALF is ONE / 2, so both must change together with PRECISION; for
	 * example 3.5 is stored as 3 * 256 + 128 = 896.
	 */
	public static final int HALF = 128;
	/**
	 * ONE_THIRD is 256 / 3 truncated (85.33 to 85) and TWO_THIRDS is 512 / 3 truncated (170.67 to
	 * 170), so TWO_THIRDS is one less than ONE - ONE_THIRD, which is 171.
	 */
	public static final int ONE_THIRD = 85, TWO_THIRDS = 170, TWO = 512, THREE = 768;

	/**
	 * Angles are on the same fixed point scale: P_90 is 90 * ONE = 23040, and the others follow up
	 * to P_360 = 360 * 256 = 92160; MAX_ANGLE is 35 * ONE.
	 */
	public static final int P_90 = 23040, P_180 = 46080, P_270 = 69120, P_360 = 92160, MAX_ANGLE = 8960;

	public static final int START_DURATION = 1000;
	public static final int FADE_WAIT_DURATION = 1000;

	public static final int N_SPEED_AVG_VALUES = 5; // Number of old speed values to use for calculating speed average
	/**
	 * 50 milliseconds per tick gives 1000 / 50 = 20 full ticks per second.
	 */
	public static final int MILLIS_PER_TICK = 50; // Number of millis per full game tick

	/**
	 * Each marker is a one-character string, and the trailing numbers match DIFFICULTY_EASY,
	 * DIFFICULTY_NORMAL and DIFFICULTY_HARD.
	 */
	public static final String HIGHSCORE_DIFFICULTY_EASY_CHAR = "{"; // 0
	public static final String HIGHSCORE_DIFFICULTY_NORMAL_CHAR = "}"; // 1
	public static final String HIGHSCORE_DIFFICULTY_HARD_CHAR = "["; // 2
	
	/**
	 * Medal markers are also one-character strings, numbered 0 to 2 from bronze to gold.
	 */
	public static final String HIGHSCORE_MEDAL_BRONZE_CHAR = "<"; // 0
	public static final String HIGHSCORE_MEDAL_SILVER_CHAR = "="; // 1
	public static final String HIGHSCORE_MEDAL_GOLD_CHAR = ">"; // 2

	public static final String STAGE_SELECT_LOCKED_CHAR = "]";
	
	/*
	 * Game globals
	 */
	public static final int VIBRATION_DURATION_PLATFORM = 100, VIBRATION_DURATION_BUMPER = 150, VIBRATION_DURATION_SETTING = 200;
	public static final int DEMO_LEVEL_INDEX = 1;
	public static final int MAX_MENU_BOUNCE = 4;

	/*
	 * Game play constants
	 */
	public static final int GRAVITY = 384, FRICTION_AIR = 30, FRICTION_OBJECTS = 20, MONKEY_MAX_SPEED = 3072;
	/**
	 * These are 85 / 256 and 90 / 256, the fractions shown in the trailing comment.
	 */
	public static final int ROTATION_BOUNCE = 85, PLATFORM_BOUNCE = 90; // .33, .35
	public static final int MIN_DEACCELERATION = 5;
	public static final int START_LIVES = 2, START_CONTINUES = 5;
	/**
	 * Same value as HALF.
	 */
	public static final int MONKEY_MAX_ACCELERATION = 128; // .5f
	/**
	 * MIN_SPEED 25 is about 0.1 in fixed point; MAX_VIEW_SPEED_NORMAL is 3072 - 256 = 2816, or 11,
	 * one whole unit below MONKEY_MAX_SPEED at 12.
	 */
	public static final int MIN_SPEED = 25, MAX_VIEW_SPEED_NORMAL = MONKEY_MAX_SPEED - ONE;
	/**
	 * All are whole multiples of ONE; MAX_VIEW_SPEED_PAN is written raw, and 2048 is 8 * ONE.
	 */
	public static final int MAX_VIEW_SPEED_PAN = 2048, MAX_VIEW_SPEED_MANUAL_VIEW = 10 * ONE, MAX_VIEW_SPEED_MANUAL_FOCUS = 25 * ONE, MAX_VIEW_SPEED_FALLOUT = 6 * ONE, MAX_VIEW_SPEED_FLYUP = 48 * ONE, MAX_VIEW_SPEED_FAST_TO_START = 60 * ONE;
	public static final int VIEW_ACCELERATION = ONE; // 1f
	public static final int MAX_PLATFORM_TILT = 20 * ONE;
	public static final int FAN_ACCELERATION = ONE;
	/**
	 * 60 * 256 = 15360.
	 */
	public static final int FAN_AREA_SIZE = 60 * ONE;
	public static final int FAN_AREA_SMOKE_INTERVAL_BASE = 3, FAN_AREA_SMOKE_INTERVAL_RANDOM = 3; 
	/**
	 * 5 * 256 = 1280.
	 */
	public static final int PLAYER_START_Y = 5 * ONE;

	public static final int BANANA_SCORE = 100, BANANA_BUNCH_COUNT = 10;
	public static final int BUMPER_SHAKE_DURATION = 300, BUMPER_SHAKE_DISTANCE = 3, BUMPER_SHAKE_SPEED = 3;
	public static final int CONTROL_MONKEY_WAIT = 500, MONKEY_CHANGE_DIRECTION_DELAY = 500;
	/**
	 * Kept as longs; 23040000 is 4800 squared and 92160000 is 9600 squared, so in linear terms the
	 * long threshold is twice the medium one.
	 */
	public static final long HUD_ARROW_MEDIUM_DISTANCE2 = 23040000L, HUD_ARROW_LONG_DISTANCE2 = 92160000L;
	public static final int EXTRA_LIFE_BANANAS = 100;
	public static final int BUBBLE_FISH_SPAWN_INTERVAL = 25;
	public static final int HURRY_UP_TIME = 10000;
	/**
	 * The float expression is a compile-time constant, giving 16 * 256 = 4096.
	 */
	public static final int BUMPER_VEL = (int) (16.0f * ONE);
	/**
	 * 0.25 * 256 gives 64, a quarter of ONE.
	 */
	public static final int PLATFORM_CHARGE_POWER_BUILDUP = (int) (0.25f * ONE);
	public static final int COLLISION_COUNTDOWN = 2;
	/**
	 * 180 * 256 = 46080.
	 */
	public static final int FALLOUT_DISTANCE = 180 * ONE;
	/**
	 * 200 * 256 = 51200.
	 */
	public static final int VIEW_SCROLL_PADDING = 200 * ONE;
	/**
	 * Colors are packed as 0xRRGGBB with red in the high byte, like the COLOR_ constants.
	 */
	public static final int LAVA_GLOW_START_COLOR = 0xffc800, LAVA_GLOW_END_COLOR = 0x781a00;
	/**
	 * Evaluates to 599990.
	 */
	public static final int TIMEATTACK_MAX_TIME = 599 * 1000 + 990;
	/**
	 * 999999 is the largest six-digit value, so MAX_SCORE and N_SCORE_DIGITS must change together.
	 */
	public static final int MAX_SCORE = 999999;
	public static final int N_SCORE_DIGITS = 6;

	public static final int TEXT_EDGE_PADDING = 14;

	/*
	 * Canvas wrapper constants
	 */
	public static final int STRING_TYPE_NORMAL = 0, STRING_TYPE_SHADOWED = 1, STRING_TYPE_BITMAP_ELSE_NORMAL = 2, STRING_TYPE_BITMAP_ELSE_SHADOW = 3;

	/**
	 * Each anchor ORs one vertical and one horizontal MIDP flag; the BASELINE pairs are valid only
	 * for text and the VCENTER pairs only for images, as MIDP rejects the other use.
	 */
	public static final int 	GRAPHICS_TOP_LEFT = Graphics.TOP | Graphics.LEFT, GRAPHICS_TOP_RIGHT = Graphics.TOP | Graphics.RIGHT, 
		GRAPHICS_TOP_HCENTER = Graphics.TOP | Graphics.HCENTER, GRAPHICS_BOTTOM_LEFT = Graphics.BOTTOM | Graphics.LEFT, 
		GRAPHICS_BOTTOM_HCENTER = Graphics.BOTTOM | Graphics.HCENTER, GRAPHICS_BOTTOM_RIGHT = Graphics.BOTTOM | Graphics.RIGHT,
		GRAPHICS_BASELINE_LEFT = Graphics.BASELINE | Graphics.LEFT, GRAPHICS_BASELINE_RIGHT = Graphics.BASELINE | Graphics.RIGHT, 
		GRAPHICS_BASELINE_HCENTER = Graphics.BASELINE | Graphics.HCENTER, GRAPHICS_VCENTER_HCENTER = Graphics.VCENTER | Graphics.HCENTER, 
		GRAPHICS_VCENTER_LEFT = Graphics.VCENTER | Graphics.LEFT, GRAPHICS_VCENTER_RIGHT = Graphics.VCENTER | Graphics.RIGHT;
	
	/*
	 * Colors
	 */
	public static final int COLOR_BLACK = 0x000000, COLOR_WHITE = 0xffffff, COLOR_BLUE = 0x0000ff, COLOR_RED = 0xff0000;
	public static final int COLOR_GREEN = 0x00ff00, COLOR_YELLOW = 0xffff00;
	public static final int COLOR_MENU_BG_1 = 0x9af559, COLOR_MENU_BG_2 = 0x51cf31;
	public static final int COLOR_CHEAT_MENU_BG_1 = 0xe78585, COLOR_CHEAT_MENU_BG_2 = 0xb74b4b;
	public static final int COLOR_MENU_SELECTION_BG = 0x723333, COLOR_MENU_SELECTION_BG_BLUE = 0x006996;
	/**
	 * Same value as COLOR_MENU_SELECTION_BG_BLUE.
	 */
	public static final int COLOR_HUD_BAR_BG_BLUE = 0x006996;

	/*
	 * Camera directions
	 */
	public static final int DIRECTION_NONE = 0, DIRECTION_UP = 1, DIRECTION_DOWN = 2, DIRECTION_LEFT = 4, DIRECTION_RIGHT = 8;

	/*
	 * Axes
	 */
	public static final int AXIS_NONE = 0, AXIS_X = 1, AXIS_Y = 2;

	/*
	 * Difficulty levels
	 */
	public static final int N_DIFFICULTIES = 3;
	/**
	 * Derived from N_DIFFICULTIES, so the levels are 0, 1 and 2, running from 0 to N_DIFFICULTIES
	 * - 1.
	 */
	public static final int DIFFICULTY_EASY = 0, DIFFICULTY_NORMAL = N_DIFFICULTIES - 2, DIFFICULTY_HARD = N_DIFFICULTIES - 1;
	
	/*
	 * Object types
	 */
	public static final int TYPE_NONE = 0, TYPE_MONKEY = 1, TYPE_PLATFORM = 2, TYPE_PICKUP = 3, TYPE_FAN = 4, TYPE_FAN_AREA = 5, TYPE_BUMPER = 6;
	/**
	 * Object types are distinct values from 0 to 12, with TYPE_NONE as 0.
	 */
	public static final int TYPE_GOAL = 7, TYPE_PATH = 8, TYPE_PARTICLE = 9, TYPE_WALL = 10, TYPE_CHAIN = 11, TYPE_FALLOUT_LINE = 12;

	/*
	 * Sprite IDs
	 */
	public static final int N_SPRITES = 20;
	/**
	 * The sprite IDs below run without gaps from 0 to 19, exactly N_SPRITES values, so a new
	 * sprite needs N_SPRITES raised to match.
	 */
	public static final int SPRITE_BALL_AIAI = 0, SPRITE_AIAI = 1, SPRITE_BANANA = 2, SPRITE_BANANA_BUNCH = 3;
	public static final int SPRITE_STAR_YELLOW = 4, SPRITE_BUMPER = 5, SPRITE_MEEMEE = 6, SPRITE_FAN_BLADES = 7;
	public static final int SPRITE_FAN_BODY = 8, SPRITE_FAN_BLOW = 9, SPRITE_BUBBLE = 10, SPRITE_STAR_RED = 11; 
	public static final int SPRITE_GONGON = 12, SPRITE_BABY = 13, SPRITE_BALL_GONGON = 14, SPRITE_BALL_MEEMEE = 15, SPRITE_BALL_BABY = 16;
	public static final int SPRITE_FISH1 = 17, SPRITE_FISH2 = 18, SPRITE_BUBBLE_SMALL = 19;
	
	/*
	 * Engine object properties
	 */
	public static final int PROPERTY_COLLIDABLE = 1 << 0, PROPERTY_PICKABLE = 1 << 1, 
		PROPERTY_SOLID = 1 << 2, PROPERTY_FALLING = 1 << 3, PROPERTY_SLOWING = 1 << 4;

	/*
	 * Engine collision types
	 */
	public static final int COLLISION_RECT = 0, COLLISION_CIRCLE = 1, COLLISION_LINE = 2;
	
	/*
	 * Character IDs
	 */
	public static final int CHARACTER_AIAI = 0, CHARACTER_MEEMEE = 1, CHARACTER_GONGON = 2, CHARACTER_BABY = 3;
	
	/*
	 * Platform types
	 */
	public static final int PLATFORM_STANDARD = 0, PLATFORM_MOVING = 1, PLATFORM_CHAINED = 2, PLATFORM_LOCKED = 3;

	/*
	 * Pickup types
	 */
	public static final int PICKUP_BANANA = 0, PICKUP_BANANA_BUNCH = 1;
	
	/*
	 * Particle types
	 */
	public static final int PARTICLE_TYPE_STAR = 0, PARTICLE_TYPE_BUBBLE = 1, PARTICLE_TYPE_FANBLOW = 2, 
		PARTICLE_TYPE_LAVAGLOW = 3, PARTICLE_TYPE_FISH = 4;

	/*
	 * Platform states
	 */
	public static final int PLATFORM_STATE_NORMAL = 0, PLATFORM_STATE_CHARGING = 1, PLATFORM_STATE_RELEASING_CHARGE = 2;
	
	/*
	 * Level types
	 */
	public static final int LEVEL_JUNGLE = 0, LEVEL_OCEAN = 1, LEVEL_VOLCANO = 2, LEVEL_BONUS = 3;
		
	/*
	 * Representation of level object types (blueprint types) in the blueprint collection
	 */
	public static final int LEVEL_PLATFORM_STANDARD = 0, LEVEL_PLATFORM_MOVING = 1, LEVEL_PLATFORM_LOCKED = 2, 
		LEVEL_PATH = 3, LEVEL_BANANA = 4, LEVEL_BANANA_BUNCH = 5, LEVEL_BUMPER = 6, LEVEL_GOAL = 7,
		LEVEL_FAN_RIGHT = 8, LEVEL_FAN_LEFT = 9, LEVEL_WALL = 10, LEVEL_START_POINT = 11, LEVEL_CAMERA_PATH = 12,
		LEVEL_CHAIN = 13, LEVEL_PLATFORM_CHAINED = 14, LEVEL_FALLOUT_LINE = 15;

	/*
	 * IDs for tiles in our tile map for painting platforms: plain colors, transitions between colors,
	 * and left/right end tiles per color.
	 */
	public static final int
		TILE_GREEN = 0, TILE_BLUE = 1, TILE_YELLOW = 2, TILE_RED = 3,
		TILE_TRANSITION_BLUE_YELLOW = 10, TILE_TRANSITION_YELLOW_BLUE = 11, TILE_TRANSITION_YELLOW_RED = 12, TILE_TRANSITION_RED_YELLOW = 13,
		TILE_TRANSITION_GREEN_BLUE = 14, TILE_TRANSITION_BLUE_GREEN = 15, TILE_TRANSITION_GREEN_YELLOW = 16, TILE_TRANSITION_YELLOW_GREEN = 17,
		TILE_TRANSITION_GREEN_RED = 18, TILE_TRANSITION_RED_GREEN = 19,
		TILE_END_GREEN_LEFT = 20, TILE_END_GREEN_RIGHT = 21, 
		TILE_END_BLUE_LEFT = 22, TILE_END_BLUE_RIGHT = 23, 
		TILE_END_YELLOW_LEFT = 24, TILE_END_YELLOW_RIGHT = 25,
		TILE_END_RED_LEFT = 26, TILE_END_RED_RIGHT = 27;

	/*
	 * The camera modes
	 */
	public static final int CAMERA_MODE_NORMAL = 0, CAMERA_MODE_PAN = 1, CAMERA_MODE_MANUAL = 2;
	
	/*
	 * Fading
	 */
	public static final int FADE_NONE = 0, FADE_IN = 1, FADE_OUT = 2, FADED = 3;
	
	/*
	 * Fade events - events to restart or execute methods when fades finish etc.
	 * FADE_EVENT_ENGINE - events regarding the main game flow.
	 * FADE_EVENT_GAMEWORLD - events regarding the game world.
	 */
	public static final int FADE_EVENT_ENGINE_SET_SOUND = 0, FADE_EVENT_ENGINE_NEXT_BRAND = 1, FADE_EVENT_ENGINE_CLOSE_BRAND = 2;
	public static final int FADE_EVENT_ENGINE_LOAD_LEVEL = 3, FADE_EVENT_ENGINE_CONTINUE = 4, FADE_EVENT_ENGINE_SET_GAMEOVER = 5;
	public static final int FADE_EVENT_ENGINE_SET_MAINMENU = 6, FADE_EVENT_ENGINE_SET_TIMEATTACK_STANDINGS = 7;
	/**
	 * Engine events take 0 to 7 and game-world events 10 to 15, so the two groups never share a
	 * value.
	 */
	public static final int FADE_EVENT_GAMEWORLD_NEXT_LEVEL = 10, FADE_EVENT_GAMEWORLD_RESTART_LEVEL = 11, FADE_EVENT_GAMEWORLD_RESTART_LEVEL_AND_LOSE_LIFE = 12;
	public static final int FADE_EVENT_GAMEWORLD_GAMEOVER = 13;
	
	/*
	 * Paint methods
	 */
	public static final int PAINT_OFFSET_PLATFORM_TILE = 0;
	
	/*
	 * Play modes
	 */
	public static final int PLAY_MODE_NORMAL = 0, PLAY_MODE_PRACTICE = 1, PLAY_MODE_CHALLENGE = 2, PLAY_MODE_TIMEATTACK = 3;
	
	/*
	 * Menu icons
	 */
	public static final int MENU_ICON_ONE_PLAYER = 0, MENU_ICON_TWO_PLAYERS = 1, MENU_ICON_THREE_PLAYERS = 2, MENU_ICON_FOUR_PLAYERS = 3;
	public static final int MENU_ICON_VIBRATE_ON = 4, MENU_ICON_VIBRATE_OFF = 5, MENU_ICON_SOUND_ON = 6, MENU_ICON_SOUND_OFF = 7;
	public static final int MENU_ICON_HIGHSCORES = 8, MENU_ICON_ONLINE_HIGHSCORES = 9, MENU_ICON_UPLOAD_HIGHSCORES = 10;
	public static final int MENU_ICON_YES = 11, MENU_ICON_NO = 12;
	public static final int MENU_ICON_NORMAL_MODE = 13, MENU_ICON_CHALLENGE_MODE = 14, MENU_ICON_PRACTICE_MODE = 15;
	public static final int MENU_ICON_PLAY = 16, MENU_ICON_SETTINGS = 17, MENU_ICON_EXIT = 18, MENU_ICON_ABOUT = 19, MENU_ICON_INSTRUCTIONS = 20;
	public static final int MENU_ICON_ERASE = 21, MENU_ICON_RESUME = 22, MENU_ICON_STAGE_SELECT = 23, MENU_ICON_TIME_ATTACK = 24;
	/**
	 * Icon values run without gaps from 0 to 25, so the next icon would take 26.
	 */
	public static final int MENU_ICON_MORE_GAMES = 25;
	
	/*** 
	 * Object array data indexes and flags
	 ***/

	/*
	 * Monkey data indexes
	 */
	public static final int MONKEY_LAST_COLLISION_TIME = 0, MONKEY_LAST_CHANGE_DIRECTION_TIME = MONKEY_LAST_COLLISION_TIME + 1, 
		MONKEY_TICK_INTERVAL = MONKEY_LAST_CHANGE_DIRECTION_TIME + 1, MONKEY_NEXT_TICK = MONKEY_TICK_INTERVAL + 1, 
		MONKEY_BALL_TICK_INTERVAL = MONKEY_NEXT_TICK + 1, MONKEY_TICK_REFERENCE = MONKEY_BALL_TICK_INTERVAL + 1, 
		MONKEY_COLLISION_COUNTDOWN = MONKEY_TICK_REFERENCE + 1, MONKEY_CHARACTER = MONKEY_COLLISION_COUNTDOWN + 1;

	/*
	 * Monkey flags
	 */
	public static final int MONKEY_STEERING = 0, MONKEY_RUB_OFF = 1;

	/*
	 * Object flags
	 */
	public static final int MONKEY_GLASS_BALL = 0;
	
	/*
	 * Object array constants:
	 */

	// Shorthand "fixed" precise slots, set for all objects
	public static final int LEFTMOST_PRECISE_X = 0, RIGHTMOST_PRECISE_X = LEFTMOST_PRECISE_X + 1, BOTTOM_PRECISE_Y = RIGHTMOST_PRECISE_X + 1, TOP_PRECISE_Y = BOTTOM_PRECISE_Y + 1;
	// Fixed movement area (which may be anything. e.g. a platform that is rotated)
	public static final int AREA_LEFT = TOP_PRECISE_Y + 1,  AREA_WIDTH = AREA_LEFT + 1, AREA_TOP = AREA_WIDTH + 1, AREA_HEIGHT = AREA_TOP + 1;
	// "Line" of a platform, relative to its area (or pivot, if exists)
	public static final int LINE_DX1 = AREA_HEIGHT + 1, LINE_DY1 = LINE_DX1 + 1, LINE_DX2 = LINE_DY1 + 1, LINE_DY2 = LINE_DX2 + 1;
	public static final int LINE_OLD_DX1 = LINE_DY2 + 1, LINE_OLD_DY1 = LINE_OLD_DX1 + 1, LINE_OLD_DX2 = LINE_OLD_DY1 + 1, LINE_OLD_DY2 = LINE_OLD_DX2 + 1;
	// The drawpoints of a platform
	public static final int LINE_POINTS = 0;
	// Fields specific to platforms
	public static final int PLATFORM_TYPE = LINE_OLD_DY2 + 1, PLATFORM_ANGLE_VEL = PLATFORM_TYPE + 1, PLATFORM_ANGLE_ACC = PLATFORM_ANGLE_VEL + 1, 
		PLATFORM_ANGLE = PLATFORM_ANGLE_ACC + 1, PLATFORM_OLD_ANGLE = PLATFORM_ANGLE + 1, PLATFORM_ANGLE_DIFF = PLATFORM_OLD_ANGLE + 1, 
		PLATFORM_ANGLE_START_VEL = PLATFORM_ANGLE_DIFF + 1, PLATFORM_ANGLE_MAX_VEL = PLATFORM_ANGLE_START_VEL + 1, PLATFORM_ANGLE_ROT_ACC = PLATFORM_ANGLE_MAX_VEL + 1, 
		PLATFORM_N_DRAWPOINTS = PLATFORM_ANGLE_ROT_ACC + 1, PLATFORM_POWER_BUILDUP = PLATFORM_N_DRAWPOINTS + 1, PLATFORM_POWER_BUILDUP_DIRECTION = PLATFORM_POWER_BUILDUP + 1,
		PLATFORM_PATH_INCR = PLATFORM_POWER_BUILDUP_DIRECTION + 1, PLATFORM_STATE = PLATFORM_PATH_INCR + 1, PLATFORM_NEXT_CHAINED_ANGLE = PLATFORM_STATE + 1,
		PLATFORM_PATH_STEP = PLATFORM_NEXT_CHAINED_ANGLE + 1, PLATFORM_PIVOT_FRAME = PLATFORM_PATH_STEP + 1,
		PLATFORM_PIVOT_NEXT_TICK = PLATFORM_PIVOT_FRAME + 1, PLATFORM_CHAIN_ID = PLATFORM_PIVOT_NEXT_TICK + 1, PLATFORM_CACHE_INDEX = PLATFORM_CHAIN_ID + 1;
	
	// Platform flags
	public static final int PLATFORM_ACTIVE = 0, PLATFORM_VISITED = 1, PLATFORM_STRAIGHT_PIVOT = 2, PLATFORM_UPDATE_DRAW_POINTS = 3;
	/**
	 * Platform flags run 0 to 7 across these lines and are small integers, not the 1 << n masks
	 * used by the PROPERTY_ constants.
	 */
	public static final int PLATFORM_CHARGABLE = 4, PLATFORM_CHAINED_CHILD = 5;
	public static final int PLATFORM_POINT_TWIN_UPDATED_THIS_TICK = 6, PLATFORM_DRAWPOINT_TWIN_UPDATED_THIS_TICK = 7;
	
	// Platform callback types
	public static final int PLATFORM_PATH = 0, PLATFORM_FIRST_CHAINED = 1, PLATFORM_NEXT_CHAINED = 2, PLATFORM_DRAW_POINT_TWIN = 3;
	
	// Platform array slots
	public static final int PLATFORM_POINTS_1 = 1, PLATFORM_POINTS_2 = 2, PLATFORM_DRAW_POINTS = 3, PLATFORM_N_TILES = 4;
	
	// Path specific
	public static final int PATH_LOOPING = 0, PATH_SPEED = LINE_OLD_DY2 + 1, PATH_HIDDEN = PATH_LOOPING + 1;

	// Chain specific
	public static final int CHAIN_OFFSETS = 1;

	// Goal specific
	public static final int GOAL_TILES = 1, GOAL_PATH_STEP = PATH_SPEED, GOAL_PATH_INCR = GOAL_PATH_STEP + 1;
	/**
	 * GOAL_PATH is index 0 in its own set, while GOAL_PATH_STEP and GOAL_PATH_INCR take slots 16
	 * and 17 through PATH_SPEED.
	 */
	public static final int GOAL_PATH = 0;
	
	// Goal image cache index
	public static final int GOAL_IMAGE_CACHE = 0;
	
	// Bumper shake data
	public static final int BUMPER_SHAKE_CUR_OFFSET_X = 0, BUMPER_SHAKE_CUR_OFFSET_Y = 1, BUMPER_SHAKE_TAR_OFFSET_X = 2, BUMPER_SHAKE_TAR_OFFSET_Y = 3, BUMPER_SHAKE_START = 4;

	// PICKUP
	public static final int PICKUP_TYPE = 0, PICKUP_BLUEPRINT_INDEX = 1;
	/**
	 * PICKUP_PICKED shares the value 0 with PICKUP_TYPE, so the two are told apart only by which
	 * set they index.
	 */
	public static final int PICKUP_PICKED = 0;
	
	// PARTICLE
	public static final int PARTICLE_SPINNING = 0, PARTICLE_IN_FRONT = 1, PARTICLE_KEEP_ACCELERATION = 2;
	
	// Particle data indexes
	public static final int PARTICLE_TYPE = 0, PARTICLE_START_X = PARTICLE_TYPE + 1, PARTICLE_SIZE = PARTICLE_START_X + 1, 
		PARTICLE_COLOR = PARTICLE_SIZE + 1, PARTICLE_COLOR_INCR_R = PARTICLE_COLOR + 1, PARTICLE_COLOR_INCR_G = PARTICLE_COLOR_INCR_R + 1, 
		PARTICLE_COLOR_INCR_B = PARTICLE_COLOR_INCR_G + 1, PARTICLE_BIRTH_TIME = PARTICLE_COLOR_INCR_B + 1;

	// FAN
	public static final int FAN_ANIMATION_HANDLE = PARTICLE_BIRTH_TIME + 1, FAN_PAINT_OFFSET_X = FAN_ANIMATION_HANDLE + 1;
	/**
	 * FAN_ANIMATION_HANDLE is 8, one past PARTICLE_BIRTH_TIME, so the fan indexes 8 to 12 never
	 * collide with the particle indexes 0 to 7.
	 */
	public static final int FAN_PAINT_OFFSET_Y = FAN_PAINT_OFFSET_X + 1, FAN_DIRECTION = FAN_PAINT_OFFSET_Y + 1, FAN_NEXT_BLOW = FAN_DIRECTION + 1;
	
	// FAN_AREA
	public static final int FAN_AREA_X_ACC = 0;
	
	// FAN_AREA_FAN
	public static final int FAN_AREA_FAN = 0;
}
