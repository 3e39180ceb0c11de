/*
 * Defines one game-entity class whose behaviour is chosen by an integer type. Static factories
 * build monkeys, platforms, paths, chains, walls, fallout lines, particles, pickups, bumpers,
 * goals and fans, and size each object's storage arrays from the static N_TYPE_* tables. Each
 * object keeps position, velocity and acceleration vectors, and setX/setY keep the derived sprite
 * coordinates and collision box in step with them. The world calls tick once per frame, collided
 * when a monkey touches something, and paint with a view offset. Line-shaped objects keep their
 * geometry as offsets in ints2[LINE_POINTS], from which updatePoints, calculateNTiles,
 * updateDrawPoints and updateControlEdges derive tile positions and a screen rectangle. The static
 * gameWorld must be assigned before any object is constructed.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The TYPE_, PROPERTY_, SPRITE_ and array-index names used unqualified throughout come from the
 * two implemented interfaces.
 */
public class GameObject implements GameConstants, Constants
{
	/**
	 * Selects the branch taken in tick, collided, paint and isOnScreen, and indexes the N_TYPE_*
	 * tables in initArrays, so it must be a valid index into those tables.
	 */
	public int type;
	
	/**
	 * Only the three-argument constructor creates these vectors; objects made with the other
	 * constructors, such as createSprite results, have them null.
	 */
	public MovementVector pos, oldPos, vel, acc;
	public boolean collided;
	/**
	 * collisionX and collisionY hold the top-left corner of the collision box in position units.
	 * kR defaults to 256, and walls, goals and platforms override it.
	 */
	public int collisionType, collisionX, collisionY, collisionOffsetX, collisionOffsetY, collisionWidth, collisionHeight, kR = 256;
	public GameObject prevObject, nextObject;
	/**
	 * Shared by every object; the constructors read gameWorld.gameTime, so creating an object
	 * before this is set throws.
	 */
	public static GameWorld gameWorld;
	/**
	 * Bit mask of PROPERTY_ flags, changed only through setProperty and removeProperty.
	 */
	public int properties;
	
	/**
	 * When animate is false, tick skips tickSprite. removeAfterAnimationWrapped removes the object
	 * once its animation wraps, but only for sequences whose playback mode is 2.
	 */
	public boolean animate = true, removeAfterAnimationWrapped;
	/**
	 * Per-object frame counter, incremented at the end of tick and compared with stored next-tick
	 * values by the monkey and platform branches.
	 */
	protected int tick;
	/**
	 * removeTime of -1, or of 0, disables timed removal because tick only checks it when it is
	 * positive.
	 */
	public int birthTime, removeTime = -1;
	public boolean onScreen, keepAcceleration;
	
	/**
	 * array and arrayIndex give the external slot that removeObject nulls; a null array means the
	 * object is not stored in one.
	 */
	public int arrayIndex;
	public GameObject[] array;
	
	/**
	 * Slot in an on-screen list; -1 means the object is not in any such list.
	 */
	public int arrayIndexOnScreenIndex = -1;
	public GameObject[] arrayIndexOnScreenArray;
	
	/**
	 * Per-type element counts. initArrays allocates an array only when its count is above zero, so
	 * types with a zero count keep that array null.
	 */
	public static byte[] N_TYPE_INTS, N_TYPE_INTS2, N_TYPE_BOOLEANS, N_TYPE_OBJECTS, N_TYPE_IMAGES;
	/**
	 * Per-type storage addressed by the index constants, for example ints[PLATFORM_ANGLE] or
	 * booleans[PICKUP_PICKED]; the meaning of each slot depends on type.
	 */
	public int[] ints;
	public int[][] ints2;
	public boolean[] booleans;
	public GameObject[] objects;
	public Image[] images;
	
	/**
	 * Platforms that share point arrays with this one. The first twin already flagged as updated
	 * this tick hands over its arrays instead of this object recomputing them.
	 */
	public GameObject[] pointTwins;
	
	/**
	 * Records the birth time only, leaving type 0 and no arrays or vectors; createSprite uses this
	 * form.
	 */
	public GameObject()
	{
		birthTime = gameWorld.gameTime;
	}
	
	/**
	 * type must be assigned before initArrays, which indexes the N_TYPE_* tables with it.
	 */
	public GameObject(int _type)
	{
		this();
		type = _type;
		initArrays();
	}
	
	/**
	 * The vectors are created before setPosition because setX and setY write into pos. oldPos is
	 * allocated afterwards and is not set from the starting position here.
	 */
	public GameObject(int _type, int _x, int _y)
	{
		this(_type);
		pos = new MovementVector();
		vel = new MovementVector();
		acc = new MovementVector();
		setPosition(_x, _y);
		oldPos = new MovementVector();
	}
	
	/**
	 * spriteX is pos.x passed through Engine.scale and then Engine.p2i. collisionX uses the
	 * current collisionWidth, for example pos.x 5000 with width 1000 gives 4500, so a later width
	 * change takes effect only at the next setX.
	 */
	public void setX(int _x)
	{
		pos.x = _x;
		spriteX = Engine.p2i(Engine.scale(pos.x));
		collisionX = pos.x - (collisionWidth >> 1);
	}
	
	public void setY(int _y)
	{
		pos.y = _y;
		spriteY = Engine.p2i(Engine.scale(pos.y));
		collisionY = pos.y - (collisionHeight >> 1);
	}
	
	/**
	 * X is applied before Y; the two are independent, so the order has no effect on the result.
	 */
	public void setPosition(int _x, int _y)
	{
		setX(_x);
		setY(_y);
	}
	
	/**
	 * Goes through setX so that spriteX and collisionX follow the shift.
	 */
	public void moveX(int _offs)
	{
		setX(pos.x + _offs);
	}
	
	public void moveY(int _offs)
	{
		setY(pos.y + _offs);
	}
	
	/**
	 * Allocates one array per category whose count for this type is positive. ints2 gets only its
	 * outer array; the inner arrays are assigned later by the factories and geometry methods.
	 */
	public void initArrays()
	{
		if(N_TYPE_INTS[type] > 0)
		{
			ints = new int[N_TYPE_INTS[type]];
		}
		
		if(N_TYPE_INTS2[type] > 0)
		{
			ints2 = new int[N_TYPE_INTS2[type]][];
		}
		
		if(N_TYPE_BOOLEANS[type] > 0)
		{
			booleans = new boolean[N_TYPE_BOOLEANS[type]];
		}
		
		if(N_TYPE_OBJECTS[type] > 0)
		{
			objects = new GameObject[N_TYPE_OBJECTS[type]];
		}
		
		if(N_TYPE_IMAGES[type] > 0)
		{
			images = new Image[N_TYPE_IMAGES[type]];
		}
	}
	
	/**
	 * Takes tile coordinates and shifts them left by 8 into position units. The sprite comes from
	 * the requested player, but the ball comes from Engine.currentPlayer's ball sprite. The
	 * collision circle is fixed at i2p(34) after setSprite so that it overrides the sprite-derived
	 * size. The ball's animation step is 0, so it stays still until a rub-off in tick sets a
	 * speed. Storing it in objects[0] needs N_TYPE_OBJECTS[TYPE_MONKEY] of at least 1.
	 */
	public static GameObject createPlayer(int _player, int _xt, int _yt) { GameObject object = new GameObject(TYPE_MONKEY, _xt << 8, _yt << 8); object.ints[MONKEY_CHARACTER] = _player; object.setSprite(GameWorld.PLAYER_SPRITES[_player]); object.setProperty(PROPERTY_FALLING); object.setProperty(PROPERTY_SLOWING); object.setProperty(PROPERTY_COLLIDABLE); object.collisionType = COLLISION_CIRCLE; object.collisionWidth = object.collisionHeight = Engine.i2p(34); GameObject ballObject = createSprite(gameWorld.playerBallSprites[Engine.currentPlayer]); ballObject.spriteNAnimTelapsPerTick = 0; object.objects[0] = ballObject; ballObject.onScreen = true; return object; }
	
	/**
	 * The three tables are indexed by a size bucket from 0 to 3 chosen in createPlatform, so
	 * larger platforms start, peak and accelerate more slowly.
	 */
	public static final byte[] PLATFORMS_START_VEL = {5, 3, 2, 1};
	public static final byte[] PLATFORMS_MAX_VEL = {7, 6, 5, 4};
	public static final int[] PLATFORMS_ACC = {256, 192, 128, 64};
	
