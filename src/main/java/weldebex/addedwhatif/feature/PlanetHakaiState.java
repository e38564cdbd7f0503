package weldebex.addedwhatif.feature;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved state for planet destruction events: the sealed planets, two per-event
 * ledgers ({@link #blasted}, {@link #ejected}) so no player is handled twice for the
 * same event, and the event-id counter.
 */
public class PlanetHakaiState extends SavedData {

    /**
     * Key of this state in the overworld's saved-data storage; renaming it starts every world with
     * an empty state.
     */
    private static final String ID = "addedwhatif_planet_hakai";

    private static final String SEALS = "seals";
    private static final String NEXT_EVENT = "next_event";
    private static final String BLASTED = "blasted";
    private static final String EJECTED = "ejected";

    /**
     * One sealed planet: its event id, display name, dimension, damage, the exit point
     * and the optional debris placement.
     */
    public record Seal(long eventId, String display, String world, double damage,
                       String exitWorld, double exitX, double exitY, double exitZ,
                       boolean debris, String debrisWorld, double debrisX, double debrisY,
                       double debrisZ, double debrisScale, long debrisSeed) {
    }

    /** Sealed planets by key. */
    public final Map<String, Seal> seals = new LinkedHashMap<>();

    /**
     * Players already blasted, per event id.
     * <p>Entries are dropped with their event ({@link #forgetClosedEvents}).
     */
    public final Map<UUID, Set<Long>> blasted = new HashMap<>();
    /** Players already ejected, per event id (see {@link #blasted}). */
    public final Map<UUID, Set<Long>> ejected = new HashMap<>();

    /**
     * Starts at 1 and is clamped to at least 1 on load, so a claimed event id is never 0 unless
     * the counter overflows.
     */
    private long nextEventId = 1;

    /**
     * The state always lives on the overworld, so every dimension shares one set of seals and
     * ledgers.
     */
    public static PlanetHakaiState get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(PlanetHakaiState::fromNbt, PlanetHakaiState::new, ID);
    }

    /** Hands out the next event id and marks the state dirty. */
    public long claimEventId() {
        // Post-increment: the first claim returns 1 and leaves the counter at 2.
        long id = nextEventId++;
        // Without marking dirty the advanced counter would not be saved, and a restart could hand
        // out an id again.
        m_77762_();
        return id;
    }

    /** The seal bound to {@code dimensionId}, if one is currently sealed there. */
    public Seal sealFor(String dimensionId) {
        // A null or empty dimension never matches, even if a seal was stored with an empty world.
        if (dimensionId == null || dimensionId.isEmpty()) {
            return null;
        }
        // Linear scan in insertion order; if two seals share a world, the one inserted first wins.
        for (Seal seal : seals.values()) {
            if (dimensionId.equals(seal.world())) {
                return seal;
            }
        }
        return null;
    }

    /**
     * Both ledger arguments are expected to be this state's blasted or ejected maps; any other map
     * is not saved.
     */
    public boolean hasTaken(Map<UUID, Set<Long>> ledger, UUID player, long eventId) {
        Set<Long> taken = ledger.get(player);
        return taken != null && taken.contains(eventId);
    }

    public void record(Map<UUID, Set<Long>> ledger, UUID player, long eventId) {
        // The set is created on first use, and adding an id a second time changes nothing but
        // still marks the state dirty.
        ledger.computeIfAbsent(player, k -> new HashSet<>()).add(eventId);
        m_77762_();
    }

    /** Drops the per-event ledger entries of every event that is no longer tracked. */
    public void forgetClosedEvents() {
        // An event counts as live only while some seal still carries its id; ids of unsealed
        // events are dropped.
        Set<Long> live = new java.util.HashSet<>();
        for (Seal seal : seals.values()) {
            live.add(seal.eventId());
        }
        blasted.values().forEach(s -> s.retainAll(live));
        ejected.values().forEach(s -> s.retainAll(live));
        // Players whose sets became empty are removed, so the saved ledgers keep only players with
        // live events.
        blasted.entrySet().removeIf(e -> e.getValue().isEmpty());
        ejected.entrySet().removeIf(e -> e.getValue().isEmpty());
        m_77762_();
    }

    public static PlanetHakaiState fromNbt(CompoundTag nbt) {
        PlanetHakaiState state = new PlanetHakaiState();
        // A missing key reads as 0, which the clamp lifts to 1; for example, an older save with no
        // counter restarts at 1.
        state.nextEventId = Math.max(1, nbt.m_128454_(NEXT_EVENT));
        CompoundTag seals = nbt.m_128469_(SEALS);
        for (String key : seals.m_128431_()) {
            CompoundTag s = seals.m_128469_(key);
            // Missing fields read as 0, false or an empty string, so a partial seal entry still
            // loads rather than failing.
            state.seals.put(key, new Seal(s.m_128454_("event"), s.m_128461_("display"),
                    s.m_128461_("world"), s.m_128459_("damage"),
                    s.m_128461_("exit_world"), s.m_128459_("exit_x"), s.m_128459_("exit_y"), s.m_128459_("exit_z"),
                    s.m_128471_("debris"), s.m_128461_("debris_world"),
                    s.m_128459_("debris_x"), s.m_128459_("debris_y"), s.m_128459_("debris_z"),
                    s.m_128459_("debris_scale"), s.m_128454_("debris_seed")));
        }
        // The ledgers are loaded after the seals but not pruned here; only forgetClosedEvents
        // drops stale ids.
        readLedger(nbt.m_128469_(BLASTED), state.blasted);
        readLedger(nbt.m_128469_(EJECTED), state.ejected);
        return state;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        // The tag is written from scratch each save; every seal key becomes a child compound under
        // "seals".
        nbt.m_128356_(NEXT_EVENT, nextEventId);
        CompoundTag out = new CompoundTag();
        seals.forEach((key, seal) -> {
            CompoundTag s = new CompoundTag();
            s.m_128356_("event", seal.eventId());
            s.m_128359_("display", seal.display());
            s.m_128359_("world", seal.world());
            s.m_128347_("damage", seal.damage());
            s.m_128359_("exit_world", seal.exitWorld());
            s.m_128347_("exit_x", seal.exitX());
            s.m_128347_("exit_y", seal.exitY());
            s.m_128347_("exit_z", seal.exitZ());
            s.m_128379_("debris", seal.debris());
            s.m_128359_("debris_world", seal.debrisWorld());
            s.m_128347_("debris_x", seal.debrisX());
            s.m_128347_("debris_y", seal.debrisY());
            s.m_128347_("debris_z", seal.debrisZ());
            s.m_128347_("debris_scale", seal.debrisScale());
            s.m_128356_("debris_seed", seal.debrisSeed());
            out.m_128365_(key, s);
        });
        nbt.m_128365_(SEALS, out);
        nbt.m_128365_(BLASTED, writeLedger(blasted));
        nbt.m_128365_(EJECTED, writeLedger(ejected));
        return nbt;
    }

    /**
     * A key that is not a UUID throws IllegalArgumentException and is skipped; a value that is not
     * a long array gives an empty set and the player is left out.
     */
    private static void readLedger(CompoundTag src, Map<UUID, Set<Long>> into) {
        for (String key : src.m_128431_()) {
            try {
                UUID uuid = UUID.fromString(key);
                Set<Long> ids = new HashSet<>();
                if (src.m_128423_(key) instanceof LongArrayTag array) {
                    for (long id : array.m_128851_()) {
                        ids.add(id);
                    }
                }
                if (!ids.isEmpty()) {
                    into.put(uuid, ids);
                }
            } catch (IllegalArgumentException ignored) {
                // a malformed key is skipped, not a reason to lose the rest of the ledger
            }
        }
    }

    private static CompoundTag writeLedger(Map<UUID, Set<Long>> ledger) {
        CompoundTag out = new CompoundTag();
        ledger.forEach((uuid, ids) -> {
            // The set's order is not kept, so the ids come back from a save in any order.
            long[] packed = new long[ids.size()];
            int i = 0;
            for (long id : ids) {
                packed[i++] = id;
            }
            out.m_128365_(uuid.toString(), new LongArrayTag(packed));
        });
        return out;
    }
}
