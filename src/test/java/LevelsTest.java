import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Every level loads from its menu path, shows its introduction and can be played to its goal;
 * the bonus level to its last banana.
 */
public class LevelsTest extends Phone {
	
	@Test
	public void eachMenuLevelCanBeWonInPractice() throws Exception {
		engine();
		// progress as a full game would have saved it, so that every stage can be chosen
		Engine.levelUnlocked = new int[] { 1, 1, 1 };
		for (int d = 0; d < N_DIFFICULTIES; ++d) {
			for (int stage = 0; stage < GameWorld.LEVELS_MENU[d].length; ++stage) {
				startGame(1, 1, d);
				for (int i = 0; i < stage; ++i) press(KEY_8);
				press(KEY_5);
				assertEquals(GameWorld.LEVELS_MENU[d][stage], world().level);
				assertTrue("introduction", world().isState(GameWorld.STATE_LEVEL_NAME) || Engine.menu == Engine.MENU_FORM);
				win();
				assertTrue("level " + world().level + " won", world().isState(GameWorld.STATE_END_OF_LEVEL));
				assertFalse(world().isBonus);
				press(SOFT_LEFT, KEY_8, KEY_8, KEY_5);
				steps(20);
				assertEquals(Engine.MENU_MAIN, Engine.menu);
			}
		}
	}
	
	@Test
	public void theBonusLevelComesAfterTheFirstAndEndsWithItsLastBanana() throws Exception {
		engine();
		startGame(1, 0, 0);
		win();
		leaveLevel();
		GameWorld world = world();
		assertTrue(world.isBonus);
		assertNull(world.goal);
		assertEquals(-1, Engine.getIndexInArray(world.level, GameWorld.LEVELS_MENU[0]));
		win();
		assertEquals(world.nBananasTotal, world.nBananasThisLevel);
		assertTrue(world.isState(GameWorld.STATE_END_OF_LEVEL));
	}
}
