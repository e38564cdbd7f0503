package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.config.ItemPowerConfig;
import weldebex.addedwhatif.platform.event.ServerTickEvents;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

/**
 * Outlines a player in the transformation <b>colour</b> of their <em>current</em>
 * DBR form, so the state is readable at a glance. Each form has a fixed vanilla
 * {@link ChatFormatting}; the server wraps each in its own scoreboard team and
 * forces the glow flag, and vanilla renders the outline in that team colour.
 *
 * <p>The glow applies only when the universal-tree config enables it. It clears
 * when no glowing form is held (or the form is Base), and the player's previous
 * team is restored; a different form recolours it.
 *
 * <ul>
 *   <li>Never touches DBR's state, forms, or combat — only reads it.</li>
 *   <li>The per-form team and the glow flag are reapplied every server tick.</li>
 *   <li>Writes to the server-side <b>world scoreboard</b>, plus the player's
 *       previous team name in their persistent data.</li>
 * </ul>
 */
public final class TransformationGlow {

    /** Prefix of every form glow team. */
    private static final String TEAM_PREFIX = "awif_form_";
    /** Key holding the team the player was on before joining a form team. */
    private static final String PREV_TEAM_KEY = "awif_prev_team";

    private TransformationGlow() {
    }

    /** Scoreboard team colour per form. Unknown forms fall back to dark purple. */
    private static final Map<String, ChatFormatting> COLORS = new HashMap<>();

    static {
        COLORS.put("SS", ChatFormatting.YELLOW);
        COLORS.put("SS2", ChatFormatting.YELLOW);
        COLORS.put("SS3", ChatFormatting.YELLOW);
        COLORS.put("SS4", ChatFormatting.RED);
        COLORS.put("SS5", ChatFormatting.YELLOW);
        COLORS.put("SSGod", ChatFormatting.RED);
        COLORS.put("SS Dark", ChatFormatting.DARK_RED);
        COLORS.put("SSBlue", ChatFormatting.AQUA);
        COLORS.put("SSBlue Shinka", ChatFormatting.DARK_BLUE);
        COLORS.put("Hakai", ChatFormatting.DARK_PURPLE);
    }