	/**
	 * Reads two arm lengths, then for each arm that many (angle, distance) short pairs, with
	 * distances converted by i2p. The pivot counts as straight when arm 1's first angle is exactly
	 * opposite arm 2's. updatePoints, calculateNTiles and updateDrawPoints must run in that order
	 * because each reads the previous one's output. The bucket comes from the larger of the width
	 * and height extents after p2i: 120 gives index 2, meaning start 2, max 5 and acc 128 before
	 * i2p. Platforms under 170 are chargeable. Any read or other exception returns null.
	 */
	public static GameObject createPlatform(int _mode, int _xt, int _yt, DataInputStream _dis) { try { GameObject object = new GameObject(TYPE_PLATFORM, Engine.i2p(_xt), Engine.i2p(_yt)); byte n1 = _dis.readByte(), n2 = _dis.readByte(); int[] points1 = new int[n1 << 1], points2 = new int[n2 << 1]; for(int i = 0; i < points1.length; i += 2) { points1[i] = _dis.readShort(); points1[i + 1] = Engine.i2p(_dis.readShort()); } object.ints2[PLATFORM_POINTS_1] = points1; for(int i = 0; i < points2.length; i += 2) { points2[i] = _dis.readShort(); points2[i + 1] = Engine.i2p(_dis.readShort()); } object.ints2[PLATFORM_POINTS_2] = points2; object.booleans[PLATFORM_STRAIGHT_PIVOT] = points1[0] == Engine.absAngle(points2[0] + 180); object.ints[PLATFORM_TYPE] = _mode; object.setProperty(PROPERTY_COLLIDABLE); object.setProperty(PROPERTY_SOLID); object.collisionType = COLLISION_LINE; object.animate = false; object.updatePoints(true); object.calculateNTiles(); object.updateDrawPoints(); int velocityIndex; int maxDistance = Engine.p2i(Math.max(object.ints[RIGHTMOST_PRECISE_X] - object.ints[LEFTMOST_PRECISE_X], object.ints[BOTTOM_PRECISE_Y] - object.ints[TOP_PRECISE_Y])); if(maxDistance <= 70) velocityIndex = 0; else if(maxDistance < 100) velocityIndex = 1; else if(maxDistance < 140) velocityIndex = 2; else velocityIndex = 3; final int initialVel = Engine.i2p(PLATFORMS_START_VEL[velocityIndex]), maxVel = Engine.i2p(PLATFORMS_MAX_VEL[velocityIndex]), acc = Engine.i2p(PLATFORMS_ACC[velocityIndex]); object.booleans[PLATFORM_CHARGABLE] = maxDistance < 170; object.kR = PLATFORM_BOUNCE; object.ints[PLATFORM_ANGLE_START_VEL] = initialVel; object.ints[PLATFORM_ANGLE_MAX_VEL] = maxVel; object.ints[PLATFORM_ANGLE_ROT_ACC] = acc; if(_mode == PLATFORM_MOVING) object.ints[PLATFORM_PATH_INCR] = 1; return object; } catch(Exception e) { return null; } }
	
	/**
	 * Converts the caller's array in place with i2p, so the caller's data changes. ints2[1] holds
	 * one flag per point, which paint reads to decide where segments join and where end images go.
	 */
	public static GameObject createPath(int[] _points, int[] _pointMappings, int _speed) { GameObject object = new GameObject(TYPE_PATH, 0, 0); for(int i = 0; i < _points.length; i++) { _points[i] = Engine.i2p(_points[i]); } object.ints2[LINE_POINTS] = _points; object.ints2[1] = _pointMappings; object.ints[PATH_SPEED] = _speed; object.animate = false; object.updatePoints(true); return object; }
	
	/**
	 * Converts the caller's points in place. For each segment it stores two offsets of length
	 * i2p(3), at 90 degrees to each side of the segment direction, four values per segment; paint
	 * shifts the segment by each offset to draw two parallel lines. At least one point must be
	 * given, since the first pair is read unconditionally.
	 */
	public static GameObject createChain(int[] _points) { GameObject object = new GameObject(TYPE_CHAIN, 0, 0); for(int i = 0; i < _points.length; i++) { _points[i] = Engine.i2p(_points[i]); } object.ints2[LINE_POINTS] = _points; int[] points = new int[_points.length << 1]; int n = 0, lastX = _points[0], lastY = _points[1]; for(int i = 2; i < _points.length; i += 2) { int x = _points[i], y = _points[i + 1]; int angle = Engine.getAngle(lastX, lastY, x, y); int leftAngle = Engine.absAngle(angle + 90); int leftX = Engine.mul(Engine.i2p(3), Engine.cos(leftAngle)); int leftY = Engine.mul(Engine.i2p(3), -Engine.sin(leftAngle)); int rightAngle = Engine.absAngle(angle - 90); int rightX = Engine.mul(Engine.i2p(3), Engine.cos(rightAngle)); int rightY = Engine.mul(Engine.i2p(3), -Engine.sin(rightAngle)); points[n++] = leftX; points[n++] = leftY; points[n++] = rightX; points[n++] = rightY; lastX = x; lastY = y; } object.ints2[CHAIN_OFFSETS] = points; object.animate = false; object.updatePoints(true); return object; }
	
	/**
	 * Stores the points as given, without the i2p conversion used by createPath and createChain.
	 */
	public static GameObject createWall(int[] _points) { GameObject object = new GameObject(TYPE_WALL, 0, 0); object.ints2[LINE_POINTS] = _points; object.setProperty(PROPERTY_COLLIDABLE); object.setProperty(PROPERTY_SOLID); object.collisionType = COLLISION_LINE; object.animate = false; object.kR = 128; object.updatePoints(true); return object; }
	
	/**
	 * Collidable but not solid, so a monkey touching it skips the solid handling in collided and
	 * reaches the setFallout branch.
	 */
	public static GameObject createFalloutLine(int[] _points) { GameObject object = new GameObject(TYPE_FALLOUT_LINE, 0, 0); object.ints2[LINE_POINTS] = _points; object.setProperty(PROPERTY_COLLIDABLE); object.collisionType = COLLISION_LINE; object.animate = false; object.updatePoints(true); return object; }
	
	/**
	 * A negative animation means no sprite, and animate is turned off. Particles are flagged
	 * onScreen at creation.
	 */
	public static GameObject createParticle(int _type, int _animation, int _x, int _y) { GameObject object = new GameObject(TYPE_PARTICLE, _x, _y); if(_animation >= 0) { object.setSprite(_animation); } else { object.animate = false; } object.removeAfterAnimationWrapped = true; object.ints[PARTICLE_TYPE] = _type; object.onScreen = true; return object; }
	
	/**
	 * Rebuilds a platform's LINE_POINTS from its two polar arms and the current angle, or copies a
	 * twin's result, then optionally refreshes the bounding rectangle. Only platforms regenerate
	 * points; other types keep the points their factory stored.
	 */
	public void updatePoints(boolean _updateEdges)
	{
		boolean skipPointGeneration = false;
		
		// Reuses a twin's array when that twin has already rebuilt its points this tick, which
		// avoids computing the shared shape twice.
		if(pointTwins != null)
		{
			for(int i = 0; i < pointTwins.length; i++)
			{
				if(pointTwins[i].booleans[PLATFORM_POINT_TWIN_UPDATED_THIS_TICK])
				{
					ints2[LINE_POINTS] = pointTwins[i].ints2[LINE_POINTS];
					skipPointGeneration = true;
					break;
				}
			}
		}
		
		if(!skipPointGeneration)
		{
			if(type == TYPE_PLATFORM)
			{
				// The platform angle is stored in position units, so p2i brings it back to degrees
				// before it is added to each arm angle.
				int rotation = Engine.p2i(ints[PLATFORM_ANGLE]);
				int[] _points1 = ints2[PLATFORM_POINTS_1];
				int[] _points2 = ints2[PLATFORM_POINTS_2];
				// The layout is arm 1 reversed (tip first), then one (0, 0) pivot pair, then arm 2
				// outward, giving one polyline that runs through the pivot.
				int[] points = new int[_points1.length + 2 + _points2.length];
				// Arm 1 is written from the end backwards, y before x, so each pair still reads
				// (x, y) but the tip ends up first. For example, one step at angle 0 with distance
				// D and rotation 0 gives points [D*, 0, 0, 0, ...], where D* is mulAcc(D, cos 0).
				int i = _points1.length - 1;
				int lastX = pos.x, lastY = pos.y;
				for(int j = 0; j < _points1.length; j += 2)
				{
					int angle = Engine.absAngle(_points1[j] + rotation);
					int distance = _points1[j + 1];
					// Each step starts from the previous point, so the arm is a chain of relative
					// polar moves. The sine is negated so that positive angles move up the screen,
					// where y grows downward.
					int x = lastX + Engine.mulAcc(distance, Engine.cos(angle)), y = lastY + Engine.mulAcc(distance, -Engine.sin(angle));
					points[i--] = y - pos.y;
					points[i--] = x - pos.x;
					lastX = x;
					lastY = y;
				}
				// Skips the pivot pair, which keeps the zeros from array creation.
				int j = _points1.length + 2;
				lastX = pos.x;
				lastY = pos.y;
				for(int k = 0; k < _points2.length; k += 2)
				{
					int angle = Engine.absAngle(_points2[k] + rotation);
					int distance = _points2[k + 1];
					int x = lastX + Engine.mulAcc(distance, Engine.cos(angle)), y = lastY + Engine.mulAcc(distance, -Engine.sin(angle));
					points[j++] = x - pos.x;
					points[j++] = y - pos.y;
					lastX = x;
					lastY = y;
				}
				ints2[LINE_POINTS] = points;
			}
		}
		
		// Set up rectangle edges
		if(_updateEdges)
		{
			// Keeps the rectangle in line with the new points; isOnScreen and createPlatform's
			// speed bucket both read it.
			updateControlEdges();
		}
		
		if(type == TYPE_PLATFORM)
		{
			// Signals that the draw points built from these line points are stale.
			booleans[PLATFORM_UPDATE_DRAW_POINTS] = true;
		}
		
		if(pointTwins != null)
		{
			booleans[PLATFORM_POINT_TWIN_UPDATED_THIS_TICK] = true; // Point twins set
		}
	}
	
