package weldebex.addedwhatif.mixin.client;

import weldebex.addedwhatif.client.FusionPairsClient;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side invisibility for a fusion host: the entity that is the local
 * player's host reports itself as invisible, both in general and to any
 * viewing player.
 */
@Mixin(Entity.class)
public abstract class HostInvisibleMixin {

    @Inject(method = "m_20145_()Z", at = @At("HEAD"), cancellable = true)
    private void addedwhatif$hostInvisibleToPartner(CallbackInfoReturnable<Boolean> cir) {
        // Both checks are forced, so the host is hidden whether the game asks in general or for a
        // particular viewer. The viewer argument is ignored.
        if (addedwhatif$isLocalPartnersHost()) cir.setReturnValue(true);
    }

    @Inject(method = "m_20177_(Lnet/minecraft/world/entity/player/Player;)Z", at = @At("HEAD"), cancellable = true)
    private void addedwhatif$hostInvisibleToPartnerViewer(Player player, CallbackInfoReturnable<Boolean> cir) {
        if (addedwhatif$isLocalPartnersHost()) cir.setReturnValue(true);
    }

    /** True when {@code this} is the local player's fusion host. */
    private boolean addedwhatif$isLocalPartnersHost() {
        var mc = Minecraft.m_91087_();
        // With no local player there is no host to hide.
        if (mc.f_91074_ == null) return false;
        UUID hostId = FusionPairsClient.hostOf(mc.f_91074_.m_20148_());
        // Only the exact host UUID matches. Every other entity, including the local player, keeps
        // vanilla visibility.
        return hostId != null && hostId.equals(((Entity) (Object) this).m_20148_());
    }
}
