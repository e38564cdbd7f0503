package weldebex.addedwhatif.client;

/**
 * The server's flight setting and motion, as this client last received them.
 *
 * <p>{@link #present} tells whether a server value has been received at all; without one this
 * client's own config applies.
 */
public final class FlightMotionClient {

	private FlightMotionClient() {}

	private static volatile boolean present;
	private static volatile boolean enabled;
	private static volatile String motion;

	public static void set(boolean serverEnabled, String serverMotion) {
		enabled = serverEnabled;
		// An empty motion string is stored as null, so readers only test for null.
		motion = serverMotion != null && !serverMotion.isEmpty() ? serverMotion : null;
		// Written last so a reader that sees present already sees the values written just before
		// it.
		present = true;
	}

	/// Forget the server's value.
	public static void clear() {
		// Cleared first so readers fall back to the client config before the values are reset.
		present = false;
		enabled = false;
		motion = null;
	}

	public static boolean present() {
		return present;
	}

	public static boolean enabled() {
		return enabled;
	}

	public static String motion() {
		return motion;
	}

	public static String describe() {
		if (!present) return "no server value (using this client's config)";
		return (enabled ? "enabled" : "disabled") + " motion=" + motion;
	}
}
