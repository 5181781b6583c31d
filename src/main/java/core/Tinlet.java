/*
 * Forwards MIDlet lifecycle calls to an Engine: the first startApp creates and launches it, later
 * ones clear its paused flag, pauseApp pauses it, and destroyApp stops it.
 */
package core;

import javax.microedition.midlet.MIDlet;

import unnamed.Engine;
import unnamed.EngineFactory;

public class Tinlet extends MIDlet {

	private static Engine engine = null;

	protected void pauseApp() {
		Engine running = Engine.instance;
		if (running != null) {
			running.pause();
		}
	}

	protected void destroyApp(boolean unconditional) {
		Engine running = Engine.instance;
		if (running != null) {
			running.stop();

			Thread.yield();

			// Wait until the engine reports that it has stopped
			while (!running.stopped) {
				try {
					Thread.sleep(20);
				} catch (Exception exception) {
				}
			}
		}

		// Clearing the field makes a later startApp build a fresh engine instead of unpausing the
		// stopped one.
		engine = null;
		Thread.yield();
	}

	protected void startApp() {
		if (engine == null) {
			engine = EngineFactory.create();
			engine.launch(this);
		} else {
			engine.paused = false;
		}
	}
}
