package unnamed;

public final class Searcher {

	/**
	 * Binary search of the sorted entries. An absent key gives -(insertion point) - 1 when insert
	 * is set, else -1.
	 */
	public int indexOf(Object owner, int[] entries, int key, boolean insert) {
		int low = 0;
		int high = entries.length - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			if (entries[mid] < key) {
				low = mid + 1;
			} else if (entries[mid] > key) {
				high = mid - 1;
			} else {
				return mid;
			}
		}
		return insert ? -low - 1 : -1;
	}
}
