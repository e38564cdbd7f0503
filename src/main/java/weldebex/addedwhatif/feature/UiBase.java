package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.client.UiBaseClient;
import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.config.UiBaseSettings;
import weldebex.addedwhatif.network.FormPackets;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;
import weldebex.addedwhatif.platform.network.ServerPlayNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

// UiBase: a toggleable dodge chance that unlocks once every configured
// Ultra Instinct form is owned and mastered.
//
//   effective dodge = (enabled AND unlocked AND toggled AND not suppressed) ? configured % : 0
public final class UiBase {

    public static final String NAME = "UiBase";

    private static final String NBT_ROOT = "awif_ui_base";
    private static final String NBT_ON   = "on";

    private UiBase() {}

    // ── liveness ──────────────────────────────────────────────────────
    private static volatile boolean supplied;
    public static boolean supplied()  { return supplied; }
    public static void    noteSupplied() { supplied = true; }

    public static UiBaseSettings settings() { return DbrFormsConfig.uiBase(); }

    // ══════════════════════════════════════════════════════════════════
    //   UNLOCK
    // ══════════════════════════════════════════════════════════════════

    /** True once EVERY unlock form is owned AND mastered. */
    public static boolean unlocked(Player player) {
        UiBaseSettings s = settings();
        if (player == null || !s.enabled()) return false;
        return unmet(player).isEmpty();
    }

    /** The unlock forms still short of the bar, each with the reason — so the
     *  toggle can say why nothing changed. */
    public static List<String> unmet(Player player) {
        UiBaseSettings  s   = settings();
        List<String> out = new ArrayList<>();
        if (player == null) return out;

        for (String form : s.unlockForms()) {
            DbrFormSettings cfg = DbrFormsConfig.get(form);
            // A form missing from the config or disabled there counts as unmet, so a misnamed form
            // in unlockForms keeps UiBase locked for good.
            if (cfg == null)        { out.add(form + " (no such form in config)"); continue; }
            if (!cfg.enabled())     { out.add(form + " (disabled in config)");     continue; }

            if (!FormPurchases.owns(player, cfg)) {
                out.add(form + (cfg.isPurchasable()
                        ? " (not owned — needs level " + cfg.purchaseLevel()
                                + " of " + cfg.purchaseTrack() + ")"
                        : " (not owned)"));
                continue;
            }

            double have = CustomForms.mastery(player, form);
            // Mastery must reach the bar: with a bar of 100, 99.9 still lists as "mastery
            // 99.9/100".
            if (have < s.unlockMastery()) {
                out.add(form + " (mastery " + String.format("%.1f", have) + "/"
                        + String.format("%.0f", s.unlockMastery()) + ")");
            }
        }
        return out;
    }

    /** Mastery of each unlock form against the required bar, for display. */
    public static String unlockProgress(Player player) {
        UiBaseSettings s  = settings();
        StringBuilder sb = new StringBuilder();
        for (String form : s.unlockForms()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(form).append(' ')
              .append(String.format("%.1f", CustomForms.mastery(player, form))).append('/')
              .append(String.format("%.0f", s.unlockMastery()));
        }
        // An empty unlockForms list leaves unmet empty, so every player counts as unlocked.
        return sb.length() == 0 ? "no forms required" : sb.toString();
    }

    // ══════════════════════════════════════════════════════════════════
    //   THE TOGGLE
    // ══════════════════════════════════════════════════════════════════
    //
    //   Default OFF. The client reads its own synced copy; the server reads
    //   the flag stored in the player's persistent data.

    /** Whether the player has switched UiBase on. */
    public static boolean toggled(Player player) {
        if (player == null) return false;

        // On the logical client the flag comes from the synced copy, because persistent player
        // data is only held on the server.
        if (player.m_9236_().f_46443_) return UiBaseClient.toggled();

        CompoundTag data = ForgeData.of(player);
        // A player who has never toggled has no root tag, which reads as off; this is what makes
        // the default OFF.
        if (data == null || !data.m_128441_(NBT_ROOT)) return false;
        return data.m_128469_(NBT_ROOT).m_128471_(NBT_ON);
    }

    /** True while the player's current form suppresses UiBase — see UiBaseSettings.suppressedIn. */
    public static boolean suppressed(Player player) {
        return settings().suppressedIn(DbrForms.state(player));
    }

    /** The dodge UiBase supplies right now — zero unless unlocked, switched on,
     *  and not suppressed by the current form. */
    public static double chance(Player player) {
        UiBaseSettings s = settings();
        // The order is cheap check first; unlocked also tests enabled, so that test here only
        // skips work.
        if (!s.enabled() || !unlocked(player) || !toggled(player)) return 0;
        // Suppression is read each time, not stored, so the toggle stays on
        // across form changes.
        if (suppressed(player)) return 0;
        return s.dodgeChance();
    }

    // ── the toggle command ────────────────────────────────────────────

    /** Flips the toggle once and returns the message for the player. */
    public static Component toggle(ServerPlayer player) {
        UiBaseSettings s = settings();
        if (!s.enabled()) {
            return Component.m_237113_("UiBase is disabled in the config.")
                    .m_130940_(ChatFormatting.RED);
        }
        if (!unlocked(player)) {
            return Component.m_237113_("UiBase needs every Ultra Instinct form owned and mastered to "
                            + String.format("%.0f", s.unlockMastery()) + " — still short on "
                            + String.join(" and ", unmet(player)) + ".")
                    .m_130940_(ChatFormatting.RED);
        }

        // The unlock check above runs first, so the flag can only be switched on while every form
        // is owned and mastered; switching off goes through the same check.
        boolean next = !toggled(player);
        if (!setToggle(player, next)) {
            return Component.m_237113_("UiBase cannot be stored on this player.")
                    .m_130940_(ChatFormatting.RED);
        }

        flash(player, next);
        Addedwhatif.LOGGER.info("[uibase] {} turned {} {}", player.m_36316_().getName(), "UiBase", next ? "on" : "off");

        // The flag is stored as on even while suppressed, so the dodge returns once the player
        // leaves the suppressing form.
        if (next && suppressed(player)) {
            return Component.m_237113_("UiBase on — but this form carries its own instinct, so it does "
                            + "nothing until you drop out of " + DbrForms.state(player) + ".")
                    .m_130940_(ChatFormatting.YELLOW);
        }
        return Component.m_237113_("UiBase" + (next ? " on — the instinct stays with you." : " off."))
                .m_130940_(next ? ChatFormatting.AQUA : ChatFormatting.GRAY);
    }

