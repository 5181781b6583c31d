/*
 * Checks how MenuScreen keeps its state values, chosen level, tables and byte records in the
 * host's record store named data. Each case starts from Host.pausedMenu; restart builds a second
 * MenuScreen with its own Engine over the same store to show what the next start reads, while
 * record and storedState read the store directly.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import core.graphics.MIDP20Graphics;
import sound.mmapi_single.SoundSingle;

/** The menu's states, tables and records, on the host's record store. */
public class DataTest {
	private MenuScreen screen;

	@Before
	public void menu() throws Exception {
		screen = Host.pausedMenu();
	}

	/** A new menu as the next start builds it, on the same store. */
	private static MenuScreen restart() {
		MenuScreen fresh = new MenuScreen();
		new Engine(fresh, new MIDP20Graphics(), new SoundSingle());
		fresh.midlet = Host.midlet;
		fresh.initialize();
		return fresh;
	}

	private static byte[] record(int index) throws Exception {
		// Record ids start at 1, so index n is record n + 1.
		return RecordStore.openRecordStore("data", false).getRecord(index + 1);
	}

	private static int storedState(int state) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record(0)));
		// Record 0 holds each state as a four-byte big-endian int, so state n starts at byte 4n.
		in.skip(state * 4);
		return in.readInt();
	}

	@Test
	public void theFirstStartResetsAndTheChosenLevelIsThereAfterARestart() throws Exception {
		assertEquals(-1, screen.stateValues[2]);
		assertEquals(0, screen.currentLevel); // insertion point of -1 among 0, 1, 2
		// Command 12 takes its level above bit 10; choosing 2 and then 7 leaves 2 stored.
		screen.handleCommand(12 | 2 << 10);
		screen.handleCommand(12 | 7 << 10); // the current one
		screen.saveState();
		assertEquals(2, restart().currentLevel);
		screen.setState(2, 5); // absent: its insertion point
		screen.saveState();
		assertEquals(3, restart().currentLevel);
	}

	@Test
	public void aStoredRecordOfAnotherLengthIsRebuilt() throws Exception {
		// Storing a three-int record 0 makes its length disagree with the 14 states.
		GameData.put(0, new int[3]);
		GameData.commit(0);
		MenuScreen fresh = restart();
		assertEquals(14, fresh.stateValues.length);
		// The restart empties the mismatched record until the next save writes 14 ints, 56 bytes.
		assertEquals(0, record(0) == null ? 0 : record(0).length);
		fresh.saveState();
		assertEquals(14 * 4, record(0).length);
	}

	@Test
	public void pendingWorkArmsThenRunsUpToFifteenStepsOutsideTransitionsAndFlag4() throws Exception {
		screen.handleCommand(22);
		screen.setState(5, 7);
		assertTrue(screen.canPerform(5));
		// Arming defers the save: state 5 is still 0 in the store, and canPerform(5) turns false.
		screen.handleCommand(9); // arms
		assertFalse(screen.canPerform(5));
		assertEquals(0, storedState(5));
		screen.navigateTo(1);
		screen.handleCommand(9); // in a transition
		assertEquals(0, storedState(5));
		screen.handleCommand(17 | 3 << 10); // the about screen has flag 4
		screen.handleCommand(9);
		assertEquals(0, storedState(5));
		screen.handleCommand(17);
		// Twenty queued gotoLevel(292) loads give more work than one run clears, so the first
		// command 9 leaves some pending and the second finishes and stores 7.
		for (int i = 0; i < 20; i++) {
			GameData.gotoLevel(292);
		}
		screen.handleCommand(9);
		assertTrue(GameData.hasPending());
		screen.handleCommand(9);
		assertFalse(GameData.hasPending());
		assertEquals(7, storedState(5));
	}

	@Test
	public void tablesLoadWhenQueuedAndDropAndOptionsActOnlyWhileLoaded() throws Exception {
		int options = screen.optionsId;
		screen.handleCommand(21 | options << 10);
		// Command 21 drops the options table, and its option handlers then leave the Controller
		// values alone.
		assertFalse(GameData.isLoaded(options));
		Controller.values[1] = -1;
		screen.handleCommand(15 | 1 << 10);
		assertEquals(-1, Controller.values[1]);
		screen.handleCommand(20 | options << 10);
		assertFalse(GameData.isLoaded(options));
		// Command 20 only queues the load; processPending performs it.
		GameData.processPending();
		assertTrue(GameData.isLoaded(options));
		screen.handleCommand(15 | 1 << 10);
		assertEquals(100, Controller.values[1]);
	}

	@Test
	public void optionsToggleRunTheirHandlerAndPushControllerValues() throws Exception {
		screen.handleCommand(24); // sound: 0 -> 1, handler 15 unmutes
		assertEquals(1, screen.stateValues[0]);
		assertEquals(100, Controller.values[1]);
		assertEquals(0, Controller.values[2]); // vibration off
		screen.handleCommand(24 | 4 << 10);
		assertEquals(1, Controller.values[2]);
		screen.handleCommand(24);
		assertEquals(0, screen.stateValues[0]);
		assertEquals(0, Controller.values[1]);
		screen.handleCommand(24 | 6 << 10); // no row: 0 -> 1 -> 0
		assertEquals(1, screen.stateValues[6]);
		screen.handleCommand(24 | 6 << 10);
		assertEquals(0, screen.stateValues[6]);

		// Command 16 pushes the menu's current level into Controller, replacing the -5.
		Controller.selectLevel(-5);
		screen.handleCommand(16);
		assertEquals(screen.currentLevel, Controller.level);
	}

	@Test
	public void storeBytesWritesAByteRecord() throws Exception {
		screen.storeBytes(3, new byte[] { 4, 5, 6 });
		assertArrayEquals(new byte[] { 4, 5, 6 }, record(3));
	}
}
