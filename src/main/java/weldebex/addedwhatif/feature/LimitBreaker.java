package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.config.ItemPowerConfig;
import weldebex.addedwhatif.config.LimitBreakerSettings;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Team;

/**
 * The SS4 Limit Breaker, riding on the {@code SS4} form.
 *
 * <ul>
 *   <li><b>Arms:</b> toggled with {@code /limitbreaker} while carrying {@link #tag()} and with enough
 *       {@code SS4} mastery.</li>
 *   <li><b>Power:</b> while active, {@link #multiplier} returns {@link #multiplierSetting()}.</li>
 *   <li><b>Look / glow:</b> per-part colour overrides ({@link #color}) and a dedicated outline colour
 *       ({@link #outline}).</li>
 * </ul>
 *
 * The "arms" state is server-authoritative (a {@link #toggled} set + the {@code awif_limit_breaker_on}
 * forgeData flag survive relog). On the client, activity is read from the player's scoreboard team
 * instead, because the client can't see {@code forgeData}.
 */
public final class LimitBreaker {

    /** Name of this form; also used for the client-visible glow team. */
    public static final String FORM = "SS4 Limit Breaker";
    /** The form you must be in for this to take effect. */
    public static final String PARENT = "SS4";

    /**
     * The settings the cached {@link #palette()} map was built from; the map is rebuilt only when
     * the live config object changes.
     */
    private static volatile LimitBreakerSettings paletteFor;

    private LimitBreaker() {}

    private static LimitBreakerSettings cfg() {
        return ItemPowerConfig.limitBreaker();
    }

    public static String tag() {
        return cfg().tag();
    }

    public static double multiplierSetting() {
        return cfg().multiplier();
    }

    public static int outline() {
        return cfg().outlineColor();
    }

    // ======================================================================= per-part colours (DBR slot names)
    private static volatile Map<String, float[]> palette = Map.of();

    /** Rebuilds the part→colour map from {@link #cfg()} when the settings have changed. */
    private static Map<String, float[]> palette() {
        LimitBreakerSettings s = cfg();
        // Reference comparison on purpose: a new settings object from the config triggers a
        // rebuild even when its values match, and rebuilding is harmless.
        if (s != paletteFor) {
            Map<String, float[]> next = new HashMap<>();
            next.put("AURA_COLOR", rgb(s.auraColor()));
            // Both aura slots get the one aura colour; FUR and TAIL_COLOR below likewise share the
            // fur colour.
            next.put("AURA_COLOR_2", rgb(s.auraColor()));
            next.put("EYE_LINER", rgb(s.eyeLinerColor()));
            next.put("EYES_COLOR", rgb(s.eyesColor()));
            next.put("HAIR_COLOR", rgb(s.hairColor()));
            next.put("FUR", rgb(s.furColor()));
            next.put("TAIL_COLOR", rgb(s.furColor()));
            // Publish the finished map before recording its source, so a reader that sees the new
            // paletteFor never gets the old map. Two threads racing here only build the same map
            // twice.
            palette = next;
            paletteFor = s;
        }
        return palette;
    }

    private static float[] rgb(int hex) {
        // Splits 0xRRGGBB into 0..1 floats, e.g. 0xFF2D95 gives {1.0, 45/255≈0.176,
        // 149/255≈0.584}; bits above 24 are ignored.
        return new float[] { ((hex >> 16) & 0xFF) / 255f, ((hex >> 8) & 0xFF) / 255f, (hex & 0xFF) / 255f };
    }

    /**
     * The override colour for the given DBR slot while active ({@link #isActive}), or {@code null}
     * for slots this form doesn't paint or when inactive.
     */
    public static float[] color(Player player, String slotName) {
        if (slotName == null) return null;
        float[] c = palette().get(slotName);
        // The palette lookup comes first so slots this form never paints skip the isActive check.
        return (c != null && isActive(player)) ? c : null;
    }

    /** The configured multiplier while active, otherwise 1. */
    public static double multiplier(Player player) {
        return isActive(player) ? cfg().multiplier() : 1.0;
    }

    // ======================================================================= arm / toggle

    /** Players who have turned it on — the authoritative set. */
    private static final Set<UUID> toggled = ConcurrentHashMap.newKeySet();

    /** Server-side "is the bonus active": toggled on, in {@code SS4}, tag held, mastery met. */
    private static boolean isActiveServer(Player player) {
        // Without the toggle, requirements alone never activate the bonus.
        if (player == null || !toggled.contains(player.m_20148_())) return false;
        return meetsRequirements(player);
    }

