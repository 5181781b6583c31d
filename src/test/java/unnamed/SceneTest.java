/*
 * Runs MenuScreen's scenes from the loaded game data one frame at a time through Host.frame, which
 * ORs key bits into keyState, updates screen and sound, and paints into Host.screenImage. home
 * drains all pending table loads, jumps to screen 0 and runs one frame, so each case starts on a
 * laid-out screen 0. Cases that edit a loaded table row or swap the screen's sound restore them in
 * finally, since GameData keeps those tables in a static field.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import core.graphics.MIDP20Graphics;

/** The menu's scenes from the real data, run frame by frame with the phone's key bits. */
public class SceneTest {
	/**
	 * Key bits as OR'd into keyState; the soft keys and clear sit at bits 18, 19 and 21.
	 */
	private static final int UP = 2, LEFT = 4, RIGHT = 32, DOWN = 64, FIRE = 256;
	private static final int LEFT_SOFT = 1 << 18, RIGHT_SOFT = 1 << 19, CLEAR = 1 << 21;

	private MenuScreen screen;

	@Before
	public void home() throws Exception {
		screen = Host.pausedMenu();
		while (GameData.processPending()) {
		}
		screen.handleCommand(17); // straight to screen 0
		Host.frame(0);
	}

	/** Runs frames until the transition ends; returns how many. */
	private int slide() {
		int frames = 0;
		while (screen.canPerform(8)) {
			Host.frame(0);
			frames++;
		}
		return frames;
	}

	private int focusedSlot() {
		return screen.focusedView.getIndex();
	}

	@Test
	public void switchingSlidesRunsTheLeaveCommandAndBackRestoresFocusOnFlag1Screens() throws Exception {
		Host.frame(DOWN);
		Host.frame(FIRE); // Options
		assertEquals(1, screen.currentIndex);
		assertEquals(9, slide()); // 10 with the frame of the switch
		Host.frame(DOWN);
		// Record 0 is erased so the save run by leaving Options can be seen: it is still absent
		// right after Back and present once the slide ends.
		GameData.erase(0);
		Host.frame(RIGHT_SOFT); // Back
		assertEquals(0, screen.currentIndex);
		assertNull(GameData.loadInts(0));
		slide();
		assertNotNull(GameData.loadInts(0)); // options' column 4: save
		// Options lacks flag 1, so coming back to it starts the focus at slot 0.
		screen.handleCommand(18 | 1 << 10);
		assertEquals(0, focusedSlot()); // forgotten

		screen.handleCommand(18 | 2 << 10); // the level list, flag 1
		slide();
		Host.frame(DOWN);
		screen.handleCommand(19);
		slide();
		// Screen 2 has flag 1, so re-entering it restores the slot 1 focus it had when it was
		// left.
		screen.handleCommand(18 | 2 << 10);
		assertEquals(1, focusedSlot());
	}

	@Test
	public void arrowsMoveTheFocusWithWrapSkippingDisabledViewsAndFireActs() throws Exception {
		// Moving up from slot 0 wraps to the last slot, 3; RIGHT and LEFT move and wrap the same
		// way.
		Host.frame(UP);
		assertEquals(3, focusedSlot());
		Host.frame(RIGHT);
		assertEquals(0, focusedSlot());
		Host.frame(LEFT);
		assertEquals(3, focusedSlot());

		Host.frame(UP);
		Host.frame(UP); // About
		screen.handleCommand(18 | 1 << 10);
		slide();
		int sound = screen.stateValues[0];
		Host.frame(UP); // Save is disabled while nothing is pending
		assertEquals(1, focusedSlot());
		Host.frame(DOWN);
		Host.frame(FIRE | RIGHT_SOFT); // the soft key wins over FIRE
		assertEquals(sound, screen.stateValues[0]);
		assertEquals(0, screen.currentIndex);
	}

	@Test
	public void focusAndBlurCommandsRun() throws Exception {
		screen.handleCommand(15 | 1 << 10); // sound on
		// trackIndex is private in SoundSingle, so it is read by reflection after each frame.
		Field track = sound.mmapi_single.SoundSingle.class.getDeclaredField("trackIndex");
		track.setAccessible(true);
		Host.frame(DOWN);
		Host.frame(DOWN); // About: plays track 1
		Host.frame(0);
		assertEquals(1, track.get(Engine.instance.sound));
		Host.frame(DOWN); // leaving About plays track 0
		Host.frame(0);
		assertEquals(0, track.get(Engine.instance.sound));
	}

