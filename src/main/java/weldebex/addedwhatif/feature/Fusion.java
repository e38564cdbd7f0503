package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.CuriosCompat;
import weldebex.addedwhatif.compat.DbrConfig;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.compat.HairData;
import weldebex.addedwhatif.config.FusionConfig;
import weldebex.addedwhatif.config.FusionSettings;
import weldebex.addedwhatif.config.HairRecipes;
import weldebex.addedwhatif.effect.ModEffects;
import weldebex.addedwhatif.item.PotaraItems;
import weldebex.addedwhatif.network.FusionPackets;
import weldebex.addedwhatif.platform.Platform;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;
import weldebex.addedwhatif.platform.network.PacketByteBufs;
import weldebex.addedwhatif.platform.network.ServerPlayNetworking;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * Potara fusion, server-authoritative. Each tick we look up every living player's worn Potara
 * earrings (Curios slots when Curios is present, otherwise the main inventory and the offhand) and,
 * when a right earring and a left earring with the same pair id are worn by two players within
 * range of each other, fuse them for a timer.
 *
 * While fused, the <em>host</em> (wearer of the right earring) absorbs the <em>partner</em>
 * (wearer of the left one): the partner is put into spectator mode and kept on the host, and both
 * get a fusion timer effect. The host is boosted:
 * <ul>
 *   <li>health/attack/speed — multiplied by {@code powerMultiplier*(host+partner)/host} of the
 *   players' effective power (speed capped);</li>
 *   <li>armor/toughness/knockback — host gains the partner's values;</li>
 *   <li>Ki users (DBR) — host's fighting stats ({@code POWER}, {@code CONSTITUTION},
 *   {@code RESISTANCE}, {@code SPIRIT}) are set to {@code powerMultiplier*(host+partner)} and
 *   <em>locked</em> while fused; training points gained meanwhile are split between both players
 *   when the fusion ends.</li>
 * </ul>
 *
 * When the fusion ends both players go on cooldown and cannot fuse again until it clears.
 */
public final class Fusion {

    /** Current fusion settings from the fusion config. */
    private static FusionSettings cfg() {
        return FusionConfig.potara();
    }

    private static final double DEFAULT_POWER = 100.0;
    private static final double FOLLOW_SLACK_SQ = 1.0; // teleport the partner when more than 1 block from the host

    private Fusion() {}

    // ---- health mirroring ----------------------------------------------------------------
    //  * Fusing: host and partner both drop to the lower of their two health fractions.
    //  * Running: the partner mirrors the host's health fraction each tick.
    //  * Ending: both take the host's final health fraction of their own max.

    /** Stable attribute-modifier UUIDs so repeated adjustments replace rather than stack. */
    private static final UUID MOD_HEALTH = UUID.fromString("a1e5c001-0000-0000-0000-000000000001");
    private static final UUID MOD_ATTACK = UUID.fromString("a1e5c001-0000-0000-0000-000000000002");
    private static final UUID MOD_SPEED  = UUID.fromString("a1e5c001-0000-0000-0000-000000000003");
    private static final UUID MOD_ARMOR  = UUID.fromString("a1e5c001-0000-0000-0000-000000000004");
    private static final UUID MOD_TOUGH  = UUID.fromString("a1e5c001-0000-0000-0000-000000000005");
    private static final UUID MOD_KNOCK  = UUID.fromString("a1e5c001-0000-0000-0000-000000000006");

    /** host -> partner currently fused. */
    private static final Map<UUID, UUID> activeFusions = new HashMap<>();
    /** host -> world time when the timer started (in-memory). */
    private static final Map<UUID, Long> fuseStart = new HashMap<>();
    /** Last broadcast of the fused-host set, to broadcast only on change. */
    private static final Set<UUID> lastBroadcastHosts = new HashSet<>();
    /** Whose earrings are worn, broadcast to clients for the HUD overlay. */
    private static Map<UUID, Byte> lastBroadcastWorn = new HashMap<>();
    /** Active (host &rarr; partner) pairs, broadcast to clients for the HUD overlay. */
    private static Map<UUID, UUID> lastBroadcastPairs = new HashMap<>();
    /** Last broadcast of the host &rarr; overflow stat multipliers. */
    private static Map<UUID, Float> lastBroadcastOverflow = new HashMap<>();
    /** Players mid flash-resync (driven by {@link #processResync}). */
    private static final Map<UUID, PendingResync> pendingResync = new HashMap<>();

    /** A player waiting in the fusion void to be sent back to where they were. */
    private static final class PendingResync {
        final ResourceKey<Level> dim; final double x, y, z; final float yaw, pitch; int ticks;
        PendingResync(ResourceKey<Level> dim, double x, double y, double z, float yaw, float pitch, int ticks) {
            this.dim = dim; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch; this.ticks = ticks;
        }
    }

    /** Whether Curios is present, decided once at load. */
    private static final boolean CURIOS_LOADED = Platform.isModLoaded("curios");

