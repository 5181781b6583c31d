/*
 * Resource files /res/<id>: tables and sound data below 317, images from 317 on. Packaged images
 * are PNG files of type 1; addImage and setImage register images made at run time.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Resources {
	/**
	 * Registration arrays that run parallel to Cache.images and are indexed by id - 317. A type of
	 * 0 means no image was registered.
	 */
	private static int[] types = new int[Cache.images.length];
	private static int[] widths = new int[Cache.images.length];
	private static int[] heights = new int[Cache.images.length];
	private static int[][] pixels = new int[Cache.images.length][];

	public static int getType(int id) {
		int type = types[id - 317];
		// Ids that were never registered count as packaged PNG images of type 1.
		return type == 0 ? 1 : type;
	}

	public static int getWidth(int id) {
		return widths[id - 317];
	}

	public static int getHeight(int id) {
		return heights[id - 317];
	}

	public static int[] getPixels(int id) {
		return pixels[id - 317];
	}

	/** Registers an image under the first id from 317 that no image or packaged file holds. */
	public static int addImage(int[] buffer, int type, int width, int height) {
		int id = 317;
		// Skips ids that are already registered or backed by a file. With /res/317 present and 318
		// free, the result is 318.
		while (types[id - 317] != 0 || exists(id)) {
			id++;
		}
		setImage(buffer, id, type, width, height);
		return id;
	}

	public static void setImage(int[] buffer, int id, int type, int width, int height) {
		types[id - 317] = type;
		widths[id - 317] = width;
		heights[id - 317] = height;
		pixels[id - 317] = buffer;
	}

	public static Image getImage(int id) {
		Image image = Cache.images[id - 317];
		// A load that fails leaves null in the cache, so the next call tries the file again.
		if (image == null) {
			try {
				image = Image.createImage("/res/" + id);
			} catch (IOException exception) {
			}
			Cache.images[id - 317] = image;
		}
		return image;
	}

	public static byte[] getData(int id) {
		InputStream in = Resources.class.getResourceAsStream("/res/" + id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			// Copies the stream in 1 KiB reads until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (IOException exception) {
		}
		return out.toByteArray();
	}

	public static int getSoundInfo(int handle, int track, int field) {
		// The track is the row, and the field the column, of the sounds table that handle names.
		return GameData.getCell(handle, track, field);
	}

	private static boolean exists(int id) {
		// Opens the stream only to learn whether the file exists, then closes it.
		InputStream in = Resources.class.getResourceAsStream("/res/" + id);
		if (in == null) {
			return false;
		}
		try {
			in.close();
		} catch (IOException exception) {
		}
		return true;
	}
}
