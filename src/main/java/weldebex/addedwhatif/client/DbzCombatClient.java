package weldebex.addedwhatif.client;

import com.mojang.blaze3d.platform.InputConstants;

import weldebex.addedwhatif.compat.DbrKeys;
import weldebex.addedwhatif.config.DbzCombatConfig;
import weldebex.addedwhatif.network.DbzPackets;
import weldebex.addedwhatif.platform.client.KeyBindingHelper;
import weldebex.addedwhatif.platform.network.ClientPlayNetworking;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/**
 * Client side of DBZ combat: registers the vanish and rush keys and reports key presses and the
 * charge hold to the server.
 */
public final class DbzCombatClient {
    private static KeyMapping vanishKey;
    private static KeyMapping rushKey;

    /** Last state sent, so an unchanged hold sends nothing. */
    private static boolean chargeHeld;

    private DbzCombatClient() {}

    /** Whether the local player is holding charge. */
    public static boolean chargeHeld() {
        return chargeHeld;
    }

    public static void registerKeys() {
        vanishKey = register("key.addedwhatif.dbz_vanish", GLFW.GLFW_KEY_V);
        rushKey = register("key.addedwhatif.dbz_rush", GLFW.GLFW_KEY_R);
    }

    private static KeyMapping register(String translation, int code) {
        KeyMapping key =
                new KeyMapping(translation, InputConstants.Type.KEYSYM, code, "key.categories.addedwhatif");
        return KeyBindingHelper.registerKeyBinding(key);
    }

    /**
     * Once per tick. Sends discrete presses on click, and the hold only when it changes. Runs only
     * with a level present, so no press is acted on from a menu.
     */
    public static void pollKeys() {
        // Keys are null until registerKeys runs.
        if (vanishKey == null) return;

        // Fully off: send nothing, and make sure no charge hold is left latched.
        if (!DbzCombatConfig.enabled()) {
            // Releasing the hold when combat turns off avoids the server keeping a charge held
            // indefinitely.
            if (chargeHeld) {
                chargeHeld = false;
                ClientPlayNetworking.send(DbzPackets.CHARGE_HELD, DbzPackets.writeChargeHeld(false));
            }
            return;
        }

        while (vanishKey.m_90859_()) ClientPlayNetworking.send(DbzPackets.VANISH, DbzPackets.empty());
        while (rushKey.m_90859_()) ClientPlayNetworking.send(DbzPackets.RUSH, DbzPackets.empty());

        // DBR owns the binding; read its state rather than registering a duplicate key.
        boolean held = DbrKeys.chargeHeld();
        // Only sends on changes, e.g. holding for 20 ticks sends one packet when pressed and one
        // when released.
        if (held != chargeHeld) {
            chargeHeld = held;
            ClientPlayNetworking.send(DbzPackets.CHARGE_HELD, DbzPackets.writeChargeHeld(held));
        }
    }

    /** Forget the hold on world exit, so a stale "held" cannot survive into the next world. */
    public static void clear() {
        // The server is not told; it is assumed to drop the hold itself on leave.
        chargeHeld = false;
        DbzSparkingClient.clear();
    }
}
