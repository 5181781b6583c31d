/*
 * Wires a new Engine to a MenuScreen, a MIDP20Graphics and a SoundSingle backend.
 */
package unnamed;

import core.graphics.MIDP20Graphics;
import sound.mmapi_single.SoundSingle;

public final class EngineFactory {

	public static Engine create() {
		return new Engine(new MenuScreen(), new MIDP20Graphics(), new SoundSingle());
	}
}
