package weldebex.addedwhatif.client;

import weldebex.addedwhatif.feature.FormGlowMode;

/**
 * The glow display mode the server last announced to this client, or null when none was received.
 */
public final class FormGlowModeClient {

	private FormGlowModeClient() {}

	/**
	 * Volatile because the network thread writes it while the render thread reads it.
	 */
	private static volatile FormGlowMode.Mode mode;

	public static FormGlowMode.Mode mode() {
		return mode;
	}

	public static void set(FormGlowMode.Mode value) {
		mode = value;
	}

	/// Forget the current server's choice.
	public static void clear() {
		mode = null;
	}
}
