package weldebex.addedwhatif.platform.event;

import weldebex.addedwhatif.platform.Event;

import net.minecraft.server.level.ServerPlayer;

/**
 * Listeners run after the PlayerRespawnEvent.
 */
public final class ServerPlayerEvents {
    private ServerPlayerEvents() {}

    /**
     * Fired after the player respawns. {@code alive} is true when the
     * player respawned by leaving the End.
     */
    public static final Event<AfterRespawn> AFTER_RESPAWN = new Event<>();

    @FunctionalInterface
    public interface AfterRespawn {
        /**
         * When fired from ForgeBus, oldPlayer and newPlayer are the same object.
         */
        void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }
}
