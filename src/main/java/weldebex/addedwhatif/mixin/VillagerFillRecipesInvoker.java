package weldebex.addedwhatif.mixin;

import net.minecraft.world.entity.npc.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin invoker to call {@link Villager#m_7604_()}, Villager's
 * trade-filling method.
 */
@Mixin(Villager.class)
public interface VillagerFillRecipesInvoker {

    /**
     * Lets callers outside Villager run its trade-filling method directly.
     */
    @Invoker("m_7604_")
    void addedwhatif$fillRecipes();
}
