package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.config.DbzCombatConfig;
import weldebex.addedwhatif.network.DbzPackets;
import weldebex.addedwhatif.platform.event.ServerLivingEntityEvents;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;
import weldebex.addedwhatif.platform.network.ServerPlayNetworking;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Server-authoritative hub for the DBZ combat mechanics.
 *
 * <p>Owns the per-player state every combat mechanic shares: the spark meter,
 * the release charge lock, the dash flag. Each mechanic reads and writes it
 * here so the HUD has one number to draw.
 *
 * <p>State persists per player in the world save, in the player's ForgeData.
 */
public final class DbzCombat {

    private DbzCombat() {}

    private static final String SPARK_KEY = "awif_dbz_spark";
    private static final String RELEASE_LOCKED_KEY = "awif_release_locked";
    private static final String RELEASE_HELD_KEY = "awif_release_held";

    /** One player's mechanic state. Mutated only on the server thread. */
    public static final class State {
        /** Spark meter. */
        public double spark;
        /** Whether this player is currently sparking. */
        public boolean sparking;
        /** Whether the client says the charge key is held. */
        public boolean chargeHeld;
        /** Whether this player is dashing. */
        public boolean dashing;
        /** Whether this player's power level is being held for them. */
        public boolean releaseLocked;
        /** The value the hold holds, captured when the lock is turned on. */
        public double releaseHeld;
        /** Whether the held value has been applied since this state was loaded. */
        public boolean releaseApplied;
        /** Last ki total seen; -1 means none yet. */
        public double lastKi = -1.0D;
        /** Most recent ki lost to charge drain, for the counter. */
        public double lastDrainDrop;
        /** Game time when the consume animation should end; 0 means none. */
        public long consumingUntil;
        /** Game time until which the vanish grace period lasts. */
        public long vanishArmedUntil;
        /** Earliest game time the vanish key can trigger again. */
        public long vanishReadyAt;
        /** Earliest game time the rush key can trigger again. */
        public long rushReadyAt;
        /** Sync to the client and save on the next tick. */
        public boolean dirty = true;
    }

    private static final Map<UUID, State> STATES = new HashMap<>();
    private static volatile boolean registered;
    private static volatile long ticks;
    private static volatile int syncs;

    public static boolean registered() { return registered; }
    public static long ticks() { return ticks; }
    public static int syncs() { return syncs; }

    /** State for a player, loading it from the world the first time it is asked for. */
    public static synchronized State state(Player player) {
        // A null player gets a fresh State that is never cached, so writes to it are lost.
        if (player == null) return new State();
        // Loading runs only on the first request per UUID; later saves write into ForgeData but
        // the cached State stays the source until forget drops it.
        return STATES.computeIfAbsent(player.m_20148_(), id -> load(player));
    }

    /** State for a player, or {@code null} if nothing has been asked for it yet. */
    public static synchronized State peek(Player player) {
        // Unlike state, this never creates or loads an entry, so read-only callers cannot cause a
        // load.
        if (player == null) return null;
        return STATES.get(player.m_20148_());
    }

