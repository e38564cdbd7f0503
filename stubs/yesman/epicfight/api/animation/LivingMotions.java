// Stand-in for yesman.epicfight.api.animation.LivingMotions (Epic Fight), written from this mod's calls.
package yesman.epicfight.api.animation;

/** The motions a living entity's animator picks from; the ones this mod names. */
public enum LivingMotions {
    IDLE,
    WALK,
    RUN,
    FLOAT,
    SWIM,
    FLY,
    CREATIVE_FLY,
    CREATIVE_IDLE,
    INACTION,
    DEATH
}