	/**
	 * Builds the list of tile centres to draw: each segment is split into PLATFORM_N_TILES steps,
	 * vertices are added, one (0, 0) pivot entry is appended, and the list is sorted by y.
	 * calculateNTiles must have run on the current LINE_POINTS first.
	 */
	public void updateDrawPoints()
	{
		boolean skipPointGeneration = false;
		
		if(pointTwins != null)
		{
			for(int i = 0; i < pointTwins.length; i++)
			{
				if(pointTwins[i].booleans[PLATFORM_DRAWPOINT_TWIN_UPDATED_THIS_TICK])
				{
					ints2[PLATFORM_DRAW_POINTS] = pointTwins[i].ints2[PLATFORM_DRAW_POINTS];
					skipPointGeneration = true;
					break;
				}
			}
		}
		
		if(!skipPointGeneration)
		{
			int[] _points = ints2[LINE_POINTS];
			// Fixed scratch space for 200 points; the result is trimmed to the used length at the
			// end.
			int[] pointsTemp = new int[200 << 1];
			int k = 0;
			boolean skipSecondLine = false;
			
			// A two-point line is padded to three points with (0, 0) in the middle, and the
			// middle-to-end segment is then skipped. calculateNTiles pads the same way, so the
			// tile counts line up.
			if(_points.length == 4)
			{
				skipSecondLine = true;
				int[] _pointsTemp = new int[_points.length * 2];
				_pointsTemp[0] = _points[0];
				_pointsTemp[1] = _points[1];
				_pointsTemp[4] = _points[2];
				_pointsTemp[5] = _points[3];
				_points = _pointsTemp;
			}
			
			int nMappings = 0;
			int lastX = _points[0], lastY = _points[1];
			for(int i = 2; i < _points.length; i += 2)
			{
				int x = _points[i], y = _points[i + 1];
				if(!skipSecondLine || i != 4)
				{
					int dx = x - lastX, dy = y - lastY;
					// nMappings advances even for segments with zero tiles, which keeps it aligned
					// with the counts array.
					if(ints2[PLATFORM_N_TILES][nMappings++] > 0)
					{
						// Integer division drops the remainder: dx 43 over 3 tiles gives steps of
						// 14, so the last tile lands 1 short of the end point.
						int dx2 = dx / ints2[PLATFORM_N_TILES][nMappings - 1];
						int dy2 = dy / ints2[PLATFORM_N_TILES][nMappings - 1];
						int lastX2 = lastX, lastY2 = lastY;
						for(int j = 0; j < ints2[PLATFORM_N_TILES][nMappings - 1]; j++)
						{
							lastX2 += dx2;
							lastY2 += dy2;
							if(j != ints2[PLATFORM_N_TILES][nMappings - 1] - 1 || x != 0 || y != 0) // Skip the last step when the line ends at the pivot (0, 0)
							{
								pointsTemp[k++] = Engine.scale(lastX2);
								pointsTemp[k++] = Engine.scale(lastY2);
							}
						}
					}
				}
				// The segment's start vertex is added unless it is the pivot, which is added only
				// once below.
				if(lastX != 0 || lastY != 0)
				{
					pointsTemp[k++] = Engine.scale(lastX);
					pointsTemp[k++] = Engine.scale(lastY);
				}
				lastX = x;
				lastY = y;
			}
			
			// Reserves one more pair. pointsTemp is zero-filled, so this pair is (0, 0), and paint
			// draws the pivot image there.
			k += 2;
			
			// Sort points
			int n = k;
			// Bubble sort on (x, y) pairs that swaps whenever the next y is larger, leaving pairs
			// in descending y; paint draws them in this order.
			for(int i = 0; i < n - 2; i += 2)
			{
				for(int j = 0; j < n - 2 - i; j += 2)
				{
					if(pointsTemp[j + 3] > pointsTemp[j + 1])
					{
						int tempX = pointsTemp[j], tempY = pointsTemp[j + 1];
						pointsTemp[j] = pointsTemp[j + 2];
						pointsTemp[j + 1] = pointsTemp[j + 3];
						pointsTemp[j + 2] = tempX;
						pointsTemp[j + 3] = tempY;
					}
				}
			}
			
			// Trim to the used length
			int[] points = new int[k];
			System.arraycopy(pointsTemp, 0, points, 0, points.length);
			ints2[PLATFORM_DRAW_POINTS] = points;
		}
		
		if(pointTwins != null)
		{
			booleans[PLATFORM_DRAWPOINT_TWIN_UPDATED_THIS_TICK] = true; // Point twins set
		}
	}
	
	/**
	 * Stores, for each segment of LINE_POINTS, a tile count equal to p2i of one seventh of its
	 * length. A two-point line uses the same padding as updateDrawPoints, so only its first
	 * segment gets a count.
	 */
	public void calculateNTiles()
	{
		int[] _points = ints2[LINE_POINTS];
		boolean skipSecondLine = false;
		
		if(_points.length == 4)
		{
			skipSecondLine = true;
			int[] _pointsTemp_ = new int[_points.length * 2];
			_pointsTemp_[0] = _points[0];
			_pointsTemp_[1] = _points[1];
			_pointsTemp_[4] = _points[2];
			_pointsTemp_[5] = _points[3];
			_points = _pointsTemp_;
		}
		
		// One slot per segment of the padded list. With padding, the second slot stays 0 and is
		// never read.
		int[] mapping = new int[(_points.length >> 1) - 1];
		int nMappings = 0;
		int lastX = _points[0], lastY = _points[1];
		for(int i = 2; i < _points.length; i += 2)
		{
			int x = _points[i], y = _points[i + 1];
			if(!skipSecondLine || i != 4)
			{
				mapping[nMappings++] = Engine.p2i(Engine.getDistance(lastX, lastY, x, y) / 7);
			}
			lastX = x;
			lastY = y;
		}
		ints2[PLATFORM_N_TILES] = mapping;
	}
	
	public int snap(int _angle)
	{
		return 0;
	}
	
	/**
	 * Finds the absolute bounding box of pos plus each point offset and stores it in position
	 * units. It then derives the on-screen AREA rectangle in screen units, grown by half the pivot
	 * image height on every side. It reads platformPivotImages for every type that calls it,
	 * including walls, paths and goals, so those images must be loaded first.
	 */
	public void updateControlEdges()
	{
		final int[] _points = ints2[LINE_POINTS];
		int left = -1, right = -1, top = -1, bottom = -1;
		for(int i = 0; i < _points.length; i += 2)
		{
			final int x = pos.x + _points[i], y = pos.y + _points[i + 1];
			if(left == -1 || x < left)
			{
				left = x;
			}
			if(right == -1 || x > right)
			{
				right = x;
			}
			if(top == -1 || y < top)
			{
				top = y;
			}
			if(bottom == -1 || y > bottom)
			{
				bottom = y;
			}
		}
		
		ints[LEFTMOST_PRECISE_X] = left;
		ints[RIGHTMOST_PRECISE_X] = right;
		ints[BOTTOM_PRECISE_Y] = bottom;
		ints[TOP_PRECISE_Y] = top;
		
		final int pivotOffset = GameWorld.platformPivotImages[0].height >> 1;
		// Scaled values are shifted right by 8 to get screen units. With a 16-pixel pivot image,
		// the rectangle gains 8 on the left and top and 16 in width and height.
		ints[AREA_LEFT] = (Engine.scale(left) >> 8) - pivotOffset;
		ints[AREA_WIDTH] = (Engine.scale(right - left) >> 8) + (pivotOffset << 1);
		ints[AREA_TOP] = (Engine.scale(top) >> 8) - pivotOffset;
		ints[AREA_HEIGHT] = (Engine.scale(bottom - top) >> 8) + (pivotOffset << 1);
	}
	
	/**
	 * Only the banana and bunch types get a sprite. Any other type keeps spriteHandle -1, so it
	 * draws nothing and its collision size stays 0.
	 */
	public static GameObject createPickup(int _pickUpType, int _xt, int _yt) { GameObject object = new GameObject(TYPE_PICKUP, _xt << 8, _yt << 8); object.ints[PICKUP_TYPE] = _pickUpType; switch(_pickUpType) { case PICKUP_BANANA: object.setSprite(SPRITE_BANANA); break; case PICKUP_BANANA_BUNCH: object.setSprite(SPRITE_BANANA_BUNCH); break; } object.setProperty(PROPERTY_COLLIDABLE); object.setProperty(PROPERTY_PICKABLE); object.collisionType = COLLISION_CIRCLE; return object; }
	
	/**
	 * Starting the shake one duration in the past means the tick check gameTime < start + duration
	 * is false until a monkey hit sets a real start time.
	 */
	public static GameObject createBumper(int _xt, int _yt) { GameObject object = new GameObject(TYPE_BUMPER, _xt << 8, _yt << 8); object.setSprite(SPRITE_BUMPER); object.setProperty(PROPERTY_COLLIDABLE); object.setProperty(PROPERTY_SOLID); object.collisionType = COLLISION_CIRCLE; object.ints[BUMPER_SHAKE_START] = -BUMPER_SHAKE_DURATION; return object; }
	
