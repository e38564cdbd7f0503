package weldebex.addedwhatif.feature;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.client.FormPurchasesClient;
import weldebex.addedwhatif.compat.DbrTrainingPoints;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.network.FormPackets;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.network.ServerPlayNetworking;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Server-authoritative skill tracks. Each {@link DbrFormSettings} that declares a
 * {@code purchaseTrack}/{@code purchaseLevel} puts that form one step up its track; a player
 * owning level L of a track satisfies every form with {@code purchaseLevel <= L}.
 *
 * <p>Levels are stored as NBT at {@code ForgeData.awif_form_skills}, bought or granted through the
 * {@code /dbrskill} command, and mirrored to the client.
 */
public final class FormPurchases {
    private FormPurchases() {}

    private static final String NBT_ROOT = "awif_form_skills";

    /** The player's level on a track, or 0 if untouched. Server reads NBT, client reads the mirror. */
    public static int level(Player player, String track) {
        if (player == null || track == null || track.isBlank()) return 0;
        // On the logical client side the NBT is not available, so the value comes from the last
        // levels the server sent.
        if (player.m_9236_().f_46443_) return FormPurchasesClient.level(track);
        CompoundTag forge = ForgeData.of(player);
        if (forge == null || !forge.m_128441_(NBT_ROOT)) return 0;
        // A track with no entry reads as 0 from the compound, so an untouched track and a missing
        // root agree.
        return forge.m_128469_(NBT_ROOT).m_128451_(track);
    }

    /** Whether a form passes its skill gate. Ungated forms (no track) always pass. */
    public static boolean owns(Player player, DbrFormSettings form) {
        if (form == null || !form.isPurchasable()) return true;        // no track → not gated
        // Owning a higher level also satisfies lower gates: level 3 passes forms at purchaseLevel
        // 1, 2 and 3.
        return level(player, form.purchaseTrack()) >= form.purchaseLevel();
    }

    // ── Purchase ────────────────────────────────────────────────────────────

    /** Buy the next level on a track for TP. Returns a player-facing message. */
    public static Component buy(ServerPlayer player, String track) {
        // Levels are bought strictly in order; the next level is always current plus one, so no
        // step can be skipped.
        int next = level(player, track) + 1;
        // Only enabled forms are offered, so a disabled form at the next level ends the track for
        // buying even if higher levels exist.
        DbrFormSettings form = formFor(track, next);
        if (form == null) {
            return Component.m_237113_("You already own everything on that track.").m_130940_(ChatFormatting.RED);
        }
        // The name is resolved before any charge so the messages below can use it.
        String name = nameFor(track, next);
        // Checked before reading the balance so nothing is charged when the points system cannot
        // be used at all.
        if (!DbrTrainingPoints.available()) {
            return Component.m_237113_("Training Points are unreadable, so nothing can be purchased right now.")
                    .m_130940_(ChatFormatting.RED);
        }
        long cost = form.purchaseCost();
        long balance = DbrTrainingPoints.balance(player);
        // A negative balance means it could not be read; the spend below decides then.
        if (balance >= 0 && balance < cost) {
            return Component.m_237113_("Insufficient TP! You need " + cost + " TP to buy " + name + ".")
                    .m_130940_(ChatFormatting.RED);
        }
        // Spending happens before the level is written, so a failed charge leaves the level
        // unchanged.
        if (!DbrTrainingPoints.spend(player, cost)) {
            return Component.m_237113_("The purchase could not be charged, so nothing was bought.")
                    .m_130940_(ChatFormatting.RED);
        }

        set(player, track, next);
        Addedwhatif.LOGGER.info("[skills] {} bought {} (level {} of '{}') for {} TP",
                player.m_36316_().getName(), name, next, track, cost);
        return Component.m_237113_("You purchased " + name + " for " + cost + " TP!").m_130940_(ChatFormatting.GREEN);
    }

    /**
     * Admin: set a player's level on a track directly (grant or revoke), bypassing TP. {@code level 0}
     * revokes. Mirrors {@link #buy} (set → sync) but doesn't touch TP.
     */
    public static Component grant(ServerPlayer player, String track, int level) {
        // Zero is allowed and revokes; any positive level is stored as given, even beyond the
        // highest level the track defines.
        if (level < 0) return Component.m_237113_("Level cannot be negative.").m_130940_(ChatFormatting.RED);
        set(player, track, level);
        String who = player.m_36316_().getName();
        Addedwhatif.LOGGER.info("[skills] {} was set to level {} of '{}' by command", who, level, track);
        // The message for zero skips nameFor, which would otherwise fall back to the track name.
        if (level == 0) {
            return Component.m_237113_("Revoked '" + track + "' from " + who + ".").m_130940_(ChatFormatting.YELLOW);
        }
        return Component.m_237113_("Set " + who + " to level " + level + " of '" + track + "' ("
                + nameFor(track, level) + ").").m_130940_(ChatFormatting.GREEN);
    }

    /** Write a track level to the player's persistent skill NBT and push it to their client. */
    private static void set(ServerPlayer player, String track, int level) {
        CompoundTag forge = ForgeData.of(player);
        if (forge == null) return;
        // The existing compound is reused when present so other tracks' levels are kept.
        CompoundTag skills = forge.m_128441_(NBT_ROOT) ? forge.m_128469_(NBT_ROOT) : new CompoundTag();
        skills.m_128405_(track, level);
        // Written back explicitly so a newly created compound gets attached to the player data.
        forge.m_128365_(NBT_ROOT, skills);
        // Every write is pushed immediately so the client mirror read by level matches the server.
        sync(player);
    }

