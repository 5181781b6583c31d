/*
 * A screen as the engine drives it: the frame's key bits, timers, the commands every screen
 * knows (1 timer, 2 play and 3 stop a sound track) and the way out.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public abstract class BaseScreen {
	public MIDlet midlet;
	public long[] timers = new long[4];
	protected Sound sound;

	/** Keys pressed since the frame's input ended: 1 << game action, soft keys 1 << 18 and 19. */
	int keyState;

	protected void initialize() {
	}

	public abstract void layout(int width, int height);

	public abstract void paint(BaseGraphics g);

	public abstract void update();

	public abstract void switchTo(int index, int direction);

	public final boolean isKeyDown(int mask) {
		return (keyState & mask) != 0;
	}

	/** DOWN or RIGHT. */
	public final boolean isNextKeyDown() {
		return isKeyDown((1 << 6) | (1 << 5));
	}

	/** UP or LEFT. */
	public final boolean isPreviousKeyDown() {
		return isKeyDown((1 << 1) | (1 << 2));
	}

	/** The left soft key. */
	public final boolean isLeftSoftKeyDown() {
		return isKeyDown(1 << 18);
	}

	/** The right soft key. */
	public final boolean isRightSoftKeyDown() {
		return isKeyDown(1 << 19);
	}

	/** FIRE. */
	public final boolean isFireKeyDown() {
		return isKeyDown(1 << 8);
	}

	/** Ends the frame's input, so that one press acts once. */
	public final void endInput() {
		keyState = 0;
	}

	public final void requestRepaint() {
		if (Engine.instance != null) {
			Engine.instance.repaint();
		}
	}

	/** Command 1 passes once timer (command >> 10) has run out; others always pass. */
	public boolean canPerform(int command) {
		if ((command & 0x3ff) == 1) {
			return System.currentTimeMillis() >= timers[command >> 10];
		}
		return true;
	}

	public void handleCommand(int command) {
		int cmd = command & 0x3ff;
		if (cmd == 2) {
			sound.play(command >> 10);
		} else if (cmd == 3) {
			sound.stop();
		}
	}

	/** The sound setting: off mutes. */
	public final void applySetting(boolean on) {
		sound.setMute(!on);
	}

	/** Ends the program: the engine saves, closes the sound and ends the MIDlet. */
	public final void stop() {
		Engine.instance.exit();
	}

	public final void gotoScreen(int index) {
		switchTo(index, 0);
	}

	/** Finishes pending record writes. */
	protected void saveState() {
		while (GameData.processPending()) {
		}
	}

	public void onPause() {
		sound.releasePlayer();
	}

	public void onResume() {
	}
}
