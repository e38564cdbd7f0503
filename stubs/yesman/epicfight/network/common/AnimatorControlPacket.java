// Stand-in for yesman.epicfight.network.common.AnimatorControlPacket (Epic Fight), written from this mod's calls.
package yesman.epicfight.network.common;

/** Only the packet's actions: the two ways of pausing an animator. */
public final class AnimatorControlPacket {
    private AnimatorControlPacket() {}

    public enum Action {
        SOFT_PAUSE,
        HARD_PAUSE
    }
}
