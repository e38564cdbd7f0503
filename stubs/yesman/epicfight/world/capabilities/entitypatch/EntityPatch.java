// Stand-in for yesman.epicfight.world.capabilities.entitypatch.EntityPatch (Epic Fight), written from this mod's calls.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;

/** Epic Fight's state attached to one entity. */
public class EntityPatch<T extends Entity> {
    protected final T original;

    public EntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() {
        return original;
    }

    /** True when the entity lives in a client level. */
    public boolean isLogicalClient() {
        return original.m_9236_().m_5776_();
    }
}
