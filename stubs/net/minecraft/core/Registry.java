// Stand-in for net.minecraft.core.Registry (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Values by id, and ids by value. */
public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> m_123023_();

    /** The value with that id; null, or the default value of a defaulted registry, when none. */
    T m_7745_(ResourceLocation id);

    /** The id of that value; null, or the default id of a defaulted registry, when none. */
    ResourceLocation m_7981_(T value);

    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    /** The entry under that key; throws when no registration or data defines it. */
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T m_122965_(Registry<? super T> registry, ResourceLocation id, T value) {
        ((MappedRegistry) registry).register(ResourceKey.m_135785_((ResourceKey) registry.m_123023_(), id), value);
        return value;
    }
}
