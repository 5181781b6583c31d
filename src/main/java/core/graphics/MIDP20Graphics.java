/*
 * Draws image resources onto a MIDP 2.0 Graphics context and picks a path by resource type. Type 4
 * resources are int pixel arrays drawn through PixelSurface.drawPixels, and type 1 resources are
 * Image objects drawn by the platform Graphics. createSurface wraps a resource as a drawing
 * target, and createImage allocates pixel buffers for type 4 or defers to the base class for type
 * 1.
 */
package core.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.BaseGraphics;
import unnamed.Cache;
import unnamed.PixelSurface;
import unnamed.Resources;
import unnamed.Surface;

public class MIDP20Graphics extends BaseGraphics {

	public final void fillRect(int x, int y, int width, int height) {
		super.fillRect(x, y, width, height);
	}

	public final void drawAnchoredImage(int resID, int x, int y, int anchor) {
		int imgType = Resources.getType(resID);

		switch (imgType) {
		case 4: { // Surface primitive render
				int width = Resources.getWidth(resID);
				int height = Resources.getHeight(resID);

				// Type 4 drawing takes a top-left corner, so the anchor is applied by hand; e.g. a
				// 40x20 image anchored HCENTER|VCENTER at (100,50) starts at (80,40).
				if ((anchor & Graphics.HCENTER) != 0)
					x -= width >> 1;
				else if ((anchor & Graphics.RIGHT) != 0)
					x -= width;

				if ((anchor & Graphics.VCENTER) != 0)
					y -= height >> 1;
				else if ((anchor & Graphics.BOTTOM) != 0)
					y -= height;

				PixelSurface.drawPixels(graphics, Resources.getPixels(resID), x, y, 0, 0, width, height, width,
						true);
				return;
		}
		}
		Image img = Resources.getImage(resID);
		graphics.drawImage(img, x, y, anchor);
	}

	/**
	 * Type 1 images get a new MIDP20Graphics bound to the image's own Graphics; any type other
	 * than 1 or 4 yields null.
	 */
	protected final Surface createSurface(int image) {
		MIDP20Graphics surface;
		Surface delegate = null;

		switch (Resources.getType(image)) {
		case 1: { // JavaME Image surface
			// Create new delegate targeting the Graphics context of the
			// image and return it.
				Image img = Resources.getImage(image);
				surface = new MIDP20Graphics();
				surface.setGraphics(img.getGraphics());

				delegate = surface;
				break;
		}

		case 4:
			delegate = new PixelSurface(Resources.getWidth(image),
					Resources.getHeight(image), Resources.getPixels(image));
			break;
		}

		return delegate;
	}

	public final void drawRegionImage(int resID, int x, int y, int imgX, int imgY,
			int width, int height) {
		int imgType = Resources.getType(resID);

		switch (imgType) {
		case 4: { // Surface primitive render
				int imgWidth = Resources.getWidth(resID);

				PixelSurface
						.drawPixels(graphics, Resources.getPixels(resID), x, y, imgX, imgY,
								width, height, imgWidth, true);
				break;
		}

		case 1: { // JavaME Image
				Image img = Resources.getImage(resID);
				graphics.drawRegion(img, imgX, imgY, width, height, Sprite.TRANS_NONE, x,
					y, Graphics.TOP | Graphics.LEFT);
				break;
		}
		}
	}

	public final int createImage(int image, int type, int width, int height) {
		int resID = -1;

		switch (type) {
		case 4: { // Texture bitmap
				int[] buffer = new int[width * height];

				// With image -1 a new resource id is allocated; otherwise the given id is
				// overwritten in place, its Cache.images slot at image minus 317 is cleared, and
				// the same id is returned.
				if (image == -1)
					resID = Resources.addImage(buffer, type, width, height);
				else {
					Resources.setImage(buffer, image, type, width, height);

					Cache.images[image - 317] = null;
					resID = image;
				}
				break;
		}

		case 1: { // JavaME Image
				resID = super.createImage(image, type, width, height);
				break;
		}
		}

		return resID;
	}
}
