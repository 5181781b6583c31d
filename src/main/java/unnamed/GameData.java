/*
 * Tables and records. A table is a text resource, a row a line of decimal ints; it loads on first
 * use, or at a pending step once gotoLevel queued it. Records live in one RecordStore, record
 * index + 1; markChanged defers a write to a pending step, commit writes at once.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class GameData {
	private static int[][][] tables = new int[317][][];
	private static Vector queue = new Vector();

	private static RecordStore store;
	private static Object[] records = new Object[8];
	private static boolean[] changed = new boolean[8];
	private static int status;

	public static int getTable(int data, int k) {
		return getCell(data, 0, k);
	}

	public static int getCell(int table, int row, int column) {
		return rows(table)[row][column];
	}

	public static int getRowCount(int table) {
		return rows(table).length;
	}

	/** The first row whose cell in the column holds the value, else -1. */
	public static int findRow(int table, int column, int value) {
		int[][] rows = rows(table);
		for (int i = 0; i < rows.length; i++) {
			if (rows[i][column] == value) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isLoaded(int table) {
		return tables[table] != null;
	}

	public static void gotoLevel(int table) {
		queue.addElement(new Integer(table));
	}

	public static void gotoTask(int table) {
		tables[table] = null;
	}

	private static int[][] rows(int table) {
		if (tables[table] == null) {
			load(table);
		}
		return tables[table];
	}

	private static void load(int table) {
		byte[] data = Resources.getData(table);
		Vector rows = new Vector();
		int[] row = new int[32];
		int count = 0;
		int value = 0;
		boolean negative = false;
		boolean digits = false;
		for (int i = 0; i <= data.length; i++) {
			int c = i < data.length ? data[i] : '\n';
			if (c == '-') {
				negative = true;
			} else if (c >= '0' && c <= '9') {
				value = value * 10 + c - '0';
				digits = true;
			} else {
				if (digits) {
					row[count++] = negative ? -value : value;
				}
				value = 0;
				negative = digits = false;
				if (c == '\n' && count > 0) {
					int[] cells = new int[count];
					System.arraycopy(row, 0, cells, 0, count);
					rows.addElement(cells);
					count = 0;
				}
			}
		}
		int[][] loaded = new int[rows.size()][];
		rows.copyInto(loaded);
		tables[table] = loaded;
	}

	/** The record as ints, null when absent or empty; the array becomes the record's data. */
	public static int[] loadInts(int index) {
		try {
			RecordStore store = open();
			byte[] bytes = store.getNumRecords() > index ? store.getRecord(index + 1) : null;
			status = 0;
			if (bytes == null || bytes.length == 0) {
				return null;
			}
			int[] ints = new int[bytes.length / 4];
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			for (int i = 0; i < ints.length; i++) {
				ints[i] = in.readInt();
			}
			records[index] = ints;
			return ints;
		} catch (Exception exception) {
			status = 1;
			return null;
		}
	}

	/** Sets the record's data, an int[] or a byte[]; commit or a pending step writes it. */
	public static void put(int index, Object data) {
		records[index] = data;
	}

	public static void commit(int index) {
		changed[index] = false;
		Object data = records[index];
		if (data instanceof int[]) {
			int[] ints = (int[]) data;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			try {
				for (int i = 0; i < ints.length; i++) {
					out.writeInt(ints[i]);
				}
			} catch (Exception exception) {
			}
			write(index, bytes.toByteArray());
		} else if (data != null) {
			write(index, (byte[]) data);
		}
	}

	public static void erase(int index) {
		records[index] = null;
		changed[index] = false;
		write(index, new byte[0]);
	}

	public static void markChanged(int index) {
		changed[index] = true;
	}

	/** 1 when the last store access failed, else 0. */
	public static int getStatus() {
		return status;
	}

	public static boolean hasPending() {
		return !queue.isEmpty() || firstChanged() >= 0;
	}

	/** One step: a queued table load, else one changed record written. Returns hasPending(). */
	public static boolean processPending() {
		if (!queue.isEmpty()) {
			int table = ((Integer) queue.elementAt(0)).intValue();
			queue.removeElementAt(0);
			load(table);
		} else {
			int index = firstChanged();
			if (index >= 0) {
				commit(index);
			}
		}
		return hasPending();
	}

	private static int firstChanged() {
		for (int i = 0; i < changed.length; i++) {
			if (changed[i]) {
				return i;
			}
		}
		return -1;
	}

	public static void fill(byte[] array, byte value) {
		for (int i = 0; i < array.length; i++) {
			array[i] = value;
		}
	}

	private static void write(int index, byte[] bytes) {
		try {
			RecordStore store = open();
			while (store.getNumRecords() <= index) {
				store.addRecord(null, 0, 0);
			}
			store.setRecord(index + 1, bytes, 0, bytes.length);
			status = 0;
		} catch (Exception exception) {
			status = 1;
		}
	}

	private static RecordStore open() throws Exception {
		if (store == null) {
			store = RecordStore.openRecordStore("data", true);
		}
		return store;
	}
}
