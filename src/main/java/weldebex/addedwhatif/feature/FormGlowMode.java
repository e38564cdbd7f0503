package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.config.ItemPowerConfig;
import weldebex.addedwhatif.network.FormPackets;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;
import weldebex.addedwhatif.platform.network.ServerPlayNetworking;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The player's glow mode for forms that glow.
 *
 * <h3>One chosen mode, per-form defaults</h3>
 *
 * The player has a single glow mode, stored in their persistent data. Each form's
 * {@code glow_with_aura} sets the form's default — what the mode means when the player has not
 * chosen — and an explicit choice overrides it. A form with no glow cannot glow under any mode.
 * The mode is set with {@code /awifglow} or cycled from the quick menu cell.
 */
public final class FormGlowMode {

    public enum Mode {
        OFF, AURA, ALWAYS;

        public String id() { return name().toLowerCase(Locale.ROOT); }
        /**
         * Turns "ALWAYS" into "Always": the first letter keeps its case and the rest is lowered.
         */
        public String label() { return name().charAt(0) + name().substring(1).toLowerCase(Locale.ROOT); }
        public Mode next() {
            // OFF → AURA → ALWAYS → OFF, so three cycles from the quick menu come back to the
            // start.
            return switch (this) { case OFF -> AURA; case AURA -> ALWAYS; case ALWAYS -> OFF; };
        }
        public static Mode parse(String s) {
            // Matching is exact and lower-case; an unknown or empty stored id gives null, which
            // callers treat as no choice, so the form default applies.
            for (Mode m : values()) if (m.id().equals(s)) return m;
            return null;
        }
    }

    /** Key in the player's Forge persistent data. */
    private static final String NBT_KEY = "awif_glow_mode";

    private FormGlowMode() {}

    // ---- Quick-menu flags. Set client-side, so only readable here in single-player. ----------------
    private static volatile boolean menuCellAdded;
    private static volatile boolean menuCellDrawn;
    private static volatile boolean menuCellClicked;
    private static volatile String menuFailure;

    /** A cell was added to the menu. */
    public static void noteMenuCellAdded() { menuCellAdded = true; }

    /** The cell was drawn. */
    public static void noteMenuCellDrawn() { menuCellDrawn = true; }

    /** A click reached the cell. */
    public static void noteMenuCellClicked() { menuCellClicked = true; }

    /** The reason setting up the menu cell failed. */
    public static void noteMenuFailure(String why) { menuFailure = why; }

    /** The player's own choice, or null if they never made one or this is not the server side. */
    public static Mode chosen(Player player) {
        // f_46443_ marks a client level; the choice lives only in the server's persistent data, so
        // it is never read on the client.
        if (player == null || player.m_9236_() == null || player.m_9236_().f_46443_) return null;
        CompoundTag data = ForgeData.of(player);
        if (data == null || !data.m_128441_(NBT_KEY)) return null;
        return Mode.parse(data.m_128461_(NBT_KEY));
    }

    private static boolean store(ServerPlayer player, Mode mode) {
        CompoundTag data = ForgeData.of(player);
        if (data == null) return false;
        data.m_128359_(NBT_KEY, mode.id());
        return true;
    }

    /**
     * What the mode means for a player who has not chosen one, from the form alone: a form with no
     * glow gives OFF; a glowing form gives AURA when {@code glow_with_aura} is set, ALWAYS when not.
     */
    public static Mode formDefault(DbrFormSettings form) {
        if (form == null || !form.glow()) return Mode.OFF;
        return form.glowWithAura() ? Mode.AURA : Mode.ALWAYS;
    }

    /** The mode the menu shows: the player's choice, or the form's default when there is none. */
    public static Mode shown(Mode chosen, DbrFormSettings form) {
        return chosen != null ? chosen : formDefault(form);
    }

    /** The mode in effect: always OFF for a form with no glow, otherwise the shown mode. */
    public static Mode effective(Player player, DbrFormSettings form) {
        // A form with no glow wins over any choice, so ALWAYS chosen still gives OFF here.
        if (form == null || !form.glow()) return Mode.OFF;
        return shown(chosen(player), form); // null = no choice of their own: the FORM's default
    }

    /** Whether the glow is up right now. */
    public static boolean glows(Player player, DbrFormSettings form) {
        Mode mode = effective(player, form);
        return mode == Mode.ALWAYS || (mode == Mode.AURA && CustomForms.auraIsUp(player));
    }

    /** Pushes the player's choice to their client; an empty id means no choice. */
    public static void sync(ServerPlayer player) {
        Mode mode = chosen(player);
        // The client gets an empty string rather than a null for no choice, because the packet
        // carries a plain string id.
        ServerPlayNetworking.send(player, FormPackets.GLOW_MODE,
                FormPackets.writeGlowMode(mode == null ? "" : mode.id()));
    }

