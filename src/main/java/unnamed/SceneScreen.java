/*
 * Builds and drives a menu screen from data tables. switchTo reads one screen row and the view
 * rows tagged with that screen's index, builds a new rootView tree, attaches soft keys, restores
 * or picks focus, and starts a transition away from the previous tree. update turns key presses
 * into focus moves or commands. paint draws the outgoing and incoming trees while advancing
 * transitionProgress in 1024ths. A command is an int whose low 10 bits pick the action and whose
 * upper bits carry a parameter; handleCommand runs the ones it knows and passes the rest to the
 * superclass. A 14-int state array kept in record 0 holds settings that applyStates pushes to
 * Controller through the options table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SceneScreen extends BaseScreen {
	public String[] appInfo;
	private int transitionType;
	private int transitionSpeed;
	private int transitionProgress; // Q22.10 (0..1024)
	private int transitionDirection;
	/**
	 * For each screen row, the index of the screen that goBack returns to, or -1. switchTo
	 * allocates it on its first call with one entry per screen row.
	 */
	public byte[] linkTable;
	/**
	 * For each screen row, the index of the focusable item to refocus when that screen is shown
	 * again, or -1 for none.
	 */
	private byte[] slotTable;

	/**
	 * Set on the first command 9 and afterwards holds the last GameData.processPending result;
	 * while it is true, canPerform(5) is false.
	 */
	private boolean processingPending;
	private int dataId = -1;
	public int optionsId = -1;
	private int previousIndex = -1;
	public int currentIndex = -1;

	public View rootView;
	private View oldRootView;
	public View focusedView;

	private int leftIndex = -1;
	private int rightIndex = -1;
	private View leftSoftKey;
	private View rightSoftKey;

	public int defaultVolume;

	public Rect bounds;
	public Rect viewport;
	/**
	 * Fourteen saved ints: index 0 feeds applySetting, index 2 holds the level, index 3 holds the
	 * screen for command 14, and indexes 4 to 13 are cleared by resetStates.
	 */
	public int[] stateValues;

	private boolean initialized;
	public int currentLevel = -1;
	private boolean dirty;

	/**
	 * A screen switch requested for the end of the next update; -1 means none.
	 */
	public int pendingIndex = -1;
	public int pendingParam = -1;
	private boolean rebuilding;

	/**
	 * Concatenating with "" turns a missing property into the text "null", so toUpperCase never
	 * sees a null reference.
	 */
	public void loadAppInfo() {
		appInfo = new String[2];

		String name = this.getAppProperty("MIDlet-Name");
		appInfo[0] = name + "";

		String ver = this.getAppProperty("MIDlet-Version");
		appInfo[1] = ver + "";

		// Normalize game name to uppercase.
		appInfo[0] = appInfo[0].toUpperCase();
	}

	protected final void initialize() {
		super.initialize();
		if (!initialized) {
			onLoad();
			stateValues = GameData.loadInts(0);
			// The state is rebuilt when nothing is stored, or when the status is 1 and the length
			// is right. A stored array of the wrong length is erased and the rebuilt one is marked
			// changed so it gets written back.
			if (stateValues == null || GameData.getStatus() == 1 && stateValues.length == 14) {
				this.resetStates(true);
			} else {
				if (stateValues.length != 14) {
					GameData.erase(0);
					stateValues = null;
					this.resetStates(true);
					GameData.markChanged(0);
				}
			}
			currentLevel = stateValues[2];

			int level = new Searcher().indexOf(midlet, Controller.getEntries(), currentLevel, true);
			// A negative result encodes the insertion point.
			if (level < 0) {
				// Worked example: a result of -3 becomes 2, the nearest entry position.
				level = -(level + 1);
			}
			// This runs before initialized is set, so setLevel only updates the field and does not
			// mark record 0 changed.
			this.setLevel(level);
			Controller.selectLevel(level);
			this.refreshScene();
			this.applySetting(stateValues[0] != 0);
			initialized = true;
		}
	}

	public void layout(int width, int height) {
		// bounds always covers the whole canvas; viewport starts as a copy of it before any layout
		// work.
		bounds.set(0, 0, width, height);
		viewport.copyFrom(bounds);
		if (rootView != null) {
			this.layoutSoftKeys(rootView);
			rootView.layout(viewport, this);
		}
	}

	public void refreshScene() {
		// Settings are pushed only after the first initialize; command 23 then re-lays out the
		// current tree.
		if (initialized) {
			this.applyStates();
		}
		this.handleCommand(23);
	}

	public final void resetData(int slot) {
		dataId = 282;
	}

	public void paint(BaseGraphics g) {
		// Nothing is drawn until switchTo has chosen a screen.
		if (currentIndex < 0) return;

		// Every frame repaints, so nothing reads the dirty flag.
		dirty = false;

		g.save();
		// The old tree is normally drawn first, under the new one. canAnimate is false only for
		// type 3 going backwards, and in that case the old tree is drawn after the new one, on top
		// of it.
		if (this.isTransitioning() && this.canAnimate()) {
			this.paintTransition(g, transitionType);
		}
		if (rootView != null) {
			// A true result from update means the tree changed and needs a new layout before
			// drawing.
			if (rootView.update(this)) {
				rootView.layout(viewport, this);
			}
			if (focusedView != null) {
				// The panel with flag 64 scrolls so the focused view stays in sight before the
				// highlight is filled behind it.
				View panel = rootView.findByFlag(64);
				if (panel != null) {
					panel.scrollTo(focusedView);
				}
				this.fillViewBackground(g, focusedView);
			}
			this.paintItemOverlay(g, rootView, this.currentIndex);
			rootView.paint(g);
		}

		if (this.isTransitioning() && !this.canAnimate()) {
			this.paintTransition(g, transitionType);
		}
		// transitionProgress keeps advancing even when idle, but it is clamped at 1024 below, so
		// isTransitioning stays false.
		if (transitionType == 1) {
			// Type 1 eases out towards the end.
			transitionProgress += (1024 - transitionProgress) / Math.max(1, transitionSpeed >> 2);
			// The extra 1 lets the ease-out finish once the division reaches 0. With speed 10 the
			// divisor is 2 and the values run 513, 769, 897, 961, 993, 1009, 1017, 1021, 1023,
			// 1024.
			transitionProgress += 1;
		} else {
			// Linear steps: with speed 10 each frame adds 102, so 1024 is reached on the eleventh
			// frame and clamped.
			transitionProgress += 1024 / Math.max(1, transitionSpeed);
		}
		// When the transition finishes, the old view is dropped and the command in column 4
		// of the previous index's row runs once, since oldRootView is cleared first.
		if (transitionProgress >= 1024) {
			transitionProgress = 1024;
			transitionDirection = 0;
			if (oldRootView != null) {
				oldRootView = null;
				int screenTable = GameData.getTable(dataId, 0);
				this.handleCommand(GameData.getCell(screenTable, previousIndex, 4));
			}
		}
		g.restore();
	}

	private boolean canAnimate() {
		if (transitionType == 3 && transitionDirection == -1) return false;
		return true;
	}

	protected void fillViewBackground(BaseGraphics g, View view) {
		Rect r = view.getBounds();
		g.setColor(-65536);
		g.fillRect(r.x, r.y, r.getWidth(), r.getHeight());
	}

	/**
	 * Draws the outgoing tree for a transition, with its soft-key bar hidden so that only the new
	 * keys show. Types 1 and 4 slide it sideways; types 2, 3 and 5 draw it in place. Any
	 * translation it leaves behind is undone by the save and restore in paint.
	 */
	private void paintTransition(BaseGraphics g, int type) {
		if (transitionDirection == 0) return;
		dirty = true;
		if (type == 1) {
			// The old tree shifts left by width × progress / 1024 in the travel direction. Then
			// the origin moves by a full width so the new tree is drawn next to it. Example: width
			// 240, progress 512, direction 1 puts the old tree at -120 and the new tree at +120.
			g.translate(-(viewport.getWidth() * transitionProgress * transitionDirection >> 10), 0);
			if (oldRootView != null) {
				View bar = this.findSoftKeyBar(oldRootView);
				if (bar != null) {
					bar.setVisible(false);
				}
				this.paintItemOverlay(g, oldRootView, previousIndex);
				oldRootView.paint(g);
			}
			g.translate(viewport.getWidth() * transitionDirection, 0);
		} else if (type == 2) {
			if (oldRootView != null) {
				View bar = this.findSoftKeyBar(oldRootView);
				if (bar != null) {
					bar.setVisible(false);
				}
				this.paintItemOverlay(g, oldRootView, previousIndex);
				oldRootView.paint(g);
			}
		} else if (type == 3) {
			if (oldRootView != null) {
				View bar = this.findSoftKeyBar(oldRootView);
				if (bar != null) {
					bar.setVisible(false);
				}
				this.paintItemOverlay(g, oldRootView, previousIndex);
				oldRootView.paint(g);
			}
		} else if (type == 4) {
			g.translate(-(viewport.getWidth() * transitionProgress * transitionDirection >> 10), 0);
			if (oldRootView != null) {
				View bar = this.findSoftKeyBar(oldRootView);
				if (bar != null) {
					bar.setVisible(false);
				}
				this.paintItemOverlay(g, oldRootView, previousIndex);
				oldRootView.paint(g);
			}
			g.translate(viewport.getWidth() * transitionDirection, 0);
		} else if (type == 5) {
			View bar = this.findSoftKeyBar(oldRootView);
			if (bar != null) {
				bar.setVisible(false);
			}
			this.paintItemOverlay(g, oldRootView, previousIndex);
			oldRootView.paint(g);
		}
	}

	protected void paintItemOverlay(BaseGraphics g, View root, int index) {
	}

	/**
	 * Handles one frame of input for the current screen, then carries out any deferred switch.
	 */
	public void update() {
		if (currentIndex >= 0 && rootView != null) {
			View panel = rootView.findByFlag(64);
			if (panel != null) {
				// Screen flag 2 makes focus follow the panel's own selection.
				if (this.hasFlag(currentIndex, 2)) {
					View focused = panel.getSelected();
					if (focused != null && focused != focusedView) {
						this.setFocus(focused);
					}
				}
				// With no child carrying flag 8, next and previous scroll the panel. Otherwise
				// focus steps between items with flag mask 40 inside the focused view's group.
				if (panel.findByFlag(8) == null) {
					if (this.isNextKeyDown()) {
						panel.moveNext();
					} else if (this.isPreviousKeyDown()) {
						panel.movePrevious();
					} else if (!this.isLeftSoftKeyDown() && !this.isRightSoftKeyDown() && this.isFireKeyDown()) {
						this.activateView(this.focusedView);
					}
				} else {
					if (focusedView != null) {
						if (this.isNextKeyDown()) {
							View from = this.focusedView;
							View node = this.rootView.findGroup(from.getGroupId());
							View next;
							if ((next = node.nextItem(from, 40, true)) != null) {
								this.setFocus(next);
							}
						} else if (this.isPreviousKeyDown()) {
							View from = this.focusedView;
							View node = this.rootView.findGroup(from.getGroupId());
							View next;
							if ((next = node.previousItem(from, 40, true)) != null) {
								this.setFocus(next);
							}
						} else if (!this.isLeftSoftKeyDown() && !this.isRightSoftKeyDown() && this.isFireKeyDown()) {
							this.activateView(this.focusedView);
						}
					}
				}
				if (panel.isScrolling() || panel.isSelectionChanged()) {
					dirty = true;
				}
			} else if (focusedView != null && this.isFireKeyDown()) {
				this.activateView(focusedView);
			}
			// Each soft-key row has a guard command in column 4, checked through canPerform, and
			// the command to run in column 3. The first key mask is tied to leftIndex, the second
			// to rightIndex.
			int softKeyTable = GameData.getTable(dataId, 2);
			if (this.isKeyDown(262144)) {
				if (leftIndex >= 0 && this.canPerform(GameData.getCell(softKeyTable, leftIndex, 4))) {
					this.handleCommand(GameData.getCell(softKeyTable, leftIndex, 3));
				}
			} else if (this.isKeyDown(2621440) && rightIndex >= 0 && this.canPerform(GameData.getCell(softKeyTable, rightIndex, 4))) {
				this.handleCommand(GameData.getCell(softKeyTable, rightIndex, 3));
			}
			this.endInput();
		}
		if (pendingIndex >= 0) {
			// The switch runs only after this frame's input has been handled and consumed. Both
			// fields then go back to -1 so it runs once.
			this.switchTo(pendingIndex, pendingParam);
			pendingIndex = -1;
			pendingParam = -1;
		}
	}

	protected abstract View findParent(View root, View child);

	protected abstract View findSoftKeyBar(View view);

	protected abstract int getSoftKeyLook(int side);

	public void deactivate(View view) {
		this.handleCommand(view.getBlurCommand());
	}

	public void setFocus(View next) {
		// Disabled views and the view that already has focus are ignored. The old view's blur
		// command always runs before the new view's focus command.
		if (!next.isEnabled() || next == focusedView) return;
		// Leave the current item and focus the next one.
		if (focusedView != null) {
			this.deactivate(focusedView);
		}
		this.handleCommand(next.getFocusCommand());
		focusedView = next;
		dirty = true;
	}

	private void activateView(View view) {
		if (view == null || !view.isEnabled()) return;
		this.handleCommand(view.getActionCommand());
	}

	public boolean canPerform(int command) {
		// Only the low 10 bits select the check. Example: 5 | (3 << 10) = 3077 still counts as
		// command 5.
		int cmd = command & 0x3ff;
		if (cmd == 5) {
			return !processingPending && GameData.hasPending();
		}
		if (cmd == 6) {
			return currentLevel < 0;
		}
		if (cmd == 8) {
			return this.isTransitioning();
		}
		if (cmd == 9) {
			return !this.isTransitioning();
		}
		return super.canPerform(command);
	}

	private boolean isTransitioning() {
		return transitionProgress < 1024;
	}

	public void handleCommand(int command) {
		int cmd = command & 0x3ff;
		// The shift is arithmetic, so a negative command gives a negative param.
		int param = command >> 10;

		if (cmd == 1) {
			int duration = 0;
			switch (param) {
			case 0:
				// Parameter 0 arms a 3 s timer and 1 a 6 s timer. Any other parameter gets
				// duration 0, so its timer is set to the current time.
				duration = 3000;
				break;
			case 1:
				duration = 6000;
				break;
			default:
				break;
			}
			timers[param] = System.currentTimeMillis() + duration;
			return;
		}
		if (cmd == 9) {
			// The first call only arms processingPending; pending work starts on the next call.
			if (!processingPending) {
				processingPending = true;
				return;
			}
			// Pending work is skipped while the screen has flag 4 or a transition is under way;
			// otherwise it runs for at most 15 steps, stopping early once nothing is left.
			if (this.hasFlag(currentIndex, 4) || transitionDirection != 0) return;
			int tries = 15;
			do {
				processingPending = GameData.processPending();
			} while (--tries > 0 && processingPending);
			return;
		}
		if (cmd == 10) {
			this.activateView(focusedView);
			return;
		}
		if (cmd == 11) {
			this.stop();
			return;
		}
		if (cmd == 12) {
			if (param == 7) {
				// Parameter 7 means the current level, with -1 clamped to 0.
				param = Math.max(0, currentLevel);
			}
			this.setLevel(param);
			Controller.changeLevel(0, param, defaultVolume);
			return;
		}
		if (cmd == 13) {
			this.applySetting(param != 0);
			return;
		}
		if (cmd == 14) {
			this.gotoScreen(stateValues[3]);
			return;
		}
		if (cmd == 15) {
			this.setState(0, param);
			this.applySetting(param != 0);
			this.applyStates();
			return;
		}
		if (cmd == 16) {
			Controller.selectLevel(currentLevel);
			this.refreshScene();
			return;
		}
		if (cmd == 17) {
			this.switchTo(param, 0);
			return;
		}
		if (cmd == 18) {
			this.navigateTo(param);
			return;
		}
		if (cmd == 19) {
			this.goBack();
			return;
		}
		if (cmd == 20) {
			GameData.gotoLevel(param);
			return;
		}
		if (cmd == 21) {
			GameData.gotoTask(param);
			return;
		}
		if (cmd == 22) {
			this.storeInts(0, stateValues);
			return;
		}
		if (cmd == 23) {
			if (!rebuilding && rootView != null) {
				rootView.layout(viewport, this);
				dirty = true;
			}
			return;
		}
		if (cmd == 24) {
			// Toggles one state between the on and off values from its options row; without a row
			// they are 1 and 0. Example: state 3 holding 0 becomes 1, and since the handler is 0
			// it runs command 1024, which is cmd 0 with param 1. A value that matches neither
			// becomes offState.
			int state = param;
			int value = stateValues[state];
			int next = value;
			int handlerId = 0;
			int onState = 1;
			int offState = 0;

			if (optionsId >= 0) {
				int match;
				if ((match = GameData.findRow(optionsId, 0, state)) >= 0) {
					onState = GameData.getCell(optionsId, match, 5);
					offState = GameData.getCell(optionsId, match, 6);
					handlerId = GameData.getCell(optionsId, match, 7);
				}
			}

			if (value == offState) {
				next = onState;
			} else {
				next = offState;
			}

			this.setState(state, next);
			if (value != next) {
				this.handleCommand(handlerId | (next << 10));
			}
			this.applyStates();
			dirty = true;
			return;
		}

		super.handleCommand(command);
	}

	public final void setSlot(int slot, int value) {
		slotTable[slot] = (byte) value;
	}

	private void saveCurrentSlot() {
		// Only views that remember focus store their item number for this screen.
		if (focusedView != null && focusedView.remembersFocus()) {
			slotTable[currentIndex] = (byte) focusedView.getIndex();
		}
	}

	public final void navigateTo(int nextIndex) {
		if (nextIndex == currentIndex) return;
		// Records the current screen as the way back and saves its focus before sliding forward
		// with direction 1.
		linkTable[nextIndex] = (byte) currentIndex;
		this.saveCurrentSlot();
		this.switchTo(nextIndex, 1);
	}

	private boolean hasFlag(int index, int mask) {
		int screenTable = GameData.getTable(dataId, 0);
		int flags = GameData.getCell(screenTable, index, 6);
		if ((flags & mask) != 0) return true;
		return false;
	}

	public final void goBack() {
		// Screens with flag 1 keep their focus for the next visit; other screens forget it. The
		// switch then slides back with direction -1.
		if (this.hasFlag(currentIndex, 1)) {
			this.saveCurrentSlot();
		} else {
			slotTable[currentIndex] = -1;
		}
		this.switchTo(linkTable[currentIndex], -1);
	}

	public final void setLinkAt(int screen, int link) {
		linkTable[screen] = (byte) link;
	}

	protected void onIndexChanged(int index) {
	}

	public final void switchTo(int index, int direction) {
		// While rebuilding is true, command 23 does not lay out the half-built tree.
		rebuilding = true;
		transitionType = 1;
		transitionSpeed = 10;
		int screenTable = GameData.getTable(dataId, 0);
		// On the first call the view module is set up, and the link and slot tables are sized to
		// the number of screen rows and filled with -1.
		if (linkTable == null) {
			View.setup(GameData.getTable(dataId, 6), GameData.getTable(dataId, 7));
			int count = GameData.getRowCount(screenTable);
			linkTable = new byte[count];
			slotTable = new byte[count];
			GameData.fill(linkTable, (byte) -1);
			GameData.fill(slotTable, (byte) -1);
		}

		transitionDirection = direction;
		// Direction 0 switches at once with no animation; any other direction keeps the old tree
		// to animate from and restarts progress at 0.
		if (direction == 0) {
			transitionProgress = 1024;
		} else {
			oldRootView = rootView;
			transitionProgress = 0;
		}

		rootView = null;
		focusedView = null;
		leftSoftKey = rightSoftKey = null;
		leftIndex = rightIndex = -1;
		previousIndex = currentIndex;
		currentIndex = index;

		int looksTable = GameData.getTable(dataId, 3);
		int behavioursTable = GameData.getTable(dataId, 4);

		// The screen's enter command (column 3) runs while rootView is still null.
		this.handleCommand(GameData.getCell(screenTable, index, 3));

		int rootRow = GameData.getCell(screenTable, index, 0);
		rootView = new View();
		rootView.create(looksTable, behavioursTable, rootRow);

		int viewTable = GameData.getTable(dataId, 1);
		int viewCount = GameData.getRowCount(viewTable);
		int slotCount = 0;
		for (int i = 0; i < viewCount; i++) {
			// Only view rows whose column 8 names this screen become children, and they are added
			// in table order.
			if (GameData.getCell(viewTable, i, 8) != index) continue;
			View child = new View();
			child.create(looksTable, behavioursTable, GameData.getCell(viewTable, i, 0));
			child.setX(GameData.getCell(viewTable, i, 5));
			child.setY(GameData.getCell(viewTable, i, 3));
			child.setWidth(GameData.getCell(viewTable, i, 4));
			child.setHeight(GameData.getCell(viewTable, i, 6));
			child.setFlags(GameData.getCell(viewTable, i, 7));
			int imageId = GameData.getCell(viewTable, i, 2);
			int textId = GameData.getCell(viewTable, i, 1);
			if (imageId >= 0) {
				child.setImage(imageId);
			}
			if (textId != -1) {
				child.setText(textId);
			}
			if (child.isFocusable()) {
				// Focusable children are numbered 0, 1, 2 in table order. saveCurrentSlot stores
				// these numbers through getIndex.
				child.setIndex(slotCount++);
			}
			View parent = this.findParent(rootView, child);
			parent.add(child);
			child.update(this);
		}
		this.onViewChanged(rootView, index);
		rootView.update(this);

		leftIndex = GameData.getCell(screenTable, index, 1);
		rightIndex = GameData.getCell(screenTable, index, 2);
		leftSoftKey = this.createSoftKey(looksTable, leftIndex, 0);
		rightSoftKey = this.createSoftKey(looksTable, rightIndex, 1);

		View bar;
		if ((bar = this.findSoftKeyBar(rootView)) != null) {
			bar.add(leftSoftKey);
			bar.add(rightSoftKey);
		}

		this.layoutSoftKeys(rootView);

		View pick = null;
		// A remembered slot is used only on flag-1 screens. If it gives no enabled, focusable
		// item, focus falls back to the first item matching flag mask 40.
		if (this.hasFlag(currentIndex, 1)) {
			int slot = slotTable[currentIndex];
			if (slot >= 0) {
				pick = rootView.getItem(slot);
			}
		}
		if (pick == null || !pick.isEnabled() || !pick.isFocusable()) {
			pick = rootView.findByFlag(40);
		}
		if (pick != null) {
			this.setFocus(pick);
		}
		rootView.layout(viewport, this);

		rebuilding = false;
		this.onIndexChanged(currentIndex);
		this.endInput();
		this.requestRepaint();
		dirty = true;
	}

	protected void onViewChanged(View view, int index) {
	}

	private View createSoftKey(int looksTable, int index, int side) {
		// A negative soft-key index means the screen has no key on that side, so no view is made.
		if (index < 0) return null;
		int softKeyTable = GameData.getTable(dataId, 2);
		View item = new View();
		item.setLook(looksTable, getSoftKeyLook(side));
		item.setImage(GameData.getCell(softKeyTable, index, 2));
		item.setText(GameData.getCell(softKeyTable, index, 1));
		item.setX(GameData.getCell(softKeyTable, index, 3));
		item.setFlags(GameData.getCell(softKeyTable, index, 4));
		return item;
	}

	private void layoutSoftKeys(View view) {
		if (leftSoftKey != null) {
			leftSoftKey.setAnchor(getAnchor(0));
			leftSoftKey.setAlign(getAnchor(0));
		}
		if (rightSoftKey != null) {
			rightSoftKey.setAnchor(getAnchor(1));
			rightSoftKey.setAlign(getAnchor(1));
		}
		View parent;
		if ((parent = this.findSoftKeyBar(view)) == null) return;
		// Shared anchor bits unless only one soft key exists.
		int pos = getAnchor(0) & getAnchor(1);
		if (rightSoftKey == null && leftSoftKey != null) {
			pos = leftSoftKey.getAnchor();
		}
		if (leftSoftKey == null && rightSoftKey != null) {
			pos = rightSoftKey.getAnchor();
		}
		parent.setAnchor(pos);
		parent.setAlign(pos);
	}

	private static int getAnchor(int index) {
		// Index 1 is the right soft key, anything else the left.
		return (index == 1) ? Graphics.BOTTOM | Graphics.RIGHT : Graphics.BOTTOM | Graphics.LEFT;
	}

	private void resetStates(boolean reset) {
		if (stateValues == null) {
			stateValues = new int[14];
		}
		// Level -1 means none is chosen. Indexes 0, 1 and 3 keep their values, which are zero in a
		// fresh array.
		stateValues[2] = -1;

		int state = 4;
		while (state < 14) {
			stateValues[state] = 0;
			state++;
		}
	}

	public final void setState(int state, int value) {
		// Record 0 is marked changed only when the value really changes.
		if (stateValues[state] != value) {
			GameData.markChanged(0);
			stateValues[state] = value;
		}
	}

	public final void applyStates() {
		if (optionsId >= 0 && GameData.isLoaded(optionsId)) {
			int count = GameData.getRowCount(optionsId);
			for (int i = 0; i < count; i++) {
				int state = GameData.getCell(optionsId, i, 0);
				int onState = GameData.getCell(optionsId, i, 5);
				int offState = GameData.getCell(optionsId, i, 6);
				int valueIndex = GameData.getCell(optionsId, i, 1);
				int onValue = GameData.getCell(optionsId, i, 3);
				int offValue = GameData.getCell(optionsId, i, 4);
				// A state matching neither its on nor its off value leaves the Controller value
				// untouched. A negative value index skips the row.
				if (stateValues[state] == onState) {
					if (valueIndex >= 0) {
						Controller.setValue(valueIndex, onValue);
					}
				} else if (stateValues[state] == offState && valueIndex >= 0) {
					Controller.setValue(valueIndex, offValue);
				}
			}
		}
	}

	protected void onLoad() {
	}

	private void setLevel(int level) {
		currentLevel = level;
		// Before initialize finishes, only the field changes and nothing is saved.
		if (initialized) {
			this.setState(2, level);
		}
	}

	public final String getAppProperty(String key) {
		String value = midlet.getAppProperty(key);
		if (value != null) {
			// Trimmed, so stray spaces in the descriptor do not reach callers; a missing key stays
			// null.
			value = value.trim();
		}
		return value;
	}

	public final void storeBytes(int index, byte[] data) {
		// Each store is committed at once, not left for a later save.
		GameData.put(index, data);
		GameData.commit(index);
	}

	private void storeInts(int index, int[] data) {
		GameData.put(index, data);
		GameData.commit(index);
	}

	protected final void saveState() {
		// The state array is written before the superclass saves.
		if (stateValues != null) {
			this.storeInts(0, stateValues);
		}
		super.saveState();
	}

	public SceneScreen() {
		bounds = new Rect();
		viewport = new Rect();
	}

	public void onPause() {
		super.onPause();
	}

	public final void onResume() {
		super.onResume();
	}
}
