import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The track follows the level; the sound setting and hiding are respected; without a sound
 * device the calls fail quietly.
 */
public class SoundTest extends Phone {
	
	static int track() throws Exception {
		return ((Integer) field("lastTrack")).intValue();
	}
	
	@Test
	public void theTrackChangesAsALevelStartsIsWonFallsOutAndHurries() throws Exception {
		engine();
		startGame(1, 0, 0);
		assertEquals("jungle", 1, track());
		win();
		assertEquals("won", 5, track());
		leaveLevel();
		assertEquals("bonus", 4, track());
		untilPlay();
		world().time = 10000;
		engine.step();
		assertEquals("hurry up", 7, track());
		engine.keyPressed(KEY_6);
		for (int i = 0; i < 400 && world().state == GameWorld.STATE_GAME; ++i) engine.step();
		engine.keyReleased(KEY_6);
		assertEquals(GameWorld.STATE_FALL_OUT, world().state);
		assertEquals("fall out", 6, track());
		press(SOFT_LEFT, KEY_8, KEY_8, KEY_5);
		steps(20);
		assertEquals("the menus play nothing", -1, track());
		assertFalse(Engine.DeviceSound_resume());
	}
	
	@Test
	public void soundOffPlaysNothingAndHidingStopsUntilShown() throws Exception {
		engine();
		press(KEY_8, KEY_8, KEY_5);
		assertFalse(Engine.soundOn);
		press(KEY_2, KEY_2);
		startGame(1, 0, 0);
		assertEquals(1, track());
		assertFalse("off: nothing to resume", Engine.DeviceSound_resume());
		press(KEY_5);
		engine.hideNotify();
		engine.step();
		assertEquals("the track is kept for the return", 1, track());
		engine.showNotify();
		engine.step();
		assertFalse(Engine.handleEvent);
	}
}
