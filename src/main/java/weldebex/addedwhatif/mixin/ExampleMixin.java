package weldebex.addedwhatif.mixin;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Example mixin showing that the mixin pipeline is live. It injects a no-op
 * at the head of a {@code MinecraftServer} method.
 */
@Mixin(MinecraftServer.class)
public class ExampleMixin {
    /**
     * The handler does nothing. It only shows that the injection into this target resolves and
     * runs.
     */
    @Inject(at = @At("HEAD"), method = "m_130006_()V")
    private void init(CallbackInfo info) {
        // Intentionally empty.
    }
}
