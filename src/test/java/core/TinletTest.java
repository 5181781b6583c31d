/*
 * Calls the Tinlet MIDlet's lifecycle methods directly and checks the frame loop by whether a DOWN
 * press moves the menu's focus, which happens only while frames run.
 */
package core;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import unnamed.Engine;
import unnamed.GameData;
import unnamed.Host;
import unnamed.View;

/** The MIDlet's lifecycle, called as the host calls it. */
public class TinletTest {

	/**
	 * The press only sets a key bit; the focus moves once a frame's update reads that bit.
	 */
	private static void pressDownAndAwaitFocusMove(Engine engine) throws Exception {
		View focused = Host.screen().focusedView;
		Host.press(engine.getKeyCode(Canvas.DOWN));
		Host.await(() -> Host.screen().focusedView != focused);
	}

	@Test
	public void startShowsScreenZeroAndRunsFrames() throws Exception {
		Engine engine = Host.engine();
		assertSame(engine, Display.getDisplay(Host.midlet).getCurrent());
		assertEquals(0, Host.screen().currentIndex);
		pressDownAndAwaitFocusMove(engine);
	}

	@Test
	public void pauseStopsFramesAndStartResumesTheSameEngine() throws Exception {
		Engine engine = Host.engine();
		Tinlet tinlet = (Tinlet) Host.midlet;
		tinlet.pauseApp();
		Thread.sleep(100);
		View focused = Host.screen().focusedView;
		Host.press(engine.getKeyCode(Canvas.DOWN));
		// While paused, the bit stays set without effect; once startApp resumes, the same engine
		// acts on it.
		Thread.sleep(300);
		assertSame(focused, Host.screen().focusedView);
		tinlet.startApp();
		assertSame(engine, Engine.instance);
		Host.await(() -> Host.screen().focusedView != focused);
	}

	@Test
	public void destroySavesStopsAndTheNextStartBuildsAFreshEngine() throws Exception {
		Engine engine = Host.engine();
		Tinlet tinlet = (Tinlet) Host.midlet;
		GameData.erase(0);
		tinlet.destroyApp(true);
		assertTrue(engine.stopped);
		// Record 0 was erased first, so its 14 ints show that destroyApp saved before returning.
		assertEquals(14, GameData.loadInts(0).length);
		tinlet.startApp();
		assertNotSame(engine, Engine.instance);
		pressDownAndAwaitFocusMove(Host.engine());
	}
}
