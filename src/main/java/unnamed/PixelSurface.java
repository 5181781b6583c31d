/*
 * An int[] ARGB buffer as drawing target, and the drawing of such buffers to a Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PixelSurface implements Surface {
	private int width;
	private int height;
	private int[] pixels;
	private int color;

	public PixelSurface(int width, int height, int[] pixels) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	/** Colours are RGB as on Graphics, so the pixels written are opaque. */
	public void setColor(int color) {
		this.color = 0xFF000000 | color;
	}

	public void fillRect(int x, int y, int width, int height) {
		int right = Math.min(x + width, this.width);
		int bottom = Math.min(y + height, this.height);
		for (int row = Math.max(y, 0); row < bottom; row++) {
			for (int column = Math.max(x, 0); column < right; column++) {
				pixels[row * this.width + column] = color;
			}
		}
	}

	public static void drawPixels(Graphics g, int[] pixels, int x, int y, int offX, int offY, int width,
			int height, int scan, boolean alpha) {
		g.drawRGB(pixels, offY * scan + offX, scan, x, y, width, height, alpha);
	}
}
