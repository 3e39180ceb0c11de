import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The test host: MicroEmulator without a window, on the handset profile from stubs/, with its
 * record stores in memory; and a player who presses the handset's keys and counts ticks.
 */
public class Phone implements GameConstants {
	
	static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;
	
	static Common emulator;
	static Engine engine;
	
	static synchronized void on(String... more) {
		if (emulator != null) return;
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		emulator = new Common(context);
		ArrayList<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--device", "device/device.xml"));
		args.addAll(Arrays.asList(more));
		emulator.initParams(args, null, J2SEDevice.class);
	}
	
	/**
	 * A new Engine on system fonts, as the MIDlet makes it, whose ticks the test runs.
	 */
	static Engine engine() throws Exception {
		on();
		Device.deviceFunction(Constants.DEVICE_INIT_FONT, "0");
		engine = new Engine();
		return engine;
	}
	
	static void steps(int n) {
		for (int i = 0; i < n; ++i) engine.step();
	}
	
	static void press(int... keys) {
		for (int key : keys) {
			engine.keyPressed(key);
			engine.step();
			engine.keyReleased(key);
			engine.step();
		}
	}
	
	/**
	 * What the engine keeps to itself: its frame, its menu rows, its last track.
	 */
	static Object field(String name) throws Exception {
		java.lang.reflect.Field field = Engine.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(engine);
	}
	
	static GameWorld world() {
		return GameWorld.instance;
	}
	
	/**
	 * From the main menu: players (1-4), the mode's row, a character each, the difficulty's row.
	 */
	static void startGame(int players, int modeRow, int difficultyRow) {
		press(KEY_5);
		for (int i = 1; i < players; ++i) press(KEY_8);
		press(KEY_5);
		for (int i = 0; i < modeRow; ++i) press(KEY_8);
		press(KEY_5);
		for (int i = 0; i < players; ++i) press(KEY_5);
		for (int i = 0; i < difficultyRow; ++i) press(KEY_8);
		press(KEY_5);
	}
	
	/**
	 * Skips the introductions until the ball is in play.
	 */
	static void untilPlay() {
		for (int i = 0; i < 200 && (Engine.state != Engine.STATE_GAME || world().state != GameWorld.STATE_GAME); ++i) press(KEY_5);
	}
	
	/**
	 * Inputs that win each level, by level id: ticks to wait, direction (1 right, -1 left), ticks
	 * to hold, and again.
	 */
	static final int[][] WINS = {
		{ 28, 1, 4, 14, 1, 15 },
		{ 58, -1, 13, 12, 1, 7 },
		{ 45, 1, 15, 35, 1, 1 },
		{ 7, 1, 11, 11, 1, 13 },
		{ 28, 1, 6 },
		{ 25, 1, 9, 55, 1, 12, 6, -1, 13, 3, 1, 11 },
		{ 38, 1, 3 },
	};
	
	/**
	 * Plays the level that is in play to its goal, or for a bonus level to its last banana.
	 */
	static void win() {
		untilPlay();
		int[] inputs = WINS[world().level];
		for (int i = 0; i < inputs.length; i += 3) {
			inPlay(inputs[i]);
			int key = inputs[i + 1] > 0 ? KEY_6 : KEY_4;
			engine.keyPressed(key);
			inPlay(inputs[i + 2]);
			engine.keyReleased(key);
		}
		inPlay(400);
	}
	
	static void inPlay(int ticks) {
		for (int i = 0; i < ticks && world().state == GameWorld.STATE_GAME; ++i) engine.step();
	}
	
	/**
	 * Fire through the end-of-level rows until the next fade has passed.
	 */
	static void leaveLevel() {
		for (int i = 0; i < 200 && !Engine.fading(); ++i) press(KEY_5);
		for (int i = 0; i < 50 && Engine.fading(); ++i) engine.step();
	}
}
