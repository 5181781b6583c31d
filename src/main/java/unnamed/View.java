/*
 * A node of a scene's view tree. Its look (background and text colour as palette rows) and
 * behaviour (action, focus, blur and guard commands, group) come from one row of the looks and
 * behaviours tables. Flags: 1 remembers focus, 8 focusable, 32 selectable, 64 panel (a vertical
 * list with a selection and a scroll offset), 128 soft-key bar.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class View {
	private static String[] texts;
	private static int palette;

	private Vector children = new Vector();
	private Rect bounds = new Rect();
	private int x;
	private int y;
	private int width;
	private int height;
	private int flags;
	private int anchor;
	private int align;
	private int image = -1;
	private int text = -1;
	private int background = -1;
	private int color = -1;
	private int action;
	private int focus;
	private int blur;
	private int guard;
	private int group;
	private int index = -1;
	private boolean enabled = true;
	private boolean visible = true;

	private View selected;
	private boolean selectionChanged;
	private int offset;
	private boolean scrolling;

	/** Names the texts resource (one UTF-8 line a text) and the palette table. */
	public static void setup(int textTable, int paletteTable) {
		palette = paletteTable;
		String all;
		try {
			all = new String(Resources.getData(textTable), "UTF-8");
		} catch (UnsupportedEncodingException exception) {
			all = "";
		}
		Vector lines = new Vector();
		for (int start = 0, end; start < all.length(); start = end + 1) {
			end = all.indexOf('\n', start);
			if (end < 0) {
				end = all.length();
			}
			lines.addElement(all.substring(start, end));
		}
		texts = new String[lines.size()];
		lines.copyInto(texts);
	}

	public void create(int looks, int behaviours, int row) {
		setLook(looks, row);
		action = GameData.getCell(behaviours, row, 0);
		focus = GameData.getCell(behaviours, row, 1);
		blur = GameData.getCell(behaviours, row, 2);
		guard = GameData.getCell(behaviours, row, 3);
		group = GameData.getCell(behaviours, row, 4);
	}

	/** Takes the look alone, as soft keys do. */
	public void setLook(int looks, int row) {
		background = GameData.getCell(looks, row, 0);
		color = GameData.getCell(looks, row, 1);
	}

	public void add(View child) {
		if (child != null) {
			children.addElement(child);
		}
	}

	private View child(int i) {
		return (View) children.elementAt(i);
	}

	/**
	 * Places the view inside the area: x, y, width and height (0 = the area's size) from the
	 * anchor's side. A panel stacks its enabled children from its top less the scroll offset.
	 */
	public void layout(Rect area, SceneScreen screen) {
		int w = width != 0 ? width : area.width;
		int h = height != 0 ? height : area.height;
		int left = (anchor & Graphics.RIGHT) != 0 ? area.x + area.width - w - x : area.x + x;
		int top = (anchor & Graphics.BOTTOM) != 0 ? area.y + area.height - h - y : area.y + y;
		bounds.set(left, top, w, h);
		layoutChildren(screen);
	}

	private void layoutChildren(SceneScreen screen) {
		Rect area = new Rect();
		area.copyFrom(bounds);
		area.y -= offset;
		for (int i = 0; i < children.size(); i++) {
			View child = child(i);
			child.layout(area, screen);
			if ((flags & 64) != 0 && child.enabled) {
				area.y = child.bounds.y + child.bounds.height;
			}
		}
	}

	/** Re-evaluates the guards of this view and its children; true when one changed. */
	public boolean update(SceneScreen screen) {
		boolean on = screen.canPerform(guard);
		boolean changed = on != enabled;
		enabled = on;
		for (int i = 0; i < children.size(); i++) {
			changed |= child(i).update(screen);
		}
		return changed;
	}

	public void paint(BaseGraphics g) {
		if (!visible || !enabled) {
			return;
		}
		Rect r = bounds;
		if (background >= 0) {
			g.setColor(GameData.getCell(palette, background, 0));
			g.fillRect(r.x, r.y, r.width, r.height);
		}
		if (image >= 0) {
			g.drawAnchoredImage(image, r.x, r.y, Graphics.TOP | Graphics.LEFT);
		}
		if (text >= 0) {
			g.setColor(GameData.getCell(palette, color, 0));
			int a = align != 0 ? align : Graphics.TOP | Graphics.LEFT;
			g.drawString(texts[text], (a & Graphics.RIGHT) != 0 ? r.x + r.width : r.x,
					(a & Graphics.BOTTOM) != 0 ? r.y + r.height : r.y, a);
		}
		g.save();
		if ((flags & 64) != 0) {
			g.graphics.clipRect(r.x, r.y, r.width, r.height);
		}
		for (int i = 0; i < children.size(); i++) {
			child(i).paint(g);
		}
		g.restore();
	}

	/** This view or the first enabled descendant that has all the bits of mask. */
	public View findByFlag(int mask) {
		if (enabled && (flags & mask) == mask) {
			return this;
		}
		for (int i = 0; i < children.size(); i++) {
			View found = child(i).findByFlag(mask);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view whose children hold the focusable views of the group. */
	public View findGroup(int id) {
		for (int i = 0; i < children.size(); i++) {
			if (child(i).group == id && child(i).isFocusable()) {
				return this;
			}
		}
		for (int i = 0; i < children.size(); i++) {
			View found = child(i).findGroup(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public View nextItem(View from, int mask, boolean wrap) {
		return step(from, mask, wrap, 1);
	}

	public View previousItem(View from, int mask, boolean wrap) {
		return step(from, mask, wrap, -1);
	}

	/** The enabled child after (or before) from that has the mask and from's group. */
	private View step(View from, int mask, boolean wrap, int direction) {
		int n = children.size();
		int i = from != null ? children.indexOf(from) : (direction > 0 ? -1 : n);
		for (int k = 1; k <= n; k++) {
			int j = i + direction * k;
			if (j < 0 || j >= n) {
				if (!wrap) {
					return null;
				}
				j = (j + n) % n;
			}
			View v = child(j);
			if (v.enabled && (v.flags & mask) == mask && (from == null || v.group == from.group)) {
				return v;
			}
		}
		return null;
	}

	public void moveNext() {
		select(step(selected, 32, true, 1));
	}

	public void movePrevious() {
		select(step(selected, 32, true, -1));
	}

	private void select(View view) {
		if (view != null && view != selected) {
			selected = view;
			selectionChanged = true;
		}
	}

	public View getSelected() {
		return selected;
	}

	/** Reports whether the selection moved since the last call. */
	public boolean isSelectionChanged() {
		boolean result = selectionChanged;
		selectionChanged = false;
		return result;
	}

	/** Eases the scroll offset halfway toward showing the view, and lays the children out anew. */
	public void scrollTo(View view) {
		int top = view.bounds.y + offset - bounds.y;
		int target = offset;
		if (top < offset) {
			target = top;
		} else if (top + view.bounds.height > offset + bounds.height) {
			target = top + view.bounds.height - bounds.height;
		}
		scrolling = target != offset;
		if (scrolling) {
			int step = (target - offset) / 2;
			offset = step != 0 ? offset + step : target;
			layoutChildren(null);
		}
	}

	public boolean isScrolling() {
		return scrolling;
	}

	/** The descendant that holds the focus slot. */
	public View getItem(int slot) {
		for (int i = 0; i < children.size(); i++) {
			View v = child(i);
			View found = v.index == slot ? v : v.getItem(slot);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public Rect getBounds() {
		return bounds;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isFocusable() {
		return (flags & 8) != 0;
	}

	public boolean remembersFocus() {
		return (flags & 1) != 0;
	}

	public int getGroupId() {
		return group;
	}

	public int getActionCommand() {
		return action;
	}

	public int getFocusCommand() {
		return focus;
	}

	public int getBlurCommand() {
		return blur;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public void setText(int text) {
		this.text = text;
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	public int getAnchor() {
		return anchor;
	}

	public void setAlign(int align) {
		this.align = align;
	}
}