	/**
	 * Reads a goal-type count and that many type bytes. It builds the tile list as left end cap,
	 * first type, then for each neighbour pair an optional transition tile and the next type, then
	 * right end cap; types [0, 1] give [left cap, 0, 14, 1, right cap]. The width is the sum of
	 * the tile image widths, and the middle tiles are pre-drawn once into a cached image. The line
	 * collision is horizontal and centred. A count of 0 fails on goalTypeMappings[0]. The goal
	 * with the most tiles becomes gameWorld.goal.
	 */
	public static GameObject createGoal(int _xt, int _yt, DataInputStream _dis) throws Exception { GameObject object = new GameObject(TYPE_GOAL, _xt << 8, _yt << 8); object.setProperty(PROPERTY_COLLIDABLE); object.setProperty(PROPERTY_SOLID); object.collisionType = COLLISION_CIRCLE; object.animate = false; object.kR = 64; byte nGoalTypes = _dis.readByte(); int[] goalTypeMappings = new int[nGoalTypes]; for(int i = 0; i < nGoalTypes; i++) { byte goalType = _dis.readByte(); goalTypeMappings[i] = Engine.getMapping(GameWorld.GOAL_TYPE_MAPPING, goalType); } Vector mapping = new Vector(); mapping.addElement(new Integer(tileBetween(-1, goalTypeMappings[0]))); mapping.addElement(new Integer(goalTypeMappings[0])); for(int i = 0; i < goalTypeMappings.length - 1; i++) { int tileType = tileBetween(goalTypeMappings[i], goalTypeMappings[i + 1]); if(tileType != -1) { mapping.addElement(new Integer(tileType)); } mapping.addElement(new Integer(goalTypeMappings[i + 1])); } mapping.addElement(new Integer(tileBetween(goalTypeMappings[goalTypeMappings.length - 1], -1))); int nTiles = mapping.size(); object.ints2[GOAL_TILES] = new int[nTiles]; int width = 0; for(int i = 0; i < nTiles; i++) { object.ints2[GOAL_TILES][i] = ((Integer) mapping.elementAt(i)).intValue(); width += GameWorld.getGoalTileImage(object.ints2[GOAL_TILES][i]).width; } object.spriteWidth = width; object.collisionWidth = Engine.unScale(Engine.i2p(object.spriteWidth)); object.collisionOffsetX = -(object.collisionWidth >> 1); object.collisionType = COLLISION_LINE; short tileEndWidth = GameWorld.goalTileEndImages[0].width; Image middleImage = Image.createImage(object.spriteWidth - (tileEndWidth << 1), GameWorld.goalTileImages[0].height); Graphics middleImageGfx = middleImage.getGraphics(); int imageX = 0; for(int i = 1; i < nTiles - 1; i++) { DeviceImage tileImage = GameWorld.getGoalTileImage(object.ints2[GOAL_TILES][i]); tileImage.drawImage(middleImageGfx, imageX, 0); imageX += tileImage.width; } object.images[GOAL_IMAGE_CACHE] = middleImage; int[] _points = new int[4]; _points[0] = -(object.collisionWidth >> 1); _points[2] = object.collisionWidth >> 1; object.ints2[LINE_POINTS] = _points; object.updateControlEdges(); if(nTiles > gameWorld.goalLargestNTiles) { gameWorld.goalLargestNTiles = nTiles; gameWorld.goal = object; } return object; }
	/**
	 * Returns -1 when no tile is needed between neighbours, meaning the same type or an unlisted
	 * pair. A -1 side selects an end cap for the other tile. For example, (0, 2) gives 16, (2, 3)
	 * gives 12, (3, 1) gives 13 and (1, 3) gives -1.
	 */
	public static int tileBetween(int _tile1, int _tile2) { if(_tile1 == _tile2) { return -1; } if(_tile1 == -1) { return Engine.getMapping(LEFT_END_MAPPING, _tile2); } else if(_tile2 == -1) { return Engine.getMapping(RIGHT_END_MAPPING, _tile1); } else { if(_tile1 == 0) { if(_tile2 == 1) { return 14; } else if(_tile2 == 2) { return 16; } else if(_tile2 == 3) { return 18; } } else if(_tile1 == 1) { if(_tile2 == 2) { return 10; } else if(_tile2 == 0) { return 15; } } else if(_tile1 == 2) { if(_tile2 == 0) { return 17; } else if(_tile2 == 1) { return 11; } else { return 12; } } else if(_tile1 == 3) { if(_tile2 == 0) { return 19; } else { return 13; } } return -1; } }
	/**
	 * Flat tables of type/tile pairs, looked up through Engine.getMapping for the left and right
	 * end caps.
	 */
	public static byte[] LEFT_END_MAPPING = {0, 20, 1, 22, 2, 24, 3, 26}, RIGHT_END_MAPPING = {0, 21, 1, 23, 2, 25, 3, 27};
	
	/**
	 * Returns the fan body and a separate wind-area object, in that order. The wind circle is
	 * moved half its size toward the blowing side so that it starts at the fan centre, and it
	 * carries a signed acceleration that collided adds to the monkey. A direction that is neither
	 * left nor right leaves the wind centred with zero acceleration.
	 */
	public static GameObject[] createFan(int _xt, int _yt, int _direction)
	{
		GameObject object = new GameObject(TYPE_FAN, Engine.i2p(_xt), Engine.i2p(_yt));
		
		object.setSprite(SPRITE_FAN_BLADES);
		
		object.ints[FAN_DIRECTION] = _direction;
		
		if(_direction == DIRECTION_RIGHT)
		{
			// Right-facing fans use sequence 0 for both blades and body, other directions use 1.
			// This restarts the sequence setSprite already started, with the chosen one.
			object.startAnimation(0);
			object.ints[FAN_ANIMATION_HANDLE] = Engine.AnimatedBitmap_startAnimation(0);
			// The body has its own animation handle and a horizontal offset from the paint table,
			// computed so that the body sits on the side facing away from the blow direction.
			object.ints[FAN_PAINT_OFFSET_X] = GameWorld.SPRITE_PAINT_OFFSETS[16] - Engine.AnimatedBitmap_getWidth(SPRITE_FAN_BODY);
		}
		else
		{
			object.startAnimation(1);
			object.ints[FAN_ANIMATION_HANDLE] = Engine.AnimatedBitmap_startAnimation(1);
			object.ints[FAN_PAINT_OFFSET_X] = object.spriteWidth - GameWorld.SPRITE_PAINT_OFFSETS[16];
		}
		object.ints[FAN_PAINT_OFFSET_Y] = -GameWorld.SPRITE_PAINT_OFFSETS[17];
		
		object.setProperty(PROPERTY_COLLIDABLE);
		object.setProperty(PROPERTY_SOLID);
		object.collisionType = COLLISION_CIRCLE;
		
		// The on-screen rect is widened by one fan body width on each side.
		object.ints[AREA_WIDTH] = object.spriteWidth + (Engine.AnimatedBitmap_getWidth(SPRITE_FAN_BODY) << 1);
		// The rectangle is centred on the sprite position, and isOnScreen reads it for fans.
		object.ints[AREA_HEIGHT] = object.spriteHeight;
		object.ints[AREA_LEFT] = object.spriteX - (object.ints[AREA_WIDTH] >> 1);
		object.ints[AREA_TOP] = object.spriteY - (object.ints[AREA_HEIGHT] >> 1);
		
		GameObject wind = new GameObject(TYPE_FAN_AREA, Engine.i2p(_xt), Engine.i2p(_yt));
		wind.setProperty(PROPERTY_COLLIDABLE);
		wind.collisionType = COLLISION_CIRCLE;
		wind.collisionWidth = wind.collisionHeight = FAN_AREA_SIZE;
		if(_direction == DIRECTION_LEFT)
		{
			// Unary minus binds before the shift, so a size of 100 moves the centre by -50.
			wind.moveX(-wind.collisionWidth >> 1);
			wind.ints[FAN_AREA_X_ACC] = -FAN_ACCELERATION;
		}
		else if(_direction == DIRECTION_RIGHT)
		{
			wind.moveX(wind.collisionWidth >> 1);
			wind.ints[FAN_AREA_X_ACC] = FAN_ACCELERATION;
		}
		wind.animate = false;
		return new GameObject[] {object, wind};
	}
	
	/**
	 * Sets every bit in the mask; setting a bit twice has no further effect.
	 */
	public void setProperty(int _property)
	{
		properties |= _property;
	}
	
	public void removeProperty(int _property)
	{
		properties &= ~_property;
	}
	
	/**
	 * True if any bit of the mask is set, not only when all of them are.
	 */
	public boolean hasProperty(int _property)
	{
		return (properties & _property) != 0;
	}
	
	/**
	 * spriteNAnimTelapsPerTick is the step passed to the animation tick, so 0 freezes the
	 * animation. spriteHandle -1 means no sprite, and paint, tick and tickSprite check for it.
	 */
	public int spriteX, spriteY, spriteWidth, spriteHeight, spritePaintOffsetX, spritePaintOffsetY, spriteNAnimTelapsPerTick = 1, spriteHandle = -1, spriteAnimationSequence = -1, spriteAnimationHandle = -1;
	
	/**
	 * Evaluated at class load, so Engine must be usable before GameObject is first touched.
	 */
	public static final int ANIMATION_HANDLE_0 = Engine.AnimatedBitmap_startAnimation(0);
	
	/**
	 * Resets the collision size from the sprite size and restarts sequence 0, so any custom
	 * collision size must be set after this call, as createPlayer does.
	 */
	public void setSprite(int _spriteHandle)
	{
		spriteHandle = _spriteHandle;
		spriteWidth = Engine.AnimatedBitmap_getWidth(spriteHandle);
		spriteHeight = Engine.AnimatedBitmap_getHeight(spriteHandle);
		setPaintOffsets();
		startAnimation(0);
		collisionWidth = Engine.unScale(Engine.i2p(spriteWidth));
		collisionHeight = Engine.unScale(Engine.i2p(spriteHeight));
	}
	
	/**
	 * The offsets table holds two entries per sprite handle, x then y, stored negated here so that
	 * adding them shifts the drawing up and left.
	 */
	public void setPaintOffsets()
	{
		spritePaintOffsetX = -GameWorld.SPRITE_PAINT_OFFSETS[spriteHandle << 1];
		spritePaintOffsetY = -GameWorld.SPRITE_PAINT_OFFSETS[(spriteHandle << 1) + 1];
	}
	