	@Test
	public void onAFlag2ScreenTheSelectionTakesTheFocusAndBlursTheOldViewOnce() throws Exception {
		Host.frame(DOWN);
		Host.frame(DOWN); // About, whose blur plays track 0
		int[] screen0 = Host.table(283)[0];
		// Column 6 of row 0 in table 283 holds screen 0's flags; bit 2 is set for this case only.
		screen0[6] |= 2;
		int[] plays = new int[1];
		Sound sound = screen.sound;
		screen.sound = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class[] { Sound.class },
				(proxy, method, args) -> plays[0] += method.getName().equals("play") ? 1 : 0);
		try {
			// Moving the selection to the view with flag 64 makes it take the focus on the next
			// frame, and blurring About must play exactly once.
			screen.rootView.findByFlag(64).moveNext(); // Levels
			Host.frame(0);
			assertEquals(0, focusedSlot());
			assertEquals(1, plays[0]);
		} finally {
			screen0[6] &= ~2;
			screen.sound = sound;
		}
	}

	@Test
	public void softKeysFireWhenTheirGuardPassesLeftFirst() throws Exception {
		screen.handleCommand(18 | 1 << 10);
		int sound = screen.stateValues[0];
		Host.frame(LEFT_SOFT); // Select is guarded by 9: not during the slide
		assertEquals(sound, screen.stateValues[0]);
		slide();
		Host.frame(LEFT_SOFT | RIGHT_SOFT); // Select on Sound, not Back
		assertEquals(1 - sound, screen.stateValues[0]);
		assertEquals(1, screen.currentIndex);
		Host.frame(CLEAR);
		assertEquals(0, screen.currentIndex);
	}

	@Test
	public void commandsAndGuards() throws Exception {
		long now = System.currentTimeMillis();
		screen.handleCommand(1);
		screen.handleCommand(1 | 1 << 10);
		// Command 1 arms a timer: argument 0 sets timers[0] three seconds ahead, argument 1 sets
		// timers[1] six seconds ahead, checked within 100 ms.
		assertEquals(now + 3000, screen.timers[0], 100);
		assertEquals(now + 6000, screen.timers[1], 100);
		assertFalse(screen.canPerform(1));
		screen.timers[1] = now;
		assertTrue(screen.canPerform(1 | 1 << 10));

		screen.navigateTo(3);
		assertTrue(screen.canPerform(8));
		assertFalse(screen.canPerform(9));
		screen.stateValues[3] = 2;
		// Command 14 goes to the screen named by state value 3, here 2, with no slide left
		// running.
		screen.handleCommand(14);
		assertEquals(2, screen.currentIndex);
		assertFalse(screen.canPerform(8));
		screen.currentLevel = -1;
		assertTrue(screen.canPerform(6));
		int slot = focusedSlot();
		screen.handleCommand(10); // Level slot + 1
		assertEquals(slot, screen.currentLevel);
		assertFalse(screen.canPerform(6));
		screen.handleCommand(17 | 3 << 10);
		assertEquals(3, screen.currentIndex);

		View bar = screen.findSoftKeyBar(screen.rootView);
		int y = bar.getBounds().y;
		// Shrinking the viewport by 40 and laying out again with command 23 moves the soft-key bar
		// up by 40.
		screen.viewport.height -= 40;
		screen.handleCommand(23);
		assertEquals(y - 40, bar.getBounds().y);
	}

	@Test
	public void layoutFollowsTheSizeAndNothingPaintsWithoutAScreen() throws Exception {
		screen.layout(120, 100);
		Rect bar = screen.findSoftKeyBar(screen.rootView).getBounds();
		// In a 120 by 100 layout the bar sits at y 80 across the full width.
		assertEquals(80, bar.y);
		assertEquals(120, bar.width);

		Image image = Image.createImage(10, 10);
		MIDP20Graphics g = new MIDP20Graphics();
		g.setGraphics(image.getGraphics());
		// A MenuScreen with no screen set paints nothing, so the new image stays white.
		new MenuScreen().paint(g);
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 5, 5, 1, 1);
		assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
	}

	/** Lit pixels in the band above the soft keys where screen 0 shows the app info. */
	private int litPixelsAboveTheSoftKeys() {
		Image image = Host.screenImage;
		int[] band = new int[image.getWidth() * 16];
		// A band 16 rows high starting 40 rows above the bottom; any pixel that is not black
		// counts as lit, with alpha ignored.
		image.getRGB(band, 0, image.getWidth(), 0, image.getHeight() - 40, image.getWidth(), 16);
		int lit = 0;
		for (int pixel : band) {
			lit += (pixel & 0xFFFFFF) != 0 ? 1 : 0;
		}
		return lit;
	}

	@Test
	public void appInfoHoldsNameAndVersionAndShowsOnScreenZero() throws Exception {
		assertArrayEquals(new String[] { "TINLET", "1.0" }, screen.appInfo);
		assertTrue(litPixelsAboveTheSoftKeys() > 0);
		screen.handleCommand(17 | 3 << 10);
		Host.frame(0);
		assertEquals(0, litPixelsAboveTheSoftKeys());
	}
}
