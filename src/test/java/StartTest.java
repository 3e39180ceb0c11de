/*
 * Starts the game from its manifest as a phone would, then checks that the engine is shown, that
 * the manifest selects system fonts, and that the engine's own thread acts on a pressed key.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/**
 * The MIDlet as the phone starts it from its manifest.
 */
public class StartTest {
	
	@Test
	public void theMidletShowsTheEngineAndRunsItsThread() throws Exception {
		Phone.on("--appclassloader", "system", "--propertiesjad", "src/main/midlet/MANIFEST.MF", "GameMIDlet");
		Phone.emulator.initMIDlet(true);
		assertTrue(Engine.parent instanceof GameMIDlet);
		// The display is set from another thread, so this waits up to 100 × 20 ms for it.
		for (int i = 0; i < 100 && Display.getDisplay(Engine.parent).getCurrent() == null; ++i) Thread.sleep(20);
		assertSame(Engine.instance, Display.getDisplay(Engine.parent).getCurrent());
		assertFalse("the manifest picks the system fonts", Device.USE_BITMAP_FONTS);
		assertEquals(Engine.MENU_MAIN, Engine.menu);
		Engine.instance.keyPressed(Phone.KEY_5);
		// The key is only queued here; the loop waits for the engine's thread to change the menu.
		for (int i = 0; i < 100 && Engine.menu == Engine.MENU_MAIN; ++i) Thread.sleep(20);
		assertEquals("the thread read the key", Engine.MENU_PLAYERS, Engine.menu);
	}
}
