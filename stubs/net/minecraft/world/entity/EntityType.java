// Stand-in for net.minecraft.world.entity.EntityType (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

/** A kind of entity: its id and how to make one. */
public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> f_20465_ = new EntityType<>("lightning_bolt", LightningBolt::new);
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = new EntityType<>("player", null);
    public static final EntityType<Villager> f_20492_ = new EntityType<>("villager", Villager::new);

    private final ResourceLocation id;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String id, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = new ResourceLocation(id);
        this.factory = factory;
    }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        return type.id;
    }

    /** A new entity of this kind in that level, not yet added to it. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }
}
