// Stand-in for yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch (Epic Fight), written from this mod's calls.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.world.entity.player.Player;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** A player's patch: the stamina bar, full at the start, and the ticks since the last action. */
public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    /**
     * Fixed here; Epic Fight reads the maximum from the player's max stamina attribute.
     */
    private final float maxStamina = 15.0F;
    private float stamina = maxStamina;
    private int tickSinceLastAction;

    public PlayerPatch(T original) {
        super(original);
    }

    public float getStamina() {
        return stamina;
    }

    /** Kept within 0 and the maximum. */
    public void setStamina(float value) {
        stamina = Math.max(0.0F, Math.min(maxStamina, value));
    }

    public float getMaxStamina() {
        return maxStamina;
    }

    public void resetActionTick() {
        tickSinceLastAction = 0;
    }
}
