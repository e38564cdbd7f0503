/*
 * Collects key mappings in a synchronized static list. registerKeyBinding returns its argument
 * unchanged, and pending() returns an unmodifiable snapshot that callers can iterate outside the
 * lock.
 */
package weldebex.addedwhatif.platform.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    private static final List<KeyMapping> PENDING = new ArrayList<>();

    public static synchronized KeyMapping registerKeyBinding(KeyMapping binding) {
        PENDING.add(binding);
        return binding;
    }

    public static synchronized List<KeyMapping> pending() {
        return List.copyOf(PENDING);
    }
}
