/*
 * Plays whole games through Phone's keypad helpers and checks where Engine and GameWorld end up:
 * the next level behind a fade, the demo stopping after its second level, losing every life, game
 * over, completing a difficulty, the continue screen, and two-player turns and standings.
 * Engine.state, Engine.menu and GameWorld.instance are static, so each case starts from engine().
 * Every wait is a loop with a count limit, so a state that never comes ends in a failed assertion
 * rather than a hang.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * From level to level through fades, to game over, to the end of a difficulty, with several
 * players, and back to the menus; the demo check stays in force.
 */
public class FlowTest extends Phone {
	
	/**
	 * Handset codes of the 3 and # keys, which Phone does not define.
	 */
	static final int KEY_3 = 51, KEY_POUND = 35;
	
	/**
	 * Holds the left key for at most 400 ticks until the world leaves STATE_GAME, then requires a
	 * fall-out; it depends on the level letting the ball roll off on the left.
	 */
	static void fallOut() {
		untilPlay();
		engine.keyPressed(KEY_4);
		for (int i = 0; i < 400 && world().state == GameWorld.STATE_GAME; ++i) engine.step();
		engine.keyReleased(KEY_4);
		assertEquals(GameWorld.STATE_FALL_OUT, world().state);
	}
	
	/**
	 * Presses fire at most 100 times until the world reaches the given state and sub-state.
	 */
	static void fire(int state, int subState) {
		for (int i = 0; i < 100 && !world().isState(state, subState); ++i) press(KEY_5);
		assertTrue(world().isState(state, subState));
	}
	
	@Test
	public void theDemoGoesBackToTheMainMenuAfterTheSecondLevel() throws Exception {
		engine();
		assertTrue(Engine.Demo_isEnabled());
		startGame(1, 0, 0);
		assertEquals(0, world().levelIndex);
		// In the demo, # during play moves on; 20 ticks let the fade pass and the next level load.
		press(KEY_POUND);
		steps(20);
		assertEquals("the next level through the fade", 1, world().levelIndex);
		press(KEY_POUND);
		steps(20);
		// A second # ends the demo: the world is dropped, the main menu shows and no saved game is
		// kept.
		assertNull(GameWorld.instance);
		assertEquals(Engine.MENU_MAIN, Engine.menu);
		assertEquals(Engine.STATE_MENU, Engine.state);
		assertNull("the demo keeps no game", Engine.save);
	}
	
	@Test
	public void losingTheLastLifeEndsInGameOverAndTheMainMenu() throws Exception {
		engine();
		startGame(1, 0, 0);
		// Each round loses one life: fall out, then fire until the count drops. After the loop no
		// life is left, so the next fall-out leads to game over.
		for (int life = GameConstants.START_LIVES; life > 0; --life) {
			fallOut();
			for (int i = 0; i < 50 && world().nLives[0] == life; ++i) press(KEY_5);
			assertEquals(life - 1, world().nLives[0]);
		}
		fallOut();
		fire(GameWorld.STATE_GAME_OVER, GameWorld.STATE_GAME_OVER_TEXT);
		assertEquals("no continue in the demo", GameConstants.START_CONTINUES, world().nContinues[0]);
		press(KEY_5);
		steps(20);
		assertEquals(Engine.MENU_MAIN, Engine.menu);
		assertNull(GameWorld.instance);
	}
	
	@Test
	public void completingADifficultyShowsItsCompleteScreens() throws Exception {
		engine();
		startGame(1, 0, 1);
		untilPlay();
		press(KEY_POUND);
		steps(20);
		assertEquals(1, world().levelIndex);
		untilPlay();
		// Key 3 on the second level, then fire, reaches the complete screen of game over, whose
		// first and third strings are checked.
		press(KEY_3);
		fire(GameWorld.STATE_GAME_OVER, GameWorld.STATE_GAME_OVER_COMPLETE);
		assertEquals("#25", world().endOfLevelStrings[0]);
		assertEquals("#99", world().endOfLevelStrings[2]);
		fire(GameWorld.STATE_GAME_OVER, GameWorld.STATE_GAME_OVER_HIGHSCORE);
		press(KEY_5);
		steps(20);
		assertEquals(Engine.MENU_MAIN, Engine.menu);
	}
	
