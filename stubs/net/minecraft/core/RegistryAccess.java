// Stand-in for net.minecraft.core.RegistryAccess (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;

/** The registries a server runs with: the built-in ones and those loaded from data. */
public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>();

    public void add(Registry<?> registry) {
        registries.put(registry.m_123023_(), registry);
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.ofNullable((Registry<E>) registries.get(key));
    }

    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
}
