/*
 * Checks that a started level has every image set with its expected frame count and only the
 * sprites it uses, and that the HUD is drawn. It also checks the animation handle functions: a
 * handle is an int that is passed in and returned anew, ticked by a count, with a direction and a
 * play mode. Two tests in play check that star particles are removed after one cycle and that the
 * ball's handle follows the way it rolls.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Images, sprites and their animation handles.
 */
public class SpriteTest extends Phone {
	
	@Test
	public void aNewWorldHasEveryImageAndSpriteAndDrawsThemInPlace() throws Exception {
		engine();
		startGame(1, 0, 0);
		untilPlay();
		DeviceImage[][] sets = { GameWorld.hudLivesIconImages, GameWorld.goalArrowImages, GameWorld.goalArrowWhiteImages, GameWorld.hudArrowImages,
				GameWorld.hudBarImages, GameWorld.platformPivotImages, GameWorld.platformTileImages, GameWorld.goalTileImages,
				GameWorld.goalTileTransitionImages, GameWorld.goalTileEndImages, world().bgImages };
		// Each count is the length of the set at the same index in sets.
		int[] frames = { 4, 8, 8, 4, 4, 3, 7, 4, 10, 8, 5 };
		for (int i = 0; i < sets.length; ++i) {
			assertEquals(frames[i], sets[i].length);
			for (int j = 0; j < sets[i].length; ++j) assertTrue(sets[i][j].width > 0);
		}
		for (int sprite = 0; sprite < N_SPRITES; ++sprite) {
			// A sprite must be loaded when it is the first player's sprite or ball, and never when
			// it belongs to any other entry of the player arrays.
			boolean player = sprite == GameWorld.PLAYER_SPRITES[0] || sprite == GameWorld.PLAYER_BALL_SPRITES[0];
			boolean otherPlayer = Engine.getIndexInArray(sprite, GameWorld.PLAYER_SPRITES) >= 0 || Engine.getIndexInArray(sprite, GameWorld.PLAYER_BALL_SPRITES) >= 0;
			assertEquals("sprite " + sprite, player || !otherPlayer, Engine.AnimatedBitmap_exists(sprite));
		}
		// The player's collision width is the 34-pixel ball width passed through i2p.
		assertEquals(Engine.i2p(34), world().player.collisionWidth);
		assertEquals(34, Engine.AnimatedBitmap_getWidth(GameWorld.PLAYER_BALL_SPRITES[0]));
		
		engine.step();
		// Two steps make sure a frame has been drawn before its pixels are read.
		engine.step();
		int[] pixel = new int[1];
		// The pixel read lies one row below the timer's position.
		KeysTest.frame().getRGB(pixel, 0, 1, world().hudTimerX, world().hudTimerY + 1, 1, 1);
		assertEquals("the HUD timer block", 0x303060, pixel[0] & 0xffffff);
	}
	
	@Test
	public void handlesAdvanceByTheCountGivenRunBackwardsInDirectionOneAndPlayModeTwoOnce() throws Exception {
		engine();
		startGame(1, 0, 0);
		int player = GameWorld.PLAYER_SPRITES[0], star = GameConstants.SPRITE_STAR_YELLOW;
		int h = Engine.AnimatedBitmap_startAnimation(0);
		// Ticks add up: 11 stays on frame 0, and 11 + 13 = 24 reaches frame 2.
		h = Engine.AnimatedBitmap_tickAnimation(player, h, 11);
		assertEquals(0, Engine.AnimatedBitmap_getAnimationFrame(h));
		h = Engine.AnimatedBitmap_tickAnimation(player, h, 13);
		assertEquals(2, Engine.AnimatedBitmap_getAnimationFrame(h));
		// A tick of zero returns the handle unchanged.
		assertEquals(h, Engine.AnimatedBitmap_tickAnimation(player, h, 0));
		h = Engine.AnimatedBitmap_setAnimationDirection(h, 1);
		// In direction 1 the frames count down, so 36 more from frame 2 passes frame 0, comes
		// round to frame 3 and sets the wrapped flag.
		h = Engine.AnimatedBitmap_tickAnimation(player, h, 36);
		assertEquals("backwards past the first frame", 3, Engine.AnimatedBitmap_getAnimationFrame(h));
		assertTrue(Engine.AnimatedBitmap_hasAnimationWrapped(h));
		assertEquals(1, Engine.AnimatedBitmap_getAnimationDirection(h));
		
		// In play mode 2 the star plays once: 11 does not wrap, but 51 in all wraps and stays on
		// its last frame, 3.
		assertEquals(2, Engine.AnimatedBitmap_getAnimationPlaybackMode(star, 0));
		int s = Engine.AnimatedBitmap_tickAnimation(star, Engine.AnimatedBitmap_startAnimation(0), 11);
		assertFalse(Engine.AnimatedBitmap_hasAnimationWrapped(s));
		s = Engine.AnimatedBitmap_tickAnimation(star, s, 40);
		assertTrue(Engine.AnimatedBitmap_hasAnimationWrapped(s));
		assertEquals("holds its last frame", 3, Engine.AnimatedBitmap_getAnimationFrame(s));
	}
	
	@Test
	public void starParticlesVanishAfterOneCycle() throws Exception {
		engine();
		startGame(1, 0, 0);
		untilPlay();
		GameWorld world = world();
		// The new star is queued in objectsToAdd and joins the object list on a later step.
		world.spawnParticles(GameConstants.SPRITE_STAR_YELLOW, 1, world.player.pos.x, world.player.pos.y, 90, 0, 0);
		GameObject star = (GameObject) world.objectsToAdd.lastElement();
		steps(2);
		assertTrue(inList(star));
		// After one cycle the star is removed from the list, 17 steps after it was spawned.
		steps(15);
		assertFalse(inList(star));
	}
	
	@Test
	public void theBallTurnsWithTheDirectionOfTravel() throws Exception {
		engine();
		startGame(1, 0, 0);
		untilPlay();
		inPlay(30);
		GameObject player = world().player, ball = player.objects[0];
		engine.keyPressed(KEY_6);
		// Right is held until the speed reaches 512 or 40 frames have passed.
		for (int i = 0; i < 40 && player.vel.x < 512; ++i) inPlay(1);
		engine.keyReleased(KEY_6);
		inPlay(2);
		assertEquals("rolling right", 0, Engine.AnimatedBitmap_getAnimationDirection(ball.spriteAnimationHandle));
		int handle = ball.spriteAnimationHandle;
		inPlay(1);
		// While the ball rolls, its handle is replaced from one frame to the next.
		assertTrue("the ball turns", handle != ball.spriteAnimationHandle);
		engine.keyPressed(KEY_4);
		for (int i = 0; i < 60 && player.vel.x > -512; ++i) inPlay(1);
		engine.keyReleased(KEY_4);
		inPlay(2);
		assertEquals("rolling left", 1, Engine.AnimatedBitmap_getAnimationDirection(ball.spriteAnimationHandle));
	}
	
	/**
	 * Walks the linked list from firstObject through nextObject, comparing by identity.
	 */
	static boolean inList(GameObject object) {
		for (GameObject o = world().firstObject; o != null; o = o.nextObject) if (o == object) return true;
		return false;
	}
}
