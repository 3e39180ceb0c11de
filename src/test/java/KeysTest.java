import static org.junit.Assert.*;

import org.junit.Test;

public class KeysTest implements Constants {
	
	@Test
	public void handsetKeysReachKeyAndIsPressed() throws Exception {
		Engine engine = Phone.engine();
		engine.keyPressed(-1);
		engine.keyPressed(52);
		assertTrue(Engine.isPressed(K_SOFT_SELECT));
		assertTrue(Engine.isPressed(K_LEFT));
		engine.keyReleased(52);
		assertFalse(Engine.isPressed(K_LEFT));
		assertTrue(Engine.key(K_LEFT));
		assertFalse(Engine.key(K_LEFT));
		assertTrue(Engine.key(K_SOFT_SELECT));
	}
}