    public static void register() {
        DbzCombatConfig.load();
        ServerPlayNetworking.registerGlobalReceiver(DbzPackets.VANISH, (server, player, handler, buf, sender) ->
                server.execute(() -> DbzVanish.arm(player)));
        ServerPlayNetworking.registerGlobalReceiver(DbzPackets.RUSH, (server, player, handler, buf, sender) ->
                server.execute(() -> DbzRush.trigger(player)));
        ServerPlayNetworking.registerGlobalReceiver(DbzPackets.CHARGE_HELD, (server, player, handler, buf, sender) -> {
            // The payload is read here on the network thread, before the buffer is released; only
            // the mechanic call is handed to the server thread.
            boolean held = buf.readBoolean();
            server.execute(() -> DbzSparking.setChargeHeld(player, held));
        });
        ServerPlayNetworking.registerGlobalReceiver(DbzPackets.DASH, (server, player, handler, buf, sender) -> {
            boolean dashing = buf.readBoolean();
            server.execute(() -> DbzDash.setDashing(player, dashing));
        });
        ServerPlayNetworking.registerGlobalReceiver(DbzPackets.RELEASE_TOGGLE, (server, player, handler, buf, sender) -> {
            // Zero or less means the client did not know the value; toggle then captures the live
            // value instead.
            double clientRelease = buf.readDouble();
            server.execute(() -> DbzReleaseLock.toggle(player, clientRelease));
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            ticks++;
            // When the feature is off, nothing ticks, syncs or saves, so dirty flags pile up until
            // it is turned back on. Only the stamina link still runs, to hand a player it had
            // linked Epic Fight's own bar back.
            if (!DbzCombatConfig.enabled()) {
                server.m_6846_().m_11314_().forEach(StaminaLink::tick);
                return;
            }
            // Flights are resolved per world because each flight only matches the world its target
            // is in.
            for (ServerLevel world : server.m_129785_()) {
                DbzRush.tickFlights(world);
            }
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                // This loads state for every online player, so each one is synced and saved once
                // right after joining, since dirty starts true.
                State state = state(player);
                // Tick each mechanic before mirroring the state.
                DbzSparking.tick(player, state);
                DbzDash.tick(player, state);
                DbzReleaseLock.tick(player, state);
                StaminaLink.tick(player);
                // Sync and save happen only on dirty ticks; a change to spark that does not set
                // dirty reaches neither the HUD nor the save.
                if (state.dirty) {
                    sync(player, state);
                    save(player, state);
                    // Cleared after both sync and save, so one dirty flag drives exactly one
                    // packet and one write.
                    state.dirty = false;
                    syncs++;
                }
            }
        });
        // A hit met by an armed vanish, or dodged by the player's form, is turned away before it lands.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !DbzVanish.counters(entity, source) && !FormDodge.dodges(entity, source));
        // A leaving player's held charge and dash go with them; the next join reloads from the save.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> forget(handler.f_9743_));
        registered = true;
        Addedwhatif.LOGGER.info("[dbz] combat registered: enabled={} sparking={} staminaLink={}",
                DbzCombatConfig.enabled(), DbzCombatConfig.sparkingEnabled(), DbzCombatConfig.staminaLinkEnabled());
    }

    /** Mirror a player's current state into their client for the HUD. */
    public static void sync(Player player, State state) {
        // Client-side players have no connection to send to, so they are skipped.
        if (!(player instanceof ServerPlayer sp)) return;
        ServerPlayNetworking.send(sp, DbzPackets.SPARKING, DbzPackets.writeSparking(
                state.spark, DbzSparking.capacity(player), state.sparking, DbzSparking.lockedOut(player),
                state.releaseLocked, state.releaseHeld));
    }

    private static State load(Player player) {
        State state = new State();
        CompoundTag data = ForgeData.of(player);
        // With no ForgeData the state starts at defaults and save below writes nothing.
        if (data != null) {
            // Each key is read only if present, so a missing key keeps the State default rather
            // than a zero read from the tag.
            if (data.m_128441_(SPARK_KEY)) state.spark = data.m_128459_(SPARK_KEY);
            if (data.m_128441_(RELEASE_LOCKED_KEY)) state.releaseLocked = data.m_128471_(RELEASE_LOCKED_KEY);
            if (data.m_128441_(RELEASE_HELD_KEY)) state.releaseHeld = data.m_128459_(RELEASE_HELD_KEY);
        }
        return state;
    }

    private static void save(Player player, State state) {
        CompoundTag data = ForgeData.of(player);
        // Nothing is written when ForgeData is unavailable; the cached State still holds the
        // values for this session.
        if (data == null) return;
        data.m_128347_(SPARK_KEY, state.spark);
        data.m_128379_(RELEASE_LOCKED_KEY, state.releaseLocked);
        data.m_128347_(RELEASE_HELD_KEY, state.releaseHeld);
    }

    /** Forget a player's cached state. */
    public static synchronized void forget(Player player) {
        // The next state call after this reloads from ForgeData, so anything not yet saved is
        // lost.
        if (player != null) STATES.remove(player.m_20148_());
    }
}
