/*
 * Registers the operator command /awifdbz, with four subcommands: status, reload, set and flag.
 * The status subcommand builds one multi-line chat message that reports the combat system's state.
 * It reads static getters from the config, compat and feature classes, so the page always shows
 * their current values. Reload, set and flag pass their work to DbzCombatConfig and report the
 * result in chat. Every row of the page goes through the small formatting helpers at the bottom,
 * which keep the colours and indentation the same throughout.
 */
package weldebex.addedwhatif.client;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import weldebex.addedwhatif.compat.DbrBars;
import weldebex.addedwhatif.compat.DbrKeys;
import weldebex.addedwhatif.compat.DbrKiCost;
import weldebex.addedwhatif.compat.DbrLockOn;
import weldebex.addedwhatif.compat.DbrStats;
import weldebex.addedwhatif.compat.EpicFightAnim;
import weldebex.addedwhatif.compat.EpicFightStamina;
import weldebex.addedwhatif.compat.EpicFightWeapon;
import weldebex.addedwhatif.config.DbzCombatConfig;
import weldebex.addedwhatif.feature.DbzCombat;
import weldebex.addedwhatif.feature.DbzDash;
import weldebex.addedwhatif.feature.DbzRush;
import weldebex.addedwhatif.feature.DbzSparking;
import weldebex.addedwhatif.feature.DbzVanish;
import weldebex.addedwhatif.feature.StaminaLink;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * {@code /awifdbz status} - one page explaining whether the combat system is
 * on, what each piece believes about the game on this server, and what those
 * beliefs did the last time they were used. Also reloads and edits the combat
 * config. Operator level 2.
 */
public final class DbzCommand {

    /**
     * Only static members; no instances are made.
     */
    private DbzCommand() {}

