// Stand-in for net.minecraft.world.level.material.FluidState (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.level.material;

/** The fluid in a block: none, or a source of water or lava. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(false);
    public static final FluidState WATER_SOURCE = new FluidState(true);
    public static final FluidState LAVA_SOURCE = new FluidState(true);

    private final boolean source;

    private FluidState(boolean source) {
        this.source = source;
    }

    public boolean m_76178_() {
        return this == EMPTY;
    }

    public boolean m_76170_() {
        return source;
    }
}
