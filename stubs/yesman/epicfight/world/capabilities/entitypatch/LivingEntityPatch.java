// Stand-in for yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch (Epic Fight), written from this mod's calls.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.LivingMotions;

/** A living entity's patch: the motion its animator plays. */
public class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    public LivingMotions currentLivingMotion = LivingMotions.IDLE;

    public LivingEntityPatch(T original) {
        super(original);
    }
}
