// Stand-in for net.minecraftforge.registries.RegistryObject (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.registries;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A handle on a registry entry by id; it is present once the entry is registered. */
public final class RegistryObject<T> {
    private final ResourceLocation id;
    private final ResourceKey<? extends Registry<T>> registryKey;

    private RegistryObject(ResourceLocation id, ResourceKey<? extends Registry<T>> registryKey) {
        this.id = id;
        this.registryKey = registryKey;
    }

    public static <T> RegistryObject<T> create(ResourceLocation id, ResourceKey<? extends Registry<T>> registryKey, String modid) {
        return new RegistryObject<>(id, registryKey);
    }

    /**
     * This stub looks the entry up on every call, while Forge's RegistryObject keeps the value it
     * was given when the registry was filled.
     */
    private Optional<T> lookup() {
        @SuppressWarnings("unchecked")
        Registry<T> registry = (Registry<T>) BuiltInRegistries.f_257047_.m_7745_(registryKey.m_135782_());
        return registry == null ? Optional.empty() : Optional.ofNullable(registry.m_7745_(id));
    }

    public boolean isPresent() {
        return lookup().isPresent();
    }

    public T get() {
        return lookup().orElseThrow(() -> new NullPointerException("Registry Object not present: " + id));
    }

    public ResourceLocation getId() {
        return id;
    }
}
