package javax.microedition.media;

import java.io.InputStream;

/**
 * The tests' sound device, in place of the host's Manager: it counts the players the game asks
 * for and, like a machine without sound, has none to give.
 */
public final class Manager {
	
	public static int players;
	
	public static Player createPlayer(InputStream stream, String type) throws MediaException {
		++players;
		throw new MediaException("no sound device");
	}
}
