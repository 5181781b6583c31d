/*
 * A drawing target: the screen's graphics or an image's pixels.
 */
package unnamed;

public interface Surface {

	void setColor(int color);

	void fillRect(int x, int y, int width, int height);
}
