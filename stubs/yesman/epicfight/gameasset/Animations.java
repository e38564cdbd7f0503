// Stand-in for yesman.epicfight.gameasset.Animations (Epic Fight), written from this mod's calls.
package yesman.epicfight.gameasset;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;

/** Epic Fight's own animations that this mod names: the four step dodges. */
public final class Animations {
    public static final AssetAccessor BIPED_STEP_FORWARD = AnimationManager.register("epicfight:biped/skill/step_forward");
    public static final AssetAccessor BIPED_STEP_BACKWARD = AnimationManager.register("epicfight:biped/skill/step_backward");
    public static final AssetAccessor BIPED_STEP_LEFT = AnimationManager.register("epicfight:biped/skill/step_left");
    public static final AssetAccessor BIPED_STEP_RIGHT = AnimationManager.register("epicfight:biped/skill/step_right");

    private Animations() {}

    /** Registers them, by loading this class. */
    public static void init() {}
}