	/**
	 * Only monkeys react; for any other type the switch does nothing. Solid contact refreshes
	 * ground-contact state. A pickable object is collected, and otherwise the branch depends on
	 * the other object's type.
	 */
	public void collided(GameObject _object)
	{
		switch(type)
		{
			case TYPE_MONKEY:
				ints[MONKEY_LAST_COLLISION_TIME] = gameWorld.gameTime;
				if(_object.hasProperty(PROPERTY_SOLID))
				{
					booleans[MONKEY_RUB_OFF] = true;
					if(_object.type == TYPE_PLATFORM && _object.ints[PLATFORM_TYPE] == PLATFORM_MOVING)
					{
						// Storing the velocity relative to a moving platform lets the animation
						// speed and ball spin below follow motion across the platform rather than
						// absolute speed.
						ints[MONKEY_TICK_REFERENCE] = vel.x - _object.vel.x; // Velocity relative to the platform
						gameWorld.resetReference = false;
					}
					ints[MONKEY_COLLISION_COUNTDOWN] = COLLISION_COUNTDOWN; // Counts as touching ground for two ticks
				}
				// The else-if chain below is reached only for objects that are not pickable,
				// including already-picked pickups.
				if(!gameWorld.isState(GameWorld.STATE_TIME_OVER) && _object.isPickable())
				{
					if(_object.ints[PICKUP_TYPE] == PICKUP_BANANA)
					{
						gameWorld.nBananas[Engine.currentPlayer]++;
						gameWorld.nBananasThisLevel++;
						gameWorld.addScore(BANANA_SCORE);
					}
					else if(_object.ints[PICKUP_TYPE] == PICKUP_BANANA_BUNCH)
					{
						gameWorld.nBananas[Engine.currentPlayer] += BANANA_BUNCH_COUNT;
						gameWorld.nBananasThisLevel += BANANA_BUNCH_COUNT;
						gameWorld.addScore(1000);
					}
					// Marking the pickup as picked before removal makes isPickable false, so a
					// second contact in the same tick does not count it twice.
					_object.booleans[PICKUP_PICKED] = true;
					_object.removeObject();
					gameWorld.spawnParticles(SPRITE_STAR_YELLOW, 3, _object.pos.x, _object.pos.y, 90, 120, 1280);
					// Subtracting the threshold keeps the remainder, so a bunch that overshoots
					// the threshold by 3 leaves 3 toward the next life.
					if(gameWorld.nBananas[Engine.currentPlayer] >= EXTRA_LIFE_BANANAS)
					{
						gameWorld.nBananas[Engine.currentPlayer] -= EXTRA_LIFE_BANANAS;
						gameWorld.nLives[Engine.currentPlayer]++;
						gameWorld.extraLife = true;
						gameWorld.textY = (gameWorld.viewHeight >> 1) + Engine.scale(10);
						gameWorld.textSpeedY = -Engine.scale(9);
						gameWorld.textAccY = 1;
					}
					// In a bonus level, collecting every banana stops the monkey and completes the
					// level with type 0.
					if(gameWorld.isBonus && gameWorld.nBananasThisLevel == gameWorld.nBananasTotal)
					{
						stop();
						GameWorld.settingPlayerGravity = false; // Freeze the player
						gameWorld.setLevelComplete(0);
					}
				}
				else if(_object.type == TYPE_PLATFORM)
				{
					// Locked platforms are given a fixed spin away from the monkey: a monkey left
					// of the pivot gives +640.
					if(_object.ints[PLATFORM_TYPE] == PLATFORM_LOCKED)
					{
						if(spriteX < _object.spriteX)
						{
							_object.ints[PLATFORM_ANGLE_VEL] = 640;
						}
						else
						{
							_object.ints[PLATFORM_ANGLE_VEL] = -640;
						}
					}
					if(!_object.booleans[PLATFORM_VISITED])
					{
						_object.booleans[PLATFORM_VISITED] = true; // First visit of this platform
						gameWorld.nPlatformsVisited++;
					}
				}
				else if(_object.type == TYPE_BUMPER)
				{
					if(gameWorld.isState(GameWorld.STATE_GAME))
					{
						_object.startAnimation(1);
						_object.ints[BUMPER_SHAKE_START] = gameWorld.gameTime;
						// Each axis gives +1, -1 or 0 depending on whether the monkey is before
						// the bumper's near edge, past its far edge, or within it. The negative
						// paint offsets mark the half-extent.
						final int dirX = spriteX < _object.spriteX + _object.spritePaintOffsetX ? 1 : (spriteX > _object.spriteX - _object.spritePaintOffsetX ? -1 : 0), dirY = spriteY < _object.spriteY + _object.spritePaintOffsetY ? 1 : (spriteY > _object.spriteY - _object.spritePaintOffsetY ? -1 : 0);
						_object.ints[BUMPER_SHAKE_TAR_OFFSET_X] = dirX;
						_object.ints[BUMPER_SHAKE_TAR_OFFSET_Y] = dirY;
						Device.vibrate(VIBRATION_DURATION_BUMPER);
					}
				}
				else if(_object.type == TYPE_GOAL)
				{
					// Counts only in state 0 and while the monkey moves up or is still. The tile
					// under the monkey is found by summing tile widths from the goal's left edge;
					// widths 10, 20, 10 with relX 25 pick the second tile. A monkey past the total
					// width leaves -1.
					if(gameWorld.state == 0 && vel.y <= 0)
					{
						gameWorld.goalHit = true;
						vel.x = 0;
						vel.y = -2048;
						int finalLevelType = -1, relX = spriteX - (_object.spriteX - (_object.spriteWidth >> 1)), projRelX = 0;
						for(int i = 0; i < _object.ints2[GOAL_TILES].length; i++)
						{
							projRelX += GameWorld.getGoalTileImage(_object.ints2[GOAL_TILES][i]).width;
							if(relX < projRelX)
							{
								finalLevelType = _object.ints2[GOAL_TILES][i];
								break;
							}
						}
						gameWorld.setLevelComplete(finalLevelType);
					}
				}
				else if(_object.type == TYPE_FAN_AREA)
				{
					// Adds to the current acceleration, so contact in successive ticks keeps
					// pushing.
					acc.x += _object.ints[FAN_AREA_X_ACC];
				}
				else if(_object.type == TYPE_FALLOUT_LINE)
				{
					gameWorld.setFallout();
				}
				break;
		}
	}
	
	/**
	 * Reads booleans, so it is only safe to call on types whose boolean array exists, or on
	 * objects without the pickable bit.
	 */
	public boolean isPickable()
	{
		return hasProperty(PROPERTY_PICKABLE) && booleans[PICKUP_PICKED] == false;
	}
	
