/*
 * Holds the chosen level and the values that the options push, for the game part that reads them.
 */
package unnamed;

public final class Controller {
	static int level = -1;
	static int[] values = new int[8];

	/** The levels table's first column: the level ids, sorted. */
	public static int[] getEntries() {
		int table = GameData.getTable(282, 9);
		int[] entries = new int[GameData.getRowCount(table)];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = GameData.getCell(table, i, 0);
		}
		return entries;
	}

	public static void selectLevel(int index) {
		level = index;
	}

	public static void changeLevel(int slot, int index, int value) {
		selectLevel(index);
		setValue(slot, value);
	}

	public static void setValue(int slot, int value) {
		values[slot] = value;
	}
}
