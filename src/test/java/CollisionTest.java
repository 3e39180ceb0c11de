/*
 * Drives GameWorld's collision code on the first two levels in two ways: a ball left to settle on,
 * roll along and leave a platform over real ticks, and single direct calls to checkCollisionLine
 * and checkCollisionCircle with position and velocity set by hand. Each case builds a new engine,
 * starts a one-player game and waits until the ball is in play before changing world state.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The ball against platforms, bumpers and walls, through GameWorld's own collision code.
 */
public class CollisionTest extends Phone {
	
	/**
	 * Ball radius of 17 units in fixed point, so a ball resting on a line at y 150 has its centre
	 * at i2p(150) minus this.
	 */
	static final int RADIUS = Engine.i2p(17);
	
	/**
	 * Returns the first object of the given type lying within 512 (two units at 8 fraction bits)
	 * of the point on both axes, or null when the loaded level has none there.
	 */
	static GameObject at(int type, int x, int y) {
		for (GameObject o = world().firstObject; o != null; o = o.nextObject) {
			if (o.type == type && Math.abs(o.pos.x - Engine.i2p(x)) < 512 && Math.abs(o.pos.y - Engine.i2p(y)) < 512) return o;
		}
		return null;
	}
	
	@Test
	public void theBallComesToRestOnAPlatformRollsWhenItTiltsAndLeavesOverTheEdge() throws Exception {
		engine();
		startGame(1, 0, 0);
		untilPlay();
		inPlay(60);
		GameObject ball = world().player;
		// After 60 ticks the ball rests one radius above the platform line at y 150, to within two
		// units, with almost no vertical speed.
		assertEquals(Engine.i2p(150) - RADIUS, ball.pos.y, 512);
		assertEquals(0, ball.vel.y, 128);
		int x = ball.pos.x;
		// Key 6 is the rightward key, as in Phone's WINS table; holding it for 20 ticks must move
		// the ball more than 10 units right.
		engine.keyPressed(KEY_6);
		inPlay(20);
		assertTrue("rolls right", ball.pos.x > x + Engine.i2p(10));
		inPlay(100);
		engine.keyReleased(KEY_6);
		assertTrue("left the first platform", ball.pos.x > Engine.i2p(180));
	}
	
	@Test
	public void aFallingBallIsPushedOutOfAPlatformLineWithItsVelocityReflectedAndDampedByKR() throws Exception {
		engine();
		startGame(1, 0, 0);
		untilPlay();
		GameObject ball = world().player, platform = at(2, 110, 150);
		// Places the ball 4 units into the platform line at x 110 and gives it a downward speed of
		// 2048.
		ball.setPosition(Engine.i2p(110), Engine.i2p(150) - RADIUS + Engine.i2p(4));
		ball.vel.setVector(0, 2048);
		world().checkCollisionLine(ball, platform, 64);
		assertTrue(ball.collided);
		assertEquals(Engine.i2p(150) - RADIUS - 64, ball.pos.y);
		// The expected results show the ball pushed out to one radius plus the 64 passed in, and
		// its vertical speed reversed and scaled by the platform's kR through mulAcc, with no
		// sideways speed from a flat line.
		assertEquals(-Engine.mulAcc(2048, platform.kR), ball.vel.y);
		assertEquals(0, ball.vel.x);
	}
	
	@Test
	public void bumpersThrowTheBallBackAndWallsStopIt() throws Exception {
		engine();
		startGame(1, 0, 0);
		world().loadLevel(2);
		untilPlay();
		// Level 2 is loaded before play begins so that a bumper stands at (150, 80).
		GameObject ball = world().player, bumper = at(6, 150, 80);
		ball.setPosition(bumper.pos.x - Engine.i2p(20), bumper.pos.y);
		ball.vel.setVector(2048, 0);
		world().checkCollisionCircle(ball, bumper);
		// An incoming 2048 becomes -4096: reversed and doubled.
		assertEquals("thrown back at full speed", -4096, ball.vel.x);
		assertTrue(ball.pos.x <= bumper.pos.x - RADIUS - Engine.i2p(12));
		
		// If at() finds nothing, the loop still picks a wall, the last type 10 object in the list.
		GameObject wall = at(10, 0, 0);
		for (GameObject o = world().firstObject; o != null; o = o.nextObject) if (o.type == 10) wall = o;
		int wallX = wall.ints2[0][0];
		// ints2[0] holds the wall's first point; the ball starts 3 units into the wall, 30 units
		// below that point, moving right at 1024.
		ball.setPosition(wallX - RADIUS + Engine.i2p(3), wall.ints2[0][1] + Engine.i2p(30));
		ball.vel.setVector(1024, 0);
		world().checkCollisionLine(ball, wall, 64);
		assertEquals(-Engine.mulAcc(1024, wall.kR), ball.vel.x);
		assertTrue(ball.pos.x <= wallX - RADIUS);
	}
	
	@Test
	public void theSpeedShownIsTheAverageOfTheLastFiveDistances() throws Exception {
		engine();
		startGame(1, 0, 0);
		untilPlay();
		GameObject ball = world().player;
		ball.oldPos.setVector(ball.pos.x - 5120, ball.pos.y);
		ball.vel.setVector(5120, 0);
		// oldPos lies 5120 behind pos; after five calls the expected 1024 is 5120 divided by five.
		for (int i = 0; i < 5; ++i) world().calculateSpeed();
		assertEquals(1024, world().speed);
	}
}