    public static void register() {
        FusionConfig.load();
        HairRecipes.load();
        ServerTickEvents.END_SERVER_TICK.register(Fusion::tick);
        // /awiffusion reload - re-read the fusion config (and hair recipes) without a restart.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> dispatcher.register(
                Commands.m_82127_("awiffusion")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("reload").executes(ctx -> {
                            FusionConfig.reload();
                            HairRecipes.reload();
                            DbrConfig.invalidate();
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("\u00a7aAddedWhatIf fusion config reloaded."), true);
                            return 1;
                        }))));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer p = handler.f_9743_;
            FusionState state = FusionState.get(server);
            // Undo anything a fusion left behind on this player (e.g. it ended while they were offline).
            if (state.originalGameModes.containsKey(p.m_20148_())) {
                restoreGameMode(server, p);
            }
            if (state.originalHair.containsKey(p.m_20148_())) {
                restoreHair(state, p);
            }
            if (state.kiHosts.containsKey(p.m_20148_())) {
                restoreKiBase(state, p);
            }
            // breakFusion takes the timer only from online players; keepTimer puts it back on a
            // fusion that is still going.
            p.m_21195_(ModEffects.FUSION_TIMER);
            // Grant any training points banked for this player while they were offline.
            if (applyPendingTp(server, p.m_20148_())) resyncFlash(p);
            broadcastOverflowIfChanged(server, state);
            sendHosts(p); // bring them up to date with active fusions
            sendWorn(p, lastBroadcastWorn); // and with the current worn-earring map
            sendPairs(p); // and with the active fusion pairs
            sendOverflow(p); // and with each current fused host's stored overflow
        });
    }

    private static void tick(MinecraftServer server) {
        processResync(server);
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        FusionState state = FusionState.get(server);
        long now = now(server);

        // Cooldowns are settled before matching, so a cooldown that expires on this tick no longer
        // blocks a fusion started on the same tick.
        maintainCooldowns(state, players, now);

        // Worn earrings by side, matched by exact pair id (so a stranger's L can't fuse with your R).
        Map<String, ServerPlayer> rightHolders = new HashMap<>();
        Map<String, ServerPlayer> leftHolders = new HashMap<>();
        Map<UUID, Byte> worn = new HashMap<>(); // bit0 = L worn, bit1 = R worn — broadcast for the HUD overlay
        for (ServerPlayer p : players) {
            if (!p.m_6084_()) continue;
            String rp = earringPair(p, PotaraItems.POTARA_RIGHT);
            String lp = earringPair(p, PotaraItems.POTARA_LEFT);
            // putIfAbsent keeps the first player in list order per pair id; a second player
            // wearing the same side of the same pair is ignored for matching.
            if (rp != null) rightHolders.putIfAbsent(rp, p);
            if (lp != null) leftHolders.putIfAbsent(lp, p);
            // Example: left only gives 1, right only gives 2, both give 3; players wearing neither
            // are left out of the map entirely.
            int f = (lp != null ? 1 : 0) | (rp != null ? 2 : 0);
            if (f != 0) worn.put(p.m_20148_(), (byte) f);
        }

        // Desired set: with fusion disabled nothing is desired, so any fusion in progress ends.
        Map<UUID, UUID> desired = new HashMap<>();
        FusionSettings c = cfg();
        if (c.enabled) {
            for (Map.Entry<String, ServerPlayer> e : rightHolders.entrySet()) {
                ServerPlayer host = e.getValue();
                ServerPlayer partner = leftHolders.get(e.getKey());
                // A player wearing both earrings of one pair is both host and partner, so
                // self-fusion is skipped here.
                if (partner == null || partner == host) continue;
                UUID hostId = host.m_20148_();
                // An existing fusion skips the spectator, dimension, range and cooldown checks;
                // the partner is a spectator by then and would otherwise fail them and break the
                // fusion on its next tick.
                if (partner.m_20148_().equals(activeFusions.get(hostId))) {
                    // Already fused — keep going until its timer expires.
                    Long start = fuseStart.get(hostId);
                    // A missing start time (the in-memory map is empty after a restart) keeps the
                    // fusion going with no expiry until the pairing changes.
                    if (start == null || now - start < c.durationTicks) desired.put(hostId, partner.m_20148_());
                } else {
                    // Spectators can't start a fusion, which also keeps an absorbed partner from
                    // being matched into a second one.
                    if (host.m_5833_() || partner.m_5833_()) continue;
                    if (host.m_9236_() != partner.m_9236_()) continue;
                    if (host.m_20270_(partner) > c.engageRange) continue;
                    if (onCooldown(state, now, hostId) || onCooldown(state, now, partner.m_20148_())) continue;
                    desired.put(hostId, partner.m_20148_());
                }
            }
        }

        // Break fusions that are gone or have changed.
        Iterator<Map.Entry<UUID, UUID>> it = activeFusions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, UUID> link = it.next();
            // A host whose desired partner differs or is missing is broken, including when its
            // timer ran out above; it is removed before the new set is applied so that breakFusion
            // sees the old link.
            if (!link.getValue().equals(desired.get(link.getKey()))) {
                breakFusion(server, link.getKey(), link.getValue());
                it.remove();
            }
        }

        // Start new / maintain existing.
        for (Map.Entry<UUID, UUID> link : desired.entrySet()) {
            ServerPlayer host = server.m_6846_().m_11259_(link.getKey());
            ServerPlayer partner = server.m_6846_().m_11259_(link.getValue());
            // A player who logged out between matching and here is skipped; with no entry in
            // activeFusions written, the pair is matched fresh next tick.
            if (host == null || partner == null) continue;
            // isNew is decided before activeFusions is updated below, so startFusion runs only
            // once per pairing.
            boolean isNew = !link.getValue().equals(activeFusions.get(link.getKey()));
            if (isNew) {
                // Both start at the lower of the two health fractions (each of its own max);
                // subsequent ticks keep the partner mirrored to the host.
                double target = Math.min(healthFraction(host), healthFraction(partner));
                startFusion(server, host, partner);
                host.m_21153_((float) (host.m_21233_() * target));
                setHealthTo(partner, target);
            } else {
                mirrorHealth(host, partner);
            }
            maintainFusion(server, host, partner);
            // Updated after the isNew check so that later ticks take the mirror path.
            activeFusions.put(link.getKey(), link.getValue());
        }

        broadcastHostsIfChanged(server);
        broadcastWornIfChanged(server, worn);
        broadcastPairsIfChanged(server);
        broadcastOverflowIfChanged(server, state);
    }

    /** Push the fused-host set to every player only when it changes. */
    private static void broadcastHostsIfChanged(MinecraftServer server) {
        Set<UUID> current = activeFusions.keySet();
        // The key set is a live view, so lastBroadcastHosts keeps its own copy to compare against.
        if (current.equals(lastBroadcastHosts)) return;
        lastBroadcastHosts.clear();
        lastBroadcastHosts.addAll(current);
        for (ServerPlayer p : server.m_6846_().m_11314_()) sendHosts(p);
    }

    /** Push the worn-earring map to every player only when it changes, for the HUD overlay. */
    private static void broadcastWornIfChanged(MinecraftServer server, Map<UUID, Byte> worn) {
        if (worn.equals(lastBroadcastWorn)) return;
        // The map is rebuilt each tick by tick(), so storing the reference itself doesn't alias a
        // map that is changed later.
        lastBroadcastWorn = worn;
        for (ServerPlayer p : server.m_6846_().m_11314_()) sendWorn(p, worn);
    }

    private static void sendWorn(ServerPlayer player, Map<UUID, Byte> worn) {
        if (!ServerPlayNetworking.canSend(player, FusionPackets.WORN_EARRINGS)) return;
        FriendlyByteBuf buf = PacketByteBufs.create();
        FusionPackets.writeWorn(buf, worn);
        ServerPlayNetworking.send(player, FusionPackets.WORN_EARRINGS, buf);
    }

    /** Push the active fusion pairs to every player only when they change, for the HUD overlay. */
    private static void broadcastPairsIfChanged(MinecraftServer server) {
        if (activeFusions.equals(lastBroadcastPairs)) return;
        // A copy is needed because activeFusions keeps changing after this point.
        lastBroadcastPairs = new HashMap<>(activeFusions);
        for (ServerPlayer p : server.m_6846_().m_11314_()) sendPairs(p);
    }

    private static void sendPairs(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, FusionPackets.FUSION_PAIRS)) return;
        FriendlyByteBuf buf = PacketByteBufs.create();
        FusionPackets.writePairs(buf, activeFusions);
        ServerPlayNetworking.send(player, FusionPackets.FUSION_PAIRS, buf);
    }

    /**
     * Each fused Ki host's surplus power — the part of {@code powerMultiplier*(host+partner)} that
     * wouldn't fit under DBR's stat ceiling ({@code kiHosts[host].overflow}) — is held as a read-time
     * stat <em>multiplier</em>, not a stat. When the set of multipliers above 1 changes, it is handed
     * to {@link FusionOverflow} server-side and broadcast to every client.
     */
    private static void broadcastOverflowIfChanged(MinecraftServer server, FusionState state) {
        Map<UUID, Float> current = new HashMap<>();
        for (Map.Entry<UUID, FusionState.KiSnapshot> e : state.kiHosts.entrySet()) {
            double f = e.getValue().overflow;
            // Only factors above 1 are included; a host whose stats fit under the ceiling sends
            // nothing.
            if (f > 1.0) current.put(e.getKey(), (float) f);
        }
        if (current.equals(lastBroadcastOverflow)) return;
        lastBroadcastOverflow = current;
        // A map copy is handed over so later changes to current can't leak into the server-side
        // view.
        FusionOverflow.setServer(Map.copyOf(current));
        for (ServerPlayer p : server.m_6846_().m_11314_()) sendOverflow(p);
    }

    private static void sendOverflow(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, FusionPackets.FUSION_OVERFLOW)) return;
        FriendlyByteBuf buf = PacketByteBufs.create();
        FusionPackets.writeOverflow(buf, lastBroadcastOverflow);
        ServerPlayNetworking.send(player, FusionPackets.FUSION_OVERFLOW, buf);
    }

    private static void sendHosts(ServerPlayer player) {
        boolean can = ServerPlayNetworking.canSend(player, FusionPackets.FUSED_HOSTS);
        Addedwhatif.LOGGER.info("[fusion] sendHosts -> {} canSend={} hosts={}",
                player.m_7755_().getString(), can, activeFusions.keySet());
        if (!can) return;
        FriendlyByteBuf buf = PacketByteBufs.create();
        FusionPackets.writeHosts(buf, activeFusions.keySet());
        ServerPlayNetworking.send(player, FusionPackets.FUSED_HOSTS, buf);
    }

    // ---- fusion lifecycle ----------------------------------------------------------------

    private static void startFusion(MinecraftServer server, ServerPlayer host, ServerPlayer partner) {
        FusionState state = FusionState.get(server);
        // Save the partner's game mode for restoring later, then hide them as a spectator.
        state.originalGameModes.put(partner.m_20148_(), partner.f_8941_.m_9290_());
        partner.m_143403_(GameType.SPECTATOR);
        state.m_77762_();
        // Marks the start on the overworld clock from now(), the same clock that keepTimer and
        // tick read.
        fuseStart.put(host.m_20148_(), now(server));

        // Timer HUD: both players get the fusion countdown for the full fusion duration.
        applyTimer(host, cfg().durationTicks);
        applyTimer(partner, cfg().durationTicks);

        // Both powers are read before the Ki boost below raises the host's POWER.
        double effHost = effectivePower(host);
        double effPartner = effectivePower(partner);
        boolean needsResync = mergeHair(state, host, partner);
        // DBR Ki (fighting stats) — set the host's stats to powerMultiplier*(host+partner) and lock them.
        if (isKiUser(host) && isKiUser(partner) && applyKiBoost(state, host, partner)) needsResync = true;
        // Flash-resync the host so its client picks up the changed hair/stats.
        if (needsResync) resyncFlash(host);
        // effectivePower is never below zero or zero, since it falls back to DEFAULT_POWER, so the
        // division below is safe from zero.
        double fused = cfg().powerMultiplier * (effHost + effPartner); // operator-scalable fusion gain
        // Example: multiplier 1.0, host 100, partner 300 gives fused 400, boost 3.0;
        // MULTIPLY_TOTAL then scales the host's health to 4x.
        double boost = fused / effHost - 1.0; // factor over the host's base
        setModifier(host, Attributes.f_22276_, MOD_HEALTH, "Fusion health", boost, AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(host, Attributes.f_22281_, MOD_ATTACK, "Fusion attack", boost, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // Speed takes the same boost but capped by speedCap.
        setModifier(host, Attributes.f_22279_, MOD_SPEED, "Fusion speed", Math.min(boost, cfg().speedCap), AttributeModifier.Operation.MULTIPLY_TOTAL);
        // These amounts are the partner's current totals, read while the partner holds their own
        // gear.
        setModifier(host, Attributes.f_22284_, MOD_ARMOR, "Fusion armor", partner.m_21133_(Attributes.f_22284_), AttributeModifier.Operation.ADDITION);
        setModifier(host, Attributes.f_22285_, MOD_TOUGH, "Fusion toughness", partner.m_21133_(Attributes.f_22285_), AttributeModifier.Operation.ADDITION);
        setModifier(host, Attributes.f_22278_, MOD_KNOCK, "Fusion knockback", partner.m_21133_(Attributes.f_22278_), AttributeModifier.Operation.ADDITION);
    }

    /** Per-tick upkeep while a fusion is live. Break conditions are handled in {@link #tick}. */
    private static void maintainFusion(MinecraftServer server, ServerPlayer host, ServerPlayer partner) {
        // Keep the spectating partner's camera on themselves rather than on another entity.
        if (partner.m_8954_() != partner) partner.m_9213_(partner);
        // Don't drag the partner along while the host is away in a resync flash.
        if (!pendingResync.containsKey(host.m_20148_())) followHost(host, partner);
        lockKiTraining(host);
        keepTimer(server, host, partner);
    }

    /**
     * Tear a fusion down and <em>always</em> start the cooldown for both players. Ki hosts get their
     * base stats back and the training points gained while fused are split half/half. The host loses
     * every fusion modifier, the timer, and gets the recharge effect; health is carried back as the
     * host's final health fraction. The partner leaves spectator mode, gets the recharge effect and
     * the same health fraction — or is killed if the host died.
     */
    private static void breakFusion(MinecraftServer server, UUID hostId, UUID partnerId) {
        ServerPlayer host = server.m_6846_().m_11259_(hostId);
        boolean hostDied = host != null && !host.m_6084_();
        FusionState state = FusionState.get(server);
        // Capture the host's health fraction (of the fused max) BEFORE its modifiers are stripped.
        boolean haveFrac = host != null;
        // Read before the modifiers are cleared: the fraction is of the fused max, so it carries
        // over as a proportion and not as raw health points. A zero max counts as full health.
        float healthFrac = haveFrac && host.m_21233_() > 0.0f ? host.m_21223_() / host.m_21233_() : 1.0f;
        fuseStart.remove(hostId);
        // Cooldown is written for both players on every break, even when either of them is
        // offline.
        long until = now(server) + cfg().cooldownTicks;
        state.cooldownUntil.put(hostId, until);
        state.cooldownUntil.put(partnerId, until);
        state.m_77762_();

        // Ki users: split the TP gained while fused between both players and restore the host's base
        // stats. TP for a player who is offline stays banked until they join.
        boolean kiRestored = false;
        // Whether the partner actually received training points, so it can be flash-resynced below.
        boolean partnerGotTp = false;
        FusionState.KiSnapshot kiSnap = state.kiHosts.get(hostId);
        if (kiSnap != null) {
            // Integer halving: with an odd total, one point is lost. Example: 7 gives 3 to each
            // player.
            long half = kiSnap.gainedTp / 2L;
            grantTp(state, hostId, half);
            grantTp(state, partnerId, half);
            // restoreKiBase runs first to write back the original TP, then the banked half is
            // added on top of it; the other order would overwrite the granted half.
            if (host != null) { restoreKiBase(state, host); applyPendingTp(server, hostId); kiRestored = true; }
            // The partner's half stays in pendingTp if they are offline, and the join handler
            // grants it.
            partnerGotTp = applyPendingTp(server, partnerId);
            state.m_77762_();
        }

        // Host: strip every fusion modifier, clear the timer, recharge, carry health back.
        if (host != null) {
            clearModifier(host, Attributes.f_22276_, MOD_HEALTH);
            clearModifier(host, Attributes.f_22281_, MOD_ATTACK);
            clearModifier(host, Attributes.f_22279_, MOD_SPEED);
            clearModifier(host, Attributes.f_22284_, MOD_ARMOR);
            clearModifier(host, Attributes.f_22285_, MOD_TOUGH);
            clearModifier(host, Attributes.f_22278_, MOD_KNOCK);
            host.m_21195_(ModEffects.FUSION_TIMER);
            applyRecharge(host, cfg().cooldownTicks);
            // The health is set after the modifiers are removed, so the fraction is applied to the
            // unboosted max.
            if (!hostDied) host.m_21153_(healthFrac * host.m_21233_());
            // Revert the hair; flash-resync the host if hair or Ki changed, unless the host died.
            boolean sync = restoreHair(state, host) || kiRestored;
            if (sync && !hostDied) resyncFlash(host);
        }

        // Partner: exit spectator, clear the timer, recharge, carry health back.
        ServerPlayer partner = server.m_6846_().m_11259_(partnerId);
        if (partner != null) {
            // The camera is reset to the partner before the mode change, so they are not still
            // spectating another entity.
            partner.m_9213_(partner);
            restoreGameMode(server, partner);
            partner.m_21195_(ModEffects.FUSION_TIMER);
            applyRecharge(partner, cfg().cooldownTicks);
            if (hostDied) {
                // The partner dies with the host.
                partner.m_6469_(fusionDeathSource(server), Float.MAX_VALUE);
            } else {
                if (haveFrac) partner.m_21153_(healthFrac * partner.m_21233_());
                // Flash-resync the partner only when they actually received training points.
                if (partnerGotTp) resyncFlash(partner);
            }
        }
    }

    /** Whether a player is a DBR Ki user, via its ForgeData tag. */
    private static boolean isKiUser(ServerPlayer player) {
        CompoundTag fd = ForgeData.of(player);
        return fd != null && fd.m_128471_("IS_KI_USER");
    }

    /**
     * Give the host a fused hairstyle built from both players' hair, when both have hair data and a
     * merge is possible. The host's original hair is cached for {@link #restoreHair}.
     */
    private static boolean mergeHair(FusionState state, ServerPlayer host, ServerPlayer partner) {
        CompoundTag hostFd = ForgeData.of(host);
        CompoundTag partnerFd = ForgeData.of(partner);
        if (hostFd == null || partnerFd == null) return false;
        String hostHair = hostFd.m_128461_("HAIR_DATA");
        String partnerHair = partnerFd.m_128461_("HAIR_DATA");
        // getString gives an empty string for a missing key, so a missing hair entry counts as
        // having no hair.
        if (hostHair.isEmpty() || partnerHair.isEmpty()) return false;
        // A configured hair recipe wins; otherwise fall back to the generic merge.
        String merged = HairRecipes.resolve(hostHair, partnerHair);
        if (merged == null) merged = HairData.merge(hostHair, partnerHair);
        if (merged == null) return false;
        // The original is only cached after a merge succeeds, so restoreHair reverts only hosts
        // whose hair really changed.
        state.originalHair.put(host.m_20148_(), hostHair);
        hostFd.m_128359_("HAIR_DATA", merged);
        state.m_77762_();
        return true;
    }

    /** Revert the host to their own hair and persist the cleared cache. */
    private static boolean restoreHair(FusionState state, ServerPlayer host) {
        String original = state.originalHair.remove(host.m_20148_());
        if (original == null) return false;
        CompoundTag fd = ForgeData.of(host);
        if (fd != null) fd.m_128359_("HAIR_DATA", original);
        state.m_77762_();
        return true;
    }

    /** The void dimension a player briefly visits during a resync flash. */
    private static final ResourceKey<Level> FUSION_VOID =
            ResourceKey.m_135785_(Registries.f_256858_, Addedwhatif.id("fusion_1"));

    /**
     * Force a player's client to re-receive their synced data by a <b>dimension round-trip</b> with a
     * <b>delayed</b> return: the player is sent to {@link #FUSION_VOID} and kept there for
     * {@link PendingResync#ticks} before {@link #processResync} sends them back where they stood.
     * The player is invulnerable while away.
     */
    private static void resyncFlash(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        // One flash at a time, so a second one can't overwrite the saved origin.
        if (server == null || pendingResync.containsKey(player.m_20148_())) return;
        ServerLevel from = player.m_284548_();
        ResourceKey<Level> originalDim = from.m_46472_();
        // A player already in the void is not flashed again, since that would save the void as
        // their origin.
        if (originalDim == FUSION_VOID) return;
        ServerLevel flash = server.m_129880_(FUSION_VOID);
        if (flash == null) return;
        pendingResync.put(player.m_20148_(), new PendingResync(
                originalDim, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), player.m_146909_(), 2));
        playFlash(from, player.m_20185_(), player.m_20186_(), player.m_20189_());
        player.m_20331_(true); // invulnerable while away
        // The void arrival point is fixed; only the facing is kept.
        player.m_8999_(flash, 0.5, 100.0, 0.5, player.m_146908_(), player.m_146909_());
    }

    /**
     * Counts down every pending resync; once the wait is over, sends the player back. Entries for
     * players who logged out are dropped.
     */
    private static void processResync(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PendingResync>> it = pendingResync.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PendingResync> e = it.next();
            ServerPlayer player = server.m_6846_().m_11259_(e.getKey());
            if (player == null) { it.remove(); continue; }
            PendingResync r = e.getValue();
            // Counts down until ticks reaches 1; the return happens on that call.
            if (r.ticks > 1) { r.ticks--; continue; }
            ServerLevel back = server.m_129880_(r.dim);
            // If the origin dimension is gone the player stays where they are, but invulnerability
            // is still taken away.
            if (back != null) player.m_8999_(back, r.x, r.y, r.z, r.yaw, r.pitch);
            player.m_20331_(false);
            playArrive(back != null ? back : player.m_284548_(), r.x, r.y, r.z);
            it.remove();
        }
    }

    /** Particles and sound where the player leaves for the resync flash. */
    private static void playFlash(ServerLevel world, double x, double y, double z) {
        world.m_8767_(ParticleTypes.f_123747_, x, y + 1.0, z, 2, 0.0, 0.0, 0.0, 0.0);
        world.m_8767_(ParticleTypes.f_123812_, x, y + 1.0, z, 1, 0.0, 0.0, 0.0, 0.0);
        world.m_6263_(null, x, y, z, SoundEvents.f_12089_, SoundSource.PLAYERS, 1.6f, 1.3f);
    }

    /** Particles and sound as the player returns from the resync flash. */
    private static void playArrive(ServerLevel world, double x, double y, double z) {
        world.m_8767_(ParticleTypes.f_123767_, x, y + 1.0, z, 80, 0.4, 0.9, 0.4, 0.35);
        world.m_8767_(ParticleTypes.f_123747_, x, y + 1.0, z, 1, 0.0, 0.0, 0.0, 0.0);
        world.m_6263_(null, x, y, z, SoundEvents.f_11736_, SoundSource.PLAYERS, 1.3f, 1.5f);
    }

    /** DBR fighting stats boosted on fusion. */
    private static final String[] KI_STATS = {"POWER", "CONSTITUTION", "RESISTANCE", "SPIRIT"};
    /** The fighting stats that may exceed the stat ceiling and be carried as an overflow multiplier;
     * the others are simply clamped. */
    private static final Set<String> BOOSTABLE_KI_STATS = Set.of("POWER", "RESISTANCE");
    /** Storable ceiling — DBR's configured maximum when it is finite and positive, never above
     * {@link #MAX_STORED_STAT}. */
    private static double statCeiling() {
        double c = DbrConfig.maxAttributes();
        // Example: a DBR maximum of 1e6 gives a ceiling of 1e6; a zero, negative, NaN or infinite
        // maximum falls back to MAX_STORED_STAT.
        return (Double.isFinite(c) && c > 0.0) ? Math.min(c, MAX_STORED_STAT) : MAX_STORED_STAT;
    }
    /**
     * Stays under Long.MAX_VALUE so the (long) cast in applyKiBoost can't saturate, even though
     * double rounding near that range is coarse.
     */
    private static final double MAX_STORED_STAT = 9.0e18; // < Long.MAX_VALUE, exactly representable

    /**
     * Boost the host's Ki stats to {@code powerMultiplier*(host+partner)}, each capped to the stat
     * ceiling. When {@code overflowMultiplier} is on, boostable stats past the ceiling are stored
     * divided by an {@code overflow} factor that is carried as a read-time multiplier (see
     * {@link FusionOverflow}) instead of being lost to the clamp. The host's original stats and TP
     * are snapshotted; the fused stats are what {@link #lockKiTraining} enforces and
     * {@link #restoreKiBase} reverts from. Returns false if either player has no ForgeData.
     */
    private static boolean applyKiBoost(FusionState state, ServerPlayer host, ServerPlayer partner) {
        CompoundTag hostFd = ForgeData.of(host);
        CompoundTag partnerFd = ForgeData.of(partner);
        if (hostFd == null || partnerFd == null) return false;
        FusionSettings c = cfg();
        double mult = c.powerMultiplier;
        double ceiling = statCeiling();
        // The overflow is the largest factor by which a boostable stat's wanted value exceeds the ceiling.
        double overflow = 1.0;
        if (c.overflowMultiplier) {
            for (String stat : KI_STATS) {
                if (!BOOSTABLE_KI_STATS.contains(stat)) continue;
                double want = wantedStat(mult, hostFd, partnerFd, stat);
                // Example: ceiling 1000 with wanted POWER 5000 and RESISTANCE 2000 gives overflow
                // 5; POWER is stored as 1000 and RESISTANCE as 400.
                if (want > ceiling) overflow = Math.max(overflow, want / ceiling);
            }
        }
        // A non-finite or sub-1 overflow falls back to the plain clamp.
        if (!Double.isFinite(overflow) || overflow < 1.0) overflow = 1.0;

        Map<String, Long> originals = new HashMap<>(), fusedStats = new HashMap<>();
        for (String stat : KI_STATS) {
            long original = hostFd.m_128454_(stat);
            double want = wantedStat(mult, hostFd, partnerFd, stat);
            // Only boostable stats are divided; CONSTITUTION and SPIRIT are just clamped below.
            double store = BOOSTABLE_KI_STATS.contains(stat) ? want / overflow : want;
            // Math.min with the ceiling keeps the cast within the long range, and the cast
            // truncates any fraction.
            long fused = (long) Math.min(store, ceiling);
            originals.put(stat, original);
            fusedStats.put(stat, fused);
            hostFd.m_128356_(stat, fused);
        }
        // Read before it is zeroed below, and restored by restoreKiBase.
        long originalTp = hostFd.m_128454_("TRAINING_POINTS");

        state.kiHosts.put(host.m_20148_(), new FusionState.KiSnapshot(originals, fusedStats, originalTp, 0L, overflow));
        // Zeroing after the snapshot lets lockKiTraining count any later TP as gained during the
        // fusion.
        hostFd.m_128356_("TRAINING_POINTS", 0L); // the host trains nothing while fused
        state.m_77762_();
        if (overflow > 1.0) {
            Addedwhatif.LOGGER.info("[fusion] {} fused past DBR's stored cap ({}): carrying {}x as a read-time multiplier so no power is lost to the clamp",
                    host.m_7755_().getString(), (long) ceiling, overflow);
        }
        return true;
    }

    /** The uncapped fused value of {@code stat}: {@code powerMultiplier*(host+partner)}. */
    private static double wantedStat(double mult, CompoundTag hostFd, CompoundTag partnerFd, String stat) {
        // Each operand is widened to double before adding, so large long stats can't overflow the
        // sum.
        return mult * ((double) hostFd.m_128454_(stat) + partnerFd.m_128454_(stat));
    }

    /**
     * Enforce the Ki lock on the host, every tick while fused:
     * <ul>
     *   <li>move any TP the host gained into the snapshot (for the half-split on break);</li>
     *   <li>re-assert any stat that drifted off its fused value.</li>
     * </ul>
     */
    private static void lockKiTraining(ServerPlayer host) {
        MinecraftServer server = host.m_20194_();
        if (server == null) return;
        FusionState state = FusionState.get(server);
        FusionState.KiSnapshot snap = state.kiHosts.get(host.m_20148_());
        if (snap == null) return;
        CompoundTag fd = ForgeData.of(host);
        if (fd == null) return;

        long tp = fd.m_128454_("TRAINING_POINTS");
        // Only positive TP is collected; a negative value is left unchanged.
        if (tp > 0) {
            snap.gainedTp += tp;
            fd.m_128356_("TRAINING_POINTS", 0L);
            state.m_77762_();
        }
        for (Map.Entry<String, Long> e : snap.fusedStats.entrySet()) {
            // Only a drifted value is written, so the tag is not rewritten every tick.
            if (fd.m_128454_(e.getKey()) != e.getValue()) fd.m_128356_(e.getKey(), e.getValue());
        }
    }

    /** Restore the host's pre-fusion Ki stats and TP. True if a snapshot existed. */
    private static boolean restoreKiBase(FusionState state, ServerPlayer host) {
        // remove also clears the snapshot, so the restore runs once; the join handler uses the
        // same path for hosts who were offline when the fusion broke.
        FusionState.KiSnapshot snap = state.kiHosts.remove(host.m_20148_());
        if (snap == null) return false;
        CompoundTag fd = ForgeData.of(host);
        if (fd != null) {
            for (Map.Entry<String, Long> e : snap.originalStats.entrySet()) fd.m_128356_(e.getKey(), e.getValue());
            fd.m_128356_("TRAINING_POINTS", snap.originalTp);
        }
        state.m_77762_();
        return true;
    }

    /** Bank a fusion TP reward for {@code id}, applied once they are online. */
    private static void grantTp(FusionState state, UUID id, long amount) {
        // Zero or negative amounts are never banked; merge adds to any TP already pending.
        if (amount > 0) state.pendingTp.merge(id, amount, Long::sum);
    }

    /** Apply + claim any banked fusion TP for this player. Returns true if anything was granted. */
    private static boolean applyPendingTp(MinecraftServer server, UUID id) {
        ServerPlayer p = server.m_6846_().m_11259_(id);
        if (p == null) return false;
        FusionState state = FusionState.get(server);
        // The entry is removed before it is applied, so TP is granted only once even if ForgeData
        // is missing, in which case it is lost.
        Long amount = state.pendingTp.remove(id);
        if (amount == null || amount == 0L) return false;
        CompoundTag fd = ForgeData.of(p);
        if (fd != null) fd.m_128356_("TRAINING_POINTS", fd.m_128454_("TRAINING_POINTS") + amount);
        state.m_77762_();
        return true;
    }

    /** The player's current power for the fusion formula: their {@code POWER} scaled by how
     * much of it they're actually <em>releasing</em> (the {@code RELEASE} value, clamped to 0–1).
     * Falls back to a flat {@link #DEFAULT_POWER} if there is no usable power. */
    private static double effectivePower(ServerPlayer player) {
        CompoundTag fd = ForgeData.of(player);
        if (fd == null) return DEFAULT_POWER;
        long power = fd.m_128454_("POWER");
        if (power <= 0) return DEFAULT_POWER;
        // RELEASE counts as fully released when missing. Example: POWER 1000 with RELEASE 0.25
        // gives 250.
        double release = fd.m_128441_("RELEASE") ? fd.m_128459_("RELEASE") : 1.0;
        release = Math.max(0.0, Math.min(1.0, release));
        double eff = power * release;
        return eff > 0 ? eff : DEFAULT_POWER;
    }

    // ---- cooldown / state ----------------------------------------------------------------

    private static long now(MinecraftServer server) {
        // Every timer and cooldown uses the overworld game time, so all dimensions share one
        // clock.
        return server.m_129783_().m_46467_();
    }

    private static boolean onCooldown(FusionState state, long now, UUID id) {
        Long until = state.cooldownUntil.get(id);
        return until != null && now < until;
    }

    /**
     * Drop expired cooldowns of online players, and re-apply the recharging effect with the real
     * remaining time to anyone on cooldown who has lost it.
     */
    private static void maintainCooldowns(FusionState state, List<ServerPlayer> players, long now) {
        for (ServerPlayer p : players) {
            Long until = state.cooldownUntil.get(p.m_20148_());
            if (until == null) continue;
            // Only online players are checked, so an offline player's expired entry stays until
            // they come back; onCooldown still treats it as expired.
            if (now >= until) {
                state.cooldownUntil.remove(p.m_20148_());
                state.m_77762_();
            } else if (!p.m_21023_(ModEffects.FUSION_RECHARGING)) {
                // until - now is positive here; the int cast assumes cooldowns fit in an int tick
                // count.
                applyRecharge(p, (int) (until - now));
            }
        }
    }

    /** Keep both players' fusion timer effect showing the fusion's remaining time
     * (remaining = durationTicks - elapsed). Re-applied only when the effect is missing. */
    private static void keepTimer(MinecraftServer server, ServerPlayer host, ServerPlayer partner) {
        Long start = fuseStart.get(host.m_20148_());
        if (start == null) return;
        // Example: duration 1200 with 200 elapsed gives 1000 ticks left on the effect.
        int remaining = (int) (cfg().durationTicks - (now(server) - start));
        if (remaining <= 0) return; // end-of-fusion tick is breakFusion's to clean up
        if (!host.m_21023_(ModEffects.FUSION_TIMER)) applyTimer(host, remaining);
        if (!partner.m_21023_(ModEffects.FUSION_TIMER)) applyTimer(partner, remaining);
    }

    private static void applyTimer(ServerPlayer p, int ticks) {
        p.m_7292_(new MobEffectInstance(ModEffects.FUSION_TIMER, ticks, 0, false, false, true));
    }

    private static void applyRecharge(ServerPlayer p, int ticks) {
        p.m_7292_(new MobEffectInstance(ModEffects.FUSION_RECHARGING, ticks, 0, false, false, true));
    }

    /** Keep the absorbed partner on the host: teleport them onto the host whenever they are in
     * another dimension or more than a block away. */
    private static void followHost(ServerPlayer host, ServerPlayer partner) {
        ServerLevel hostWorld = host.m_284548_();
        // Squared distance is compared with FOLLOW_SLACK_SQ of 1.0, so the limit is one block.
        if (partner.m_284548_() != hostWorld || partner.m_20280_(host) > FOLLOW_SLACK_SQ) {
            partner.m_8999_(hostWorld, host.m_20185_(), host.m_20186_(), host.m_20189_(),
                    host.m_146908_(), host.m_146909_());
        }
    }

    /**
     * Revert the player to the game mode saved in {@link #startFusion}, or SURVIVAL when none was saved.
     */
    private static void restoreGameMode(MinecraftServer server, ServerPlayer player) {
        FusionState state = FusionState.get(server);
        GameType original = state.originalGameModes.remove(player.m_20148_());
        state.m_77762_();
        // With no saved mode, SURVIVAL is used, as for a partner whose entry has already been
        // removed.
        player.m_143403_(original != null ? original : GameType.SURVIVAL);
    }

    // ---- attribute mirroring & helpers ---------------------------------------------------

    /** Fraction of a player's max health currently held (0.0 = dead, 1.0 = full). */
    private static double healthFraction(ServerPlayer p) {
        float max = p.m_21233_();
        return max > 0.0f ? p.m_21223_() / max : 0.0;
    }

    /** Mirror the host's health fraction onto the partner while fused, as a fraction of the
     * partner's own max. */
    private static void mirrorHealth(ServerPlayer host, ServerPlayer partner) {
        setHealthTo(partner, healthFraction(host));
    }

    /** Set a player's health to {@code fraction} x their CURRENT max — never touches their max. */
    private static void setHealthTo(ServerPlayer player, double fraction) {
        float target = (float) (player.m_21233_() * fraction);
        // Writes only past a 0.01 difference, so float rounding doesn't cause a health write every
        // tick.
        if (Math.abs(player.m_21223_() - target) > 0.01f) player.m_21153_(target);
    }

    /** The damage that kills a fused partner when their host dies mid-fusion, using the mod's
     * {@code fusion_death} damage type. */
    private static DamageSource fusionDeathSource(MinecraftServer server) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(
                Registries.f_268580_, Addedwhatif.id("fusion_death"));
        return new DamageSource(server.m_206579_().m_175515_(Registries.f_268580_).m_246971_(key));
    }

    /** The pair id of the worn Potara earring of the given side, else null. Curios slots when
     * Curios is present, else the main inventory and then the offhand. */
    private static String earringPair(ServerPlayer p, Item role) {
        if (CURIOS_LOADED) return CuriosCompat.wornPair(p, role);
        for (ItemStack s : p.m_150109_().f_35974_) {
            String id = pairId(s, role);
            if (id != null) return id;
        }
        // Main inventory slots are checked first, so an earring there wins over the offhand.
        return pairId(p.m_150109_().f_35976_.get(0), role);
    }

    // The pair id if the stack is the given Potara side and carries one, else null.
    private static String pairId(ItemStack stack, Item role) {
        if (stack.m_150930_(role)) {
            CompoundTag nbt = stack.m_41783_();
            // An earring with no pair tag can't be matched and counts as not worn.
            if (nbt != null && nbt.m_128441_("pair")) return nbt.m_128461_("pair");
        }
        return null;
    }

    /** Idempotently set/replace an attribute modifier under a stable id; an identical one is left as is. */
    private static void setModifier(LivingEntity e, Attribute attr, UUID id, String name, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = e.m_21051_(attr);
        if (inst == null) return;
        AttributeModifier current = inst.m_22111_(id);
        if (current != null) {
            // The same operation and an amount within 1e-6 is treated as unchanged, so re-applying
            // at the start of every fusion doesn't churn the modifier.
            if (current.m_22217_() == op && Math.abs(current.m_22218_() - amount) < 1.0e-6) return;
            // Removed before being added again, since adding a second modifier under an existing
            // id would fail.
            inst.m_22120_(id);
        }
        inst.m_22118_(new AttributeModifier(id, name, amount, op));
    }

    private static void clearModifier(LivingEntity e, Attribute attr, UUID id) {
        AttributeInstance inst = e.m_21051_(attr);
        if (inst != null && inst.m_22111_(id) != null) inst.m_22120_(id);
    }
}
