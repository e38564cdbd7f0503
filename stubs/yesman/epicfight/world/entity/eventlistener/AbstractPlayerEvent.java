// Stand-in for yesman.epicfight.world.entity.eventlistener.AbstractPlayerEvent (Epic Fight), written from this mod's calls.
package yesman.epicfight.world.entity.eventlistener;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** An Epic Fight event about one player. */
public abstract class AbstractPlayerEvent<T extends PlayerPatch<?>> {
    private final T playerpatch;

    protected AbstractPlayerEvent(T playerpatch) {
        this.playerpatch = playerpatch;
    }

    public T getPlayerPatch() {
        return playerpatch;
    }
}