    /** The enabled, purchasable form sitting at {@code track} level {@code level}, or null. */
    private static DbrFormSettings formFor(String track, int level) {
        // Iteration order of the config map decides which form wins if two share a track and
        // level.
        for (DbrFormSettings s : DbrFormsConfig.forms().values()) {
            if (s.enabled() && s.isPurchasable() && s.purchaseTrack().equals(track) && s.purchaseLevel() == level) {
                return s;
            }
        }
        return null;
    }

    /** A display name for {@code track} level {@code level} (the form key), or the track itself. */
    private static String nameFor(String track, int level) {
        for (Map.Entry<String, DbrFormSettings> e : DbrFormsConfig.forms().entrySet()) {
            DbrFormSettings s = e.getValue();
            // Unlike formFor this ignores enabled, so a disabled form still lends its key as the
            // display name.
            if (s.isPurchasable() && s.purchaseTrack().equals(track) && s.purchaseLevel() == level) return e.getKey();
        }
        return track;
    }

    /** All known tracks → the highest defined level on each (derived purely from the config). */
    public static Map<String, Integer> tracks() {
        Map<String, Integer> out = new LinkedHashMap<>();
        DbrFormsConfig.forms().values().stream()
                .filter(s -> s.enabled() && s.isPurchasable())
                .forEach(s -> out.merge(s.purchaseTrack(), s.purchaseLevel(), Math::max));
        return out;
    }

    // ── Sync ────────────────────────────────────────────────────────────────

    public static void sync(ServerPlayer player) {
        CompoundTag forge = ForgeData.of(player);
        CompoundTag skills = (forge != null && forge.m_128441_(NBT_ROOT)) ? forge.m_128469_(NBT_ROOT) : new CompoundTag();
        Map<String, Integer> levels = new LinkedHashMap<>();
        for (String key : skills.m_128431_()) levels.put(key, skills.m_128451_(key));
        ServerPlayNetworking.send(player, FormPackets.FORM_SKILLS, FormPackets.writeLevels(levels));
    }

    // ── Wiring ──────────────────────────────────────────────────────────────

    public static void register() {
        // Pushes stored levels on join since the client mirror starts empty.
        ServerPlayConnectionEvents.JOIN.register((h, s, srv) -> sync(h.f_9743_));

        ServerPlayNetworking.registerGlobalReceiver(FormPackets.BUY_TRACK,
                (srv, player, h, buf, rs) -> {
                    // The buffer is read before handing off, since it must not be touched once the
                    // main-thread task runs.
                    String track = buf.m_130277_();          // read on the IO thread
                    srv.execute(() -> {
                        // A track name from the client is only acted on if the current config
                        // defines it; unknown names are silently dropped.
                        if (!tracks().containsKey(track)) return;
                        Component result = buy(player, track);
                        player.m_5661_(result, false);
                    });
                });

        // Subcommands are built from the config at registration, so tracks added later get no
        // command until commands are registered again.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> {
            // /dbrskill buy <track> — players buy with TP (op 0).
            LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("dbrskill");
            LiteralArgumentBuilder<CommandSourceStack> buy = Commands.m_82127_("buy");
            // Each track becomes a literal node, so only configured track names parse.
            tracks().keySet().forEach(track -> buy.then(Commands.m_82127_(track).executes(ctx -> {
                ServerPlayer p = ctx.getSource().m_230896_();
                if (p == null) { ctx.getSource().m_288197_(() ->
                        Component.m_237113_("Run this as a player.").m_130940_(ChatFormatting.RED), false); return 0; }
                Component result = buy(p, track);
                ctx.getSource().m_288197_(() -> result, false);
                return 1;
            })));
            root.then(buy);

            // /dbrskill <track> <level> [targets] — admin grant/revoke (op 2, bypasses TP). level 0 revokes.
            tracks().keySet().forEach(track -> {
                LiteralArgumentBuilder<CommandSourceStack> trackNode = Commands.m_82127_(track)
                        .requires(src -> src.m_6761_(2));
                // The argument rejects negative values, so grant's own negative check is not
                // reached from here.
                trackNode.then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_230896_();
                            if (p == null) { ctx.getSource().m_288197_(() ->
                                    Component.m_237113_("Name a target when running this from the console.")
                                            .m_130940_(ChatFormatting.RED), false); return 0; }
                            // Without targets the grant applies to the player running the command;
                            // the console must name targets.
                            return applyGrant(ctx.getSource(), java.util.List.of(p), track,
                                    IntegerArgumentType.getInteger(ctx, "level"));
                        })
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .executes(ctx -> applyGrant(ctx.getSource(),
                                        EntityArgument.m_91477_(ctx, "targets"), track,
                                        IntegerArgumentType.getInteger(ctx, "level")))));
                root.then(trackNode);
            });
            dispatcher.register(root);
        });
    }

    /** Apply a grant/revoke to each target, notify the source, and return the count changed. */
    private static int applyGrant(CommandSourceStack source,
                                  java.util.Collection<ServerPlayer> targets, String track, int level) {
        for (ServerPlayer target : targets) {
            Component result = grant(target, track, level);
            // Passing true broadcasts each result to other operators as well as the source.
            source.m_288197_(() -> result, true);
        }
        // The summary only appears for more than one target, since a single result is already
        // reported above.
        if (targets.size() > 1) {
            int count = targets.size();
            source.m_288197_(() -> Component.m_237113_("Updated " + count + " players on '" + track + "'.")
                    .m_130940_(ChatFormatting.GRAY), true);
        }
        // Counts every target, including ones whose data could not be written.
        return targets.size();
    }
}
