// Stand-in for net.minecraft.client.model.PlayerModel (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** The player model; {@code slim} picks the thin-armed variant. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
    }
}
