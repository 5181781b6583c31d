/*
 * The menu: scenes from the data of resource 282, focusable views in the screen's panel, soft keys
 * in its bar, and the MIDlet's name and version on screen 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends SceneScreen {

	protected void onLoad() {
		resetData(0);
		optionsId = GameData.getTable(282, 5);
		sound.setMediaHandle(GameData.getTable(282, 8));
		loadAppInfo();
		pendingIndex = 0;
		pendingParam = 0;
	}

	protected View findParent(View root, View child) {
		View panel = root.findByFlag(64);
		return panel != null && child.isFocusable() ? panel : root;
	}

	protected View findSoftKeyBar(View view) {
		return view.findByFlag(128);
	}

	/** The looks row of the left (0) or right (1) soft key. */
	protected int getSoftKeyLook(int side) {
		return 3 + side;
	}

	protected void paintItemOverlay(BaseGraphics g, View root, int index) {
		if (index == 0) {
			g.setColor(0xFFFFFF);
			g.drawString(appInfo[0] + " " + appInfo[1], viewport.getWidth() / 2, viewport.getHeight() - 24,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
