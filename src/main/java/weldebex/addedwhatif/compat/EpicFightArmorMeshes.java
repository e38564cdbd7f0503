package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Reaches Epic Fight's armour-mesh caches so they can be cleared, counted or exported.
 *
 * <p>Resolved once by name. If Epic Fight's internals change, this logs a warning and
 * the callers report the caches as unreachable.
 */
public final class EpicFightArmorMeshes {

	private EpicFightArmorMeshes() {}

	private static boolean resolved;
	private static Method clearModels;
	private static Field bakedModels;
	private static Field exceptionalModels;

	private static synchronized boolean resolve() {
		if (resolved) {
			// Usable if either cache was reached; callers check each handle themselves.
			return clearModels != null || bakedModels != null;
		}
		resolved = true;
		try {
			Class<?> layer = Class.forName("yesman.epicfight.client.renderer.patched.layer.WearableItemLayer");
			clearModels = layer.getMethod("clearModels");
		} catch (Throwable t) {
			clearModels = null;
		}
		try {
			Class<?> baker = Class.forName("yesman.epicfight.api.client.model.transformer.HumanoidModelBaker");
			bakedModels = baker.getDeclaredField("BAKED_MODELS");
			bakedModels.setAccessible(true);
			exceptionalModels = baker.getDeclaredField("EXCEPTIONAL_MODELS");
			exceptionalModels.setAccessible(true);
		} catch (Throwable t) {
			bakedModels = null;
			exceptionalModels = null;
		}
		boolean ok = clearModels != null || bakedModels != null;
		if (!ok) {
			Addedwhatif.LOGGER.warn("[epicfight] armour mesh caches not reachable; changes to the bake"
					+ " will need a restart to show");
		}
		return ok;
	}

	/**
	 * Drops every cached armour mesh so the next frame rebakes against current settings.
	 *
	 * <p>Clears the layer's cache and the baker's {@code BAKED_MODELS}, and empties
	 * {@code EXCEPTIONAL_MODELS} so pieces that failed to bake are retried.
	 */
	public static synchronized String clearCaches() {
		if (!resolve()) {
			return "caches not reachable";
		}
		int dropped = 0;
		StringBuilder detail = new StringBuilder();
		if (clearModels != null) {
			try {
				clearModels.invoke(null);
				detail.append("layer");
			} catch (Throwable t) {
				detail.append("layer!");
			}
		}
		if (bakedModels != null) {
			try {
				Object map = bakedModels.get(null);
				if (map instanceof Map<?, ?> m) {
					dropped += m.size();
					m.clear();
				}
				// The baker's count is added only when the field held a Map; the label is written
				// either way.
				detail.append(detail.length() > 0 ? "+baker" : "baker");
			} catch (Throwable t) {
				detail.append("+baker!");
			}
		}
		// Failed bakes are remembered by the baker; forgetting them lets them be retried.
		if (exceptionalModels != null) {
			try {
				Object set = exceptionalModels.get(null);
				if (set instanceof Set<?> s) {
					if (!s.isEmpty()) {
						detail.append(" (retrying ").append(s.size()).append(" failed)");
					}
					// Cleared even when empty; failures here are swallowed because the sets are
					// only retried, not required.
					s.clear();
				}
			} catch (Throwable ignored) {
			}
		}
		return detail + ", " + dropped + " baked mesh(es) dropped";
	}

	/** Asks Epic Fight's baker to export its baked armour meshes into {@code directory}. */
	public static String exportBakedArmor(File directory) {
		try {
			Class<?> baker = Class.forName("yesman.epicfight.api.client.model.transformer.HumanoidModelBaker");
			Method export = baker.getMethod("exportModels", File.class);
			export.invoke(null, directory);
			return "exported to "
					+ directory.getAbsolutePath() + "/epicfight_custom_armors.zip";
		} catch (Throwable t) {
			Addedwhatif.LOGGER.warn("[epicfight] armour mesh export failed", t);
			return "export failed: "
					+ t.getClass().getSimpleName() + " — see the log";
		}
	}

	/** How many meshes the baker holds in {@code BAKED_MODELS}. -1 when it cannot be read. */
	public static int bakedCount() {
		if (!resolve() || bakedModels == null) {
			return -1;
		}
		try {
			Object map = bakedModels.get(null);
			if (map instanceof Map<?, ?> m) {
				return m.size();
			}
			if (map instanceof Collection<?> c) {
				return c.size();
			}
			return -1;
		} catch (Throwable t) {
			return -1;
		}
	}
}
