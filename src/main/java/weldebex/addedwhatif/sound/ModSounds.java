/*
 * Registers one sound event under the mod's namespace through ModRegistry and keeps the registered
 * instance in a static field once the registry callback hands it back.
 */
package weldebex.addedwhatif.sound;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.ModRegistry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Sound event registrations. Currently exposes the Ultra Instinct aura sound.
 */
public final class ModSounds {

    /**
     * Stays null until the callback passed in register runs, so any read before then sees null.
     */
    public static SoundEvent ULTRA_INSTINCT_AURA;

    private ModSounds() {
    }

    public static void register() {
        ResourceLocation id = Addedwhatif.id("ultra_instinct_aura");
        // The supplier builds the event from the same id it is registered under, and the callback
        // receives the registered value.
        ModRegistry.register(
                BuiltInRegistries.f_256894_,
                id,
                () -> SoundEvent.m_262824_(id),
                value -> {
                    ULTRA_INSTINCT_AURA = value;
                    Addedwhatif.LOGGER.info("[sound] registered {}", id);
                });
    }
}