    /**
     * Adds a listener to CommandRegistrationCallback.EVENT, so the command tree is built only when
     * that event fires, not at this call.
     */
    public static void register() {
        // The requires predicate sits on the root node, so all four subcommands below it share the
        // same permission check.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) ->
                dispatcher.register(Commands.m_82127_("awifdbz")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("status").executes(ctx -> {
                            // The page is rebuilt on every run, so the counters and last-outcome
                            // strings are read fresh each time.
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_(status(ctx.getSource())), false);
                            // A Brigadier command returns an int result; 1 here marks success.
                            return 1;
                        }))
                        .then(Commands.m_82127_("reload").executes(ctx -> {
                            // Reload runs first, so the confirmation is only sent after
                            // DbzCombatConfig.reload() returns without throwing.
                            DbzCombatConfig.reload();
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("\u00a7eDBZ combat config reloaded."), false);
                            return 1;
                        }))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("key", StringArgumentType.word())
                                        .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg())
                                                .executes(ctx -> {
                                                    // word() accepts a single unquoted token, so a key
                                                    // cannot contain spaces.
                                                    String key = StringArgumentType.getString(ctx, "key");
                                                    double value = DoubleArgumentType.getDouble(ctx, "value");
                                                    // setNumber reports whether the key exists, and that
                                                    // result decides both the message colour and the
                                                    // return code.
                                                    boolean ok = DbzCombatConfig.setNumber(key, value);
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_(ok
                                                            ? "\u00a7e" + key + " = " + value
                                                            : "\u00a7cNo such numeric key: " + key), false);
                                                    // Returns 0 for an unknown key, so Brigadier sees
                                                    // the command as having done nothing.
                                                    return ok ? 1 : 0;
                                                }))))
                        .then(Commands.m_82127_("flag")
                                .then(Commands.m_82129_("key", StringArgumentType.word())
                                        .then(Commands.m_82129_("value", BoolArgumentType.bool())
                                                .executes(ctx -> {
                                                    String key = StringArgumentType.getString(ctx, "key");
                                                    boolean value = BoolArgumentType.getBool(ctx, "value");
                                                    // Same pattern as set, but for boolean keys, through
                                                    // setFlag.
                                                    boolean ok = DbzCombatConfig.setFlag(key, value);
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_(ok
                                                            ? "\u00a7e" + key + " = " + value
                                                            : "\u00a7cNo such flag: " + key), false);
                                                    // An unknown flag returns 0, just as an unknown
                                                    // numeric key does.
                                                    return ok ? 1 : 0;
                                                }))))));
    }

    /**
     * Builds the whole page as one string, with a newline after each row. Sections are gold
     * headers, and most rows come from line(). Player-dependent rows show "no player" when the
     * source has none.
     */
    private static String status(CommandSourceStack source) {
        StringBuilder out = new StringBuilder();
        // May be null; the player == null checks below depend on this, and they skip or replace
        // any row that needs a player.
        Player player = source.m_230896_();

        out.append("\u00a76=== AddedWhatIf DBZ combat ===\n");
        // The rows use § colour codes: green for working or on, red for missing or never, grey for
        // notes and off.
        out.append(line("registered", DbzCombat.registered() ? "\u00a7ayes" : "\u00a7cno"));
        // The master switch for the whole combat system.
        if (DbzCombatConfig.enabled()) {
            out.append(line("sparking_awi", "\u00a7aON \u2014 the combat system is active"));
        } else {
            // When the master switch is off, an extra row shows both ways to turn it back on: the
            // flag subcommand and the config file key.
            out.append(line("sparking_awi", "\u00a7cOFF \u2014 every part of this system is banned"));
            out.append(line("turn it on", "\u00a7f/awifdbz flag enabled true"
                    + " \u00a77or set sparking_awi.enabled in addedwhatif-combat.json"));
        }
        // A zero tick count is treated as the tick hook never having run, so it is shown as a red
        // warning instead of the number 0.
        out.append(line("server ticks seen",
                DbzCombat.ticks() == 0
                ? "\u00a7cNEVER \u2014 the tick hook never ran"
                : "\u00a7a" + DbzCombat.ticks()));
        out.append("\u00a76-- Sparking --\n");
        out.append(line("enabled", flag(DbzCombatConfig.sparkingEnabled())));
        out.append(line("DBR bar maxima",
                player == null ? "\u00a77no player" : DbrBars.describe(player)));
        // Both branches of the nested ternary need a player, so the null case is checked first.
        out.append(line("ki full",
                player == null ? "\u00a77no player"
                        : DbrBars.kiIsFull(player)
                                ? "\u00a7ayes \u2014 sparking may charge"
                                : "\u00a77no"));
        // When the key lookup failed, the row shows DbrKeys.failure() in red in place of
        // "resolved".
        out.append(line("DBR charge key", DbrKeys.available() ? "\u00a7aresolved"
                : "\u00a7c" + DbrKeys.failure()));
        out.append(line("ki bar hook", DbzSparkingClient.barHookFired()
                ? "\u00a7afired"
                : "\u00a7cNEVER \u2014 the bar mixin never ran (client only)"));
        // Capacity of the sparking bar, in ki units.
        double shownCap = DbzSparking.capacity(player);
        // "%.0f" rounds the capacity to a whole number, and the grey note repeats the formula with
        // the configured multiplier.
        out.append(line("capacity", String.format("%.0f", shownCap)
                + " \u00a77= max ki x " + DbzCombatConfig.sparkCapacityMultiplier()));
        out.append(line("charge / lasts / decays",
                DbzCombatConfig.sparkChargeSeconds() + "s / "
                        + DbzCombatConfig.sparkingSeconds() + "s / "
                        + DbzCombatConfig.sparkDecaySeconds() + "s \u00a77(per whole bar)"));
        // Splits the tick count at 20 ticks a second: divide by 20 and then by 60 for minutes, or
        // take the remainder mod 60 for seconds. For whole ticks, 2500 gives 125 seconds, shown as
        // 2m 5s.
        out.append(line("No Sparking", DbzCombatConfig.noSparkingTicks() + "t \u00a77("
                + DbzCombatConfig.noSparkingTicks() / 20 / 60 + "m "
                + DbzCombatConfig.noSparkingTicks() / 20 % 60 + "s)"));
        // Fills and decays are counted in ticks ("t"), while activations, lockouts and cancels are
        // counted in events ("x").
        out.append(line("counters", "filled " + DbzSparking.fills() + "t"
                + ", decayed " + DbzSparking.decays() + "t"
                + ", activated " + DbzSparking.activations() + "x"
                + ", locked out " + DbzSparking.lockouts() + "x"
                + ", cancelled by spending " + DbzSparking.cancels() + "x"));
        out.append(line("transform upkeep seen",
                player == null ? "\u00a77no player"
                        : String.format("%.2f ki/s \u00a77(allowed against the full-ki test)",
                                DbzSparking.drainDrop(player))));
        // Combines the configured multiplier, whether its hook has ever fired, and how many times
        // it was applied, all in one row.
        out.append(line("multiplier", String.format("%.2fx", DbzCombatConfig.sparkDamageMultiplier())
                + " \u00a77on DBR's POWER/RESISTANCE chain, hook "
                + (DbzSparking.multiplierHookSeen() ? "\u00a7afired" : "\u00a7cNEVER") + "\u00a77"
                + ", applied " + DbzSparking.boosts() + "x"));
        out.append(line("last fill refusal", DbzSparking.lastRefusal()));

        out.append("\u00a76-- Dragon Block Rebirth --\n");
        out.append(line("last cost refusal", DbrKiCost.lastRefusal()));
        out.append(line("last cost paid", DbrKiCost.lastPayment()));
        // The config holds these costs as fractions; times 100 gives the percent, so 0.05 shows as
        // 5.0%.
        out.append(line("costs", String.format("vanish %.1f%% ki, rush %.1f%% ki \u00a77(ki only)",
                DbzCombatConfig.vanishKiPercent() * 100.0, DbzCombatConfig.rushKiPercent() * 100.0)));

        out.append("\u00a76-- Stamina link --\n");
        out.append(line("enabled", flag(DbzCombatConfig.staminaLinkEnabled())));
        out.append(line("Epic Fight stamina API", EpicFightStamina.available()
                ? "\u00a7aresolved" : "\u00a7c" + EpicFightStamina.failure()));
        // NEVER here means the consume mixin has not run yet.
        out.append(line("consume hook", StaminaLink.hookFired()
                ? "\u00a7afired" : "\u00a7cNEVER \u2014 the consumeForSkill mixin never ran"));
        out.append(line("this player", StaminaLink.describe(player)));
        out.append(line("mirror", DbzCombatConfig.staminaMirror()
                ? "\u00a7aon \u00a77\u2014 DBR writes Epic Fight's bar every tick" : "\u00a7eoff"));
        // The bar cap fraction is scaled by 100 in the same way, so 0.25 prints as 25%.
        out.append(line("pricing", String.format("%.1f ef points = 1 punch, scale %.2fx, cap %.0f%% of bar, swing-scaled %s",
                DbzCombatConfig.staminaPointsPerSwing(), DbzCombatConfig.staminaCostScale(),
                DbzCombatConfig.staminaMaxBarFraction() * 100.0,
                DbzCombatConfig.staminaSwingScaled() ? "\u00a7aon" : "\u00a7eoff")));
        out.append(line("this player pays", StaminaLink.describePricing(player)));
        // The guard drain path, reported like the consume hook above.
        out.append(line("guard hook", StaminaLink.guardHookFired()
                ? "\u00a7afired" : "\u00a7cNEVER \u2014 the GuardSkill mixin never ran"));
        // DBR's stat values as read for this player.
        out.append(line("DBR stat enum", player == null
                ? "\u00a77no player" : DbrStats.describe(player)));
        // Only the scale and the break count are live values; the rest of the rule is fixed text.
        out.append(line("guard rule", String.format("cost = damage / defence / maxbody x penalty stack x %.2f; "
                + "a hit at or above your Body drains the bar and breaks the guard (%d so far)",
                DbzCombatConfig.staminaGuardScale(), StaminaLink.guardBreaks())));
        out.append(line("last guard", StaminaLink.lastGuard()));
        // The 41-60t hold is fixed wording; the extra stall ticks, the armed count and the
        // holding-now state are read live.
        out.append(line("regen stall", String.format(
                "every charge zeroes DBR's LAST_TICK_DAMAGE, the same 41-60t hold a punch gives"
                        + ", +%dt extra; armed %dx, %s",
                DbzCombatConfig.staminaStallTicks(), StaminaLink.stalls(),
                StaminaLink.stalled(player) ? "\u00a7eholding now" : "\u00a77not holding")));
        out.append(line("counters", "mirrored " + StaminaLink.mirrorWrites() + "x"
                + ", released " + StaminaLink.releases() + "x"
                + ", paid " + StaminaLink.payments() + "x"
                + ", refused " + StaminaLink.refusals() + "x"));
        out.append(line("last mirror", StaminaLink.lastMirror()));
        out.append(line("last stamina paid", StaminaLink.lastPayment()));
        out.append(line("last stamina refusal", StaminaLink.lastRefusal()));

        // The Epic Fight APIs this system uses, reported up front.
        out.append("\u00a76-- Epic Fight --\n");
        // Each API row follows the same pattern: green "resolved", or the red failure text from
        // that compat class.
        out.append(line("animation API", EpicFightAnim.available()
                ? "\u00a7aresolved" : "\u00a7c" + EpicFightAnim.failure()));
        out.append(line("last animation", EpicFightAnim.lastOutcome()));

        out.append(line("item capability API", EpicFightWeapon.available()
                ? "\u00a7aresolved" : "\u00a7c" + EpicFightWeapon.failure()));

        // The held weapon's Epic Fight capability and its combo list.
        if (player != null) {
            // These rows are read only when a player exists, because the held item comes from that
            // player.
            out.append(line("held category", EpicFightWeapon.categoryOf(player)));
            out.append(line("held style", EpicFightWeapon.styleOf(player)));
            // An empty list gets one explanatory row instead of an empty header.
            List<String> combo = EpicFightWeapon.comboOf(player);
            if (combo.isEmpty()) {
                out.append(line("combo list",
                        "\u00a77empty \u2014 no Epic Fight weapon capability in hand"));
            } else {
                // Written directly instead of through line(), because each entry below is indented
                // one level deeper under this header.
                out.append("  \u00a77combo list (" + combo.size() + " entries):\n");
                for (int i = 0; i < combo.size(); i++) {
                    // roleOf receives both the index and the list size, so an entry's label can
                    // depend on where it sits in the list; a three-entry list shows indices 0 to
                    // 2.
                    out.append("    \u00a78[" + i + "] \u00a77"
                            + EpicFightWeapon.roleOf(i, combo.size())
                            + " \u00a7f" + combo.get(i) + "\n");
                }
            }
        }

        // Whether each of our animations is registered with Epic Fight.
        out.append("\u00a76-- Our animations --\n");
        // The animation ids come from config, so an id changed through set or reload is checked
        // against Epic Fight on the next status.
        out.append(animationLine("vanish", DbzCombatConfig.vanishAnimation()));
        out.append(animationLine("rush", DbzCombatConfig.rushAnimation()));

        out.append("\u00a76-- Systems --\n");
        // Builds the row from the configured flag, the hook state (via fired()) and the arm and
        // counter totals.
        out.append(line("vanish", flag(DbzCombatConfig.vanishEnabled())
                + " \u00a77hook " + fired(DbzVanish.hookFired())
                + ", armed " + DbzVanish.arms() + "x"
                + ", countered " + DbzVanish.counters() + "x"));
        out.append(line("vanish refusal", DbzVanish.lastRefusal()));
        out.append("\u00a76-- Dragon Dash --\n");
        out.append(line("enabled", flag(DbzCombatConfig.dashEnabled())
                + " \u00a77hold DBR ki charge + double-tap forward within "
                + DbzCombatConfig.dashDoubleTapTicks() + "t"));
        // What DBR's lock-on is aimed at within dash range.
        out.append(line("lock-on", player == null ? "\u00a77no player"
                : DbrLockOn.describe(player, DbzCombatConfig.dashMaxRange())));
        // Dash speed is in blocks per tick; times 20 gives blocks per second, so 1.5 b/t shows 30
        // b/s. A per-tick ki fraction of 0.005 prints as 0.50%.
        out.append(line("speed / ki / arrive", DbzCombatConfig.dashSpeed() + " b/t ("
                + String.format("%.0f", DbzCombatConfig.dashSpeed() * 20.0) + " b/s)"
                + " / " + String.format("%.2f%%", DbzCombatConfig.dashKiPercentPerTick() * 100.0)
                + " ki per tick / stops at " + DbzCombatConfig.dashArriveDistance() + "m"));
        // These values come from DbzDashClient's static fields, which its drive and stop methods
        // update in the same process.
        out.append(line("client", "triggered " + DbzDashClient.triggers() + "x"
                + ", drove " + DbzDashClient.driveCalls() + "t"
                + ", active " + (DbzDashClient.active() ? "\u00a7ayes" : "\u00a77no")));
        out.append(line("client refusal", DbzDashClient.lastRefusal()));
        out.append(line("client last stop", DbzDashClient.lastStop()));
        // Shows the server-side dash counts, so they can be compared with the client row above.
        out.append(line("server", "started " + DbzDash.starts() + "x"
                + ", stopped " + DbzDash.stops() + "x"
                + ", drained " + DbzDash.drainTicks() + "t"
                + " \u00a77(" + DbzDash.lastStop() + ")"));
        out.append("\u00a76-- Other --\n");
        out.append(line("rush", flag(DbzCombatConfig.rushEnabled())
                + " \u00a77launched " + DbzRush.launches() + "x"
                + ", bounced " + DbzRush.bounces() + "x"
                + ", in flight " + DbzRush.inFlight()));
        out.append(line("rush outcome", DbzRush.lastOutcome()));
        out.append(line("knock away", flag(DbzCombatConfig.knockAwayEnabled())
                + " \u00a77stun " + DbzCombatConfig.knockAwayStunType()
                + " \u00a7c(not applied yet \u2014 the reload pass is not built)"));

        // The personal section appears only when the command comes from a player.
        if (player != null) {
            out.append("\u00a76-- You --\n");
            out.append(line("sparking", DbzSparking.describe(player)));
            // peek can return null, so the null check comes before chargeHeld is read; no state
            // means the row shows "no".
            DbzCombat.State state = DbzCombat.peek(player);
            out.append(line("charge key held", state != null && state.chargeHeld
                    ? "\u00a7ayes" : "\u00a77no"));
        }
        // Shown whether or not a player is present.
        out.append(line("syncs sent", String.valueOf(DbzCombat.syncs())));
        return out.toString();
    }

    /**
     * Turns a capacity and a per-tick rate into seconds. With capacity 100 and 0.5 per tick, it
     * takes 200 ticks, shown as 10.0. A rate of zero or below returns "?" instead of dividing.
     */
    private static String secondsFor(double capacity, double perTick) {
        if (perTick <= 0) return "?";
        return String.format("%.1f", capacity / perTick / 20.0);
    }

    /**
     * Registered-or-not for one of our animations.
     */
    private static String animationLine(String label, String id) {
        // The id is looked up in Epic Fight's registry each time, so the colour shows its current
        // presence.
        boolean present = EpicFightAnim.registered(id);
        return "  \u00a77" + label + ": "
                + (present ? "\u00a7a" : "\u00a7c") + id
                + (present ? " \u00a7aregistered" : " \u00a7cabsent") + "\u00a7r\n";
    }

    private static String line(String label, String value) {
        // The trailing reset code stops the value's colour from carrying into the next row; the
        // two leading spaces indent every row under its section header.
        return "  \u00a77" + label + ": \u00a7f" + value + "\u00a7r\n";
    }

    private static String flag(boolean on) {
        // Off is grey rather than red, because a disabled feature is a choice and not a fault.
        return on ? "\u00a7aon" : "\u00a77off";
    }

    private static String fired(boolean value) {
        // Red NEVER matches the wording the page uses for other hooks that have not run.
        return value ? "\u00a7afired" : "\u00a7cNEVER";
    }
}
