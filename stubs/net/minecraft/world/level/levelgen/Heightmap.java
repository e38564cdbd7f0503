// Stand-in for net.minecraft.world.level.levelgen.Heightmap (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    /** Which blocks a heightmap counts as the top of a column. */
    public enum Types {
        WORLD_SURFACE(state -> !state.m_60795_()),
        MOTION_BLOCKING(state -> state.m_280555_() || !state.m_60819_().m_76178_()),
        /**
         * Unlike Minecraft, this stub counts leaves too.
         */
        MOTION_BLOCKING_NO_LEAVES(state -> state.m_280555_() || !state.m_60819_().m_76178_());

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        public Predicate<BlockState> m_64299_() {
            return counts;
        }
    }
}
