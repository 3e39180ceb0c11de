/*
 * Checks which track the engine picks as a level starts, is won, falls to the bonus, hurries and
 * falls out, and which track starts again when the game is hidden and shown. The chosen track is
 * read from the private field lastTrack. Plays are counted by the test Manager, which counts each
 * createPlayer call and then throws, so each play fails as it would on a phone without sound.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The track follows the level; the sound setting and hiding are respected; without a sound
 * device the calls fail quietly.
 */
public class SoundTest extends Phone {
	
	static int track() throws Exception {
		// The field helper reads lastTrack by reflection; -1 stands for no track.
		return ((Integer) field("lastTrack")).intValue();
	}
	
	@Test
	public void theTrackChangesAsALevelStartsIsWonFallsOutAndHurries() throws Exception {
		engine();
		Engine.soundOn = true;
		startGame(1, 0, 0);
		assertEquals("jungle", 1, track());
		win();
		assertEquals("won", 5, track());
		leaveLevel();
		assertEquals("bonus", 4, track());
		untilPlay();
		world().time = 10000;
		engine.step();
		// One step after the clock is set to 10000, the hurry-up track is chosen.
		assertEquals("hurry up", 7, track());
		assertTrue("the hurry-up track goes on after a hide", hideAndShowPlays());
		press(SOFT_LEFT);
		engine.keyPressed(KEY_6);
		// Right is held until the state leaves STATE_GAME; the 400-step bound stops the loop if
		// the player never falls out.
		for (int i = 0; i < 400 && world().state == GameWorld.STATE_GAME; ++i) engine.step();
		engine.keyReleased(KEY_6);
		assertEquals(GameWorld.STATE_FALL_OUT, world().state);
		assertEquals("fall out", 6, track());
		press(SOFT_LEFT, KEY_8, KEY_8, KEY_5);
		steps(20);
		assertEquals("the menus play nothing", -1, track());
		// No player could be created, so there is nothing to resume.
		assertFalse(Engine.DeviceSound_resume());
	}
	
	/**
	 * Hides and shows the game; true when a track was started on the return.
	 */
	static boolean hideAndShowPlays() {
		// The step after hideNotify lets the engine handle the hide before players are counted.
		engine.hideNotify();
		engine.step();
		int before = javax.microedition.media.Manager.players;
		engine.showNotify();
		engine.step();
		// The step after showNotify must have used up the pending event.
		assertFalse(Engine.handleEvent);
		// True only when the return called createPlayer at least once.
		return javax.microedition.media.Manager.players > before;
	}
	
	@Test
	public void theReturnPlaysOnlyTheLevelTrackThatTheHideCutOff() throws Exception {
		engine();
		Engine.soundOn = true;
		startGame(1, 0, 0);
		untilPlay();
		assertTrue("the level's track again", hideAndShowPlays());
		assertEquals(1, track());
		press(SOFT_LEFT);
		assertEquals(Engine.STATE_GAME, Engine.state);
		world().time = 50;
		// With 50 left on the clock, five frames of play run out the time.
		inPlay(5);
		assertEquals(GameWorld.STATE_TIME_OVER, world().state);
		assertFalse("time over", hideAndShowPlays());
		press(SOFT_LEFT, KEY_5);
		leaveLevel();
		win();
		assertFalse("won", hideAndShowPlays());
	}
	
	@Test
	public void soundOffPlaysNothing() throws Exception {
		engine();
		press(KEY_8, KEY_8, KEY_5);
		assertFalse(Engine.soundOn);
		press(KEY_2, KEY_2);
		// With the sound off the track is still chosen, but no player may be asked for.
		int players = javax.microedition.media.Manager.players;
		startGame(1, 0, 0);
		assertEquals(1, track());
		assertFalse(hideAndShowPlays());
		assertEquals("off: nothing plays", players, javax.microedition.media.Manager.players);
	}
}
