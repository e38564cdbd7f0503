/*
 * Subscribes to Forge game-bus events and relays each one to the listeners of a matching static
 * Event: server ticks, server start, entity and level loads, damage and death, player login,
 * logout and respawn, and command registration. Most handlers read the event's data, drop cases
 * that don't apply, and then call listeners in the order listeners() returns them. The damage and
 * death handlers are the two that can cancel the Forge event, and the first listener answering
 * false decides it. Villager trades are handed whole to TradeOfferHelper.fire.
 */
package weldebex.addedwhatif.platform;

import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;
import weldebex.addedwhatif.platform.event.ServerEntityEvents;
import weldebex.addedwhatif.platform.event.ServerLifecycleEvents;
import weldebex.addedwhatif.platform.event.ServerLivingEntityEvents;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerPlayerEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;
import weldebex.addedwhatif.platform.event.ServerWorldEvents;
import weldebex.addedwhatif.platform.event.TradeOfferHelper;
import weldebex.addedwhatif.platform.network.PacketSender;
import weldebex.addedwhatif.platform.network.ServerPlayNetworking;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Forwards Forge game-bus events to the static Fabric-style
 * {@code Event<T>} surfaces declared in the {@code ServerTickEvents},
 * {@code ServerPlayConnectionEvents}, etc. nested interfaces.
 */
public final class ForgeBus {
    // === server tick / lifecycle ===

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge posts ServerTickEvent in a START and an END phase each tick. Keeping only END
        // makes END_SERVER_TICK listeners run once per tick, after that tick's work.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer s = event.getServer();
        for (var listener : ServerTickEvents.END_SERVER_TICK.listeners()) {
            listener.onEndTick(s);
        }
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        MinecraftServer s = event.getServer();
        for (var listener : ServerLifecycleEvents.SERVER_STARTING.listeners()) {
            listener.onServerStarting(s);
        }
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        MinecraftServer s = event.getServer();
        for (var listener : ServerLifecycleEvents.SERVER_STARTED.listeners()) {
            listener.onServerStarted(s);
        }
    }

    // === entity load ===

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Only joins to a ServerLevel are relayed. The pattern also binds the level that listeners
        // receive.
        if (!(event.getLevel() instanceof ServerLevel world)) {
            return;
        }
        for (var listener : ServerEntityEvents.ENTITY_LOAD.listeners()) {
            listener.onLoad(event.getEntity(), world);
        }
    }

    @SubscribeEvent
    public void onWorldLoad(LevelEvent.Load event) {
        // Level loads use the same filter, so levels that are not a ServerLevel never reach
        // ServerWorldEvents.LOAD.
        if (!(event.getLevel() instanceof ServerLevel world)) {
            return;
        }
        for (var listener : ServerWorldEvents.LOAD.listeners()) {
            // onWorldLoad takes a MinecraftServer first, so world.m_7654_() supplies the server
            // for the level being loaded.
            listener.onWorldLoad(world.m_7654_(), world);
        }
    }

    // === entity-level hooks ===

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        // Listeners are asked in order. The first false cancels the attack, and the remaining
        // listeners are not consulted. With no listeners, or all answering true, the attack goes
        // ahead unchanged.
        for (var listener : ServerLivingEntityEvents.ALLOW_DAMAGE.listeners()) {
            if (!listener.allowDamage(entity, event.getSource(), event.getAmount())) {
                event.setCanceled(true);
                return;
            }
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        // This uses the same short-circuit as damage: the first false cancels the death and ends
        // the loop.
        for (var listener : ServerLivingEntityEvents.ALLOW_DEATH.listeners()) {
            // AllowDeath listeners always receive 0f as the amount from this handler, so they
            // cannot base a decision on it.
            if (!listener.allowDeath(entity, event.getSource(), 0f)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    // === play connection ===

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login, logout and respawn relay only ServerPlayer instances and ignore any other player
        // type.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The sender captures this player, so every packet a JOIN listener sends through it goes
        // to that player via ServerPlayNetworking.send.
        PacketSender sender = (ResourceLocation id, FriendlyByteBuf buf) -> ServerPlayNetworking.send(player, id, buf);
        for (var listener : ServerPlayConnectionEvents.JOIN.listeners()) {
            listener.onPlayReady(player.f_8906_, sender, player.m_20194_());
        }
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        for (var listener : ServerPlayConnectionEvents.DISCONNECT.listeners()) {
            listener.onPlayDisconnect(player.f_8906_, player.m_20194_());
        }
    }

    // === player respawn ===

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // isEndConquered is true only for the respawn that follows leaving the End. After an
        // ordinary death, alive is false.
        boolean alive = event.isEndConquered();
        for (var listener : ServerPlayerEvents.AFTER_RESPAWN.listeners()) {
            // Only the new player is available here, so it is passed as both old and new.
            listener.afterRespawn(player, player, alive);
        }
    }

    // === villager trades ===

    @SubscribeEvent
    public void onVillagerTrades(VillagerTradesEvent event) {
        // TradeOfferHelper.fire appends each matching registered trade to the event's lists,
        // grouped by level.
        TradeOfferHelper.fire(event);
    }

    // === command registration ===

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Every listener receives the same dispatcher, so the commands from all listeners add up
        // on it.
        for (var listener : CommandRegistrationCallback.EVENT.listeners()) {
            listener.register(event.getDispatcher(), event.getBuildContext(), event.getCommandSelection());
        }
    }
}