    private static boolean meetsRequirements(Player player) {
        LimitBreakerSettings s = cfg();
        return s.enabled()
                && PARENT.equals(DbrForms.state(player))
                && player.m_19880_().contains(s.tag())
                && mastery(player, PARENT) >= s.requiredMastery();
    }

    /**
     * World-aware active check: the server reads the toggle set and requirements; the client checks
     * whether the player is on this form's glow team.
     */
    public static boolean isActive(Player player) {
        if (player == null) return false;
        // m_5776_ is true on the client world. The client has no toggle set or forgeData, so
        // it goes by team membership instead.
        if (!player.m_9236_().m_5776_()) return isActiveServer(player);
        Team team = player.m_5647_();
        return team != null && TransformationGlow.teamName(FORM).equals(team.m_5758_());
    }

    /** Server-side check whether this player should glow. */
    public static boolean isGlowing(ServerPlayer player) {
        return isActiveServer(player);
    }

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            net.minecraft.nbt.CompoundTag fd = ForgeData.of(handler.f_9743_);
            // Restores the toggle from the stored flag on join, so it survives relog; a player
            // without forgeData starts off.
            if (fd != null && fd.m_128471_(TOGGLE_KEY)) toggled.add(handler.f_9743_.m_20148_());
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                toggled.remove(handler.f_9743_.m_20148_()));

        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> dispatcher.register(
                Commands.m_82127_("limitbreaker").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_230896_();
                    if (p == null) { ctx.getSource().m_288197_(() -> Component.m_237113_("§cRun this as a player."), false); return 0; }
                    String msg = toggle(p);
                    ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
                    // Failure messages all start with the red code, so that prefix decides the
                    // command's 0/1 result.
                    return msg.startsWith("§c") ? 0 : 1;
                })));
    }

    private static final String TOGGLE_KEY = "awif_limit_breaker_on";

    private static String toggle(ServerPlayer player) {
        // Turning off needs no checks, so a player who lost the tag or mastery can still switch it
        // off.
        if (toggled.remove(player.m_20148_())) {
            persist(player, false);
            return "§7Limit Breaker §foff§7 — back to ordinary SS4.";
        }
        if (!cfg().enabled()) return "§cSS4 Limit Breaker is switched off in the config.";
        if (!player.m_19880_().contains(cfg().tag()))
            return "§cYou haven't earned this. (missing tag §f" + cfg().tag() + "§c)";
        double m = mastery(player, PARENT);
        if (m < cfg().requiredMastery())
            return String.format("§cMaster SS4 first — §f%.1f§c/%.0f", m, cfg().requiredMastery());

        // Arming does not require being in SS4; the form check only happens when the bonus is
        // read.
        toggled.add(player.m_20148_());
        persist(player, true);
        // Armed but not SS4 yet → no bonus until the player actually switches into it. Say so instead
        // of claiming the multiplier is live.
        if (!PARENT.equals(DbrForms.state(player))) {
            return "§d§lSS4 LIMIT BREAKER §r§7armed — it takes hold when you reach §fSS4§7.";
        }
        // The cast drops any fraction from the display, so 2.5 is shown as ×2.
        return "§d§lSS4 LIMIT BREAKER §r§7(×" + (long) cfg().multiplier() + ")";
    }

    private static void persist(ServerPlayer player, boolean on) {
        net.minecraft.nbt.CompoundTag fd = ForgeData.of(player);
        if (fd == null) return;
        // Turning off removes the key instead of writing false, so a player who never armed and
        // one who switched off look the same.
        if (on) fd.m_128379_(TOGGLE_KEY, true);
        else fd.m_128473_(TOGGLE_KEY);
    }

    // ======================================================================= mastery / requirements
    /** The player's mastery of the given form, or 0 when none is recorded. */
    public static double mastery(Player player, String form) {
        Object v = DbrVars.read("FORMS_MASTERY", player);
        // A missing, non-map or non-number mastery value counts as 0, which fails any positive
        // requirement.
        if (!(v instanceof Map<?, ?> map)) return 0.0;
        Object m = map.get(form);
        return m instanceof Number n ? n.doubleValue() : 0.0;
    }

    /** Whether the toggle is on for this player. */
    public static boolean toggledOn(Player player) {
        // Only the toggle is checked, not the gates; on the client the set is empty, so this is
        // false there.
        return toggled.contains(player.m_20148_());
    }

    /** Whether this player currently meets every gate: enabled, in {@code SS4}, tag held, mastery met. */
    public static boolean requirementsMet(Player player) {
        return meetsRequirements(player);
    }
}
