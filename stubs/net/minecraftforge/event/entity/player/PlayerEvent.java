// Stand-in for net.minecraftforge.event.entity.player.PlayerEvent (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.event.entity.player;

public abstract class PlayerEvent extends net.minecraftforge.event.entity.living.LivingEvent {
    private final net.minecraft.world.entity.player.Player player;

    protected PlayerEvent(net.minecraft.world.entity.player.Player player) {
        super(player);
        this.player = player;
    }

    @Override
    public net.minecraft.world.entity.player.Player getEntity() {
        return player;
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(net.minecraft.world.entity.player.Player player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(net.minecraft.world.entity.player.Player player) {
            super(player);
        }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        private final boolean endConquered;

        public PlayerRespawnEvent(net.minecraft.world.entity.player.Player player, boolean endConquered) {
            super(player);
            this.endConquered = endConquered;
        }

        public boolean isEndConquered() {
            return endConquered;
        }
    }
}
