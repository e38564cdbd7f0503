// Stand-in for net.minecraft.core.MappedRegistry (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry kept in maps; a default id makes it a defaulted registry (like items, with air). */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new ConcurrentHashMap<>();
    /**
     * Values are matched here by equals and hashCode, so two distinct but equal values count as a
     * duplicate; the game's registry matches values by identity.
     */
    private final Map<T, Holder.Reference<T>> byValue = new ConcurrentHashMap<>();
    private final List<T> values = new CopyOnWriteArrayList<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }

    /** Adds an entry; an id or a value that is taken is refused. */
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // Registration is always open here; the game's registry throws IllegalStateException for a
        // new entry once it is frozen.
        ResourceLocation id = entryKey.m_135782_();
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byId.put(id, holder);
        byValue.put(value, holder);
        values.add(value);
        return holder;
    }

    @Override
    public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        if (holder == null && defaultId != null) {
            holder = byId.get(defaultId);
        }
        return holder == null ? null : holder.m_203334_();
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> holder = value == null ? null : byValue.get(value);
        return holder != null ? holder.m_205785_().m_135782_() : defaultId;
    }

    @Override
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.m_135782_()));
    }

    public Iterable<Holder.Reference<T>> holders() {
        return new ArrayList<>(byId.values());
    }

    @Override
    public Iterator<T> iterator() {
        return values.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
