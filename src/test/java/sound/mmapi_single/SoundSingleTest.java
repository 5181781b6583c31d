/*
 * Drives SoundSingle's play, update, stop, release and close against the emulator's MMAPI players,
 * reading its private player, appliedVolume and playing fields by reflection. A play only records
 * the request, and each later update moves the fade by 128 of 1024, starting or swapping the
 * player when the fade is at zero, so the cases count updates exactly. JUnit builds a new instance
 * per case, and close after each one frees whatever player that case made.
 */
package sound.mmapi_single;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

import unnamed.Engine;
import unnamed.GameData;
import unnamed.Host;
import unnamed.MenuScreen;

/** Over MicroEmulator's MMAPI and the null sound device; track 0 loops, track 1 plays once. */
public class SoundSingleTest {
	/**
	 * Reassigned to the engine's own instance by the mute case, so close then acts on that one.
	 */
	private SoundSingle sound = new SoundSingle();

	public SoundSingleTest() {
		// Track rows come from this table; the unplayable-track case edits row 1 of the same
		// loaded table in place.
		sound.setMediaHandle(GameData.getTable(282, 8));
	}

	@After
	public void close() {
		sound.close();
	}

	private Object field(String name) throws Exception {
		Field field = SoundSingle.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(sound);
	}

	private Player player() throws Exception {
		return (Player) field("player");
	}

	/** The volume last applied (MicroEmulator's VolumeControl keeps no level). */
	private int level() throws Exception {
		return (Integer) field("appliedVolume");
	}

	/** Plays the track and runs the updates of its whole fade-in. */
	private Player playFully(int track) throws Exception {
		sound.play(track);
		// Nine updates: the first starts the player at fade 0, and the next eight raise it by 128
		// each to the full 1024.
		for (int i = 0; i <= 8; i++) {
			sound.update();
		}
		return player();
	}

	@Test
	public void playStartsAndFadesInOnceDespiteRepeatedPlays() throws Exception {
		sound.play(0);
		assertNull(player());
		sound.update();
		assertEquals(Player.STARTED, player().getState());
		assertEquals(0, level());
		sound.update();
		sound.update();
		sound.update();
		// Three updates after the start put the fade at 384: 90*384>>10 is 33, and 90% of that is
		// 29.
		assertEquals((90 * 384 >> 10) * 90 / 100, level());
		// Playing the same track again does not restart the fade; the next update carries on to
		// 512, giving 40.
		sound.play(0);
		sound.update();
		assertEquals((90 * 512 >> 10) * 90 / 100, level());
		for (int i = 0; i < 4; i++) {
			sound.update();
		}
		assertEquals(81, level()); // 90% of field 4 (100), then 90% again at full fade
	}

	@Test
	public void switchingFadesOutTheCurrentTrackThenStartsTheNext() throws Exception {
		Player music = playFully(0);
		sound.play(1);
		sound.update();
		// The first update after switching lowers the fade from 1024 to 896: 90*896>>10 is 78,
		// giving 70.
		assertEquals((90 * 896 >> 10) * 90 / 100, level());
		// Seven more steps take the fade to zero; the old player is still held but no longer
		// started.
		for (int i = 0; i < 7; i++) {
			sound.update();
		}
		assertSame(music, player());
		assertNotEquals(Player.STARTED, music.getState());
		// Only the update after the fade reaches zero replaces the player with one for track 1.
		sound.update();
		assertNotSame(music, player());
		assertEquals(Player.STARTED, player().getState());
	}

	@Test
	public void stopFadesOutOrStopsAtOnceWithoutFadeOut() throws Exception {
		Player music = playFully(0);
		sound.stop();
		sound.update();
		assertEquals(Player.STARTED, music.getState());
		assertTrue(level() < 81);

		sound.close();
		Player jingle = playFully(1);
		sound.stop();
		assertNotEquals(Player.STARTED, jingle.getState());
	}

	@Test
	public void aOneShotTrackEndsAndPlaysAgainWithAFreshFadeInWhileALoopLoops() throws Exception {
		playFully(1);
		Host.await(() -> {
			try {
				return !(Boolean) field("playing");
			} catch (Exception exception) {
				throw new RuntimeException(exception);
			}
		});
		// Once the track has ended, play starts the player itself, before any update, at volume 0.
		sound.play(1);
		assertEquals(Player.STARTED, player().getState());
		assertEquals(0, level());

		sound.close();
		Player music = playFully(0);
		Thread.sleep(3000); // longer than the track
		assertEquals(Player.STARTED, music.getState());
	}

	@Test
	public void aTrackWhosePlayerCannotBeMadeStaysSilent() throws Exception {
		int[] jingle = Host.table(GameData.getTable(282, 8))[1];
		jingle[3] = 4; // AMR, which the host has no player for
		try {
			sound.play(1);
			sound.update();
			assertNull(player());
		} finally {
			// Later cases read the same table, so the format is put back even when an assertion
			// fails.
			jingle[3] = 0;
		}
	}

	@Test
	public void releaseAndCloseFreeThePlayer() throws Exception {
		Player music = playFully(0);
		sound.releasePlayer();
		assertEquals(Player.CLOSED, music.getState());
		assertNull(player());
		playFully(0);
		sound.close();
		assertNull(player());
	}

	@Test
	public void theSoundSettingMutesAndUnmutes() throws Exception {
		MenuScreen screen = Host.pausedMenu();
		sound = (SoundSingle) Engine.instance.sound;
		screen.handleCommand(15 | 1 << 10); // sound on
		screen.handleCommand(2); // play track 0
		sound.update();
		Player music = player();
		assertEquals(Player.STARTED, music.getState());
		screen.handleCommand(15); // sound off
		assertEquals(0, screen.stateValues[0]);
		assertNotEquals(Player.STARTED, music.getState());
		// While muted, a play request and an update keep the same stopped player.
		screen.handleCommand(2 | 1 << 10);
		sound.update();
		assertSame(music, player());
		screen.handleCommand(13 | 1 << 10); // unmuted
		screen.handleCommand(2 | 1 << 10);
		sound.update();
		sound.update();
		assertEquals(Player.STARTED, player().getState());
	}
}
