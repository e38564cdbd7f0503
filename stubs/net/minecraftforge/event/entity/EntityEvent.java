// Stand-in for net.minecraftforge.event.entity.EntityEvent (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.event.entity;

public abstract class EntityEvent extends net.minecraftforge.eventbus.api.Event {
    private final net.minecraft.world.entity.Entity entity;

    protected EntityEvent(net.minecraft.world.entity.Entity entity) {
        this.entity = entity;
    }

    public net.minecraft.world.entity.Entity getEntity() {
        return entity;
    }
}
