/*
 * Loaded images, indexed by resource id minus 317, the first image id.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Cache {

	public static Image[] images = new Image[32];
}
