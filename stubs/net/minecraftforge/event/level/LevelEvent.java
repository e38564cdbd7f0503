// Stand-in for net.minecraftforge.event.level.LevelEvent (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.event.level;

public abstract class LevelEvent extends net.minecraftforge.eventbus.api.Event {
    private final net.minecraft.world.level.Level level;

    protected LevelEvent(net.minecraft.world.level.Level level) {
        this.level = level;
    }

    /**
     * Typed Level here; Forge's getLevel returns LevelAccessor.
     */
    public net.minecraft.world.level.Level getLevel() {
        return level;
    }

    public static class Load extends LevelEvent {
        public Load(net.minecraft.world.level.Level level) {
            super(level);
        }
    }
}
