// Stand-in for yesman.epicfight.api.animation.AnimationManager (Epic Fight), written from this mod's calls.
package yesman.epicfight.api.animation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;

/** The animation registry, keyed by id; Epic Fight's own animations are those of {@link Animations}. */
public final class AnimationManager {
    private static final Map<ResourceLocation, AssetAccessor> ANIMATIONS = new ConcurrentHashMap<>();

    private AnimationManager() {}

    public static AssetAccessor register(String id) {
        ResourceLocation key = new ResourceLocation(id);
        return ANIMATIONS.computeIfAbsent(key, AssetAccessor::new);
    }

    /** The animation registered under that id, or null. */
    public static AssetAccessor byKey(String id) {
        Animations.init();
        return ANIMATIONS.get(new ResourceLocation(id));
    }
}