	@Test
	public void theContinueScreenGivesFullLivesOrEndsTheGame() throws Exception {
		engine();
		startGame(1, 0, 0);
		untilPlay();
		// Lives below zero and a fade with the continue event bring up the continue menu over the
		// game.
		world().nLives[0] = -1;
		Engine.fadeOut(false, GameConstants.FADE_EVENT_ENGINE_CONTINUE);
		steps(10);
		assertEquals(Engine.MENU_CONTINUE, Engine.menu);
		assertEquals(Engine.STATE_MENU_OVER_GAME, Engine.state);
		// Fire on the first row spends a continue and restores full lives.
		press(KEY_5);
		steps(20);
		assertEquals(GameConstants.START_CONTINUES - 1, world().nContinues[0]);
		assertEquals(GameConstants.START_LIVES, world().nLives[0]);
		assertEquals(Engine.STATE_GAME, Engine.state);
		
		Engine.fadeOut(false, GameConstants.FADE_EVENT_ENGINE_CONTINUE);
		steps(10);
		// Key 8 then fire takes the second row and goes to the game-over text while the engine
		// stays in STATE_GAME.
		press(KEY_8, KEY_5);
		assertTrue(world().isState(GameWorld.STATE_GAME_OVER, GameWorld.STATE_GAME_OVER_TEXT));
		assertEquals(Engine.STATE_GAME, Engine.state);
	}
	
	@Test
	public void aTwoPlayerChallengeTakesTurnsAndEndsOnTheHighScorePage() throws Exception {
		engine();
		startGame(2, 0, 0);
		assertTrue(Engine.multiplayerPlayMode);
		assertEquals(GameConstants.PLAY_MODE_CHALLENGE, GameWorld.playMode);
		// Fire until the ready screen, where the current player's name is shown.
		for (int i = 0; i < 50 && !world().isState(GameWorld.STATE_START, GameWorld.STATE_START_READY); ++i) press(KEY_5);
		assertEquals("#23 1", Engine.playerNames[Engine.currentPlayer]);
		fallOut();
		for (int i = 0; i < 50 && Engine.currentPlayer == 0; ++i) press(KEY_5);
		assertEquals("the second player's turn", 1, Engine.currentPlayer);
		assertEquals(GameConstants.START_LIVES - 1, world().nLives[0]);
		// With no lives left, the second player's fall-out ends their game; the turn returns to
		// the first player, whose fall-out at zero lives ends the whole game on the high-score
		// page.
		world().nLives[1] = 0;
		fallOut();
		fire(GameWorld.STATE_GAME_OVER, GameWorld.STATE_GAME_OVER_TEXT);
		press(KEY_5);
		steps(20);
		assertEquals("back to the first player", 0, Engine.currentPlayer);
		world().nLives[0] = 0;
		fallOut();
		fire(GameWorld.STATE_GAME_OVER, GameWorld.STATE_GAME_OVER_TEXT);
		press(KEY_5);
		steps(20);
		assertEquals(Engine.MENU_HIGHSCORES, Engine.menu);
	}
	
	@Test
	public void leavingATwoPlayerTimeAttackShowsEachPlayersBestTime() throws Exception {
		engine();
		// Mode row 2 is time attack; the extra fire takes the first row of the stage list that
		// follows.
		startGame(2, 2, 0);
		press(KEY_5);
		assertEquals(GameConstants.PLAY_MODE_TIMEATTACK, GameWorld.playMode);
		win();
		leaveLevel();
		assertEquals(1, Engine.currentPlayer);
		untilPlay();
		// Soft left opens the practice menu over the level; its third row leaves the game for the
		// standings.
		press(SOFT_LEFT);
		assertEquals(Engine.MENU_INGAME_PRACTICE, Engine.menu);
		press(KEY_8, KEY_8, KEY_5);
		steps(20);
		assertNull(GameWorld.instance);
		assertEquals(Engine.MENU_STANDINGS, Engine.menu);
		String[] rows = menuRows();
		assertEquals(2, rows.length);
		// One row per player; the second begins with that player's name as playerNames builds it,
		// then a time.
		assertTrue(rows[1], rows[1].startsWith("#23 2 0:"));
		press(KEY_5);
		assertEquals(Engine.MENU_MAIN, Engine.menu);
	}
	
	/**
	 * Reads Engine's private menuRows through Phone.field; MenuTest uses it too.
	 */
	static String[] menuRows() throws Exception {
		return (String[]) field("menuRows");
	}
}