    /** Catch-all colour for any form not in {@link #COLORS}. */
    private static final ChatFormatting FALLBACK = ChatFormatting.DARK_PURPLE;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Every tick: pull the glow flag + team back if anything reverted it.
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                // Reapplying every tick undoes any other code that moved the player or cleared the
                // glow flag, at the cost of fighting any mod that does so on purpose.
                refresh(server, p);
            }
        });
    }

    /**
     * Puts {@code player} on the team for their glowing form, or clears our team
     * and the glow flag when they have none.
     */
    private static void refresh(MinecraftServer server, ServerPlayer player) {
        Scoreboard sb = server.m_129896_();
        String name = player.m_6302_();
        PlayerTeam current = sb.m_83500_(name);

        // A form with custom settings glows when CustomForms says so; any other
        // form glows while the Universal Tree empowers the player. Null ⇒ no glow.
        String state = DbrForms.state(player);
        DbrFormSettings custom = state == null ? null : DbrFormsConfig.get(state);
        // A form with custom settings is decided only by CustomForms; empowerment is consulted
        // only for forms without settings.
        // A glowing limit breaker joins the team that LimitBreaker.isActive looks for on the client.
        String form = LimitBreaker.isGlowing(player) ? LimitBreaker.FORM
                : custom != null
                ? (CustomForms.glowing(player, custom) ? state : null)
                : (UniversalTreePower.isEmpowered(player) ? state : null);
        // Glow only when the universal-tree config enables it.
        ChatFormatting color = ItemPowerConfig.universalTree().glow ? colorFor(form) : null;

        // No glow for the current state. If we own the player's team, restore the
        // player's PREVIOUS team (mods move players between teams and don't undo it,
        // so leaving them team-less would strand them) and drop the glow flag. A
        // foreign team already owns them — leave it; the flag was never set.
        if (color == null) {
            // Only our own team is undone; a player on a foreign team is never moved here.
            if (isOurs(current)) {
                sb.m_83495_(name);
                restorePreviousTeam(sb, player, name);
                player.m_146915_(false);
            }
            // Runs on every branch so an infinite GLOWING effect is cleared even when the player
            // never had our team.
            clearLegacyGlowEffect(player);
            return;
        }

        PlayerTeam ours = teamFor(sb, form, color);
        // Identity comparison is enough because the scoreboard returns the same team object for
        // one id.
        if (current != ours) {
            // Stash their own non-addon team first, so we can put them back on
            // revert (never stash one of ours — that would strand a self-reference).
            if (!isOurs(current)) rememberPreviousTeam(player, current);
            // Move (this also swaps an old-form team for the new one).
            sb.m_6546_(name, ours);
        }
        // Re-assert the glow flag. Vanilla renders the outline in the team's colour.
        if (!player.m_146886_()) {
            player.m_146915_(true);
        }
        // Clear any stale effect left by an older build.
        clearLegacyGlowEffect(player);
    }

    /**
     * Drops the vanilla {@code GLOWING} effect — but <em>only</em> an
     * infinite-duration instance, never a timed one applied by something else.
     * A no-op when there is none.
     */
    private static void clearLegacyGlowEffect(ServerPlayer player) {
        MobEffectInstance glow = player.m_21124_(MobEffects.f_19619_);
        if (glow != null && glow.m_267577_()) {
            player.m_21195_(MobEffects.f_19619_);
        }
    }

    /** The colour for {@code form}, or {@code null} when {@code form} is {@code null}/Base. */
    private static ChatFormatting colorFor(String form) {
        if (form == null || "Base".equals(form)) return null;
        return COLORS.getOrDefault(form, FALLBACK);
    }

    private static PlayerTeam teamFor(Scoreboard sb, String form, ChatFormatting color) {
        String id = teamName(form);
        PlayerTeam team = sb.m_83489_(id);
        // Created once per form id; the colour is set before the team is announced to the
        // scoreboard.
        if (team == null) {
            team = sb.m_83492_(id);
            team.m_83351_(color);              // outline colour = the glow colour
            team.m_83355_(true);
            team.m_83362_(false);
            sb.m_7650_(team);
        } else if (team.m_7414_() != color) {
            team.m_83351_(color);              // recolour if the form's colour changed
            sb.m_7645_(team);
        }
        return team;
    }

    /** The glow team id: lower-cased, with every run of non-alphanumerics replaced by '_'. */
    static String teamName(String form) {
        // Distinct forms can share an id: "SS Dark" and "ss-dark" both become awif_form_ss_dark.
        return TEAM_PREFIX + form.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
    }

    /** True when {@code team} is one of <em>ours</em> (a form glow team). */
    private static boolean isOurs(PlayerTeam team) {
        return team != null && team.m_5758_().startsWith(TEAM_PREFIX);
    }

    /**
     * True when the player is currently on a form <em>glow team</em> — the
     * structural signal that a glowing form is held, independent of DBR's form reader.
     */
    public static boolean onFormTeam(Player player) {
        // Reads the team by the player's own view, so it works on either side without a
        // scoreboard.
        Team team = player == null ? null : player.m_5647_();
        return team != null && team.m_5758_().startsWith(TEAM_PREFIX);
    }

    private static void rememberPreviousTeam(ServerPlayer player, PlayerTeam previous) {
        CompoundTag fd = ForgeData.of(player);
        // Without persistent data nothing is stored, so a later restore leaves the player
        // team-less.
        if (fd == null) return;
        if (previous == null) fd.m_128473_(PREV_TEAM_KEY);
        else fd.m_128359_(PREV_TEAM_KEY, previous.m_5758_());
    }

    private static void restorePreviousTeam(Scoreboard sb, ServerPlayer player, String name) {
        CompoundTag fd = ForgeData.of(player);
        if (fd == null) return;
        String prev = fd.m_128461_(PREV_TEAM_KEY);
        // Key removed before the lookup, so a restore is attempted only once per stash.
        fd.m_128473_(PREV_TEAM_KEY);
        if (prev == null || prev.isEmpty()) {
            return;
        }
        PlayerTeam team = sb.m_83489_(prev);
        if (team != null) sb.m_6546_(name, team); // null => team vanished; stay team-less
    }

}