    private static boolean setToggle(ServerPlayer player, boolean on) {
        CompoundTag data = ForgeData.of(player);
        if (data == null) return false;

        // The existing compound is reused so that any other keys stored under the root survive a
        // write.
        CompoundTag ours = data.m_128441_(NBT_ROOT) ? data.m_128469_(NBT_ROOT) : new CompoundTag();
        ours.m_128379_(NBT_ON, on);
        data.m_128365_(NBT_ROOT, ours);
        // Every write resyncs at once, so the client does not wait for the next enforce pass to
        // see the new flag.
        sync(player);
        return true;
    }

    //   A short burst of particles at chest height, and a sound.

    private static void flash(ServerPlayer player, boolean on) {
        if (!(player.m_9236_() instanceof ServerLevel world)) return;
        double x = player.m_20185_();
        // With a standing player height of 1.8 this puts the burst about 1.53 blocks above the
        // feet.
        double y = player.m_20186_() + player.m_20206_() * 0.85;   // chest height
        double z = player.m_20189_();

        world.m_8767_(ParticleTypes.f_123810_, x, y, z, on ? 16 : 4, 0.25, 0.2, 0.25, 0.01);
        world.m_6263_(null, x, y, z, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5F, on ? 1.7F : 0.9F);
    }

    // ══════════════════════════════════════════════════════════════════
    //   SYNC
    // ══════════════════════════════════════════════════════════════════

    private static final Map<UUID, String> SENT = new ConcurrentHashMap<>();
    private static final int ENFORCE_EVERY_TICKS = 20;

    /** Sends the unlock state, the toggle and the effective chance to the client. */
    public static void sync(ServerPlayer player) {
        UiBaseSettings s = settings();
        // The key is recorded before sending, so enforce compares against what the client was last
        // told.
        SENT.put(player.m_20148_(), stateKey(player));
        ServerPlayNetworking.send(player, FormPackets.UI_BASE,
                FormPackets.writeUiBase(unlocked(player), toggled(player), chance(player)));
    }

    private static String stateKey(ServerPlayer player) {
        // Chance is part of the key, so a form change that starts or ends suppression also
        // triggers a resync.
        return unlocked(player) + "|" + toggled(player) + "|" + chance(player);
    }

    // ── keeping it honest ─────────────────────────────────────────────

    /** Switches the toggle off when the unlock is no longer met, and otherwise
     *  resyncs the client whenever the sent state has changed. */
    private static void enforce(ServerPlayer player) {
        // Losing the unlock switches the stored flag off rather than only zeroing the chance, so
        // the player must toggle again after regaining it.
        if (settings().enabled() && toggled(player) && !unlocked(player)) {
            // The reasons are read before the flag is cleared so the message can say what is now
            // unmet.
            List<String> why = unmet(player);
            if (setToggle(player, false)) {
                flash(player, false);
                player.m_5661_(Component.m_237113_("UiBase switched off — "
                        + String.join(" and ", why) + ".").m_130940_(ChatFormatting.RED), false);
                Addedwhatif.LOGGER.info("[uibase] {} lost {} — {}",
                        player.m_36316_().getName(), "UiBase", why);
            }
            // Returning here is fine because setToggle already synced; if storing failed, the next
            // pass tries again.
            return;
        }
        if (!stateKey(player).equals(SENT.get(player.m_20148_()))) sync(player);
    }

    // ── the shimmer ───────────────────────────────────────────────────
    //
    //   A faint particle every shimmer interval while UiBase is actually
    //   supplying the dodge.

    private static void shimmer(ServerPlayer player) {
        UiBaseSettings s = settings();
        if (!s.hasShimmer()) return;
        // The interval must be positive; a zero interval would throw on the modulo.
        if (player.f_19797_ % s.shimmerIntervalTicks() != 0) return;

        if (!FormDodge.uiBaseSupplies(player)) return;

        if (player.m_9236_() instanceof ServerLevel world) {
            world.m_8767_(ParticleTypes.f_123810_,
                    player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.88, player.m_20189_(),
                    1, 0.18, 0.08, 0.18, 0);
        }
    }

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> sync(handler.f_9743_));

        ServerPlayNetworking.registerGlobalReceiver(FormPackets.UI_BASE_TOGGLE,
                (server, player, handler, buf, sender) -> server.execute(() -> {
                    player.m_5661_(toggle(player), true);
                }));

        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> SENT.remove(handler.f_9743_.m_20148_()));

        //   Enforce runs once every ENFORCE_EVERY_TICKS; the shimmer pass runs
        //   every tick while enabled. Nothing is done when neither applies.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // With ENFORCE_EVERY_TICKS at 20, enforcement runs on ticks 0, 20, 40 and so on.
            boolean check   = server.m_129921_() % ENFORCE_EVERY_TICKS == 0;
            boolean sparkle = settings().enabled() && settings().hasShimmer();
            if (!check && !sparkle) return;

            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (check)   enforce(player);
                if (sparkle) shimmer(player);
            }
        });
    }
}
