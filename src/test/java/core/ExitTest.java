/*
 * Checks that the menu's Exit soft key ends the MIDlet and saves.
 */
package core;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Engine;
import unnamed.GameData;
import unnamed.Host;

public class ExitTest {

	@Test
	public void exitFromTheMenuSavesAndEndsTheMidlet() throws Exception {
		Engine engine = Host.engine();
		GameData.erase(0);
		Host.press(-7); // the right soft key of screen 0: Exit, command 11
		Host.await(() -> engine.stopped && MIDletBridge.getCurrentMIDlet() != Host.midlet);
		// Record 0 was erased beforehand, so 14 ints mean the exit path wrote it.
		assertEquals(14, GameData.loadInts(0).length);
	}
}
