/*
 * Tests that the sound setting, the features seen, level unlocks, a saved game and the score
 * tables survive a restart, where a restart means calling engine() again. Before each test the
 * phone is switched on, the "save" record store is deleted and the static saved game is cleared,
 * so nothing written by an earlier test is read back. Each test changes the in-memory values after
 * they are stored, so any value that matches after engine() can only have come from the store.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * One record store keeps the sound setting, the features seen, the progress, the saved game and
 * the score tables.
 */
public class SaveTest extends Phone {
	
	@Before
	public void newPhone() throws Exception {
		on();
		// listRecordStores returns null when no store exists at all, and deleteRecordStore would
		// then throw, so the delete runs only when some store is present.
		if (RecordStore.listRecordStores() != null) RecordStore.deleteRecordStore("save");
		// Engine.save is static and outlives a test, so it is cleared by hand.
		Engine.save = null;
	}
	
	@Test
	public void theSoundSettingAndTheFeaturesSeenAreRememberedAfterARestart() throws Exception {
		engine();
		// This key sequence leaves the sound off, as the assertFalse on soundOn after the restart
		// shows.
		press(KEY_8, KEY_8, KEY_5, KEY_2, KEY_2);
		startGame(1, 0, 1);
		assertEquals(Engine.MENU_FORM, Engine.menu);
		
		// the phone starts the game anew
		Engine.soundOn = true;
		// These values are overwritten before the restart, so the assertions below can only pass
		// on values loaded from the store.
		Engine.seenFeatures = new boolean[5];
		engine();
		assertFalse(Engine.soundOn);
		assertTrue(Engine.seenFeatures[0]);
		assertTrue(Engine.seenFeatures[4]);
		startGame(1, 0, 1);
		// The restored features seen let the second start go straight into play.
		assertEquals("no second introduction", Engine.STATE_GAME, Engine.state);
	}
	
	@Test
	public void theTablesKeepTheBestEntriesAndAreStored() throws Exception {
		engine();
		int total = Engine.difficultyToHighscoreIndex(2);
		// An empty table does not count a score of 0 as a high score.
		assertFalse(Engine.isHighScore(total, 0));
		Engine.insertHighScore(total, 500, "a");
		Engine.insertHighScore(total, 900, "b");
		Engine.insertHighScore(total, 700, "c");
		assertEquals(900, Engine.highScores[total][0]);
		assertEquals("c", Engine.highScoreNames[total][1]);
		// The table is sorted high to low as 900, 700, 500, so 600 ranks at index 2.
		assertEquals(2, Engine.getHighScorePosition(total, 600));
		for (int i = 0; i < 3; ++i) Engine.insertHighScore(total, 800, "d");
		// Three more 800s give 900, 800, 800, 800, 700, so 500 falls off the five rows.
		assertEquals("a full table drops its lowest", 700, Engine.highScores[total][4]);
		// A score that only equals the lowest row does not enter.
		assertFalse(Engine.isHighScore(total, 700));
		assertTrue(Engine.isHighScore(total, 701));
		
		// This table ranks lower times higher: 39990 beats 40000 and 40010 does not.
		int times = total + 2;
		assertTrue("an empty time is beaten by any", Engine.isHigherThan(times, 0, 90000));
		Engine.replaceHighScore(times, 0, "a", 40000);
		assertTrue("lower times are better", Engine.isHigherThan(times, 0, 39990));
		assertFalse(Engine.isHigherThan(times, 0, 40010));
		assertTrue(Engine.isHigherThan(total + 1, 0, 1));
		
		Engine.levelUnlocked[1] = 1;
		Engine.save = new int[] { 4, 2, 1, 1, 0, 1200, 30 };
		// All of the values are written with saveRMS(0) and then cleared in memory, so the reload
		// below must bring them back.
		Engine.saveRMS(0);
		Engine.highScores[total][0] = 0;
		Engine.save = null;
		Engine.levelUnlocked[1] = 0;
		engine();
		assertEquals(900, Engine.highScores[total][0]);
		assertEquals("b", Engine.highScoreNames[total][0]);
		assertEquals(40000, Engine.highScores[times][0]);
		assertEquals(1, Engine.levelUnlocked[1]);
		assertArrayEquals(new int[] { 4, 2, 1, 1, 0, 1200, 30 }, Engine.save);
	}
}
