// Stand-in for net.minecraftforge.event.entity.living.LivingEvent (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.event.entity.living;

public abstract class LivingEvent extends net.minecraftforge.event.entity.EntityEvent {
    private final net.minecraft.world.entity.LivingEntity livingEntity;

    protected LivingEvent(net.minecraft.world.entity.LivingEntity entity) {
        super(entity);
        this.livingEntity = entity;
    }

    @Override
    public net.minecraft.world.entity.LivingEntity getEntity() {
        return livingEntity;
    }
}
