/*
 * A mutable rectangle, with a top-left corner and a size, that views keep as their bounds and lay
 * their children out into.
 */
package unnamed;

public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void copyFrom(Rect rect) {
		set(rect.x, rect.y, rect.width, rect.height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
