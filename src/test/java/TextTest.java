/*
 * Checks that texts come back as "#" and their id followed by their parameters, so the tests match
 * ids rather than wording. It also checks that level names and end-of-level rows carry their
 * numbers, that long texts wrap at a given width, and that font metrics and shadows follow
 * Device's system or bitmap font tables.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Texts are placeholders naming their ids, with slots for their parameters; fonts follow
 * Device's tables.
 */
public class TextTest extends Phone implements Constants {
	
	@Test
	public void aRunningLevelShowsItsNameAndEndOfLevelRowsWithTheirNumbers() throws Exception {
		engine();
		startGame(1, 0, 0);
		assertArrayEquals(new String[] { "#120 1 1" }, world().levelNameStrings);
		win();
		// Pressing 5 steps through the screens after the win, up to 20 times, until the
		// end-of-level rows are shown.
		for (int i = 0; i < 20 && !world().isState(GameWorld.STATE_END_OF_LEVEL, GameWorld.STATE_END_OF_LEVEL_SCORE); ++i) press(KEY_5);
		String rows = java.util.Arrays.asList(world().endOfLevelStrings).toString();
		assertTrue(rows, rows.contains("#100"));
		assertTrue(rows, rows.contains("#109 " + world().timeScore));
		assertTrue(rows, rows.contains("" + world().levelScore));
		// One more press moves on to the rows with the distance and the bananas.
		press(KEY_5);
		rows = java.util.Arrays.asList(world().endOfLevelStrings).toString();
		assertTrue(rows, rows.contains("#112 #113 " + world().levelDistance));
		assertTrue(rows, rows.contains("#110 " + world().nBananasThisLevel + "/" + world().nBananasTotal));
	}
	
	@Test
	public void theHundredthBananaGivesALifeAndRaisesThe1UpText() throws Exception {
		engine();
		startGame(1, 0, 0);
		untilPlay();
		// At 99 bananas the next one collected is the hundredth.
		world().nBananas[0] = 99;
		engine.keyPressed(KEY_6);
		for (int i = 0; i < 100 && !world().extraLife; ++i) engine.step();
		engine.keyReleased(KEY_6);
		assertTrue(world().extraLife);
		assertEquals(GameConstants.START_LIVES + 1, world().nLives[0]);
		int y = world().textY;
		steps(2);
		// The 1-up text moves up, so its y falls.
		assertTrue("rises", world().textY < y);
	}
	
	@Test
	public void textsFillTheirSlotsAndWrapAtTheWidthGiven() throws Exception {
		engine();
		assertEquals("#91", Engine.getText(91));
		assertEquals("#115 12", Engine.getText(115, new String[] { "12" }));
		assertEquals("#120 3 2", Engine.getLevelName(2, 1));
		String text = "#37 #38 #39 #40 #41";
		// The width fits "#37 #38" exactly, so the words wrap two to a line and the odd one is
		// left alone at the end.
		int width = Engine.FontManager_stringWidth(FONT_LARGE, "#37 #38");
		String[] lines = Engine.getStrings(text, width, FONT_LARGE);
		assertArrayEquals(new String[] { "#37 #38", "#39 #40", "#41" }, lines);
		// At a width of 1, no word fits, yet each word still gets a line of its own and none is
		// split.
		assertArrayEquals(new String[] { "#37", "#38", "#39", "#40", "#41" }, Engine.getStrings(text, 1, FONT_LARGE));
	}
	
	@Test
	public void systemFontsDrawTheirShadowUnlessItIsTurnedOff() throws Exception {
		engine();
		assertFalse(Device.USE_BITMAP_FONTS);
		assertEquals(Device.MIDP_FONT_PROPS[8], Engine.FontManager_lineHeight[FONT_LARGE]);
		assertTrue(shadowPixels(true) > 0);
		assertEquals(0, shadowPixels(false));
	}
	
	@Test
	public void bitmapFontsTakeTheirGlyphsFromTheirResources() throws Exception {
		on();
		// Passing "1" switches to bitmap fonts before the engine is built.
		Device.deviceFunction(DEVICE_INIT_FONT, "1");
		new Engine();
		assertEquals(9, Engine.FontManager_lineHeight[FONT_SMALL]);
		assertEquals(12, Engine.FontManager_lineHeight[FONT_LARGE]);
		assertEquals("6 wide, no space", 18, Engine.FontManager_stringWidth(FONT_SMALL, "abc"));
		// Each glyph takes 8 pixels plus a 1-pixel gap, so three glyphs take 3 × 9 = 27.
		assertEquals("8 wide, 1 apart", 27, Engine.FontManager_stringWidth(FONT_LARGE, "abc"));
		// The medium MIDP slot still measures with the system font in MIDP_FONT_FACES[1].
		assertEquals("slot 2 stays a system font", Device.MIDP_FONT_FACES[1].stringWidth("abc"), Engine.FontManager_stringWidth(FONT_MIDP_MEDIUM, "abc"));
	}
	
	/**
	 * Draws "88" centred on a white image and counts the pixels whose blue part is below 0x80.
	 */
	static int shadowPixels(boolean shadow) {
		Image image = Image.createImage(40, 20);
		Graphics g = image.getGraphics();
		g.setColor(GameConstants.COLOR_WHITE);
		g.fillRect(0, 0, 40, 20);
		Engine.FontManager_drawString(FONT_SMALL, g, "88", 20, 10, GameConstants.GRAPHICS_VCENTER_HCENTER, shadow);
		int[] pixels = new int[40 * 20];
		image.getRGB(pixels, 0, 40, 0, 0, 40, 20);
		int n = 0;
		// the shadow's orange, over a white image
		for (int i = 0; i < pixels.length; ++i) if ((pixels[i] & 0xff) < 0x80) ++n;
		// The count is 0 without the shadow, so only the shadow's pixels are counted.
		return n;
	}
}
