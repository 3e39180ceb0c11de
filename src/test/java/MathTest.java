/*
 * Checks Engine's static integer maths: fixed point where 256 is one, sine and cosine by whole
 * degrees, distances and roots, vector normalisation, the segment-circle test and the statics it
 * leaves, modulo, caps and random ranges, lookup tables and time strings. Only the emulator is
 * needed, no Engine instance.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fixed point (8 fraction bits), angles in degrees, and the geometry the collisions rest on.
 */
public class MathTest {
	
	@BeforeClass
	public static void phone() {
		// Starts the headless emulator once before the cases; on() returns at once when it is
		// already running.
		Phone.on();
	}
	
	@Test
	public void getAngleInvertsTheDirectionsTheCodeBuilds() {
		// For each angle from -90 to 359 a point is built 100 units away, with y negated because
		// screen y grows downward, and getAngle must give the same angle brought into 0 to 359.
		for (int a = -90; a < 360; ++a) {
			int x = Engine.mul(Engine.i2p(100), Engine.cos(a)), y = Engine.mul(Engine.i2p(100), -Engine.sin(a));
			assertEquals("angle " + a, Engine.absAngle(a), Engine.getAngle(0, 0, x, y));
		}
		assertEquals(256, Engine.sin(90));
		assertEquals(-256, Engine.cos(180));
		assertEquals(0, Engine.cos(-90));
	}
	
	@Test
	public void squaredLengthsKeepTheirFractionAndRootsComeBackInFixedPoint() {
		// sqrt takes and gives fixed point: the root of 4.0 is 2.0, i2p(2).
		assertEquals(Engine.i2p(2), Engine.sqrt(Engine.i2p(4)));
		// The squared distance keeps one fixed-point scale: 3 and 4 give i2p(25), not 25 times 256
		// times 256.
		assertEquals(Engine.i2p(25), Engine.getDistance2(0, 0, Engine.i2p(3), Engine.i2p(4)));
		assertEquals(Engine.i2p(5), Engine.getDistance(Engine.i2p(1), 0, Engine.i2p(4), Engine.i2p(4)));
		assertEquals(Engine.i2p(5), new MovementVector(Engine.i2p(3), Engine.i2p(-4)).getLength());
		// map-sized coordinates overflow an int when squared
		assertEquals(Engine.i2p(50000), Engine.getDistance(0, 0, Engine.i2p(30000), Engine.i2p(40000)));
		// mulAcc keeps the whole product: 1000.0 times 1000.0 is i2p(1000000), which still fits an
		// int.
		assertEquals(Engine.i2p(1000000), Engine.mulAcc(Engine.i2p(1000), Engine.i2p(1000)));
		// 9.0 over 2.0 is 4.5, which is i2p(9) shifted right by one, 1152.
		assertEquals(Engine.i2p(9) >> 1, Engine.divAcc(Engine.i2p(9), Engine.i2p(2)));
		assertEquals(0, Engine.div(0, 0));
	}
	
	@Test
	public void normalizeVectorWorksInPlace() {
		MovementVector v = new MovementVector(Engine.i2p(3), Engine.i2p(4));
		assertSame(v, Engine.normalizeVector(v));
		// 3 and 4 normalise to 0.6 and 0.8, that is 153.6 and 204.8, cut down to 153 and 204.
		assertEquals(153, v.x);
		assertEquals(204, v.y);
		assertTrue(Engine.normalizeVector(new MovementVector()).isPreciseZero());
		// 0 times 5 plus -256 times 256, brought back to one scale, is -256, or -1.0.
		assertEquals(Engine.i2p(-1), Engine.dotProduct(new MovementVector(0, Engine.i2p(-1)), new MovementVector(5, Engine.i2p(1))));
	}
	
	@Test
	public void intersectsLineCircleLeavesTheNearestPointOfTheSegment() {
		// Segment from 0 to 10 on the x axis, circle at (5, 3) of radius 4: the nearest point is
		// (5, 0), its squared distance 9 is below 16, so they meet.
		assertTrue(Engine.intersectsLineCircle(0, 0, Engine.i2p(10), 0, Engine.i2p(5), Engine.i2p(3), Engine.i2p(4)));
		assertEquals(Engine.i2p(5), Engine.lastCollisionX);
		assertEquals(0, Engine.lastCollisionY);
		assertEquals(Engine.i2p(9), Engine.lastDistance2);
		// past the end the nearest point is the end
		assertFalse(Engine.intersectsLineCircle(0, 0, Engine.i2p(10), 0, Engine.i2p(15), 0, Engine.i2p(4)));
		assertEquals(Engine.i2p(10), Engine.lastCollisionX);
		// A point on the far corner counts as inside, and rectangles a gap apart do not meet.
		assertTrue(Engine.isPointInRect(5, 5, 0, 0, 5, 5));
		assertFalse(Engine.intersectsRectRect(0, 0, 10, 10, 11, 0, 5, 5));
	}
	
	@Test
	public void modCapAndRandomStayInTheirRanges() {
		// mod gives a non-negative result, -1 mod 5 is 4; absAngle maps -361 to 359.
		assertEquals(4, Engine.mod(-1, 5));
		assertEquals(359, Engine.absAngle(-361));
		assertEquals(-5, Engine.cap(-9, 5));
		assertEquals(3, Engine.cap(3, 5));
		// rnd(n) ranges over -n to n inclusive, rndPositive(n) over 0 to n-1, and both give 0 for
		// 0; 2000 draws must reach both ends of rnd(3).
		assertEquals(0, Engine.rnd(0));
		assertEquals(0, Engine.rndPositive(0));
		boolean low = false, high = false;
		for (int i = 0; i < 2000; ++i) {
			int r = Engine.rnd(3), p = Engine.rndPositive(3);
			assertTrue(r >= -3 && r <= 3 && p >= 0 && p < 3);
			low |= r == -3;
			high |= r == 3;
		}
		assertTrue(low && high);
	}
	
	@Test
	public void tablesTimesAndZeros() {
		assertEquals(4, Engine.getMapping(GameWorld.LEVEL_MUSIC_MAPPING, 3));
		assertEquals(27, Engine.getMapping(GameObject.RIGHT_END_MAPPING, 3));
		// getIndexInArray gives -1 for a value that is absent.
		assertEquals(-1, Engine.getIndexInArray(7, GameWorld.PLAYER_SPRITES));
		assertEquals(2, Engine.getIndexInArray(12, GameWorld.PLAYER_SPRITES));
		// Milliseconds in: 61234 shows as 1:01.23 with hundredths, and the time-attack limit shows
		// as 9:59 without them.
		assertEquals("1:01.23", Engine.toTimeString(61234, true));
		assertEquals("9:59", Engine.toTimeString(GameConstants.TIMEATTACK_MAX_TIME, false));
		assertEquals("0007", Engine.fillZeros("7", 4));
	}
}
