// Stand-in for net.minecraftforge.network.NetworkRegistry (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /**
     * A channel whose two ends must agree on the protocol version: each side's predicate tests
     * the other side's version.
     */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        // Nothing is registered, so unlike Forge a reused channel name isn't rejected.
        return new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
    }
}
