// Stand-in for yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch (Epic Fight), written from this mod's calls.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.network.common.AnimatorControlPacket;

/** The server side of a player's patch: the animation it plays and whether its animator is paused. */
public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
    private AssetAccessor playing;
    private AnimatorControlPacket.Action pause;

    public ServerPlayerPatch(ServerPlayer original) {
        super(original);
    }

    /** Plays a built animation; one that is not built cannot play. */
    public void playAnimationSynchronized(AssetAccessor animation, float transitionTime) {
        if (animation == null || !animation.isPresent()) {
            throw new IllegalArgumentException("no such animation: " + animation);
        }
        // Only recorded here, unlike Epic Fight, which plays it and syncs it to clients.
        playing = animation;
    }

    /** Pauses the animator in that manner, or resumes it. */
    public void pauseAnimator(AnimatorControlPacket.Action action, boolean paused) {
        pause = paused ? action : null;
    }
}
