/*
 * Plays one sound track at a time through a single MMAPI Player, with software fade-in and
 * fade-out. Track settings come from Resources.getSoundInfo keyed by mediaHandle and track, so
 * setMediaHandle must be called first. play stops any other track and queues the new one. update,
 * called repeatedly, advances the fade, applies the volume and starts the queued track once
 * nothing is playing. Switching tracks closes and rebuilds the Player.
 */
package sound.mmapi_single;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import unnamed.MathUtils;
import unnamed.Resources;
import unnamed.Sound;

public class SoundSingle implements Sound, PlayerListener {

	private int mediaHandle = -1;
	private int trackIndex = -1;
	private boolean muted;

	private boolean playing;
	private boolean paused;
	private boolean looping;

	private int volume;
	private int appliedVolume = -1;

	private Player player;
	private int flags;

	private int pendingCount = -1;
	private int pendingTrack = -1;

	/**
	 * fadeLevel runs from 0 to 1024 as a volume multiplier; fadeStep is added on each update,
	 * positive while fading in, negative while fading out, and 0 when steady.
	 */
	private int fadeStep;
	private int fadeLevel;

	/**
	 * Indexed by the data type stored in sound info field 3; indices 5 to 8 stay null.
	 */
	private static String[] mimeTypes = new String[13];
	static {
		mimeTypes[0] = "audio/midi"; // MIDI
		mimeTypes[1] = "audio/x-mid"; // MIDI
		mimeTypes[2] = "audio/sp-midi"; // SPMIDI
		mimeTypes[3] = "audio/x-wav"; // WAV
		mimeTypes[4] = "audio/amr"; // AMR

		mimeTypes[9] = "audio/mpeg"; // MP3
		mimeTypes[10] = "audio/x-caf"; // CAF
		mimeTypes[11] = "audio/x-vag"; // VAG
		mimeTypes[12] = "audio/ogg"; // OGG
	}

	public final void releasePlayer() {
		resetPlayer();
	}

	public final void setMediaHandle(int i) {
		mediaHandle = i;
	}

	private void loadTrack(int track) {
		if (trackIndex != track) {
			resetPlayer();

			trackIndex = track;

			flags = Resources.getSoundInfo(mediaHandle, trackIndex, 6);

			player = createPlayer(trackIndex);
			// Only non-looping players get the listener because playerUpdate acts only for them;
			// resetPlayer removes it under the same test.
			looping = (flags & 2) != 0;

			if (!looping && player != null) {
				player.addPlayerListener(this);
			}

			// Info field 4 is scaled to 90 percent and clamped to 0..100; e.g. 50 gives 45.
			volume = MathUtils.clamp((90 * Resources.getSoundInfo(mediaHandle, trackIndex, 4))
					/ 100, 0, 100);
		}
	}

	public final void play(int track) {
		if (muted)
			return;

		// A different track does not start at once: stop begins its fade-out, and update starts
		// the pending track on its first call after playback has ended.
		if (trackIndex != track) {
			stop();

			pendingCount = 1;
			pendingTrack = track;
		} else {
			applyVolume();
			playTrack(track);
		}
	}

	private void playTrack(int track) {
		if (muted)
			return;

		if (playing) {
			initFade();
		} else {
			// MicroEmulator closes a player at its end of media; a closed one is made anew.
			if (player != null && player.getState() == Player.CLOSED) {
				resetPlayer();
			}
			if (trackIndex != track) {
				loadTrack(track);
			}

			if (player != null) {
				try {
					initFade();

					if (looping) {
						player.setLoopCount(-1);
					} else
						player.setLoopCount(1);

					player.start();
					playing = true;

					applyVolume();
				} catch (Exception exception) {
				}
			}
		}
	}

	private Player createPlayer(int track) {
		// Retrieval of media data type and resource offset
		int dataType = Resources.getSoundInfo(mediaHandle, track, 3);
		int resourceId = Resources.getSoundInfo(mediaHandle, track, 0);

		byte[] mediaData = Resources.getData(resourceId);

		// Creation of player and media retrieval
		Player player = null;
		ByteArrayInputStream stream = new ByteArrayInputStream(mediaData);
		try {
			player = Manager.createPlayer(stream, mimeTypes[dataType]);
		} catch (Exception exception) {
		}
		if (player == null) {
			return null;
		}

		// Pre-loading player
		realizePlayer(player);
		try {
			player.prefetch();
		} catch (Exception exception) {
		}

		return player;
	}

