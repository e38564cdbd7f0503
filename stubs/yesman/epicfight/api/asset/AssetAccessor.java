// Stand-in for yesman.epicfight.api.asset.AssetAccessor (Epic Fight), written from this mod's calls.
package yesman.epicfight.api.asset;

import net.minecraft.resources.ResourceLocation;

/** A handle on a registered animation, by its key. */
public final class AssetAccessor {
    private final ResourceLocation registryName;

    public AssetAccessor(ResourceLocation registryName) {
        this.registryName = registryName;
    }

    public ResourceLocation registryName() {
        return registryName;
    }

    /** The stand-in builds every registered animation at once. */
    public boolean isPresent() {
        return true;
    }

    @Override
    public String toString() {
        return registryName.toString();
    }
}
