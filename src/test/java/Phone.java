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
 * record stores in memory.
 */
public class Phone {
	
	static Common emulator;
	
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
	 * A new Engine on system fonts, as the MIDlet makes it, without its thread.
	 */
	static Engine engine() throws Exception {
		on();
		Device.deviceFunction(Constants.DEVICE_INIT_FONT, "0");
		return new Engine();
	}
}
