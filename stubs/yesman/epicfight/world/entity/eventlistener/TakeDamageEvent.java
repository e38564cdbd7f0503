// Stand-in for yesman.epicfight.world.entity.eventlistener.TakeDamageEvent (Epic Fight), written from this mod's calls.
package yesman.epicfight.world.entity.eventlistener;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** A player about to take damage; {@link Attack} is the one a guard answers. */
public class TakeDamageEvent extends AbstractPlayerEvent<ServerPlayerPatch> {
    private final float damage;

    public TakeDamageEvent(ServerPlayerPatch playerpatch, float damage) {
        super(playerpatch);
        this.damage = damage;
    }

    public float getDamage() {
        return damage;
    }

    public static class Attack extends TakeDamageEvent {
        public Attack(ServerPlayerPatch playerpatch, float damage) {
            super(playerpatch, damage);
        }
    }
}
