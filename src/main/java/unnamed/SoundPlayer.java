/*
 * Plays one sound-table row (table soundId, row soundIndex) through an MMAPI Player, reading its
 * flags, volume percentage and fade time from that row. load must run first. play starts the
 * player once, and later calls only recompute the fade. setVolume and applyVolume push
 * volumeLevel, scaled by volumeRatio in 1024ths, to the VolumeControl. A non-looping sound reports
 * its end through playerUpdate, and deallocate releases the player and resets every field.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import sound.mmapi.Sound;

public final class SoundPlayer implements PlayerListener {
	public int soundIndex;
	public int soundId;
	public Player player;
	private int volumeLevel;
	private int lastVolume = -1;
	public int fadeStep;
	public int volumeRatio;
	private int soundFlags;
	private boolean looping;
	public boolean paused;
	public boolean playing;

	public final void load(final Sound sound, int soundId, int soundIndex) {
		this.soundId = soundId;
		this.soundIndex = soundIndex;
		soundFlags = GameData.getCell(soundId, soundIndex, 6);
		player = sound.getPlayer(this.soundIndex);

		// Flag bit 2 marks a looping sound. Only non-looping sounds get a listener, since only
		// they reach end of media.
		looping = (soundFlags & 2) != 0;
		if (!looping && player != null) {
			player.addPlayerListener(this);
		}
	}

	public final void setVolume(int value) {
		// The argument is scaled by the row's percentage in column 4. Example: 80 × 50 / 100 = 40,
		// clamped to 0..100.
		int level = value * GameData.getCell(soundId, soundIndex, 4);
		level /= 100;
		volumeLevel = MathUtils.clamp(level, 0, 100);
		applyVolume();
	}

	public void applyVolume() {
		if (!playing) return;

		// Example: level 40 with ratio 512 gives 20. An unchanged result skips the control call.
		int volume = volumeLevel * volumeRatio >> 10;
		if (volume == lastVolume) return;
		try {
			final VolumeControl c = (VolumeControl) player.getControl("VolumeControl");
			if (c != null) {
				c.setLevel(volume);
			}
		} catch (Exception ex) {
		}
		lastVolume = volume;
	}

	public final void play() {
		if (playing) {
			computeFade();
			return;
		}

		if (player == null) return;

		try {
			stop();
			computeFade();
			if (looping) {
				player.setLoopCount(-1);
			} else {
				player.setLoopCount(1);
			}
			player.start();
			playing = true;
			applyVolume();
		} catch (Exception ex) {
		}
	}

	private void computeFade() {
		// Recomputed when the ratio is still 0 or the sound has ended. A fade time of 8 gives step
		// 128; a time of 1 or less means full volume straight away.
		if (volumeRatio == 0 || fadeStep < 0) {
			int time = GameData.getCell(soundId, soundIndex, 1);
			if (time > 1) {
				fadeStep = 1024 / time;
			} else {
				volumeRatio = 1024;
				fadeStep = 0;
			}
		}
	}

	public final void deallocate() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception ex) {
			}
			// Waits until the player has left STARTED before deallocating it.
			while (player.getState() == Player.STARTED) {
				try {
					Thread.sleep(50);
				} catch (Exception ignore) {
				}
			}
			try {
				player.deallocate();
			} catch (Exception ex) {
			}
			if (!looping) {
				try {
					player.removePlayerListener(this);
				} catch (Exception ignore) {
				}
			}
			try {
				player.close();
			} catch (Exception ignore) {
			}
			player = null;
		}
		volumeLevel = 0;
		lastVolume = -1;
		fadeStep = 0;
		volumeRatio = 0;
		playing = false;
		paused = false;
	}

	public final void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception ex) {
			}
		}
		playing = false;
		paused = false;
	}

	public final void playerUpdate(final Player player, final String strEvent, final Object eventData) {
		if (!looping && player == this.player && strEvent.equals(PlayerListener.END_OF_MEDIA)) {
			volumeRatio = 0;
			fadeStep = -1;
			playing = false;
		}
	}
}
