/*
 * Persists per-player fusion data in the overworld's saved data: the gamemode and hair held before
 * fusion, ki-swap stat snapshots, owed TP and cooldown end ticks. get returns the one shared
 * instance, built by fromNbt or as an empty state. fromNbt rebuilds the five public maps from
 * named sections, each a compound keyed by player UUID string. m_7176_ writes the same sections
 * and keys back.
 */
package weldebex.addedwhatif.feature;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * All persisted fusion state: the pre-fusion gamemode + hair, the original/fused stat snapshots,
 * owed TP and cooldowns. Stored on the overworld.
 */
public class FusionState extends SavedData {

    /**
     * Key the state is stored under in the overworld's data storage; changing it stops existing
     * saves from being found.
     */
    private static final String ID = "addedwhatif_fusion";
    /**
     * Section names shared by the reader and the writer; renaming one drops that section's saved
     * entries on the next load.
     */
    private static final String MODES = "modes";
    private static final String HAIR = "hair";
    private static final String KI = "ki";
    private static final String PENDING_TP = "pending_tp";
    private static final String COOLDOWN = "cooldown";

    /** The ki-activation swap: the host's pre- and post-fusion stats, plus the absorbed TP. */
    public static final class KiSnapshot {
        /**
         * Stat name to value before the swap; entries migrated from old saves hold only "POWER".
         */
        public final Map<String, Long> originalStats;
        public final Map<String, Long> fusedStats;
        public final long originalTp;
        /**
         * The only mutable field, so callers can add TP to a snapshot that is already stored.
         */
        public long gainedTp;
        /** Overflow ratio of the snapshot; never below 1. */
        public final double overflow;

        public KiSnapshot(Map<String, Long> originalStats, Map<String, Long> fusedStats, long originalTp,
                          long gainedTp, double overflow) {
            // The maps are kept by reference, so later changes to them reach the saved snapshot.
            this.originalStats = originalStats;
            this.fusedStats = fusedStats;
            this.originalTp = originalTp;
            this.gainedTp = gainedTp;
            this.overflow = overflow;
        }
    }

    /**
     * Gamemode each player had before fusing, saved so it can be restored afterwards.
     */
    public final Map<UUID, GameType> originalGameModes = new HashMap<>();
    public final Map<UUID, String> originalHair = new HashMap<>();
    /** Players inside an active ki-activation swap, with the original/fused stat snapshots. */
    public final Map<UUID, KiSnapshot> kiHosts = new HashMap<>();
    /** Absorbed TP still owed to players. */
    public final Map<UUID, Long> pendingTp = new HashMap<>();
    /** Tick until which each player is on cooldown. */
    public final Map<UUID, Long> cooldownUntil = new HashMap<>();

    public static FusionState get(MinecraftServer server) {
        // Passes fromNbt as the loader and the no-argument constructor as the factory for when
        // nothing is saved under ID yet.
        return server.m_129783_().m_8895_().m_164861_(FusionState::fromNbt, FusionState::new, ID);
    }

