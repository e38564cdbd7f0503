/*
 * Replaces the SoundEvent argument of both AuraSound constructor shapes before the body runs, so
 * the sound is built with CustomFormSound's choice for the player when there is one and with DBR's
 * own sound otherwise.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.client.CustomFormSound;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Swaps the form's own aura sound for a custom one when {@link CustomFormSound} provides it.
 */
@Mixin(targets = "medrado/dbrebirth/sound/AuraSound", remap = false)
public abstract class DbrAuraSoundMixin {

    /**
     * Constructor taking player, looping flag and sound; INIT_V028 differs only by a float volume
     * placed before the sound.
     */
    private static final String INIT_V027 =
            "<init>(Lnet/minecraft/world/entity/player/Player;ZLnet/minecraft/sounds/SoundEvent;)V";

    private static final String INIT_V028 =
            "<init>(Lnet/minecraft/world/entity/player/Player;ZFLnet/minecraft/sounds/SoundEvent;)V";

    /** {@code (player, looping, sound)}. */
    @ModifyVariable(method = INIT_V027, at = @At("HEAD"), argsOnly = true, require = 0)
    private static SoundEvent addedwhatif$formAuraSound(final SoundEvent original, final Player player,
                                                         final boolean looping, final SoundEvent event) {
        // ModifyVariable targets the single SoundEvent argument; the trailing parameters mirror
        // the constructor's arguments so the player is available to the lookup.
        return addedwhatif$swap(original, player);
    }

    /** {@code (player, looping, volume, sound)} — volume precedes sound. */
    @ModifyVariable(method = INIT_V028, at = @At("HEAD"), argsOnly = true, require = 0)
    private static SoundEvent addedwhatif$formAuraSoundModern(final SoundEvent original, final Player player,
                                                              final boolean looping, final float volume,
                                                              final SoundEvent event) {
        return addedwhatif$swap(original, player);
    }

    private static SoundEvent addedwhatif$swap(final SoundEvent original, final Player player) {
        // A null from CustomFormSound means no custom sound, so the original argument is kept.
        final SoundEvent custom = CustomFormSound.auraFor(player);
        return custom != null ? custom : original;
    }
}
