// Stand-in for net.minecraft.world.entity.projectile.Projectile (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Something shot, with the entity that shot it. */
public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity m_19749_() {
        // Always null here, unlike Minecraft's shooter.
        return owner;
    }
}
