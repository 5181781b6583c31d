/*
 * The canvas and frame loop: runs the screen's update, the sound's update and a repaint every
 * 50 ms unless paused, turns keys into the screen's key bits, and saves and closes at the end.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Engine extends Canvas implements Runnable {
	/**
	 * Set by launch, so that BaseScreen can reach the running engine to repaint and to exit.
	 */
	public static Engine instance;

	/**
	 * Volatile because pause sets it on a thread other than the frame loop that reads it.
	 */
	public volatile boolean paused;
	public volatile boolean stopped;
	public final Sound sound;

	final BaseScreen screen;
	private final BaseGraphics graphics;
	private MIDlet midlet;
	private volatile boolean running = true;
	private boolean exiting;

	public Engine(BaseScreen screen, BaseGraphics graphics, Sound sound) {
		this.screen = screen;
		this.graphics = graphics;
		this.sound = sound;
		screen.sound = sound;
	}

	public void launch(MIDlet midlet) {
		instance = this;
		this.midlet = midlet;
		screen.midlet = midlet;
		setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
		new Thread(this).start();
	}

	public void run() {
		try {
			screen.initialize();
			screen.layout(getWidth(), getHeight());
			while (running) {
				if (!paused) {
					screen.update();
					sound.update();
					repaint();
					// Blocks until the paint is done, so update never runs while the screen
					// paints.
					serviceRepaints();
				}
				Thread.sleep(50);
			}
		} catch (InterruptedException exception) {
		} finally {
			// Pending writes are drained and the sound is closed before stopped turns true, so
			// anything watching stopped sees the saved records.
			screen.saveState();
			sound.close();
			stopped = true;
		}
		// Only exit sets this flag, so a plain stop leaves the MIDlet alive.
		if (exiting) {
			midlet.notifyDestroyed();
		}
	}

	public void stop() {
		running = false;
	}

	/** Stops, then ends the MIDlet once saved. */
	void exit() {
		exiting = true;
		stop();
	}

	public void pause() {
		paused = true;
		screen.onPause();
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Resets the save stack for each paint.
		graphics.setGraphics(g);
		screen.paint(graphics);
	}

	protected void sizeChanged(int width, int height) {
		screen.layout(width, height);
	}

	protected void keyPressed(int key) {
		int bit;
		if (key == -6) {
			bit = 1 << 18;
		} else if (key == -7) {
			bit = 1 << 19;
		} else if (key == -8) {
			bit = 1 << 21;
		} else {
			// A game action becomes its bit: DOWN (6) gives 1 << 6, which isNextKeyDown tests. The
			// bits add up until endInput clears them.
			bit = 1 << getGameAction(key);
		}
		screen.keyState |= bit;
	}
}
