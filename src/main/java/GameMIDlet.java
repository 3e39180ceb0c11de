import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the Engine, shows it and runs its thread.
 */
public class GameMIDlet extends MIDlet {
	
	private Engine engine;
	
	protected void startApp() {
		if (engine == null) {
			Engine.parent = this;
			try {
				// The manifest attribute Bitmap-Fonts picks the bitmap fonts ("1") or the system fonts.
				Device.deviceFunction(Constants.DEVICE_INIT_FONT, getAppProperty("Bitmap-Fonts"));
			} catch (Exception e) {
			}
			engine = new Engine();
			Display.getDisplay(this).setCurrent(engine);
			new Thread(engine).start();
		}
	}
	
	protected void pauseApp() {
	}
	
	protected void destroyApp(boolean unconditional) {
		if (engine != null) engine.stop();
	}
}
