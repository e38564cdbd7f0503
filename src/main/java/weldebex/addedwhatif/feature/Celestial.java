package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.config.SpaceConfig;

import java.util.Set;

import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Answers whether a dimension's sky goes dark because the moon is gone, combining the server's and the
 * client's sets of dead moons.
 */
public final class Celestial {
    private Celestial() {}

    /** The moon's key in the dead sets. */
    public static final String MOON = "moon";

    /** In vanilla's 8-phase moon cycle, phase 4 is the new moon (fully unlit). */
    public static final int NEW_MOON_PHASE = 4;

    /** Sky brightness at or below which {@link #darken(float)} returns full darkness. */
    private static final float NIGHT_FLOOR = 0.2F;

    /** Moons dead on the server side. */
    private static volatile Set<String> serverDead = Set.of();

    /** Moons dead according to the client side. */
    private static volatile Set<String> clientDead = Set.of();

    /** Replaces the server-side set of dead moons. */
    public static void setServerDead(Set<String> deadMoons) {
        // Copied so later changes to the caller's set cannot alter what readers see; the volatile
        // field publishes the new set to other threads.
        serverDead = Set.copyOf(deadMoons);
    }

    /** Replaces the client-side set of dead moons. */
    public static void setClientDead(Set<String> deadMoons) {
        clientDead = Set.copyOf(deadMoons);
    }

    /** Clears the client-side set. */
    public static void clearClient() {
        clientDead = Set.of();
    }

    /**
     * Does this dimension render a new moon? True when the moon is dead on the server and moonless nights are
     * enabled, or when it is dead on the client, and only for dimensions that share the overworld sky — see
     * {@link #sharesEarthSky}.
     */
    public static boolean newMoon(DimensionType type) {
        // The server's dead moon only counts while moonless nights are enabled; a client-side dead
        // moon counts regardless.
        boolean moonGone = (serverDead.contains(MOON) && SpaceConfig.moonlessNights()) || clientDead.contains(MOON);
        return moonGone && sharesEarthSky(type);
    }

    /** Does this dimension get darkened nights — the moon is dead on the client and the dimension shares the overworld sky? */
    public static boolean darkNights(DimensionType type) {
        return clientDead.contains(MOON) && sharesEarthSky(type);
    }

    /**
     * Rescales sky brightness so that everything at or below {@link #NIGHT_FLOOR} becomes {@code 0}
     * while full brightness stays {@code 1}.
     */
    public static float darken(float skyBrightness) {
        // Example with the 0.2 floor: 0.6 maps to (0.6 - 0.2) / 0.8 = 0.5, and 0.1 would go
        // negative, so it is clamped to 0.
        return Math.max(0.0F, (skyBrightness - NIGHT_FLOOR) / (1.0F - NIGHT_FLOOR));
    }

    private static boolean sharesEarthSky(DimensionType type) {
        // Compares the dimension type's effects location with the overworld's, so any dimension
        // using overworld sky effects qualifies; a null type never does.
        return type != null && BuiltinDimensionTypes.f_223542_.equals(type.f_63837_());
    }

}
