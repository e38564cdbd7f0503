package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.item.CombatItems;
import weldebex.addedwhatif.platform.Platform;
import weldebex.addedwhatif.platform.event.ClientTickEvents;

import java.lang.reflect.Field;
import java.util.Set;

import net.minecraft.world.item.Item;

/**
 * Adds this mod's combat item to Epic Fight's combat-preferred items, so attacks with it
 * aren't eaten by blocks.
 *
 * <p>The item is written into Epic Fight's live {@code ClientConfig.combatPreferredItems}
 * set, and re-checked periodically on the client tick in case the set is replaced or cleared.
 */
public final class EpicFightCombatPreference {

	private EpicFightCombatPreference() {}

	private static boolean resolved;
	private static Field combatPreferredItems;
	// Re-check rather than apply once, so the item is put back if the set loses it.
	private static final int CHECK_INTERVAL = 40;
	private static int ticks;
	private static boolean loggedOnce;

	public static void register() {
		if (!Platform.isModLoaded("epicfight")) {
			return;
		}
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Checks every 40 client ticks, which is about two seconds at the normal twenty ticks
			// a second.
			if (++ticks % CHECK_INTERVAL != 0) {
				return;
			}
			ensure();
		});
	}

	private static synchronized void resolve() {
		if (resolved) {
			return;
		}
		resolved = true;
		try {
			Class<?> clientConfig = Class.forName("yesman.epicfight.config.ClientConfig");
			combatPreferredItems = clientConfig.getField("combatPreferredItems");
		} catch (Throwable t) {
			Addedwhatif.LOGGER.warn("[epicfight] ClientConfig.combatPreferredItems not found; attacks will be eaten by blocks unless you add the item in Epic Fight's Items Preference screen", t);
		}
	}

	/** Adds our items to the live set if they are missing; adding is idempotent. */
	private static void ensure() {
		resolve();
		if (combatPreferredItems == null) {
			return;
		}
		try {
			@SuppressWarnings("unchecked")
			Set<Item> preferred = (Set<Item>) combatPreferredItems.get(null);
			if (preferred == null) {
				return;
			}
			boolean added = false;
			// Read here, not while the mod is built: registration sets the item later.
			Item[] combatPreferred = {CombatItems.GOKU_COMBAT};
			for (Item item : combatPreferred) {
				// Set.add returns false when the item is already there, so the repeated checks
				// change nothing once it is present.
				if (preferred.add(item)) {
					added = true;
				}
			}
			if (added && !loggedOnce) {
				loggedOnce = true;
				Addedwhatif.LOGGER.info("[epicfight] marked {} item(s) combat-preferred, so attacks aren't eaten by blocks", combatPreferred.length);
			}
		} catch (Throwable t) {
			// Dropping the field stops all later checks; resolved stays true, so it is never
			// looked up again.
			combatPreferredItems = null;
			Addedwhatif.LOGGER.warn("[epicfight] failed to update combat-preferred items; giving up", t);
		}
	}
}
