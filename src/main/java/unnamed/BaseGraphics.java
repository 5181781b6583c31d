/*
 * The engine's graphics over an lcdui Graphics: what scenes and views draw with. save and restore
 * keep a small stack of translation, clip and colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseGraphics implements Surface {
	protected Graphics graphics;

	private int[] stack = new int[8 * 7];
	private int depth;

	public final void setGraphics(Graphics graphics) {
		this.graphics = graphics;
		depth = 0;
	}

	public void setColor(int color) {
		graphics.setColor(color);
	}

	public void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	public final void translate(int x, int y) {
		graphics.translate(x, y);
	}

	public final void save() {
		Graphics g = graphics;
		int[] s = stack;
		int i = depth;
		s[i] = g.getTranslateX();
		s[i + 1] = g.getTranslateY();
		s[i + 2] = g.getClipX();
		s[i + 3] = g.getClipY();
		s[i + 4] = g.getClipWidth();
		s[i + 5] = g.getClipHeight();
		s[i + 6] = g.getColor();
		depth += 7;
	}

	public final void restore() {
		Graphics g = graphics;
		int[] s = stack;
		int i = depth -= 7;
		g.translate(s[i] - g.getTranslateX(), s[i + 1] - g.getTranslateY());
		g.setClip(s[i + 2], s[i + 3], s[i + 4], s[i + 5]);
		g.setColor(s[i + 6]);
	}

	public abstract void drawAnchoredImage(int resID, int x, int y, int anchor);

	public final void drawString(String text, int x, int y, int anchor) {
		graphics.drawString(text, x, y, anchor);
	}

	/** A mutable Image as type 1 resource image: a new id for -1, else the given one. */
	public int createImage(int image, int type, int width, int height) {
		if (image == -1) {
			image = Resources.addImage(null, type, width, height);
		} else {
			Resources.setImage(null, image, type, width, height);
		}
		Cache.images[image - 317] = Image.createImage(width, height);
		return image;
	}

	public final Surface getSurface(int image) {
		return createSurface(image);
	}

	protected abstract Surface createSurface(int image);
}