	/**
	 * Advances the sprite animation and timed removal first, then runs the type-specific update.
	 * removeObject does not end the method, except in the particle branch.
	 */
	public void tick()
	{
		if(spriteHandle >= 0)
		{
			if(animate)
			{
				this.tickSprite();
				if(removeAfterAnimationWrapped)
				{
					// Wrapping removes the object only for playback mode 2; other modes keep
					// looping.
					final int playbackMode = Engine.AnimatedBitmap_getAnimationPlaybackMode(spriteHandle, spriteAnimationSequence);
					if(playbackMode == 2)
					{
						if(Engine.AnimatedBitmap_hasAnimationWrapped(spriteAnimationHandle))
						{
							removeObject();
						}
					}
				}
			}
		}
		if(removeTime > 0)
		{
			if(gameWorld.gameTime >= removeTime)
			{
				removeObject();
			}
		}
		
		switch(type)
		{
			case TYPE_MONKEY:
				{
					GameObject ballObject;
					// Ground contact timer
					if(ints[MONKEY_COLLISION_COUNTDOWN] > 0)
					{
						// The counter is refreshed to COLLISION_COUNTDOWN by collided on solid
						// contact; once it reaches 0, every tick counts as time in the air.
						ints[MONKEY_COLLISION_COUNTDOWN]--;
					}
					else
					{
						gameWorld.nTicksInAir++;
					}
					
					// During the start state the animation slows one step each time the interval
					// elapses, and the interval itself shrinks by one each time.
					if(gameWorld.isState(GameWorld.STATE_START))
					{
						if(tick > ints[MONKEY_NEXT_TICK])
						{
							if(spriteNAnimTelapsPerTick > 1)
							{
								spriteNAnimTelapsPerTick--;
							}
							ints[MONKEY_TICK_INTERVAL]--;
							ints[MONKEY_NEXT_TICK] = tick + ints[MONKEY_TICK_INTERVAL];
						}
					}
					
					// Update animation sequence
					if(vel.y > 1536)
					{
						// Sequences 0 and 1 are paired with 2 and 3; a vertical speed above 1536
						// switches to the paired sequence and keeps the facing.
						if(spriteAnimationSequence == 0)
						{
							startAnimation(2);
						}
						else if(spriteAnimationSequence == 1)
						{
							startAnimation(3);
						}
					}
					else
					{
						if(spriteAnimationSequence == 2)
						{
							startAnimation(0);
						}
						else if(spriteAnimationSequence == 3)
						{
							startAnimation(1);
						}
					}
					// Turning is only allowed after MONKEY_CHANGE_DIRECTION_DELAY since the last
					// turn. Steering input wins; without it, a relative velocity beyond ±64
					// decides the direction.
					boolean flip = gameWorld.gameTime >= ints[MONKEY_LAST_CHANGE_DIRECTION_TIME] + MONKEY_CHANGE_DIRECTION_DELAY, left = (booleans[MONKEY_STEERING] && gameWorld.pressDirection == GameWorld.PRESSING_LEFT), right = (booleans[MONKEY_STEERING] && gameWorld.pressDirection == GameWorld.PRESSING_RIGHT);
					if(!left && !right)
					{
						left = ints[MONKEY_TICK_REFERENCE] < -64;
						right = ints[MONKEY_TICK_REFERENCE] > 64;
					}
					if(flip && left)
					{
						if(spriteAnimationSequence == 0)
						{
							startAnimation(1);
							ints[MONKEY_LAST_CHANGE_DIRECTION_TIME] = gameWorld.gameTime;
						}
						else if(spriteAnimationSequence == 2)
						{
							startAnimation(3);
							ints[MONKEY_LAST_CHANGE_DIRECTION_TIME] = gameWorld.gameTime;
						}
					}
					else if(flip && right)
					{
						if(spriteAnimationSequence == 1)
						{
							startAnimation(0);
							ints[MONKEY_LAST_CHANGE_DIRECTION_TIME] = gameWorld.gameTime;
						}
						else if(spriteAnimationSequence == 3)
						{
							startAnimation(2);
							ints[MONKEY_LAST_CHANGE_DIRECTION_TIME] = gameWorld.gameTime;
						}
					}
					
					// Update animation speed
					if(spriteAnimationSequence > 1)
					{
						if(!gameWorld.isState(GameWorld.STATE_START))
						{
							spriteNAnimTelapsPerTick = 1;
						}
					}
					else
					{
						// The step is six times p2i of the relative speed, capped at 40; p2i 3
						// gives 18. A small nonzero speed whose p2i is 0 is raised to 6. An exact
						// 0 holds frame 1.
						spriteNAnimTelapsPerTick = Math.min(40, Math.abs(Engine.p2i(ints[MONKEY_TICK_REFERENCE])) * 6);
						if(spriteNAnimTelapsPerTick < 6 && Math.abs(ints[MONKEY_TICK_REFERENCE]) > 0)
						{
							spriteNAnimTelapsPerTick = 6;
						}
						else if(Math.abs(ints[MONKEY_TICK_REFERENCE]) == 0 && Engine.AnimatedBitmap_getAnimationFrame(spriteAnimationHandle) != 1)
						{
							setFrame(1);
						}
					}
					
					// Tick ball
					ballObject = objects[0];
					if(booleans[MONKEY_RUB_OFF]) // Needs to start and reverse ball animation
					{
						// The ball's roll direction follows the sign of the relative velocity, and
						// it spins at twice the monkey's step in sequences 0 and 1. The flag is
						// cleared, so this runs once per solid contact.
						if(ints[MONKEY_TICK_REFERENCE] < 0 && Engine.AnimatedBitmap_getAnimationDirection(ballObject.spriteAnimationHandle) == 0)
						{
							ballObject.spriteAnimationHandle = Engine.AnimatedBitmap_setAnimationDirection(ballObject.spriteAnimationHandle, 1);
						}
						else if(ints[MONKEY_TICK_REFERENCE] > 0 && Engine.AnimatedBitmap_getAnimationDirection(ballObject.spriteAnimationHandle) == 1)
						{
							ballObject.spriteAnimationHandle = Engine.AnimatedBitmap_setAnimationDirection(ballObject.spriteAnimationHandle, 0);
						}
						if(spriteAnimationSequence == 1 || spriteAnimationSequence == 0)
						{
							ballObject.spriteNAnimTelapsPerTick = spriteNAnimTelapsPerTick << 1;
						}
						else
						{
							ballObject.spriteNAnimTelapsPerTick = 0;
						}
						booleans[MONKEY_RUB_OFF] = false;
					}
					// The ball animation freezes in the end-of-level state.
					if(!gameWorld.isState(GameWorld.STATE_END_OF_LEVEL))
					{
						ballObject.tick();
					}
					
					// Shoots out sparks
					if(spriteAnimationSequence == 6 && (gameWorld.isAtLeastState(GameWorld.STATE_END_OF_LEVEL, GameWorld.STATE_END_OF_LEVEL_FLY_UP) || gameWorld.isState(GameWorld.STATE_GAME_OVER)))
					{
						gameWorld.addObject(GameObject.createParticle(PARTICLE_TYPE_STAR, Engine.rndPositive(2) == 0 ? SPRITE_STAR_YELLOW : SPRITE_STAR_RED, pos.x + Engine.i2p(Engine.rnd(spriteWidth >> 1)), pos.y - Engine.i2p(spritePaintOffsetY) + Engine.scale((3840 + Engine.rndPositive(12800)))));
					}
				}
				break;
			
			case TYPE_PLATFORM:
				// ints[32] selects the pivot image. Outside charging a pending 2 settles to 1
				// or 0 by booleans[0].
				if(ints[PLATFORM_STATE] != PLATFORM_STATE_CHARGING)
				{
					if(ints[PLATFORM_PIVOT_FRAME] == 2)
					{
						if(booleans[PLATFORM_ACTIVE])
						{
							ints[PLATFORM_PIVOT_FRAME] = 1;
						}
						else
						{
							ints[PLATFORM_PIVOT_FRAME] = 0;
						}
					}
				}
				// While charging, the pivot frame alternates between 1 and 2. Higher buildup
				// blinks faster: at least 512 every tick, at least 256 every 2 ticks, at least 128
				// every 3, otherwise every 4.
				if(ints[PLATFORM_STATE] == PLATFORM_STATE_CHARGING && tick >= ints[PLATFORM_PIVOT_NEXT_TICK]) // Flash while charging
				{
					ints[PLATFORM_PIVOT_FRAME]++;
					if(ints[PLATFORM_PIVOT_FRAME] > 2)
					{
						ints[PLATFORM_PIVOT_FRAME] = 1;
					}
					final int blinkRate;
					if(ints[PLATFORM_POWER_BUILDUP] >= 512)
					{
						blinkRate = 1;
					}
					else if(ints[PLATFORM_POWER_BUILDUP] >= 256)
					{
						blinkRate = 2;
					}
					else if(ints[PLATFORM_POWER_BUILDUP] >= 128)
					{
						blinkRate = 3;
					}
					else
					{
						blinkRate = 4;
					}
					ints[PLATFORM_PIVOT_NEXT_TICK] = tick + blinkRate;
				}
				// Only moving platforms refresh onScreen here, since their rectangle moves.
				if(ints[PLATFORM_TYPE] == PLATFORM_MOVING)
				{
					onScreen = isOnScreen();
				}
				break;
			
			case TYPE_FAN:
				// An on-screen fan emits one blow particle at a time, 15 scaled units to the
				// blowing side, moving at ±1280, then waits the base interval plus a random extra.
				if(onScreen)
				{
					if(gameWorld.tick >= ints[FAN_NEXT_BLOW])
					{
						int particleYPos = pos.y + Engine.rnd(7680);
						int particleXPos;
						if(ints[FAN_DIRECTION] == DIRECTION_LEFT)
						{
							particleXPos = pos.x - Engine.i2p(Engine.scale(15));
						}
						else
						{
							particleXPos = pos.x + Engine.i2p(Engine.scale(15));
						}
						GameObject object = GameObject.createParticle(PARTICLE_TYPE_FANBLOW, SPRITE_FAN_BLOW, particleXPos, particleYPos);
						if(ints[FAN_DIRECTION] == DIRECTION_LEFT)
						{
							object.startAnimation(1);
							object.vel.x = -1280;
						}
						else
						{
							object.startAnimation(0);
							object.vel.x = 1280;
						}
						gameWorld.addObject(object);
						ints[FAN_NEXT_BLOW] = gameWorld.tick + FAN_AREA_SMOKE_INTERVAL_BASE + Engine.rndPositive(FAN_AREA_SMOKE_INTERVAL_RANDOM);
					}
				}
				break;
			
			case TYPE_BUMPER:
				// Each axis steps its current offset toward the target by at most
				// BUMPER_SHAKE_SPEED; current 0 toward target 3 at speed 2 gives 2, then 3. On
				// arrival a new random target is picked while the shake lasts, and after that the
				// target returns to 0.
				if(ints[BUMPER_SHAKE_CUR_OFFSET_X] < ints[BUMPER_SHAKE_TAR_OFFSET_X])
				{
					ints[BUMPER_SHAKE_CUR_OFFSET_X] += Math.min(ints[BUMPER_SHAKE_TAR_OFFSET_X] - ints[BUMPER_SHAKE_CUR_OFFSET_X], BUMPER_SHAKE_SPEED);
				}
				else if(ints[BUMPER_SHAKE_CUR_OFFSET_X] > ints[BUMPER_SHAKE_TAR_OFFSET_X])
				{
					ints[BUMPER_SHAKE_CUR_OFFSET_X] -= Math.min(ints[BUMPER_SHAKE_CUR_OFFSET_X] - ints[BUMPER_SHAKE_TAR_OFFSET_X], BUMPER_SHAKE_SPEED);
				}
				else
				{
					if(gameWorld.gameTime < ints[BUMPER_SHAKE_START] + BUMPER_SHAKE_DURATION)
					{
						ints[BUMPER_SHAKE_TAR_OFFSET_X] = Engine.rnd(BUMPER_SHAKE_DISTANCE);
					}
					else
					{
						if(ints[BUMPER_SHAKE_TAR_OFFSET_X] != 0)
						{
							ints[BUMPER_SHAKE_TAR_OFFSET_X] = 0;
						}
					}
				}
				if(ints[BUMPER_SHAKE_CUR_OFFSET_Y] < ints[BUMPER_SHAKE_TAR_OFFSET_Y])
				{
					ints[BUMPER_SHAKE_CUR_OFFSET_Y] += Math.min(ints[BUMPER_SHAKE_TAR_OFFSET_Y] - ints[BUMPER_SHAKE_CUR_OFFSET_Y], BUMPER_SHAKE_SPEED);
				}
				else if(ints[BUMPER_SHAKE_CUR_OFFSET_Y] > ints[BUMPER_SHAKE_TAR_OFFSET_Y])
				{
					ints[BUMPER_SHAKE_CUR_OFFSET_Y] -= Math.min(ints[BUMPER_SHAKE_CUR_OFFSET_Y] - ints[BUMPER_SHAKE_TAR_OFFSET_Y], BUMPER_SHAKE_SPEED);
				}
				else
				{
					if(gameWorld.gameTime < ints[BUMPER_SHAKE_START] + BUMPER_SHAKE_DURATION)
					{
						ints[BUMPER_SHAKE_TAR_OFFSET_Y] = Engine.rnd(BUMPER_SHAKE_DISTANCE);
					}
					else
					{
						if(ints[BUMPER_SHAKE_TAR_OFFSET_Y] != 0)
						{
							ints[BUMPER_SHAKE_TAR_OFFSET_Y] = 0;
						}
					}
				}
				break;
			
			case TYPE_GOAL:
			case TYPE_PATH:
			case TYPE_WALL:
			case TYPE_CHAIN:
			case TYPE_FALLOUT_LINE:
				// Goals refresh onScreen only when they have a GOAL_PATH object; the other line
				// types always refresh.
				if(type != TYPE_GOAL || objects[GOAL_PATH] != null)
				{
					onScreen = isOnScreen();
				}
				break;
			
			case TYPE_PARTICLE:
				final int particleType = ints[PARTICLE_TYPE];
				
				// Takes particle out of game if not on screen
				if((particleType == PARTICLE_TYPE_BUBBLE || particleType == PARTICLE_TYPE_FISH || particleType == PARTICLE_TYPE_LAVAGLOW)
						&&
					(pos.y < gameWorld.viewPos.y - Engine.i2p(Engine.unScale((gameWorld.viewHeight >> 1) - gameWorld.viewOffsetY)) ||
					pos.x < gameWorld.viewPos.x - Engine.i2p((gameWorld.viewWidth * 3) / 2) ||
					pos.x > gameWorld.viewPos.x + Engine.i2p((gameWorld.viewWidth * 3) / 2)))
				{
					// Returning here also skips the tick++ at the end of the method.
					removeObject();
					return;
				}
				
				// Bounce particle against walls
				if(booleans[PARTICLE_SPINNING])
				{
					if(acc.x < 0) // Going left
					{
						if(pos.x < ints[PARTICLE_START_X])
						{
							acc.x = -acc.x;
							booleans[PARTICLE_IN_FRONT] = !booleans[PARTICLE_IN_FRONT];
						}
					}
					else if(acc.x > 0) // Going right
					{
						if(pos.x > ints[PARTICLE_START_X])
						{
							acc.x = -acc.x;
							booleans[PARTICLE_IN_FRONT] = !booleans[PARTICLE_IN_FRONT];
						}
					}
					if(particleType == PARTICLE_TYPE_STAR)
					{
						if(!animate)
						{
							if(gameWorld.gameTime - birthTime > 500)
								animate = true;
						}
					}
				}
				
				// Spawn trails
				if(particleType == PARTICLE_TYPE_FISH)
				{
					// Roughly a 4 in 100 chance per tick of leaving a rising bubble.
					if(Engine.rndPositive(100) < 4)
					{
						GameObject particle = GameObject.createParticle(PARTICLE_TYPE_BUBBLE, SPRITE_BUBBLE_SMALL, pos.x, pos.y);
						particle.vel.y = -(256 + Engine.rndPositive(256));
						gameWorld.addObject(particle);
					}
				}
				
				// Update spark colour
				if(particleType == PARTICLE_TYPE_LAVAGLOW)
				{
					// PARTICLE_COLOR is passed directly to Graphics.setColor in paint, so these
					// increments change the drawn colour every tick.
					ints[PARTICLE_COLOR] += ints[PARTICLE_COLOR_INCR_R];
					ints[PARTICLE_COLOR] += ints[PARTICLE_COLOR_INCR_G];
				}
				break;
		}
		
		// Incremented last, so comparisons earlier in this tick see the previous count.
		tick++;
	}
	