    public static FusionState fromNbt(CompoundTag nbt) {
        FusionState state = new FusionState();
        CompoundTag modes = nbt.m_128469_(MODES);
        for (String key : modes.m_128431_()) {
            try {
                // Stores the gamemode as its int id and converts it back here; a key that is not a
                // UUID throws IllegalArgumentException and only that entry is skipped.
                state.originalGameModes.put(UUID.fromString(key), GameType.m_46393_(modes.m_128451_(key)));
            } catch (IllegalArgumentException ignored) {
                // skip corrupt entry
            }
        }
        CompoundTag hair = nbt.m_128469_(HAIR);
        for (String key : hair.m_128431_()) {
            try {
                state.originalHair.put(UUID.fromString(key), hair.m_128461_(key));
            } catch (IllegalArgumentException ignored) {
                // skip corrupt entry
            }
        }
        CompoundTag ki = nbt.m_128469_(KI);
        for (String key : ki.m_128431_()) {
            try {
                CompoundTag s = ki.m_128469_(key);
                Map<String, Long> orig = new HashMap<>();
                CompoundTag o = s.m_128469_("orig");
                // Stat values are read as longs, matching the longs m_7176_ writes.
                for (String stat : o.m_128431_()) orig.put(stat, o.m_128454_(stat));
                Map<String, Long> fused = new HashMap<>();
                CompoundTag f = s.m_128469_("fused");
                for (String stat : f.m_128431_()) fused.put(stat, f.m_128454_(stat));
                // Migrate the previous flat "op"/"fp" power-only snapshot into the map form.
                if (orig.isEmpty() && s.m_128441_("op")) orig.put("POWER", s.m_128454_("op"));
                // For example, an old entry with "op" 5000 and no "orig" section loads as orig
                // {POWER=5000}; the fallback applies only when the map form is empty.
                if (fused.isEmpty() && s.m_128441_("fp")) fused.put("POWER", s.m_128454_("fp"));
                // A missing or invalid overflow defaults to 1.
                double ov = s.m_128441_("ov") ? s.m_128459_("ov") : 1.0;
                // For example, a stored 0.5 or NaN becomes 1.0, so loaded snapshots keep the
                // never-below-1 rule.
                if (!Double.isFinite(ov) || ov < 1.0) ov = 1.0;
                // The key is parsed only after the snapshot is built, so a bad key discards the
                // whole snapshot.
                state.kiHosts.put(UUID.fromString(key),
                        new KiSnapshot(orig, fused, s.m_128454_("tp"), s.m_128454_("gp"), ov));
            } catch (IllegalArgumentException ignored) {
                // skip corrupt entry
            }
        }
        CompoundTag pending = nbt.m_128469_(PENDING_TP);
        for (String key : pending.m_128431_()) {
            try {
                state.pendingTp.put(UUID.fromString(key), pending.m_128454_(key));
            } catch (IllegalArgumentException ignored) {
                // skip corrupt entry
            }
        }
        CompoundTag cooldown = nbt.m_128469_(COOLDOWN);
        for (String key : cooldown.m_128431_()) {
            try {
                state.cooldownUntil.put(UUID.fromString(key), cooldown.m_128454_(key));
            } catch (IllegalArgumentException ignored) {
                // skip corrupt entry
            }
        }
        return state;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        // Each section is built as a fresh compound keyed by UUID string, mirroring the layout
        // fromNbt reads.
        CompoundTag modes = new CompoundTag();
        originalGameModes.forEach((id, mode) -> modes.m_128405_(id.toString(), mode.m_46392_()));
        nbt.m_128365_(MODES, modes);
        CompoundTag hair = new CompoundTag();
        originalHair.forEach((id, data) -> hair.m_128359_(id.toString(), data));
        nbt.m_128365_(HAIR, hair);
        CompoundTag ki = new CompoundTag();
        kiHosts.forEach((id, snap) -> {
            CompoundTag s = new CompoundTag();
            CompoundTag orig = new CompoundTag();
            // Each stat name and its long value become one entry of the "orig" compound.
            snap.originalStats.forEach(orig::m_128356_);
            CompoundTag fused = new CompoundTag();
            snap.fusedStats.forEach(fused::m_128356_);
            s.m_128365_("orig", orig);
            s.m_128365_("fused", fused);
            s.m_128356_("tp", snap.originalTp);
            s.m_128356_("gp", snap.gainedTp);
            // Overflow is written as stored; fromNbt clamps it again when loading.
            s.m_128347_("ov", snap.overflow);
            ki.m_128365_(id.toString(), s);
        });
        nbt.m_128365_(KI, ki);
        CompoundTag pending = new CompoundTag();
        pendingTp.forEach((id, amount) -> pending.m_128356_(id.toString(), amount));
        nbt.m_128365_(PENDING_TP, pending);
        CompoundTag cooldown = new CompoundTag();
        cooldownUntil.forEach((id, until) -> cooldown.m_128356_(id.toString(), until));
        nbt.m_128365_(COOLDOWN, cooldown);
        // The caller's tag is filled in place and returned.
        return nbt;
    }
}
