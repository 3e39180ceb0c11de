/*
 * Exercises Engine as a canvas: handset key codes mapped to K_ bits, held state from isPressed
 * against key(), which reports a press once even after release, step ticking the world and
 * painting, the loading bar drawn into the frame at once, and hide and show. Implementing
 * Constants brings the K_ names into scope.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The canvas: keys, the tick loop and its frames, the loading screen, hiding.
 */
public class KeysTest extends Phone implements Constants {
	
	@Test
	public void handsetKeysReachKeyAndIsPressed() throws Exception {
		engine();
		// Soft left maps to K_SOFT_SELECT, 4 to K_LEFT and 35 (#) to K_POUND.
		engine.keyPressed(SOFT_LEFT);
		engine.keyPressed(KEY_4);
		engine.keyPressed(35);
		assertTrue(Engine.isPressed(K_SOFT_SELECT));
		assertTrue(Engine.isPressed(K_LEFT));
		engine.keyReleased(KEY_4);
		assertFalse(Engine.isPressed(K_LEFT));
		// The press is gone from isPressed after release, yet key() still reports it on its first
		// read.
		assertTrue(Engine.key(K_LEFT));
		assertFalse("read once", Engine.key(K_LEFT));
		assertTrue(Engine.key(K_POUND));
		engine.keyPressed(SOFT_RIGHT);
		engine.keyPressed(KEY_5);
		assertTrue(Engine.isPressed(K_SOFT_BACK));
		assertTrue(Engine.keyFire());
		// releaseAllKeys clears both held keys and unread presses.
		Engine.releaseAllKeys();
		assertFalse(Engine.isPressed(K_SOFT_SELECT | K_SOFT_BACK));
		assertFalse(Engine.key(K_SOFT_SELECT));
	}
	
	@Test
	public void eachStepTicksTheWorldOnceAndDrawsAFrameUnlessSkipNextPaintWasSet() throws Exception {
		engine();
		startGame(1, 0, 0);
		int skipped = 0;
		for (int i = 0; i < 6; ++i) {
			// paintCountdown changes only when the world is painted, so comparing it before and
			// after a step shows whether that step drew a frame.
			int tick = world().tick, countdown = world().paintCountdown;
			boolean skip = Engine.skipNextPaint;
			engine.step();
			assertEquals(tick + 1, world().tick);
			assertEquals("the world was painted", !skip, countdown != world().paintCountdown);
			if (skip) ++skipped;
		}
		// Two of six steps skip painting.
		assertEquals("every third frame", 2, skipped);
	}
	
	@Test
	public void loadingDrawsItsProgressAtOnce() throws Exception {
		engine();
		Engine.startLoading();
		Engine.setLoadingPercentage(50);
		int[] row = new int[100];
		// Reads one row of 100 pixels at y 88 from x 16 of the frame; at 50 percent pixel 10 lies
		// in the filled bar and pixel 80 beyond it. The mask drops alpha.
		frame().getRGB(row, 0, 100, 16, 88, 100, 1);
		assertEquals(GameConstants.COLOR_MENU_BG_2, row[10] & 0xffffff);
		assertEquals(GameConstants.COLOR_BLACK, row[80] & 0xffffff);
		Engine.stopLoading();
	}
	
	@Test
	public void hidingStopsTheLevelUntilShown() throws Exception {
		engine();
		startGame(1, 0, 0);
		untilPlay();
		// While hidden, steps leave the tick count alone and the in-game menu is set; after
		// showing, one step leaves that menu over the game with handleEvent false.
		engine.hideNotify();
		int tick = world().tick;
		steps(3);
		assertEquals(tick, world().tick);
		assertEquals(Engine.MENU_INGAME, Engine.menu);
		engine.showNotify();
		engine.step();
		assertFalse(Engine.handleEvent);
		assertEquals(Engine.STATE_MENU_OVER_GAME, Engine.state);
	}
	
	/**
	 * The engine's private offscreen image that steps and loading draw into.
	 */
	static javax.microedition.lcdui.Image frame() throws Exception {
		return (javax.microedition.lcdui.Image) field("frame");
	}
}
