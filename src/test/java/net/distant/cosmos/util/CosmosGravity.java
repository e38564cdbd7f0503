package net.distant.cosmos.util;

/**
 * Test double for the gravity lookups of Cosmic Horizons's newer generation, which the cosmos
 * stand-in (the 0.0.7.3 generation) does not have: every cosmos dimension is weightless but
 * {@code cosmos:marslands}, which pulls 2.5 times.
 */
public final class CosmosGravity {
    private CosmosGravity() {}

    public static boolean isCosmosDimensionId(String id) {
        return id.startsWith("cosmos:");
    }

    public static double getMultiplierForDimension(String id) {
        return id.equals("cosmos:marslands") ? 2.5 : 0.0;
    }
}
