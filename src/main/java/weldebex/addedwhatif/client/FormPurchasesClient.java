package weldebex.addedwhatif.client;

import java.util.Collections;
import java.util.Map;

/**
 * The server's level for every form track, as this client last received it.
 *
 * <p>The whole map is swapped on each update, so readers take a single volatile read.
 */
public final class FormPurchasesClient {

	private FormPurchasesClient() {}

	/**
	 * Callers should pass a map they no longer change, because it is read without locking.
	 */
	private static volatile Map<String, Integer> levels = Collections.emptyMap();

	public static void clear() {
		levels = Collections.emptyMap();
	}

	public static void set(Map<String, Integer> next) {
		levels = next;
	}

	public static int level(String track) {
		Integer n = levels.get(track);
		// A track missing from the map, including before any update, reads as level 0.
		return n == null ? 0 : n;
	}
}
