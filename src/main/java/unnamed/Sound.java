/*
 * A sound backend as the engine and the screens drive it: setMediaHandle names the sounds table,
 * play and stop act on one of its tracks, update advances fades once a frame.
 */
package unnamed;

public interface Sound {

	void setMediaHandle(int i);

	void play(int track);

	void stop();

	void update();

	void setMute(boolean on);

	void releasePlayer();

	void close();
}
