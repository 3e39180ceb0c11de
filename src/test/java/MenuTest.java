/*
 * Walks Engine's menus with the keypad through Phone's helpers and reads the private menuRows and
 * menuTitle to compare the exact strings shown. Covers the main menu down to the stage list, high
 * scores, the sound row, going on with a saved game from Engine.save, the menu over a level and
 * its restart, the practice restart, the forms shown before a level and the high-score tables.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The main menu and its items, the menus over a level, feature forms and high-score pages.
 */
public class MenuTest extends Phone {
	
	/**
	 * Shares FlowTest's reflective reader of menuRows.
	 */
	static String[] rows() throws Exception {
		return FlowTest.menuRows();
	}
	
	@Test
	public void everyMainMenuItemIsReachedWithTheKeypad() throws Exception {
		engine();
		// Without Engine.save the main menu has four rows; the second opens high scores and the
		// third switches sound.
		assertArrayEquals("no continue without a saved game", new String[] { "#1", "#3", "#4", "#6" }, rows());
		press(KEY_5);
		assertArrayEquals(new String[] { "#7 1", "#7 2", "#7 3", "#7 4" }, rows());
		press(KEY_8, KEY_5);
		assertEquals(2, Engine.nPlayers);
		assertArrayEquals("several players", new String[] { "#11", "#9", "#10" }, rows());
		press(KEY_8, KEY_5);
		// The character menu is shown once for each player, titled with that player's name.
		assertEquals("a character for each player", "#34 #23 1", menuTitle());
		press(KEY_8, KEY_5);
		assertEquals("#34 #23 2", menuTitle());
		press(KEY_5);
		assertEquals(1, Engine.startCharacters[0]);
		assertArrayEquals(new String[] { "#24", "#25", "#26" }, rows());
		press(KEY_5);
		// The stage list holds only stages up to the one levelUnlocked allows.
		assertArrayEquals("stages up to the one unlocked", new String[] { "#120 1 1" }, rows());
		press(SOFT_RIGHT);
		assertEquals(Engine.MENU_MAIN, Engine.menu);
		
		press(KEY_8, KEY_5);
		assertEquals(Engine.MENU_HIGHSCORES, Engine.menu);
		assertEquals("#24 #28", menuTitle());
		press(KEY_6);
		assertEquals("#24 #29", menuTitle());
		press(SOFT_RIGHT);
		press(KEY_8, KEY_8, KEY_5);
		assertFalse(Engine.soundOn);
		assertEquals("#5", rows()[2]);
		
		// A saved game adds a row at index 1 once setMenu rebuilds the main menu.
		Engine.save = new int[] { 3, 1, 2, 1, 1, 5000, 7 };
		Engine.MenuManager_setMenu(Engine.MENU_MAIN, 0);
		assertEquals("#2", rows()[1]);
		press(KEY_8, KEY_5);
		// Going on restores the level, continues, score and character from the save.
		assertEquals("the saved game goes on", 4, world().level);
		assertEquals(3, world().nContinues[0]);
		assertEquals(5000, world().score[0]);
		assertEquals(2, Engine.startCharacters[0]);
	}
	
	@Test
	public void theSelectSoftKeyOpensTheMenuOverTheLevelAndResumeGoesOnWhereItStood() throws Exception {
		engine();
		startGame(1, 0, 0);
		untilPlay();
		steps(10);
		press(SOFT_LEFT);
		assertEquals(Engine.MENU_INGAME, Engine.menu);
		assertEquals(Engine.STATE_MENU_OVER_GAME, Engine.state);
		int tick = world().tick, x = world().player.pos.x;
		// While the menu is open, keys move the cursor without ticking the world.
		press(KEY_8, KEY_2);
		assertEquals(tick, world().tick);
		press(KEY_5);
		assertEquals(Engine.STATE_GAME, Engine.state);
		// Fire on the first row resumes with the ball where it stood.
		assertEquals(x, world().player.pos.x);
		
		press(SOFT_LEFT, KEY_8, KEY_5);
		steps(20);
		// The second row restarts the level at the cost of one life.
		assertEquals("restart costs a life", GameConstants.START_LIVES - 1, world().nLives[0]);
		assertEquals(Engine.STATE_GAME, Engine.state);
		untilPlay();
		press(SOFT_LEFT, SOFT_RIGHT);
		assertEquals("back resumes", Engine.STATE_GAME, Engine.state);
		world().nLives[0] = 0;
		press(SOFT_LEFT);
		// At zero lives the restart row is gone, leaving two rows.
		assertArrayEquals("no life to pay for a restart", new String[] { "#16", "#18" }, rows());
	}
	
	@Test
	public void restartInPracticeIsFree() throws Exception {
		engine();
		// Mode row 1 is practice; the extra fire takes the first stage.
		startGame(1, 1, 0);
		press(KEY_5);
		untilPlay();
		press(SOFT_LEFT);
		assertEquals(Engine.MENU_INGAME_PRACTICE, Engine.menu);
		press(KEY_8, KEY_5);
		steps(20);
		// A practice restart keeps every life and begins the level again from its camera pan.
		assertEquals(GameConstants.START_LIVES, world().nLives[0]);
		assertTrue("the level again", world().isState(GameWorld.STATE_CAMERA_PAN));
	}
	
	@Test
	public void aNewKindOfObjectIsIntroducedBeforePlayOnce() throws Exception {
		engine();
		startGame(1, 0, 1);
		// The first game on this difficulty opens form 9 over the level, one page for each new
		// kind of object, and only then the level name.
		assertEquals(Engine.MENU_FORM, Engine.menu);
		assertEquals(9, Engine.currentForm);
		assertEquals(Engine.STATE_MENU_OVER_GAME, Engine.state);
		assertArrayEquals("moving platforms", new String[] { "#37" }, rows());
		press(KEY_5);
		assertArrayEquals("bumpers", new String[] { "#41" }, rows());
		press(KEY_5);
		assertEquals(Engine.STATE_GAME, Engine.state);
		assertTrue(world().isState(GameWorld.STATE_LEVEL_NAME));
		press(SOFT_LEFT);
		steps(5);
		press(KEY_8, KEY_8, KEY_5);
		steps(20);
		startGame(1, 0, 1);
		// Forms already seen are skipped on a later game in the same engine.
		assertEquals("seen once", Engine.STATE_GAME, Engine.state);
	}
	
	@Test
	public void highScorePagesShowTheTableAndItsHighlightedRow() throws Exception {
		engine();
		// Puts a score of 700 in table 3; each row reads rank, name and score, five rows to a
		// page.
		Engine.insertHighScore(3, 700, "#23 1");
		Engine.setHighscorePage(3, 0, 0);
		assertEquals("#25 #28", menuTitle());
		assertEquals("1. #23 1 700", rows()[0]);
		assertEquals(5, rows().length);
		// Table 5 holds times: 61230 ms shows as 1:01.23 in row 2.
		Engine.replaceHighScore(5, 1, "#23 2", 61230);
		Engine.setHighscorePage(5, -1, 0);
		assertEquals("2. #23 2 1:01.23", rows()[1]);
		// Key 4 turns to the next page title; fire leaves for the main menu.
		press(KEY_4);
		assertEquals("#25 #29", menuTitle());
		press(KEY_5);
		assertEquals(Engine.MENU_MAIN, Engine.menu);
	}
	
	/**
	 * Reads Engine's private menuTitle through Phone.field.
	 */
	static String menuTitle() throws Exception {
		return (String) field("menuTitle");
	}
}