    public static void register() {
        // Builds /awifglow with one literal subcommand per mode, so adding a Mode value adds its
        // subcommand automatically.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> {
            var root = Commands.m_82127_("awifglow").executes(ctx -> report(ctx.getSource()));
            for (Mode mode : Mode.values()) {
                root.then(Commands.m_82127_(mode.id())
                        .executes(ctx -> choose(ctx.getSource(), mode)));
            }
            dispatcher.register(root);
        });

        // The quick-menu cell sends this to cycle the mode.
        ServerPlayNetworking.registerGlobalReceiver(FormPackets.GLOW_MODE_CYCLE,
                (server, player, handler, buf, sender) -> server.execute(() -> {
            DbrFormSettings form = CustomForms.activeForm(player);
            // Advance from what the cell shows, so a player with no choice moves on from the
            // form's default.
            Mode next = shown(chosen(player), form).next();
            if (store(player, next)) {
                Addedwhatif.LOGGER.info("[forms] {} cycled their glow mode to {} from the quick menu",
                        player.m_36316_().getName(), next.id());
            }
            // Syncs even when the store failed, so the cell falls back to the server's actual
            // state instead of the value it guessed.
            sync(player);
        }));

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            sync(handler.f_9743_);
            // Ticks are counted from 0 here; resendAfterJoin adds one on every server tick.
            SINCE_JOIN.put(handler.f_9743_.m_20148_(), 0);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                SINCE_JOIN.remove(handler.f_9743_.m_20148_()));
        // END_SERVER_TICK fires for every server tick, so the counters advance once per tick
        // regardless of how many levels are loaded.
        ServerTickEvents.END_SERVER_TICK.register(FormGlowMode::resendAfterJoin);
    }

    // ---- Join-time delivery. ----------------------------------------------------------------------
    //
    // A payload sent on join may arrive before the client can receive it, so the choice is sent
    // again at these ticks after joining.

    private static final int[] RESEND_AT = {20, 60, 100};

    /** uuid -> ticks since join. */
    private static final java.util.Map<java.util.UUID, Integer> SINCE_JOIN
            = new java.util.concurrent.ConcurrentHashMap<>();

    private static void resendAfterJoin(MinecraftServer server) {
        // Returns early so the common case, with nobody recently joined, skips the iteration.
        if (SINCE_JOIN.isEmpty()) return;
        var it = SINCE_JOIN.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            int ticks = entry.getValue() + 1;
            // A player who disconnected without a DISCONNECT event is dropped here once the lookup
            // returns null.
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // Past the last resend at 100 ticks (about 5 seconds) the entry is removed, so each
            // player is tracked for at most 101 ticks.
            if (player == null || ticks > RESEND_AT[RESEND_AT.length - 1]) {
                it.remove();
                // One last sync once the resends are over, for a player still online.
                if (player != null) sync(player);
                continue;
            }
            entry.setValue(ticks);
            // With the counts 20, 60 and 100 the choice is resent at about 1, 3 and 5 seconds
            // after joining.
            for (int at : RESEND_AT) if (ticks == at) sync(player);
        }
    }

    // ---- Commands ---------------------------------------------------------------------------------

    private static int report(CommandSourceStack src) {
        ServerPlayer player = src.m_230896_();
        if (player == null) { src.m_288197_(() -> Component.m_237113_("§cRun this as a player."), false); return 0; }
        for (String line : status(player)) {
            src.m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }

    private static int choose(CommandSourceStack src, Mode mode) {
        ServerPlayer player = src.m_230896_();
        if (player == null) { src.m_288197_(() -> Component.m_237113_("§cRun this as a player."), false); return 0; }
        if (!store(player, mode)) {
            src.m_288197_(() -> Component.m_237113_("§cYour glow mode cannot be stored on this player."), false);
            return 0;
        }
        sync(player);
        Addedwhatif.LOGGER.info("[forms] {} set their glow mode to {}", player.m_36316_().getName(), mode.id());
        // Returns the report's result, so a successful choice also prints the full status.
        return report(src);
    }

    /** The status lines {@code /awifglow} prints: the chosen mode, the current form and the menu flags. */
    public static List<String> status(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        Mode chosen = chosen(player);
        out.add("§6AddedWhatIf × form glow");
        // chosen == null means each form's own default applies.
        out.add(" §7• your mode §f"
                + (chosen == null ? "not chosen §8(each form's own setting until you pick one)"
                                  : chosen.id() + " §8(" + describe(chosen) + ")"));

        if (!ItemPowerConfig.universalTree().glow) {
            out.add(" §c✘ glow is switched off for the whole server §8(universal_tree_power.glow)");
        }

        String formId = DbrForms.state(player);
        // A form id that has no DbrFormsConfig entry is treated the same as an unreadable one:
        // there is no Awi form for the mode to act on.
        DbrFormSettings form = formId == null ? null : DbrFormsConfig.get(formId);
        if (form == null) {
            out.add(" §7• current form §f" + (formId == null ? "§8unreadable" : formId)
                    + " §8— not an Awi form, so this mode has nothing to act on");
        } else if (!form.glow()) {
            out.add(" §7• " + formId + " §8has no glow (glow: false) — no mode turns it on");
        } else {
            Mode effective = effective(player, form);
            boolean on = glows(player, form);
            out.add(" " + tick(on) + " " + formId + " §7→ §f" + effective.id()
                    + " §7| glowing now §f" + on
                    + (effective == Mode.AURA
                    ? " §8(aura " + (CustomForms.auraIsUp(player) ? "up" : "down") + ")" : ""));
            out.add(" §7• this form's own setting §f" + formDefault(form).id());
        }

        // The quick menu flags are set client-side, so they only mean something in single-player.
        out.add(" " + tick(menuCellAdded) + " quick menu cell added §7= §f" + menuCellAdded
                + " §7| drawn §f" + menuCellDrawn + " §7| clicked §f" + menuCellClicked
                + " §8(client-side flags — only meaningful in single-player)");
        if (menuFailure != null) out.add(" §c✘ quick menu: §f" + menuFailure);

        out.add("§8 /awifglow <off|aura|always> · or the Glowing cell in DBR's quick menu");
        return out;
    }

    private static String describe(Mode mode) {
        return switch (mode) {
            case OFF -> "never";
            case AURA -> "only while your aura is up";
            case ALWAYS -> "the whole time you are in the form";
        };
    }

    private static String tick(boolean ok) { return ok ? "§a✔" : "§c✘"; }
}