	// Realizing player, if error returns false
	private static boolean realizePlayer(Player player) {
		boolean state = false;

		try {
			player.realize();
			state = true;
		} catch (MediaException exception) {
			System.gc();
		}

		return state;
	}

	private void applyVolume() {
		if(playing) {
			// e.g. volume 45 at fadeLevel 512 gives (45*512)>>10 = 22, then 22*90/100 = 19;
			// appliedVolume skips repeated setLevel calls with the same value.
			int volume = ((this.volume * fadeLevel) >> 10) * 90 / 100;

			if (volume != appliedVolume) {
				try {
					VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");

					if (volumeControl != null) {
						volumeControl.setLevel(volume);
					}
				} catch (Exception exception) {
				}

				appliedVolume = volume;
			}
		}
	}

	private void initFade() {
		// A new fade-in is computed only from silence or during a fade-out, so repeated play calls
		// during a fade-in do not restart it. fadeIn 8 gives step 128 and reaches 1024 in 8
		// updates, while 0 or 1 jumps straight to full volume.
		if (fadeLevel == 0 || fadeStep < 0) {
			int fadeIn = Resources.getSoundInfo(mediaHandle, trackIndex, 1);

			if (fadeIn > 1) {
				fadeStep = 1024 / fadeIn;
			} else {
				fadeStep = 0;
				fadeLevel = 1024;
			}
		}
	}

	public final void setMute(boolean on) {
		if (on && !muted) {
			stopPlayback();
		}

		muted = on;
	}

	public final void close() {
		resetPlayer();
	}

	public final void stop() {
		if (playing) {
			paused = false;

			// A negative fadeStep means a fade-out is already running, so it is left alone; with
			// no fade-out length, playback stops at once.
			if (fadeStep >= 0) {
				int fadeOut = Resources.getSoundInfo(mediaHandle, trackIndex, 2);

				if (fadeOut > 0) {
					fadeStep = -(1024 / fadeOut);
				} else {
					stopPlayback();
				}
			}
		}

		clearPending();
	}

	private void stopPlayback() {
		if (player != null) {
			try {
				player.getMediaTime();
			} catch (Exception exception) {
			}

			try {
				player.stop();
			} catch (Exception exception) {
			}
		}

		playing = false;
		paused = false;
	}

	private void resetPlayer() {
		if (player != null) {
			// Stop and release a player that is not closed yet
			if (player.getState() != Player.CLOSED) {
				try {
					player.stop();
				} catch (Exception exception) {
				}

				// Polls in 50 ms steps until the player leaves STARTED before it removes the
				// listener and deallocates.
				while (player.getState() == Player.STARTED) {
					try {
						Thread.sleep(50);
					} catch (Exception exception) {
					}
				}

				if (!looping) {
					try {
						player.removePlayerListener(this);
					} catch (Exception exception) {
					}
				}

				try {
					player.deallocate();
				} catch (Exception exception) {
				}
			}

			// Close player
			try {
				player.close();
			} catch (Exception exception) {
			}

			player = null;
		}

		playing = false;
		paused = false;

		volume = 0;
		appliedVolume = -1;

		fadeStep = 0;
		fadeLevel = 0;

		trackIndex = -1;
	}

	private void clearPending() {
		pendingTrack = -1;
		pendingCount = -1;
	}

	public final void update() {
		if (playing) {
			if (fadeStep != 0) {
				fadeLevel = MathUtils.clamp(fadeLevel + fadeStep, 0, 1024);

				// Reaching either bound ends the fade, and fading out to 0 also stops the player.
				if (fadeLevel <= 0 || fadeLevel >= 1024) {
					fadeStep = 0;
					if (fadeLevel <= 0) {
						stopPlayback();
					}
				}

				applyVolume();
			}
		} else if (pendingTrack >= 0) {
			if (--pendingCount == 0) {
				int track = pendingTrack;
				clearPending();

				playTrack(track);
			}
		}
	}

	public void playerUpdate(Player player, String status, Object eventData) {
		if (!looping && player == this.player) {
			if (status.equals(PlayerListener.END_OF_MEDIA)) {
				// At end of media the state is set to silent and fading out, so the next initFade
				// computes a fresh fade-in.
				fadeStep = -1;
				fadeLevel = 0;
				playing = false;
			}
		}
	}

}
