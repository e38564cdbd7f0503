// Stand-in for net.minecraft.world.level.storage.DimensionDataStorage (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.level.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data by name, kept for as long as the server runs. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new ConcurrentHashMap<>();

    /** The data of that name, created the first time it is asked for. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        // The load function is ignored; Minecraft uses it to read saved files.
        return (T) cache.computeIfAbsent(name, n -> create.get());
    }
}