	/**
	 * Clears motion only; the position and derived coordinates stay as they are.
	 */
	public void stop()
	{
		vel.setVector(0, 0);
		acc.setVector(0, 0);
	}
	
	/**
	 * Monkeys always count as on screen. Line types and fans test the AREA rectangle set by
	 * updateControlEdges or createFan, and everything else tests its sprite rectangle.
	 */
	public boolean isOnScreen()
	{
		if(type == TYPE_MONKEY)
		{
			return true;
		}
		else if(type == TYPE_PATH || type == TYPE_PLATFORM || type == TYPE_GOAL || type == TYPE_WALL || type == TYPE_CHAIN || type == TYPE_FALLOUT_LINE || type == TYPE_FAN)
		{
			return gameWorld.isRectOnScreen(ints[AREA_LEFT], ints[AREA_TOP], ints[AREA_WIDTH], ints[AREA_HEIGHT]);
		}
		else
		{
			return gameWorld.isRectOnScreen(spriteX + spritePaintOffsetX, spriteY + spritePaintOffsetY, spriteWidth, spriteHeight);
		}
	}
	
	/**
	 * x and y are the view offset added to the object's screen coordinates. Painting runs in three
	 * stages: per-type adjustments drawn beneath, the main sprite, then per-type overlays on top.
	 */
	public void paint(Graphics _g, int x, int y)
	{
		int x_ = x + spritePaintOffsetX, y_ = y + spritePaintOffsetY, paintPlayer = 0;
		
		switch(type)
		{
			case TYPE_MONKEY:
				x_ += Engine.DeviceConstants_MONKEY_OFFSETS[0];
				y_ += Engine.DeviceConstants_MONKEY_OFFSETS[1];
				// The two named characters are drawn 2 pixels further left.
				if(GameWorld.PLAYER_SPRITES[ints[MONKEY_CHARACTER]] == SPRITE_MEEMEE || GameWorld.PLAYER_SPRITES[ints[MONKEY_CHARACTER]] == SPRITE_GONGON)
				{
					x_ -= 2;
				}
				break;
			
			case TYPE_BUMPER:
				x_ += ints[BUMPER_SHAKE_CUR_OFFSET_X];
				y_ += ints[BUMPER_SHAKE_CUR_OFFSET_Y];
				break;
			
			case TYPE_PICKUP:
				// Pickups take a shared animation handle from GameWorld, so every banana of a kind
				// shows the same frame.
				if(spriteHandle == SPRITE_BANANA)
				{
					spriteAnimationHandle = GameWorld.bananaAnimationHandle;
				}
				else if(spriteHandle == SPRITE_BANANA_BUNCH)
				{
					spriteAnimationHandle = GameWorld.bananaBunchAnimationHandle;
				}
				break;
			
			case TYPE_FAN:
				// Draw fan body
				paintSprite(_g, SPRITE_FAN_BODY, ints[FAN_ANIMATION_HANDLE], spriteX + ints[FAN_PAINT_OFFSET_X] + x_, spriteY + ints[FAN_PAINT_OFFSET_Y] + y_);
				break;
		}
		
		if(spriteHandle >= 0)
		{
			paintSprite(_g, x_, y_);
		}
		
		switch(type)
		{
			case TYPE_MONKEY:
				// The ball is created by createSprite without a position, so its spriteX and
				// spriteY are 0, and the monkey's screen position goes in as the offset; it is
				// drawn over the monkey.
				objects[0].paint(_g, spriteX + x + Engine.DeviceConstants_MONKEY_OFFSETS[2], spriteY + y + Engine.DeviceConstants_MONKEY_OFFSETS[3] + paintPlayer);
				break;
			
			case TYPE_PARTICLE:
				{
					final int particleType = ints[PARTICLE_TYPE];
					if(particleType == PARTICLE_TYPE_LAVAGLOW)
					{
						int size = ints[PARTICLE_SIZE];
						_g.setColor(ints[PARTICLE_COLOR]);
						_g.fillRect(spriteX - (size >> 1) + x, spriteY - (size >> 1) + y, size, size);
					}
					break;
				}
			
			case TYPE_PLATFORM:
				{
					// Active platforms use the tile image four entries further along; the base
					// index is the platform type.
					int paintedTile = ints[PLATFORM_TYPE];
					if(booleans[PLATFORM_ACTIVE])
					{
						paintedTile += 4;
						if(ints[PLATFORM_TYPE] == PLATFORM_STANDARD)
						{
							
						}
						else if(ints[PLATFORM_TYPE] == PLATFORM_MOVING)
						{
							
						}
						else if(ints[PLATFORM_TYPE] == PLATFORM_CHAINED)
						{
							
						}
					}
					for(int i = 0; i < ints2[PLATFORM_DRAW_POINTS].length; i += 2)
					{
						final int pointX = Engine.p2i(ints2[PLATFORM_DRAW_POINTS][i]), pointY = Engine.p2i(ints2[PLATFORM_DRAW_POINTS][i + 1]);
						final int tileX = spriteX + pointX + x, tileY = spriteY + pointY + y;
						// The (0, 0) draw point is the pivot and gets the current pivot frame;
						// every other point gets a tile, drawn in the sorted order from
						// updateDrawPoints.
						if(pointX == 0 && pointY == 0)
						{
							GameWorld.platformPivotImages[ints[PLATFORM_PIVOT_FRAME]].drawImage(_g, spriteX + x, spriteY + 0 + GameWorld.PAINT_OFFSETS[PAINT_OFFSET_PLATFORM_TILE] + y, Graphics.HCENTER | Graphics.VCENTER);
						}
						else
						{
							GameWorld.platformTileImages[paintedTile].drawImage(_g, tileX, tileY + GameWorld.PAINT_OFFSETS[PAINT_OFFSET_PLATFORM_TILE], Graphics.HCENTER | Graphics.VCENTER);
						}
					}
				}
				break;
			
			case TYPE_GOAL:
				// Draws the left end cap, then the cached middle image made in createGoal, then
				// the right end cap anchored by its right edge so that it ends exactly at the
				// goal's right side.
				final int topY = (spriteY - (GameWorld.goalTileImages[0].height >> 1)) + GameWorld.PAINT_OFFSETS[0];
				final int[] tiles = ints2[GOAL_TILES];
				int leftX = spriteX - (spriteWidth >> 1);
				GameWorld.getGoalTileImage(tiles[0]).drawImage(_g, leftX + x, topY + y);
				int midX = leftX + GameWorld.goalTileEndImages[0].width;
				_g.drawImage(images[GOAL_IMAGE_CACHE], midX + x, topY + y, Graphics.TOP | Graphics.LEFT);
				int rightX = spriteX + (spriteWidth >> 1);
				GameWorld.getGoalTileImage(tiles[tiles.length - 1]).drawImage(_g, rightX + x, topY + y, Graphics.TOP | Graphics.RIGHT);
				break;
			
			case TYPE_PATH:
				boolean loop = booleans[PATH_LOOPING];
				int i_;
				for(int i = 0; i < ints2[LINE_POINTS].length - 2; i += 2)
				{
					final int x1 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][i]));
					final int y1 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][i + 1]));
					final int x2;
					final int y2;
					// A nonzero flag on the next point skips it and joins to the point after. If
					// that runs past the end, the segment closes to the first point, and loop is
					// cleared so the closing segment is not drawn twice.
					if(ints2[1][(i >> 1) + 1] == 0)
					{
						x2 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][i + 2]));
						y2 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][i + 3]));
					}
					else
					{
						i += 2;
						if(i >= ints2[LINE_POINTS].length - 2)
						{
							x2 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][0]));
							y2 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][1]));
							loop = false; // Line back to the start is drawn here
						}
						else
						{
							x2 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][i + 2]));
							y2 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][i + 3]));
						}
					}
					drawFatLine(_g, x1 + x, y1 + y, x2 + x, y2 + y, 0x9090a5, 0x474764);
				}
				if(loop) // Draw final line of loop if needed
				{
					final int x1 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][0]));
					final int y1 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][1]));
					final int x2 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][ints2[LINE_POINTS].length - 2]));
					final int y2 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][ints2[LINE_POINTS].length - 1]));
					drawFatLine(_g, x1 + x, y1 + y, x2 + x, y2 + y, 0x9090a5, 0x474764);
				}
				for(i_ = 0; i_ < ints2[LINE_POINTS].length - 1; i_ += 2)
				{
					final int x1 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][i_]));
					final int y1 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][i_ + 1]));
					// End images go on points whose flag is 0. The last point gets one only when
					// both its x and y differ from the first point's.
					if(ints2[1][i_ >> 1] == 0)
						GameWorld.trackEndImage.drawImage(_g, x1 + x, y1 + y, Graphics.HCENTER | Graphics.VCENTER);
					if(i_ == ints2[LINE_POINTS].length - 4)
					{
						if(ints2[LINE_POINTS][0] != ints2[LINE_POINTS][i_ + 2] && ints2[LINE_POINTS][1] != ints2[LINE_POINTS][i_ + 3])
						{
							final int x2 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][i_ + 2]));
							final int y2 = Engine.p2i(Engine.scale(ints2[LINE_POINTS][i_ + 3]));
							GameWorld.trackEndImage.drawImage(_g, x2 + x, y2 + y, Graphics.HCENTER | Graphics.VCENTER);
						}
					}
				}
				break;
			
			case TYPE_WALL:
				final int[] wallPoints = ints2[LINE_POINTS];
				int lastXWall = wallPoints[0], lastYWall = wallPoints[1];
				// Draws the walls as a polyline, one fat line per consecutive pair of points.
				for(int i = 2; i < wallPoints.length; i += 2)
				{
					final int x1 = Engine.p2i(Engine.scale(lastXWall));
					final int y1 = Engine.p2i(Engine.scale(lastYWall));
					final int x2 = Engine.p2i(Engine.scale(wallPoints[i]));
					final int y2 = Engine.p2i(Engine.scale(wallPoints[i + 1]));
					drawFatLine(_g, x1 + x, y1 + y, x2 + x, y2 + y, 0x6e8888, 0x506464);
					lastXWall = wallPoints[i];
					lastYWall = wallPoints[i + 1];
				}
				break;
			
			case TYPE_CHAIN:
				_g.setColor(0x000000);
				final int[] points = ints2[LINE_POINTS];
				final int[] points2 = ints2[CHAIN_OFFSETS];
				int k = 0, lastX = points[0], lastY = points[1];
				for(int i = 2; i < points.length; i += 2)
				{
					int x2 = points[i], y2 = points[i + 1];
					// Each segment is drawn twice, shifted by its two perpendicular offsets from
					// createChain, giving two parallel black lines.
					int dX1 = points2[k++], dY1 = points2[k++], dX2 = points2[k++], dY2 = points2[k++];
					_g.drawLine(Engine.p2i(Engine.scale(lastX + dX1)) + x, Engine.p2i(Engine.scale(lastY + dY1)) + y, Engine.p2i(Engine.scale(x2 + dX1)) + x, Engine.p2i(Engine.scale(y2 + dY1)) + y);
					_g.drawLine(Engine.p2i(Engine.scale(lastX + dX2)) + x, Engine.p2i(Engine.scale(lastY + dY2)) + y, Engine.p2i(Engine.scale(x2 + dX2)) + x, Engine.p2i(Engine.scale(y2 + dY2)) + y);
					lastX = x2;
					lastY = y2;
				}
				break;
		}
	}
	
	/**
	 * Pairs of (dx, dy): below, above, left, right, then the centre.
	 */
	public static final byte[] FAT_LINE_OFFSETS = {0, 1, 0, -1, -1, 0, 1, 0, 0, 0};
	
	/**
	 * Draws four one-pixel-shifted copies in _color2, then the centre line in _color1, so the line
	 * appears three pixels wide with a darker outline.
	 */
	public static void drawFatLine(Graphics _g, int _x1, int _y1, int _x2, int _y2, int _color1, int _color2)
	{
		for(int i = 0; i < FAT_LINE_OFFSETS.length; i += 2)
		{
			if(i == FAT_LINE_OFFSETS.length - 2)
			{
				_g.setColor(_color1);
			}
			else
			{
				_g.setColor(_color2);
			}
			final int dX = 0;
			_g.drawLine(_x1 + FAT_LINE_OFFSETS[i] - dX, _y1 + FAT_LINE_OFFSETS[i + 1], _x2 + FAT_LINE_OFFSETS[i] + dX, _y2 + FAT_LINE_OFFSETS[i + 1]);
		}
	}
	
	/**
	 * Clears both list slots before asking the world to remove the object, so the arrays never
	 * keep a reference to a removed object.
	 */
	public void removeObject()
	{
		if(array != null) // If stored in an array
		{
			array[arrayIndex] = null;
		}
		
		if(arrayIndexOnScreenIndex != -1) // If added to an on-screen object list
		{
			arrayIndexOnScreenArray[arrayIndexOnScreenIndex] = null;
		}
		
		gameWorld.removeObject(this);
	}
	
	/**
	 * Builds a type-0 object with a sprite but no vectors or per-type arrays; it is used for the
	 * monkey's ball.
	 */
	public static GameObject createSprite(int _spriteHandle)
	{
		GameObject object = new GameObject();
		object.setSprite(_spriteHandle);
		return object;
	}
	
	/**
	 * Each call gets a fresh handle from Engine, which restarts the sequence.
	 */
	public void startAnimation(int _animationSequence)
	{
		spriteAnimationSequence = _animationSequence;
		spriteAnimationHandle = Engine.AnimatedBitmap_startAnimation(_animationSequence);
	}
	
	public int getNumFrames()
	{
		return Engine.AnimatedBitmap_getNumCells(spriteHandle);
	}
	
	public void setFrame(int _frame)
	{
		// Engine returns a new handle, which must replace the stored one.
		spriteAnimationHandle = Engine.AnimatedBitmap_setAnimationFrame(spriteHandle, spriteAnimationHandle, _frame);
	}
	
	public void tickSprite()
	{
		if(spriteHandle >= 0)
		{
			// Advances the animation by spriteNAnimTelapsPerTick steps and keeps the returned
			// handle.
			spriteAnimationHandle = Engine.AnimatedBitmap_tickAnimation(spriteHandle, spriteAnimationHandle, spriteNAnimTelapsPerTick);
		}
	}
	
	public void paintSprite(Graphics _g, int x, int y)
	{
		if(spriteHandle >= 0)
		{
			// Draws at spriteX plus the offset passed in, which paint has already adjusted by the
			// paint offsets.
			Engine.AnimatedBitmap_drawImage(_g, spriteHandle, spriteAnimationHandle, spriteX + x, spriteY + y);
		}
	}
	
	public static void paintSprite(Graphics _g, int _spriteHandle, int _animationHandle, int x, int y)
	{
		// Defaults to a top-left anchor.
		paintSprite(_g, _spriteHandle, _animationHandle, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	public static void paintSprite(Graphics _g, int _spriteHandle, int _animationHandle, int x, int y, int _anchor)
	{
		Engine.AnimatedBitmap_drawImage(_g, _spriteHandle, _animationHandle, x, y, _anchor);
	}
}
