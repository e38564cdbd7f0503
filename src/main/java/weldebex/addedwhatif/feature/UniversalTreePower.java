package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.CuriosWorn;
import weldebex.addedwhatif.compat.DbrApi;
import weldebex.addedwhatif.compat.DbrFormRegistry;
import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.DbrLightning;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.compat.EpicFightDodge;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.config.ItemPowerConfig;
import weldebex.addedwhatif.config.ItemPowerSettings;
import weldebex.addedwhatif.config.UiBaseSettings;
import weldebex.addedwhatif.effect.ModEffects;
import weldebex.addedwhatif.item.PowerItems;
import weldebex.addedwhatif.network.PowerPackets;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;
import weldebex.addedwhatif.platform.network.PacketByteBufs;
import weldebex.addedwhatif.platform.network.ServerPlayNetworking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * The Universal Tree power: a player wearing the Universal Tree Leaf in a
 * Curios slot, or carrying the {@code universel_tree_power} effect, gets
 * vanilla attribute bonuses (health, armour, toughness, knockback), its hits
 * scaled by UniversalTreeDamageMixin,
 * and a multiplier on DBR's {@code POWER} / {@code RESISTANCE}. The vanilla
 * half is skipped for DBR ki-users unless the config says otherwise.
 *
 * <p>Curios is local-only, so every tick the server collects who is
 * empowered and broadcasts the set to <b>all</b> clients ({@link PowerPackets});
 * clients read that set instead of deciding for themselves.
 *
 * <p>Runs on the server tick and is idempotent.
 */
public final class UniversalTreePower {

    private UniversalTreePower() {}

    private static ItemPowerSettings cfg() {
        return ItemPowerConfig.universalTree();
    }

    // Fixed modifier ids so re-applying replaces instead of stacking.
    private static final UUID MOD_HEALTH = UUID.fromString("a1e5c002-0000-0000-0000-000000000001");
    private static final UUID MOD_ATTACK = UUID.fromString("a1e5c002-0000-0000-0000-000000000002");
    private static final UUID MOD_ARMOR = UUID.fromString("a1e5c002-0000-0000-0000-000000000003");
    private static final UUID MOD_TOUGH = UUID.fromString("a1e5c002-0000-0000-0000-000000000004");
    private static final UUID MOD_KNOCK = UUID.fromString("a1e5c002-0000-0000-0000-000000000005");

    /** Flat attribute bonuses. */
    private static final double ARMOR_CAP = 30.0;
    private static final double TOUGHNESS_CAP = 20.0;
    private static final double KNOCKBACK_CAP = 1.0;

    /** One-shot confirmation that the DBR POWER/RESISTANCE hook is live. */
    private static boolean loggedFirstBoost;

    /** How many ticks a player keeps being re-sent the broadcast. */
    private static final int RESEND_TICKS = 120; // 6 s
    private static final int RESEND_EVERY = 10;  // 0.5 s

