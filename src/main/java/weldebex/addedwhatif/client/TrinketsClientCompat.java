/*
 * Binds each Potara earring item to a renderer in the Trinkets registry.
 */
package weldebex.addedwhatif.client;

import dev.emi.trinkets.api.client.TrinketRendererRegistry;

import weldebex.addedwhatif.item.PotaraItems;

/** Registers Potara ear rendering. */
public final class TrinketsClientCompat {
	private TrinketsClientCompat() {
	}

	public static void register() {
		TrinketRendererRegistry.registerRenderer(PotaraItems.POTARA_LEFT, new PotaraEarringRenderer(1.0F));
		// The right item gets side -1, which also draws the host's fused left earring.
		TrinketRendererRegistry.registerRenderer(PotaraItems.POTARA_RIGHT, new PotaraEarringRenderer(-1.0F));
	}
}
