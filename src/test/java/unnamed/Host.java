package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The MIDlet in MicroEmulator's headless host, as the README starts it, and frames by hand. */
public final class Host {
	public static MIDlet midlet;
	public static Image screenImage;

	/** The running engine, once it shows a screen. */
	public static Engine engine() throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--propertiesjad", "tinlet.jad", "--appclassloader", "system",
					"core.Tinlet" });
			await(() -> Engine.instance != null);
			midlet = MIDletBridge.getCurrentMIDlet();
		}
		await(() -> Engine.instance.screen instanceof MenuScreen
				&& ((MenuScreen) Engine.instance.screen).currentIndex >= 0);
		return Engine.instance;
	}

	/** A key pressed on the phone, as the host hands it to the current canvas. */
	public static void press(int keyCode) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
	}

	public static MenuScreen screen() {
		return (MenuScreen) Engine.instance.screen;
	}

	/** The menu with the engine's own frames paused, so that a test runs them. */
	public static MenuScreen pausedMenu() throws Exception {
		Engine engine = engine();
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		Display.getDisplay(midlet).setCurrent(new Form("")); // no host paints in between
		await(() -> !engine.isShown());
		Thread.sleep(100);
		screenImage = Image.createImage(engine.getWidth(), engine.getHeight());
		return (MenuScreen) engine.screen;
	}

	/** One frame as the engine runs it, with these key bits pressed. */
	public static void frame(int keys) {
		Engine engine = Engine.instance;
		engine.screen.keyState |= keys;
		engine.screen.update();
		engine.sound.update();
		engine.paint(screenImage.getGraphics());
	}

	/** The rows of a loaded table, for a case to change in place. */
	public static int[][] table(int id) throws Exception {
		GameData.getRowCount(id);
		Field tables = GameData.class.getDeclaredField("tables");
		tables.setAccessible(true);
		return ((int[][][]) tables.get(null))[id];
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
