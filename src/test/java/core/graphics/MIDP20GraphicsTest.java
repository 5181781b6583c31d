/*
 * Checks MIDP20Graphics against a 200×100 mutable image. It covers anchored and region drawing of
 * pixel (type 4) and platform (type 1) images, image creation and reuse of ids, surfaces chosen by
 * type, and a menu frame painted through it.
 */
package core.graphics;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.Cache;
import unnamed.Host;
import unnamed.MenuScreen;
import unnamed.PixelSurface;
import unnamed.Resources;
import unnamed.Surface;

public class MIDP20GraphicsTest {
	private static final int RED = 0xFF0000;
	private static final int GREEN = 0x00FF00;
	/**
	 * Untouched pixels of a new mutable image read white, so this colour marks where a drawn image
	 * ends.
	 */
	private static final int WHITE = 0xFFFFFF; // a new mutable image

	private Image target;
	private MIDP20Graphics g = new MIDP20Graphics();

	@Before
	public void bindToTarget() throws Exception {
		Host.engine();
		target = Image.createImage(200, 100);
		g.setGraphics(target.getGraphics());
	}

	private static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so results compare with the RGB constants.
		return pixel[0] & 0xFFFFFF;
	}

	/** A 40x20 image of the type, its left half red, its right half green. */
	private int halves(int type) {
		int id = g.createImage(-1, type, 40, 20);
		Surface surface = g.getSurface(id);
		surface.setColor(RED);
		surface.fillRect(0, 0, 20, 20);
		surface.setColor(GREEN);
		surface.fillRect(20, 0, 20, 20);
		return id;
	}

	@Test
	public void drawAnchoredImagePlacesPixelAndPlatformImagesByAnchor() {
		int pixels = halves(4);
		// A 40×20 image centred on (100, 50) spans x 80 to 119 and y 40 to 59, so column 79 and
		// row 60 stay white.
		g.drawAnchoredImage(pixels, 100, 50, Graphics.HCENTER | Graphics.VCENTER);
		assertEquals(RED, rgb(target, 80, 40));
		assertEquals(WHITE, rgb(target, 79, 40));
		assertEquals(GREEN, rgb(target, 119, 59));
		assertEquals(WHITE, rgb(target, 119, 60));
		// RIGHT | BOTTOM at (40, 20) puts the image's top-left corner at (0, 0).
		g.drawAnchoredImage(pixels, 40, 20, Graphics.RIGHT | Graphics.BOTTOM);
		assertEquals(RED, rgb(target, 0, 0));
		assertEquals(GREEN, rgb(target, 39, 19));

		g.drawAnchoredImage(halves(1), 200, 100, Graphics.RIGHT | Graphics.BOTTOM);
		assertEquals(RED, rgb(target, 160, 80));
		assertEquals(GREEN, rgb(target, 199, 99));
	}

	@Test
	public void drawRegionImageDrawsTheRegionAtThePoint() {
		// A 10×10 region taken from (20, 0) of the pixel image puts a green block at the origin.
		// One taken from (15, 0) of the platform image puts 5 red columns, then 5 green ones, at
		// (50, 50).
		g.drawRegionImage(halves(4), 0, 0, 20, 0, 10, 10);
		g.drawRegionImage(halves(1), 50, 50, 15, 0, 10, 10);
		assertEquals(GREEN, rgb(target, 0, 0));
		assertEquals(WHITE, rgb(target, 10, 0));
		assertEquals(RED, rgb(target, 50, 50));
		assertEquals(GREEN, rgb(target, 55, 50));
	}

	@Test
	public void createImageAllocatesOverwritesAndMakesMutableImages() {
		int id = g.createImage(-1, 4, 8, 4);
		assertTrue(id > 317); // 317 is a packaged image
		// Expects a pixel buffer of width × height, so 8 × 4 = 32.
		assertEquals(32, Resources.getPixels(id).length);
		Cache.images[id - 317] = target;
		// Reusing the id re-registers it at 2 × 2, which is 4 pixels, and is expected to drop the
		// image planted in the cache.
		assertEquals(id, g.createImage(id, 4, 2, 2));
		assertNull(Cache.images[id - 317]);
		assertEquals(4, Resources.getPixels(id).length);

		int image = g.createImage(-1, 1, 5, 6);
		assertTrue(Resources.getImage(image).isMutable());
		assertEquals(6, Resources.getImage(image).getHeight());
	}

	@Test
	public void createSurfaceByType() {
		assertTrue(g.getSurface(g.createImage(-1, 1, 4, 4)) instanceof MIDP20Graphics);
		assertTrue(g.getSurface(g.createImage(-1, 4, 4, 4)) instanceof PixelSurface);
		int other = g.createImage(-1, 4, 4, 4);
		// Type 2 is expected to have no surface.
		Resources.setImage(null, other, 2, 4, 4);
		assertNull(g.getSurface(other));
	}

	@Test
	public void theMenuPaintsThroughIt() throws Exception {
		MenuScreen screen = Host.pausedMenu();
		Host.frame(0);
		int right = Host.screenImage.getWidth() - 1;
		assertEquals(RED, rgb(Host.screenImage, right, screen.focusedView.getBounds().y + 1));
		assertEquals(0x203060, rgb(Host.screenImage, 0, Host.screenImage.getHeight() - 1));
	}
}