    public static void register() {
        ItemPowerConfig.load();

        if (!CuriosWorn.available()) {
            Addedwhatif.LOGGER.info("[power] Curios not present — the Universal Tree Leaf has no slot to sit in and will do nothing on this pack.");
        }

        // Server authority: only the server writes attributes, so the change replicates.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            Map<UUID, Double> current = new HashMap<>();
            // The multiplier is read once per tick, so every player in this tick's set carries the
            // same value even if the config reloads mid-tick.
            double mult = cfg().dbrMultiplier;
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                // Attributes are refreshed for every online player, not just empowered ones. This
                // is how modifiers are cleared the tick after the leaf or effect goes away.
                refreshAttributes(p);
                if (isEmpowered(p)) {
                    // The map value is the multiplier clients will apply. Clients have no config
                    // of their own for it.
                    current.put(p.m_20148_(), mult);
                }
            }
            broadcastEmpowered(server, current);
            flushResends(server);
        });

        // Whoever (re)joins must get the current set.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> resend.put(handler.f_9743_.m_20148_(), RESEND_TICKS));

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Drop per-player Curios state and any pending resend so neither outlives the
            // connection.
            CuriosWorn.forget(handler.f_9743_);
            resend.remove(handler.f_9743_.m_20148_());
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> dispatcher.register(
            Commands.m_82127_("awifitems")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("reload").executes(ctx -> {
                    ItemPowerConfig.reload();
                    ctx.getSource().m_288197_(() -> Component.m_237113_("§aAddedWhatIf item-power config reloaded."), true);
                    return 1;
                }))
                .then(Commands.m_82127_("status").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_230896_();
                    // A command run from the console or a command block has no player to report
                    // on.
                    if (p == null) {
                        ctx.getSource().m_288197_(() -> Component.m_237113_("§cRun this as a player."), false);
                        return 0;
                    }
                    for (String line : status(p)) {
                        ctx.getSource().m_288197_(() -> Component.m_237113_(line), false);
                    }
                    return 1;
                }))));
    }

    /**
     * True when this player's Universal Tree power is active: the leaf is worn
     * in a Curios slot, OR they carry the {@code universel_tree_power} effect.
     * On the client it answers from the set the server broadcast.
     */
    public static boolean isEmpowered(Player player) {
        if (player == null || player.m_9236_() == null) {
            return false;
        }
        // Clients cannot see other players' Curios or effects. They answer only from the server's
        // broadcast set, so the config and slots are never consulted on that side.
        if (player.m_9236_().f_46443_) {
            // Client side: read the set the server broadcast.
            return EmpoweredPlayers.multiplier(player) != null;
        }
        // No power while the config is disabled.
        if (!cfg().enabled) {
            return false;
        }
        return CuriosWorn.isWearing(player, PowerItems.UNIVERSAL_TREE_LEAF)
            || player.m_21023_(ModEffects.UNIVERSEL_TREE_POWER);
    }

    /**
     * The multiplier actually applied to a player's DBR {@code POWER} /
     * {@code RESISTANCE}: {@code dbr_multiplier} for a powered player, {@code 1.0}
     * for everyone else.
     *
     * <p>{@code 1.0} is a <b>value, not a cancellation</b>: the mixin that reads
     * it multiplies by whatever is returned.
     */
    public static double dbrMultiplier(Player player) {
        // Log once that the mixin hook reached us.
        if (!multiplierHookSeen) {
            multiplierHookSeen = true;
            Addedwhatif.LOGGER.info("[power] DBR multiplier hook is live (form multiplier intercepted)");
        }
        if (player == null || player.m_9236_() == null) {
            return 1.0;
        }
        // The client has no view of other players' Curios, so it reads the
        // broadcast set instead; `dbr_multiplier` travels with it.
        if (player.m_9236_().f_46443_) {
            // A player missing from the synced set gets 1.0, the same as an unpowered player.
            Double synced = EmpoweredPlayers.multiplier(player);
            return synced == null ? 1.0 : synced;
        }
        if (!isEmpowered(player)) {
            return 1.0;
        }
        double mult = cfg().dbrMultiplier;
        // This is logged once, and only when the multiplier actually changes values. A multiplier
        // of 1.0 is a no-op and is not reported.
        if (!loggedFirstBoost && mult != 1.0) {
            loggedFirstBoost = true;
            Addedwhatif.LOGGER.info("[power] universal tree leaf is multiplying DBR POWER/RESISTANCE by {}", mult);
        }
        return mult;
    }

    /** Players still to be re-sent the broadcast, with ticks left to keep trying. */
    private static final Map<UUID, Integer> resend = new ConcurrentHashMap<>();

    /** The last set we told the clients about, so we only send on change. */
    private static volatile Map<UUID, Double> lastBroadcast = Map.of();

    /** One-shot: the DBR multiplier hook fired at all. */
    private static volatile boolean multiplierHookSeen;

    private static void broadcastEmpowered(MinecraftServer server, Map<UUID, Double> current) {
        // Map equality compares both UUIDs and multipliers. An unchanged set sends no packet, and
        // a change to dbr_multiplier alone counts as a change.
        if (current.equals(lastBroadcast)) {
            return;
        }
        // Keep an unmodifiable snapshot. The tick's working map is not reused, and sendEmpowered
        // and status read lastBroadcast later. Map.copyOf rejects null keys and values, so every
        // entry put into current must be non-null.
        lastBroadcast = Map.copyOf(current);
        // Hand the server-side copy the same set directly.
        EmpoweredPlayers.setServer(lastBroadcast);
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (!sendEmpowered(p)) {
                // This client cannot take the packet yet; keep retrying for a while.
                resend.put(p.m_20148_(), RESEND_TICKS);
            }
        }
    }

    private static void flushResends(MinecraftServer server) {
        if (resend.isEmpty()) {
            return;
        }
        // Only online players are visited. Entries for players who left are removed by the
        // disconnect handler instead.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            Integer left = resend.get(p.m_20148_());
            if (left == null) {
                continue;
            }
            // The retry window has expired. Stop tracking this player whether or not any send ever
            // succeeded.
            if (left <= 0) {
                resend.remove(p.m_20148_());
                continue;
            }
            resend.put(p.m_20148_(), left - 1);
            // The countdown starts at RESEND_TICKS. An attempt is made whenever the remaining
            // count is a multiple of RESEND_EVERY, so at 120, 110, … 10. That is 12 attempts over
            // 6 s. When the count reaches 0, the entry is dropped on the next tick.
            if (left % RESEND_EVERY == 0) {
                sendEmpowered(p);
            }
        }
    }

    private static boolean sendEmpowered(ServerPlayer player) {
        // A client that has not registered the channel must not be sent the packet. Returning
        // false lets the caller queue a retry.
        if (!ServerPlayNetworking.canSend(player, PowerPackets.EMPOWERED)) {
            return false;
        }
        FriendlyByteBuf buf = PacketByteBufs.create();
        // This always sends the latest snapshot, not the set as it was when the retry was queued.
        // Late retries therefore deliver current data.
        PowerPackets.writeEmpowered(buf, lastBroadcast);
        ServerPlayNetworking.send(player, PowerPackets.EMPOWERED, buf);
        return true;
    }

    /** One-shot: did the DBR "format values" mixin ever run? */
    private static volatile boolean formNameHookSeen;

    /**
     * One-shot: the DBR aura-colour hook fired for a player whose held-form entry
     * carries an inner {@code "Aura Color 2"} slot.
     */
    private static volatile boolean auraInnerSlotSeen;

    /** One-shot: the DBR aura-colour hook fired at all, any form. */
    private static volatile boolean auraHookSeen;

    /** One-shot: the DBR lightning hook fired. */
    private static volatile boolean lightningHookSeen;

    /** Called from the DBR colour-format hook; {@code innerAuraSlot} = held form has "Aura Color 2". */
    public static void noteAuraHook(boolean innerAuraSlot) {
        auraHookSeen = true;
        if (innerAuraSlot) {
            auraInnerSlotSeen = true;
        }
    }

    /** Called from the DBR lightning hook; proves that mixin applied. */
    public static void noteLightningHook() {
        lightningHookSeen = true;
    }

    /** Called from the DBR "format values" hook whenever a live form name is produced. */
    public static void noteFormNameHook() {
        formNameHookSeen = true;
    }

    /**
     * The label a powered player's form is prefixed with, or "" when disabled.
     * Consumed by the DBR value-format mixin.
     */
    public static String formNamePrefix() {
        // An empty string means no prefix, so a disabled config leaves DBR form names unchanged.
        return cfg().enabled ? cfg().formNamePrefix : "";
    }

    /**
     * The shorter prefix ({@code form_name_prefix_short}) used in the form grid,
     * or "" when disabled.
     */
    public static String formNamePrefixShort() {
        return cfg().enabled ? cfg().formNamePrefixShort : "";
    }

    /** Per-branch status lines ({@code /awifitems status}). */
    public static List<String> status(ServerPlayer player) {
        ItemPowerSettings s = cfg();
        List<String> out = new ArrayList<>();
        out.add("§6— AddedWhatIf: universal_tree_power —");
        out.add("§7  DBR API §f" + DbrApi.describe());
        out.add(tick(s.enabled) + " config enabled §7= §f" + s.enabled);
        out.add("§7  dbr_multiplier §f" + s.dbrMultiplier
            + " §7| vanilla dmg §f" + s.vanillaDamageMultiplier
            + " §7| res §f" + s.vanillaResistanceDivisor
            + " §7| health cap §f" + s.vanillaHealthCap);
        out.add("§7  aura override §f" + s.overrideAura2
            + " §7colour §f" + String.format("#%06X", s.aura2Color & 0xFFFFFF));

        boolean curios = CuriosWorn.available();
        out.add(tick(curios) + " Curios present §7= §f" + curios);
        boolean worn = CuriosWorn.isWearing(player, PowerItems.UNIVERSAL_TREE_LEAF);
        out.add(tick(worn) + " leaf detected in a Curios slot §7= §f" + worn);
        if (!worn) out.add("§8   (carrying it in the inventory does nothing — it must be in the slot)");
        boolean effect = player.m_21023_(ModEffects.UNIVERSEL_TREE_POWER);
        out.add(tick(effect) + " universel_tree_power effect §7= §f" + effect);
        out.add(tick(isEmpowered(player)) + " §fempowered §7(leaf or effect) §f= " + isEmpowered(player));

        // ---- the cross-client sync: what the OTHER clients are being told ----
        boolean synced = lastBroadcast.containsKey(player.m_20148_());
        boolean canSend = ServerPlayNetworking.canSend(player, PowerPackets.EMPOWERED);
        // The tick is green when the broadcast agrees with the live check, whether both are true
        // or both are false.
        out.add(tick(synced == isEmpowered(player))
            + " broadcast to every client §7= §f" + synced
            + " §7(set of §f" + lastBroadcast.size() + "§7, ×§f"
            + (synced ? lastBroadcast.get(player.m_20148_()) : cfg().dbrMultiplier) + "§7)");
        out.add(tick(canSend) + " §7your client accepts the empowered packet §f= " + canSend
            + (resend.containsKey(player.m_20148_()) ? " §7(§fresending§7)" : ""));
        out.add("§8   without this every OTHER client computes your battle power with no");
        out.add("§8   multiplier — the scouter under-reports and your inner aura is invisible.");
        out.add("§8   Curios is local-only and vanilla never sends your effects to anyone else.");

        // ---- ki-user gate ----
        boolean ki = isKiUser(player);
        out.add("§7  ki user §f" + ki + " §7→ vanilla half " + (vanillaApplies(player) ? "§aapplies" : "§8skipped"));

        // ---- DBR hooks: if these never fire, the mixin didn't apply ----
        out.add(tick(multiplierHookSeen) + " DBR multiplier hook fired §7= §f" + multiplierHookSeen);
        out.add(tick(auraHookSeen) + " DBR colour hook fired §7= §f" + auraHookSeen
            + " §7(saw inner-aura slot: §f" + auraInnerSlotSeen + "§7)");

        // ---- chain lightning: both the hook and the setting are independently fallible ----
        out.add(tick(lightningHookSeen) + " DBR lightning hook fired §7= §f" + lightningHookSeen
            + " §7| preset built §f" + (DbrLightning.preset(s.lightningColor, s.lightningBloomColor) != null));
        String mode = DbrVars.lightningMode(player);
        Boolean allowed = DbrVars.lightningAllowedNow(player);
        if (mode == null) {
            out.add("§7  DBR lightning setting §8unreadable (DBR absent or Vars moved)");
        } else {
            out.add((allowed == null ? "§7•" : tick(allowed))
                + " DBR lightning setting §7= §f" + mode
                + (Boolean.FALSE.equals(allowed) ? " §c→ blocked right now" : ""));
        }
        if (!multiplierHookSeen || !auraHookSeen) {
            out.add("§8   a hook that never fires = the mixin didn't apply; DBR's obfuscated");
            out.add("§8   names likely drifted — see docs/dbrebirth-stats-api.md §9");
        }

        // ---------- transformation ----------
        String form = DbrForms.state(player);
        out.add("§6— transformation —");
        out.add(tick(form != null) + " current form §7= §f" + (form == null ? "§8unreadable" : form));
        out.add(tick(s.glow) + " glow enabled §7= §f" + s.glow
            + " §7| team §f" + (player.m_5647_() == null ? "none" : player.m_5647_().m_5758_()));
        out.add("§8   (the outline needs BOTH: empowered above, and a form other than Base)");
        String prefix = s.formNamePrefix;
        out.add(tick(!prefix.isEmpty()) + " form rename §7= §f" + (prefix.isEmpty()
            ? "off" : "\"" + prefix + "\" + <form> §7(grid: §f\"" + s.formNamePrefixShort + "\"§7)"));
        out.add(tick(formNameHookSeen) + " §7  name hook fired §f" + formNameHookSeen
            + "§7 (display only — Vars.STATE is untouched)");

        // ---------- custom transformations ----------
        out.add("§6— custom transformations —");
        out.add("  " + tick(CustomForms.fullyRegistered())
            + " this side registered §7= §f" + CustomForms.registrationSummary());
        out.add("  §7Every client registers its own copy. A form another player cannot see is one their client never registered — check their log for a §f[forms] client§7 line.");
        DbrFormsConfig.forms().forEach((fname, fcfg) -> {
            boolean known = DbrFormRegistry.isRegistered(fname);
            double have = CustomForms.mastery(player, fcfg.ascendFrom());
            out.add("§f" + fname);
            out.add("  " + tick(fcfg.enabled()) + " enabled §7= §f" + fcfg.enabled());
            out.add("  " + tick(known) + " registered with DBR §7= §f" + known);
            out.add("  " + tick(have >= fcfg.requiredMastery()) + " " + fcfg.ascendFrom()
                + " mastery §7= §f" + String.format("%.1f", have) + "/" + String.format("%.0f", fcfg.requiredMastery())
                + " §7(ascend from §f" + fcfg.ascendFrom() + "§7)");
            out.add("  §7• reached by §f" + (fcfg.hasMenuCell()
                ? "menu cell (" + fcfg.menuX() + "," + fcfg.menuY() + ")"
                : "ascending from " + fcfg.ascendFrom()));
            if (fcfg.hasNoRacialCell()) {
                // Where the menu cell sits depends on the racial skill.
                boolean racial = CustomForms.racialUnlocked(player);
                out.add("  " + tick(CustomForms.cellHookFired()) + " cell moves with racial skill §7= §f"
                    + (racial
                        ? "(" + fcfg.menuX() + "," + fcfg.menuY() + ") §7(racial unlocked)"
                        : "(" + fcfg.menuXNoRacial() + "," + fcfg.menuYNoRacial() + ") §7(racial 0)")
                    + " §8| cell hook fired = " + CustomForms.cellHookFired());
            }
            if (fcfg.eyeLiner() || fcfg.fur()) {
                // The colours and the hook on one line: they fail for different reasons.
                out.add("  " + tick(CustomForms.featureHookFired())
                    + " eye liner / fur §7= §f" + (fcfg.eyeLiner() ? hex(fcfg.eyeLinerColor()) : "off")
                    + " §7/ §f" + (fcfg.fur() ? hex(fcfg.furColor()) : "off")
                    + " §8(gate hook fired = " + CustomForms.featureHookFired()
                    + "; Human needs it, Saiyan does not)");
            }
            if (fcfg.hasRequiredTag()) {
                boolean held = FormTags.has(player, fcfg.requireTag());
                out.add("  " + tick(held) + " tag §f" + fcfg.requireTag() + " §7= §f" + held
                    + " §8(/tag <player> add " + fcfg.requireTag() + "; synced to the client)");
            }
            if (fcfg.dodgeChance() > 0.0) {
                out.add("  " + tick(FormDodge.hookFired()) + " dodge §7= §f"
                    + String.format("%.0f%%", fcfg.dodgeChance() * 100.0)
                    + " §7of attacks §8(hook fired = " + FormDodge.hookFired() + ")");
                // The dodge animation can fail independently of the roll above.
                out.add("    §7animation: §f" + EpicFightDodge.lastOutcome());
            }
            if (fcfg.hasTransformHealthGate()) {
                double own = CustomForms.mastery(player, fname);
                double threshold = FormTransformGate.thresholdFor(player, fname, fcfg);
                double at = FormTransformGate.healthFraction(player);
                boolean passes = FormTransformGate.meetsHealth(at, threshold);
                // The gate is measured on DBR's Body bar when available, otherwise
                // on vanilla hearts. Show both, and say which is applied.
                boolean body = FormTransformGate.usesBody(player);
                Double bodyNow = DbrVars.body(player);
                Double bodyMax = DbrVars.maxBody(player);
                out.add("  " + tick(passes)
                    + " " + (body ? "Body" : "health") + " gate §7= §f" + FormTransformGate.percent(at)
                    + " §7of max (" + (body
                        ? String.format("%.1f", bodyNow) + "/" + String.format("%.1f", bodyMax)
                        : String.format("%.1f", player.m_21223_()) + "/" + String.format("%.1f", player.m_21233_()))
                    + "), needs §f" + FormTransformGate.percent(threshold)
                    + " §7(own mastery §f" + String.format("%.1f", own)
                    + "§7, " + FormTransformGate.percent(fcfg.transformHealthThreshold())
                    + " §8→§7 " + FormTransformGate.percent(fcfg.transformHealthThresholdMastered())
                    + " §7on curve §f" + fcfg.transformHealthCurve() + "§7)");
                out.add("§8   measured on DBR's §fBody§8 bar (Vars.BODY / (VITALITY+1)*20)"
                    + (body ? "" : " §c← NOT in use; falling back to vanilla hearts"));
                out.add("§8   Vars.IS_KI_USER = §f" + DbrVars.isKiUser(player)
                    + "§8, Vars.BODY = §f" + DbrVars.body(player)
                    + "§8, max = §f" + DbrVars.maxBody(player));
                if (!body) {
                    out.add("§8   vanilla hearts are not what DBR's HUD shows you. This falls back");
                    out.add("§8   only when IS_KI_USER is false or BODY/VITALITY are unreadable.");
                    out.add("§8   NOTE Vars.get reads a client-side cache, not ForgeData, so this");
                    out.add("§8   flag must come from Vars — a ForgeData read is false on the client.");
                }
                out.add("§8   vanilla hearts for comparison: " + String.format("%.1f", player.m_21223_())
                    + "/" + String.format("%.1f", player.m_21233_()) + " = "
                    + String.format("%.1f%%", player.m_21233_() <= 0.0f ? 100.0 : player.m_21223_() / player.m_21233_() * 100.0));
                out.add("  " + tick(FormTransformGate.hookFired()) + " canAscend hook fired §7= §f" + FormTransformGate.hookFired()
                    + " §8(client-side, and only while Ascend is held — hold G once,");
                out.add("    §8 then re-run this. Always false on a dedicated server.)");
                out.add("    §7last: §f" + FormTransformGate.lastOutcome());
                // Compare the mastery the client gated on with the server's figure.
                if (fname.equals(FormTransformGate.lastForm())) {
                    double clientM = FormTransformGate.lastMastery();
                    // The tolerance is below the one-decimal precision shown, so values that print
                    // the same count as agreeing.
                    boolean agrees = Math.abs(clientM - own) < 0.05;
                    out.add("  " + tick(agrees)
                        + " mastery the §fclient§7 gated on §7= §f"
                        + String.format("%.1f", clientM) + " §7vs §f"
                        + String.format("%.1f", own) + "§7 here"
                        + (agrees ? "" : " §c← they disagree"));
                    if (!agrees) {
                        out.add("§8   the gate runs client-side, so ITS number is the one that decides.");
                        out.add("§8   a stale client copy of Vars.FORMS_MASTERY is the usual cause;");
                        out.add("§8   reset with §f/dbrmastery set \"" + fname + "\" 0§8 (quote the name —");
                        out.add("§8   DBR silently creates a junk entry for an unquoted multi-word name)");
                    }
                    out.add("§8   the client is sent this form's mastery by the server every second,");
                    out.add("§8   and prefers it over DBR's own synced copy — so a reset to 0 lands");
                    out.add("§8   even if DBR's dirty-flag sync decided nothing had changed.");
                    out.add("§7  it used threshold §f" + FormTransformGate.percent(FormTransformGate.lastThreshold())
                        + " §7against health §f" + FormTransformGate.percent(FormTransformGate.lastFraction()));
                }
            }
            if (fcfg.playerEyeColor()) {
                float[] eyes = CustomForms.eyeTint(player, fcfg);
                out.add("  " + tick(eyes != null)
                    + " eyes from you §7= §f" + (eyes == null
                        ? "§cVars.EYE_L_C/EYE_R_C unreadable §8→ eyes_color " + hex(fcfg.eyesColor())
                        : hex(CustomForms.packTint(eyes))));
            }
            if (fcfg.hasSkinTint()) {
                // Whether the mixin ever fired, and whether it is tinting right now.
                float[] skin = CustomForms.skinTint(player);
                out.add("  " + tick(CustomForms.skinHookFired()) + " skin hook fired §7= §f" + CustomForms.skinHookFired()
                    + " §8(client-side; NEVER means the mixin, not the config)");
                out.add("  §7• skin §f" + hex(fcfg.skinColor())
                    + " §7at §f" + String.format("%.0f%%", fcfg.skinTint() * 100.0)
                    + " §7| now §f" + (skin == null ? "§8not tinting" : String.format("%.0f%%", skin[3] * 100.0)));
            }
            if (fcfg.forceAura()) {
                out.add("  " + tick(CustomFormAura.forces(player)) + " aura held on §7= §f" + CustomFormAura.forces(player)
                    + " §7(re-asserted every tick, like DBR's Kaioken) §8| ever held = " + CustomFormAura.held());
            }
            if (fcfg.lightning()) {
                boolean built = CustomForms.lightningPreset(fname) != null;
                out.add("  " + tick(built) + " lightning preset §7= §f" + hex(fcfg.lightningColor())
                    + " §7bloom §f" + hex(fcfg.lightningBloomColor())
                    + " §8| Vars.LIGHTNING_MODE = " + DbrVars.lightningMode(player));
            }
            if (fcfg.glow()) {
                out.add("  §7• glowing §f" + FormGlowMode.effective(player, fcfg).id()
                    + " §7(form §f" + FormGlowMode.formDefault(fcfg).id()
                    + "§7, yours §f" + (FormGlowMode.chosen(player) == null ? "not chosen" : FormGlowMode.chosen(player).id())
                    + "§7) §8| /awifglow");
            }
            if (fcfg.playerHairColor()) {
                Integer own = CustomForms.rawHairColor(player);
                float[] rim = CustomForms.hairTint(player, fcfg, false);
                float[] brow = CustomForms.hairTint(player, fcfg, true);
                // Whether the renderer hook was ever called, then what each slot resolves to.
                out.add("  " + tick(CustomForms.hairHookFired()) + " hair hook fired §7= §f"
                    + CustomForms.hairHookFired() + " §8(client-side; false on a dedicated server)");
                out.add("  " + tick(own != null) + " your Vars.HAIR_C §7= §f"
                    + (own == null ? "§cunreadable §8→ everything below falls back to hair_color" : hex(own)));
                out.add("  §7• hair rim §f" + (rim == null ? "§8hair_color " + hex(fcfg.hairColor()) : hex(CustomForms.packTint(rim)))
                    + " §7| brows §f" + (brow == null ? "§8hair_color " + hex(fcfg.hairColor()) : hex(CustomForms.packTint(brow)))
                    + " §7| outline §f" + outlineLabel(player, fcfg));
                float[] tail = CustomForms.tailTint(player, fcfg, fname);
                out.add("  §7• tail §f" + (tail == null ? "§8tail_color " + hex(fcfg.tailColor()) : hex(CustomForms.packTint(tail)))
                    + " §8(TAIL_COLOR slot, borrowed from the Base form)");
                out.add("  §7• ramp §f" + (fcfg.hasHairTexture() ? fcfg.hairTexture() : "§8DBR's own"));
            }
            if (fcfg.isPurchasable()) {
                int bought = FormPurchases.level(player, fcfg.purchaseTrack());
                // Ownership is met at or above the configured level, not only at exactly that
                // level.
                out.add("  " + tick(bought >= fcfg.purchaseLevel())
                    + " bought §7= §f" + bought + "/" + fcfg.purchaseLevel()
                    + " §7of track §f" + fcfg.purchaseTrack()
                    + " §7(§f/dbrskill buy " + fcfg.purchaseTrack() + "§7, " + fcfg.purchaseCost() + " TP)");
            }
            out.add("  " + tick(fname.equals(form)) + " §fin it now §7= §f" + fname.equals(form));
        });

        UiBaseSettings ui = DbrFormsConfig.uiBase();
        out.add("§6— UiBase —");
        out.add(tick(ui.enabled()) + " enabled §7= §f" + ui.enabled());
        out.add(tick(UiBase.unlocked(player)) + " every listed form §fowned and mastered §7= §f" + UiBase.unlocked(player));
        out.add("§7  mastery: §f" + UiBase.unlockProgress(player));
        List<String> short_ = UiBase.unmet(player);
        if (short_.isEmpty()) {
            out.add("§8   ownership is the purchase track, checked separately from mastery —");
            out.add("§8   revoking the form revokes UiBase even at mastery 100");
        } else {
            for (String reason : short_) {
                out.add("§8   short: " + reason);
            }
        }
        out.add(tick(UiBase.toggled(player)) + " toggled on §7= §f" + UiBase.toggled(player)
            + " §8(press the UiBase key, default U)");
        out.add("§7  its dodge §f" + String.format("%.0f%%", ui.dodgeChance() * 100.0)
            + " §7| effective right now §f" + String.format("%.0f%%", FormDodge.dodgeChance(player) * 100.0)
            + " §7| supplied by UiBase §f" + FormDodge.uiBaseSupplies(player));
        boolean blocked = UiBase.suppressed(player);
        out.add((blocked ? "§c✘" : "§a✔") + " not blocked by this form §7= §f" + !blocked
            + " §8(current: " + (form == null ? "unreadable" : form) + ")");
        out.add("§7  blocked inside: §f" + String.join(", ", ui.suppressInForms()));
        out.add(tick(UiBase.supplied()) + " UiBase has answered a dodge roll §7= §f" + UiBase.supplied()
            + " §8(separate from whether one landed)");
        out.add("§8   (a form with its own dodge_chance wins the resolver — that IS the suppression)");

        // ---------- trial ----------
        ItemPowerSettings.Trial t = s.trial;
        out.add(tick(t.enabled()) + " trial enabled §7= §f" + t.enabled());
        out.add("§7  tester §f" + t.testerDamage() + " dmg §7per second, whole duration");
        out.add("§7  pass §7→ power §f" + t.powerSeconds() + "s §7| fail §f"
            + (t.testerDamage() * t.failedDamageMultiplier()) + "/s for " + t.failedSeconds() + "s");
        out.add("§8   (the power multiplies a form you reach yourself — it never transforms you)");
        return out;
    }

    private static String tick(boolean ok) {
        return ok ? "§a✔" : "§c✘";
    }

    /** A packed colour rendered the way every other line here renders one. */
    private static String hex(int rgb) {
        // Same 24-bit masking as the aura colour line, so all colours print as #RRGGBB.
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    /**
     * What this form's <b>outline</b> actually resolves to for this player: the
     * player's rim colour, or the form's configured outline colour.
     */
    private static String outlineLabel(net.minecraft.world.entity.player.Player player, DbrFormSettings form) {
        float[] rim = CustomForms.playerRim(player, form);
        return rim == null ? "§8" + hex(form.outlineColor()) : hex(CustomForms.packTint(rim));
    }

    // --- DBR aura two-colour API (consumed by the colour mixin) ---------------

    /** Memo the float triple so the per-frame hook does not allocate. */
    private static int cachedAuraArgb = -1;
    private static float[] cachedAuraRgb;

    /**
     * The override replacement for DBR secondary-aura colour slot 0 ("Aura Color 2"),
     * as {@code [r,g,b]} in 0–1, or {@code null} to leave DBR's own colour alone.
     * Consumed by the colour mixin.
     */
    public static float[] auraTwoColor(Player player) {
        ItemPowerSettings s = cfg();
        if (!s.enabled || !s.overrideAura2 || !isEmpowered(player)) {
            return null;
        }
        int argb = s.aura2Color;
        // Reading the cache into a local keeps the check and the return consistent within one
        // call. The cached array is shared across calls, so callers must not modify it.
        float[] rgb = cachedAuraRgb;
        // The null check covers the first call. It matters when the configured colour happens to
        // equal the initial cachedAuraArgb of −1.
        if (rgb == null || cachedAuraArgb != argb) {
            // Only the RGB bytes are used and any alpha byte is ignored. For example, 0xFF8000
            // gives [1.0, 0.502, 0.0].
            rgb = new float[] { ((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f };
            cachedAuraRgb = rgb;
            cachedAuraArgb = argb;
        }
        return rgb;
    }

    /**
     * DBR's chain-lightning theme for a <b>powered</b> player, or {@code null}
     * to leave it alone — the {@link #auraTwoColor} shape, for the same reason.
     * Returns an opaque DBR theme object, so this class never has to know its type.
     */
    public static Object lightningPreset(Player player) {
        ItemPowerSettings s = cfg();
        if (!s.enabled || !s.lightning || !isEmpowered(player)) {
            return null;
        }
        return DbrLightning.preset(s.lightningColor, s.lightningBloomColor);
    }

    /** Vanilla outgoing-damage multiplier, or 1.0 when the vanilla half does not apply. */
    public static double vanillaDamageMultiplier(Player player) {
        // This returns 1.0 rather than 0 when the vanilla half does not apply, so callers can
        // always multiply by the result.
        return vanillaApplies(player) ? cfg().vanillaDamageMultiplier : 1.0;
    }

    /** Vanilla damage-reduction divisor, or 1.0 when the vanilla half does not apply. */
    public static double vanillaResistanceDivisor(Player player) {
        // Like the damage multiplier, this returns 1.0 when the vanilla half does not apply, so
        // callers can always divide by the result.
        return vanillaApplies(player) ? cfg().vanillaResistanceDivisor : 1.0;
    }

    private static boolean vanillaApplies(Player player) {
        if (!isEmpowered(player)) {
            return false;
        }
        // Ki-users skip the vanilla half unless applyVanillaToKiUsers is set. Everyone else gets
        // it whenever they are empowered.
        return cfg().applyVanillaToKiUsers || !isKiUser(player);
    }

    /**
     * Whether the player is a DBR ki-user. Prefers DBR's own {@code Vars} value
     * ({@link DbrVars#isKiUser}); when that is unreadable it falls back to the
     * {@code IS_KI_USER} persistent-data flag.
     */
    public static boolean isKiUser(Player player) {
        // DBR's Vars value wins whenever it can be read, including when it is false. The
        // persistent-data flag is consulted only when Vars returns null.
        Boolean synced = DbrVars.isKiUser(player);
        if (synced != null) {
            return synced;
        }
        CompoundTag fd = ForgeData.of(player);
        return fd != null && fd.m_128471_("IS_KI_USER");
    }

    // ---------- vanilla attribute half (server-side, auto-syncs) ----------

    private static void refreshAttributes(ServerPlayer player) {
        ItemPowerSettings s = cfg();
        // Any of the three switches being off strips all five modifiers. This also covers a config
        // reload that disables the vanilla half.
        if (!s.enabled || !s.applyVanillaAttributes || !vanillaApplies(player)) {
            clearAttributes(player);
            return;
        }
        // Derives a MULTIPLY_TOTAL bump from the health cap over the vanilla 20. For example, a
        // cap of 40 gives 40/20 − 1 = 1.0, which doubles max health from 20 to 40. A cap at or
        // below 20 clamps to 0, so the modifier is still applied but does nothing, and it never
        // reduces health.
        double healthBump = Math.max(0.0, s.vanillaHealthCap / 20.0 - 1.0);

        setModifier(player, Attributes.f_22276_, MOD_HEALTH, "Universal Tree health", healthBump,
            AttributeModifier.Operation.MULTIPLY_TOTAL);
        // No attack modifier: UniversalTreeDamageMixin already multiplies every hit the player deals
        // by vanilla_damage_multiplier, so a melee hit is scaled once, like a projectile.
        // Armour, toughness and knockback are flat ADDITION amounts, independent of the
        // multipliers.
        setModifier(player, Attributes.f_22284_, MOD_ARMOR, "Universal Tree armor", ARMOR_CAP,
            AttributeModifier.Operation.ADDITION);
        setModifier(player, Attributes.f_22285_, MOD_TOUGH, "Universal Tree toughness", TOUGHNESS_CAP,
            AttributeModifier.Operation.ADDITION);
        setModifier(player, Attributes.f_22278_, MOD_KNOCK, "Universal Tree knockback", KNOCKBACK_CAP,
            AttributeModifier.Operation.ADDITION);
    }

    private static void clearAttributes(ServerPlayer player) {
        boolean hadHealth = clearModifier(player, Attributes.f_22276_, MOD_HEALTH);
        clearModifier(player, Attributes.f_22281_, MOD_ATTACK);
        clearModifier(player, Attributes.f_22284_, MOD_ARMOR);
        clearModifier(player, Attributes.f_22285_, MOD_TOUGH);
        clearModifier(player, Attributes.f_22278_, MOD_KNOCK);
        // Dropping the health modifier lowers max health but not current health. Clamp it down so
        // the player does not keep more health than the new maximum. Only the health modifier has
        // this effect, which is why only its result is checked.
        if (hadHealth && player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    private static void setModifier(LivingEntity e, Attribute attr, UUID id, String name, double amount,
                                    AttributeModifier.Operation op) {
        AttributeInstance inst = e.m_21051_(attr);
        if (inst == null) {
            return;
        }
        AttributeModifier current = inst.m_22111_(id);
        if (current != null) {
            // If the same operation and amount are already present, leave the modifier untouched.
            // Without this, the modifier would be removed and re-added on every server tick for
            // every empowered player.
            if (current.m_22217_() == op && Math.abs(current.m_22218_() - amount) < 1e-6) {
                return;
            }
            // Remove the old modifier first so the new one replaces it instead of colliding on the
            // same fixed id.
            inst.m_22120_(id);
        }
        inst.m_22118_(new AttributeModifier(id, name, amount, op));
    }

    private static boolean clearModifier(LivingEntity e, Attribute attr, UUID id) {
        AttributeInstance inst = e.m_21051_(attr);
        if (inst == null || inst.m_22111_(id) == null) {
            return false;
        }
        inst.m_22120_(id);
        return true;
    }
}
