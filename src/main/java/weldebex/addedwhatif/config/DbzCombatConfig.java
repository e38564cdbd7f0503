/*
 * Holds the tunable settings for the combat add-on (sparking meter, vanish counter, dragon dash,
 * rush, stamina link, power level hold and knock-away) in static volatile fields and keeps them in
 * step with a JSON file in the platform config folder. load() reads the file, pulls each named
 * block out with fallbacks and range clamps, carries over the old master block name and legacy
 * ki-cost keys, then rewrites the whole file from the current values with an explanatory _comment,
 * keeping top-level blocks it does not know. setNumber and setFlag change one value live under the
 * same clamps and call persist(), which writes only the known blocks over what is on disk. Other
 * code reads the values through the static getters.
 */
package weldebex.addedwhatif.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static-only holder that cannot be instantiated; every field initialiser equals the fallback
 * load() uses, so the getters return the same values before the first load as after loading an
 * empty file.
 */
public final class DbzCombatConfig {

    /**
     * The file lives at <config dir>/addedwhatif/addedwhatif-combat.json; load() and persist()
     * build the same path independently, so changing either constant moves both.
     */
    private static final String FOLDER = "addedwhatif";
    private static final String FILE = "addedwhatif-combat.json";
    /**
     * Written into the master block as "_version" on every save; nothing in this class reads it
     * back.
     */
    private static final int SPARKING_AWI_VERSION = 3;
    /**
     * Name of the master-switch block; setFlag also accepts this name as a key for the master
     * switch.
     */
    private static final String BLOCK = "sparking_awi";
    /**
     * Former name of the master block, read only to carry its "enabled" value across; it is listed
     * in KNOWN, so the rewrite in load() drops it.
     */
    private static final String LEGACY_BLOCK = "dbz_combat";

    private DbzCombatConfig() {
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Master switch for everything in this class. Fields are volatile so a value written by load()
     * or a setter on one thread is visible to getters called on any other.
     */
    private static volatile boolean enabled = true;
    /**
     * Sparking is the only feature that is off by default, both here and in load().
     */
    private static volatile boolean sparkingEnabled = false;
    // The sparking bar holds capacity_multiplier full ki bars. The seconds values below are times for
    // the whole bar; perTick turns them into per-tick rates.
    private static volatile double sparkCapacityMultiplier = 2.0;
    /**
     * Seconds to fill the whole sparking bar; with the seconds fields below, it is clamped to
     * 0.05..3600 on load and set.
     */
    private static volatile double sparkChargeSeconds = 25.0;
    private static volatile double sparkingSeconds = 30.0;
    private static volatile double sparkDecaySeconds = 50.0;
    /**
     * Lockout after the bar empties, in ticks; 3000 ticks at 20 per second is 150 seconds. Clamped
     * to 0..432000, which is six hours.
     */
    private static volatile int noSparkingTicks = 3000;
    /**
     * Ticks after the last ki spend during which charging stays blocked; clamped to 0..600, thirty
     * seconds.
     */
    private static volatile int consumeGraceTicks = 20;
    /**
     * Factor applied while sparking; clamped to 0.1..100, so it can also weaken, never zero out.
     */
    private static volatile double sparkDamageMultiplier = 1.1;
    private static volatile boolean vanishEnabled = true;
    /**
     * Length of the window a vanish keypress arms, clamped to 1..40 ticks; the lower bound of 1
     * keeps the window from being empty.
     */
    private static volatile int vanishWindowTicks = 6;
    // Ki costs are fractions of the ki bar, not absolute amounts.
    private static volatile double vanishKiPercent = 0.03;
    /**
     * Clamped to 0..1200; the rush cooldown below uses the same range.
     */
    private static volatile int vanishCooldown = 30;
    private static volatile double vanishDistance = 2.2;
    /**
     * Animation resource id, stored as given; neither load() nor any setter checks it, and
     * setNumber cannot change it.
     */
    private static volatile String vanishAnimation = "epicfight:biped/skill/step_forward";
    private static volatile boolean rushEnabled = true;
    private static volatile double rushKiPercent = 0.10;
    /**
     * Clamped to 0.1..12 on load and set.
     */
    private static volatile double rushLaunchSpeed = 2.4;
    /**
     * Extra damage dealt when the launched target's flight ends against a wall; clamped to 0..500.
     */
    private static volatile double rushBounceDamage = 8.0;
    private static volatile int rushCooldown = 60;
    private static volatile double rushMaxDistance = 24.0;
    private static volatile String rushAnimation = "addedwhatif:dbz/combat/dbz_rush";
    private static volatile boolean dashEnabled = true;
    private static volatile double dashSpeed = 2.2;
    // Fraction of the ki bar drained for every tick of dashing.
    private static volatile double dashKiPercentPerTick = 0.0015;
    /**
     * Distance to the target at which a dash counts as arrived, clamped to 0.5..32; the max range
     * below is clamped to 4..256.
     */
    private static volatile double dashArriveDistance = 3.0;
    private static volatile double dashMaxRange = 64.0;
    /**
     * Window for the double tap that starts a dash, clamped to 2..40 ticks.
     */
    private static volatile int dashDoubleTapTicks = 8;
    private static volatile boolean dashTurnPlayer = true;
    private static volatile boolean staminaLinkEnabled = true;
    /**
     * Separate from staminaLinkEnabled, so the cost gate can stay on while the bar copy is
     * switched off.
     */
    private static volatile boolean staminaMirror = true;
    // Multiplies every Epic Fight skill's stamina cost; 0 links the bars for display and charges nothing.
    private static volatile double staminaCostScale = 2.0;
    // How many Epic Fight stamina points equal one DBR punch.
    private static volatile double staminaPointsPerSwing = 4.0;
    /**
     * Ceiling on the share of the bar any one skill can cost; clamped to 0.01..1, so 0.25 caps a
     * skill at a quarter.
     */
    private static volatile double staminaMaxBarFraction = 0.25;
    // Whether costs scale with the POWER over CONSTITUTION ratio of DBR's own swing cost.
    private static volatile boolean staminaSwingScaled = true;
    // Multiplier on the stamina a block costs.
    private static volatile double staminaGuardScale = 2.0;
    // Extra ticks DBR's regeneration counter is held at zero after an Epic Fight skill is charged.
    private static volatile int staminaStallTicks = 0;
    // Plays the weak-attack sound when an Epic Fight skill is refused.
    private static volatile boolean staminaRefusalSound = true;
    // Skips DBR's sprint-driven release ramp so the power level stays where it was left.
    private static volatile boolean releaseLockEnabled = true;
    // Stun type applied to the last combo hit.
    private static volatile boolean knockAwayEnabled = true;
    /**
     * Stored as given; load() does not check the name against any set of stun types.
     */
    private static volatile String knockAwayStunType = "KNOCKDOWN";

    public static boolean enabled() {
        return enabled;
    }

    public static boolean sparkingEnabled() {
        return sparkingEnabled;
    }

    public static double sparkCapacityMultiplier() {
        return sparkCapacityMultiplier;
    }

    public static double sparkChargeSeconds() {
        return sparkChargeSeconds;
    }

    public static double sparkingSeconds() {
        return sparkingSeconds;
    }

    public static double sparkDecaySeconds() {
        return sparkDecaySeconds;
    }

    /**
     * Turns a whole-bar time into a per-tick amount at 20 ticks per second. Example: max ki 1000
     * times capacity_multiplier 2.0 gives 2000, and charge_seconds 25 gives 2000 / (25 x 20) = 4
     * per tick.
     */
    public static double perTick(double capacity, double seconds) {
        // A zero or negative time returns the whole capacity, so the bar fills or empties in one
        // tick instead of dividing by zero; values from the getters are at least 0.05, so this
        // applies only to other inputs.
        if (seconds <= 0) {
            return capacity;
        }
        return capacity / (seconds * 20.0);
    }

    public static int noSparkingTicks() {
        return noSparkingTicks;
    }

    public static int consumeGraceTicks() {
        return consumeGraceTicks;
    }

    public static double sparkDamageMultiplier() {
        return sparkDamageMultiplier;
    }

    public static boolean vanishEnabled() {
        return vanishEnabled;
    }

    public static int vanishWindowTicks() {
        return vanishWindowTicks;
    }

    public static double vanishKiPercent() {
        return vanishKiPercent;
    }

    public static int vanishCooldown() {
        return vanishCooldown;
    }

    public static double vanishDistance() {
        return vanishDistance;
    }

    public static String vanishAnimation() {
        return vanishAnimation;
    }

    public static boolean rushEnabled() {
        return rushEnabled;
    }

    public static double rushKiPercent() {
        return rushKiPercent;
    }

    public static double rushLaunchSpeed() {
        return rushLaunchSpeed;
    }

    public static double rushBounceDamage() {
        return rushBounceDamage;
    }

    public static int rushCooldown() {
        return rushCooldown;
    }

    public static double rushMaxDistance() {
        return rushMaxDistance;
    }

    public static String rushAnimation() {
        return rushAnimation;
    }

    public static boolean dashEnabled() {
        return dashEnabled;
    }

    public static double dashSpeed() {
        return dashSpeed;
    }

    public static double dashKiPercentPerTick() {
        return dashKiPercentPerTick;
    }

    public static double dashArriveDistance() {
        return dashArriveDistance;
    }

    public static double dashMaxRange() {
        return dashMaxRange;
    }

    public static int dashDoubleTapTicks() {
        return dashDoubleTapTicks;
    }

    public static boolean dashTurnPlayer() {
        return dashTurnPlayer;
    }

    public static boolean staminaLinkEnabled() {
        return staminaLinkEnabled;
    }

    public static boolean staminaMirror() {
        return staminaMirror;
    }

    public static double staminaCostScale() {
        return staminaCostScale;
    }

    public static double staminaPointsPerSwing() {
        return staminaPointsPerSwing;
    }

    public static double staminaMaxBarFraction() {
        return staminaMaxBarFraction;
    }

    public static boolean staminaSwingScaled() {
        return staminaSwingScaled;
    }

    public static double staminaGuardScale() {
        return staminaGuardScale;
    }

    public static int staminaStallTicks() {
        return staminaStallTicks;
    }

    public static boolean staminaRefusalSound() {
        return staminaRefusalSound;
    }

    public static boolean releaseLockEnabled() {
        return releaseLockEnabled;
    }

    public static boolean knockAwayEnabled() {
        return knockAwayEnabled;
    }

    public static String knockAwayStunType() {
        return knockAwayStunType;
    }

    /**
     * Reads, validates and rewrites the file in one pass; synchronized with setNumber and setFlag
     * so two writers never interleave their reads and writes of the file.
     */
    public static synchronized void load() {
        Path path = Platform.getConfigDir().resolve(FOLDER).resolve(FILE);
        // A missing file yields an empty object, so every block below falls back to its defaults
        // and the save at the end creates the file.
        JsonObject root = readOrEmpty(path);

        // Master switch for the whole system.
        JsonObject combat = object(root, BLOCK);
        enabled = getBool(combat, "enabled", true);

        // Carry the enabled flag across from the block's old name.
        if (!combat.has("enabled") && root.has(LEGACY_BLOCK)) {
            enabled = getBool(object(root, LEGACY_BLOCK), "enabled", true);
            Addedwhatif.LOGGER.info("[dbz] the old '{}' block has been renamed to '{}'; carried enabled={} across",
                LEGACY_BLOCK, BLOCK, enabled);
        }

        JsonObject sparking = object(root, "sparking");
        // Every value below goes through a getter with a fallback, then through clamp, so a wrong
        // type or out-of-range number in the file never reaches a field.
        sparkingEnabled = getBool(sparking, "enabled", false);
        sparkCapacityMultiplier = clamp(getDouble(sparking, "capacity_multiplier", 2.0), 0.1, 100.0);
        sparkChargeSeconds = clamp(getDouble(sparking, "charge_seconds", 25.0), 0.05, 3600.0);
        sparkingSeconds = clamp(getDouble(sparking, "sparking_seconds", 30.0), 0.05, 3600.0);
        sparkDecaySeconds = clamp(getDouble(sparking, "decay_seconds", 50.0), 0.05, 3600.0);
        // Tick counts are read as doubles and cast after clamping, which truncates: 12.9 in the
        // file becomes 12.
        noSparkingTicks = (int) clamp(getDouble(sparking, "no_sparking_ticks", 3000), 0, 6 * 60 * 60 * 20);
        consumeGraceTicks = (int) clamp(getDouble(sparking, "consume_grace_ticks", 20), 0, 30 * 20);
        sparkDamageMultiplier = clamp(getDouble(sparking, "damage_multiplier", 1.1), 0.1, 100.0);

        JsonObject vanish = object(root, "vanish");
        vanishEnabled = getBool(vanish, "enabled", true);
        vanishWindowTicks = (int) clamp(getDouble(vanish, "window_ticks", 6), 1, 2 * 20);
        // The new key wins; if only the legacy key exists, percentOf migrates it. The result is
        // clamped to 0..1, so a negative cost becomes 0 and nothing costs more than the whole bar.
        vanishKiPercent = clamp(percentOf(vanish, "ki_cost_percent", "ki_cost", 0.03), 0.0, 1.0);
        vanishCooldown = (int) clamp(getDouble(vanish, "cooldown", 30), 0, 60 * 20);
        vanishDistance = clamp(getDouble(vanish, "behind_distance", 2.2), 0.5, 12.0);
        // Strings take any non-empty or empty text as given; only a value Gson cannot turn into a
        // string falls back to the default.
        vanishAnimation = getString(vanish, "animation", "epicfight:biped/skill/step_forward");

        JsonObject rush = object(root, "rush");
        rushEnabled = getBool(rush, "enabled", true);
        rushKiPercent = clamp(percentOf(rush, "ki_cost_percent", "ki_cost", 0.1), 0.0, 1.0);
        rushLaunchSpeed = clamp(getDouble(rush, "launch_speed", 2.4), 0.1, 12.0);
        rushBounceDamage = clamp(getDouble(rush, "bounce_damage", 8.0), 0.0, 500.0);
        rushCooldown = (int) clamp(getDouble(rush, "cooldown", 60), 0, 60 * 20);
        rushMaxDistance = clamp(getDouble(rush, "max_distance", 24.0), 1.0, 128.0);
        rushAnimation = getString(rush, "animation", "addedwhatif:dbz/combat/dbz_rush");

        JsonObject dash = object(root, "dragon_dash");
        dashEnabled = getBool(dash, "enabled", true);
        dashSpeed = clamp(getDouble(dash, "speed", 2.2), 0.1, 12.0);
        // The dash cost is also a fraction, taken each tick: 0.0015 drains a full bar in about 667
        // ticks.
        dashKiPercentPerTick = clamp(
            percentOf(dash, "ki_percent_per_tick", "ki_per_tick", 0.0015), 0.0, 1.0);
        dashArriveDistance = clamp(getDouble(dash, "arrive_distance", 3.0), 0.5, 32.0);
        dashMaxRange = clamp(getDouble(dash, "max_range", 64.0), 4.0, 256.0);
        dashDoubleTapTicks = (int) clamp(getDouble(dash, "double_tap_ticks", 8), 2, 40);
        dashTurnPlayer = getBool(dash, "turn_player", true);

        JsonObject staminaLink = object(root, "stamina_link");
        staminaLinkEnabled = getBool(staminaLink, "enabled", true);
        staminaMirror = getBool(staminaLink, "mirror", true);
        // Lower bound 0 is allowed here, and for guard_scale, so costs can be switched off while
        // the link stays on; points per swing stops at 0.01 to keep it positive.
        staminaCostScale = clamp(getDouble(staminaLink, "ef_cost_scale", 2.0), 0.0, 100.0);
        staminaPointsPerSwing = clamp(getDouble(staminaLink, "ef_points_per_swing", 4.0), 0.01, 1024.0);
        staminaMaxBarFraction = clamp(getDouble(staminaLink, "max_bar_fraction", 0.25), 0.01, 1.0);
        staminaSwingScaled = getBool(staminaLink, "swing_scaled", true);
        staminaGuardScale = clamp(getDouble(staminaLink, "guard_scale", 2.0), 0.0, 100.0);
        // Extra stall is clamped to 0..1200 ticks, one minute.
        staminaStallTicks = (int) clamp(getDouble(staminaLink, "extra_stall_ticks", 0.0), 0, 60 * 20);
        staminaRefusalSound = getBool(staminaLink, "refusal_sound", true);

        JsonObject releaseLock = object(root, "release_lock");
        releaseLockEnabled = getBool(releaseLock, "enabled", true);

        JsonObject knockAway = object(root, "knock_away");
        knockAwayEnabled = getBool(knockAway, "enabled", true);
        knockAwayStunType = getString(knockAway, "stun_type", "KNOCKDOWN");

        // The rewritten file is built fresh rather than edited in place, so keys inside known
        // blocks that this class does not read are dropped, and every known key appears with its
        // current value.
        JsonObject out = new JsonObject();
        out.addProperty("_comment",
            "AddedWhatIf DBZ combat. Block '" + BLOCK + "' is the master switch for everything in this "
            + "file — sparking, Dragon Dash, vanish, dragon rush and the power level hold. It is on by default; "
            + "set '" + BLOCK + ".enabled' to false, or run /awifdbz flag enabled false, to ban "
            + "the whole system. With it false nothing here runs, no keybind does anything, and DBR behaves "
            + "exactly as it does without this mod, so the feature set can be turned off outright on a server "
            + "without removing the mod. "
            + "'sparking' rides Dragon Block Rebirth's own ki charge key and its own ki bar: once your ki "
            + "is at maximum, holding charge fills a sparking bar instead of ki, drawn in the ki bar's slot. "
            + "The sparking bar is bigger than the ki bar by 'capacity_multiplier' — at the default 2.0 it "
            + "holds twice a full ki bar, so with DBR's maximum ki of 1000 the sparking bar is 2000 and you "
            + "charge two bars' worth past full before it is ready. It must reach 100 percent: let go early "
            + "and the partial charge falls back down, emptying over 'decay_seconds', so a bar left half full "
            + "is lost unless you go back to it. The same decay runs if you stop being at full ki. Reaching "
            + "100 percent starts sparking at once, which pins ki and stamina to their maxima — effectively "
            + "unlimited — and multiplies your DBR POWER and RESISTANCE by 'damage_multiplier', for "
            + "'sparking_seconds' as the bar drains. That multiplier rides DBR's own form multiplier chain, "
            + "the same one the Universal Tree Leaf and fusion overflow use, so it stacks multiplicatively "
            + "with whatever transformation you are in rather than replacing it, and it raises ki attack "
            + "damage, melee damage and defence together the way a DBR form does. All three are times in "
            + "seconds for the whole bar, not rates, so they stay meaningful when 'capacity_multiplier' "
            + "changes. When the bar empties you get the No Sparking effect for 'no_sparking_ticks' ticks, "
            + "3000 being 2 minutes 30 seconds, during which the sparking bar cannot be filled at all; ki and "
            + "stamina are otherwise untouched. Spending ki cancels the charge at once and hands the charge "
            + "key back to normal ki until you stop spending, with 'consume_grace_ticks' deciding how long "
            + "after the last spend the charge stays blocked. The steady drain of holding a transformation "
            + "does not count as spending: DBR applies that upkeep only on ticks divisible by 20, so a drop "
            + "on that cadence is read as the form's cost rather than yours, whatever its size, and the "
            + "observed size of the dip is then allowed against the full-ki test — which is what lets "
            + "sparking charge while transformed at all. "
            + "'vanish' is the Z-counter: a keypress arms a window of 'window_ticks', and a hit landing inside "
            + "it is cancelled, paid for in ki, and answered by teleporting 'behind_distance' blocks behind "
            + "the attacker with the i-frames of 'animation'. Every cost in this file is **ki only** and is a "
            + "fraction of the ki bar: 0.03 means three percent of your ki. Nothing here spends stamina. Costs "
            + "are fractions rather than absolute amounts because DBR's bars run on different scales, so a "
            + "number that reads as trivial against one bar can be the whole of another. "
            + "'rush' is the dragon rush: it launches whatever it connects with at 'launch_speed' blocks per tick and "
            + "deals 'bounce_damage' again if that flight ends against a wall inside 'max_distance'. Costs "
            + "are read against DBR's own bars. A player who is not a ki user, or who is sparking, pays "
            + "nothing and is refused nothing. "
            + "'knock_away' sets the stun type of the last combo hit, the only part of the moveset Epic Fight "
            + "will not take from data. "
            + "'release_lock' is the power level hold: Dragon Block Rebirth ramps your release percentage up "
            + "and down by 0.005 a tick depending on the sprint key, so sitting at a low percentage means "
            + "holding toggle sprint forever. With the lock on, that ramp is skipped and the percentage stays "
            + "exactly where you left it; sprint still sprints. Whether the lock is on, and the percentage it "
            + "is holding, are stored per player in the world's own save data, so they are remembered "
            + "separately for every world and every server and come back the way you left them when you "
            + "rejoin. "
            + "'enabled' here is the global off switch. The key is unbound by "
            + "default — bind it under Controls, category AddedWhatIf. "
            + "'stamina_link' makes Dragon Block Rebirth's stamina and Epic Fight's stamina one pool "
            + "instead of two. Dragon Block Rebirth owns the number: every server tick your DBR stamina, "
            + "which runs 0 to 1, is written into Epic Fight's bar as the same percentage of whatever "
            + "'epicfight:staminar' says your maximum is, so a swing that spends DBR stamina immediately "
            + "shortens the Epic Fight bar as well. In the other direction every Epic Fight skill that asks "
            + "for stamina — roll, step, guard, air attack, blade rush — is intercepted before it is paid, "
            + "charged to DBR stamina, and refused outright if DBR cannot cover it. A refused skill plays "
            + "the vanilla weak-attack sound, the same tell DBR gives a swing it will not let you land; set "
            + "'refusal_sound' to false for silence. "
            + "Costs are priced in DBR punches, not in percentages of the Epic Fight bar, because the two "
            + "bars are not comparable: Epic Fight's default maximum is 15 and a roll costs 4 of it, more "
            + "than a quarter, while DBR's whole bar is 1.0 and a swing costs 0.05 of it, a twentieth. "
            + "Charging Epic Fight's share straight across made a roll worth five swings. Instead "
            + "'ef_points_per_swing' says how many Epic Fight stamina points equal one DBR punch; at the "
            + "default 4.0 that is exactly Epic Fight's own roll cost, so the rule reads: one roll costs "
            + "one punch. The full arithmetic is (amount / ef_points_per_swing) x 0.05 x POWER over "
            + "CONSTITUTION x 'ef_cost_scale', where the 0.05 and the POWER over CONSTITUTION ratio are "
            + "DBR's own swing cost, read live from your raw attributes. Because that ratio is read raw, "
            + "transforming never makes rolling more expensive. Epic Fight's maximum does not appear "
            + "anywhere in the formula, so armour, a datapack or another mod changing "
            + "'epicfight:staminar' cannot silently reprice your moves. 'ef_cost_scale' remains the single "
            + "global dial: raise it to make Epic Fight's moveset dear against DBR's economy, lower it to "
            + "make it cheap, 0.0 to link the bars for display and charge nothing. 'max_bar_fraction' is the ceiling "
            + "It ships at 2.0, so every Epic Fight skill costs twice the punch price above: a roll is two "
            + "punches rather than one. Set it to 1.0 for the one-roll-one-punch parity the arithmetic is "
            + "derived from. "
            + "on any one skill, 0.25 meaning nothing can ever take more than a quarter of the bar in a "
            + "single move; it exists for blade rush, which costs 25 Epic Fight points, and for a character "
            + "who has poured everything into POWER and left CONSTITUTION alone, who would otherwise be "
            + "unable to roll at all for the same reason DBR already will not let them swing. Set "
            + "'swing_scaled' to false to drop the POWER over CONSTITUTION term, which makes a roll cost a "
            + "flat 5 percent of the bar for every character regardless of build. **A player who has not "
            + "created a DBR Guard is the one skill priced differently, because the punch price cannot see "
            + "how hard the blow was: Epic Fight charges a block by its own impact stat, which runs about "
            + "0.5 to 3 and knows nothing of DBR damage, so blocking a Super Saiyan 4 punch used to cost "
            + "what blocking a zombie costs. Instead a block costs the fraction of your health the blow "
            + "would have taken — the incoming damage divided by DBR Defense, over your maximum Body — "
            + "multiplied by Epic Fight's own stacking guard penalty and by 'guard_scale'. A blow whose "
            + "damage after Defense is at or above your current Body drains the whole bar and breaks the "
            + "guard. Pricing uses maximum Body and breaking uses current Body, so guarding does not get "
            + "more expensive the more hurt you are while still breaking when a hit would have killed you. "
            + "'max_bar_fraction' does not apply to guard, which has to be able to spend everything. Note "
            + "that Epic Fight cancels the hit before it checks whether you could afford the block, so a "
            + "broken guard does not mean you take that hit: it means you are neutralised and open to the "
            + "next one. "
            + "Spending stamina on an Epic Fight skill also stalls DBR's regeneration, the way landing a "
            + "punch does. DBR gates stamina regen on LAST_TICK_DAMAGE reaching 3, and that counter only "
            + "steps once every 20 ticks, so a punch buys between 41 and 60 ticks — two to three seconds — "
            + "before the bar starts refilling at all. Epic Fight skills never touched that counter, so a "
            + "roll used to be paid back within seven ticks and the cost barely mattered. Every charge now "
            + "zeroes it, which is not an imitation of the punch cooldown but literally the same one. "
            + "'extra_stall_ticks' holds the counter at zero for that many ticks longer if you want "
            + "Epic Fight skills to stall further than a punch does; 0, the default, is punch parity, and "
            + "60 would add three seconds on top. The stall is armed by a charge that succeeded and by a "
            + "guard break, never by a skill that was simply refused — otherwise holding a key you cannot "
            + "afford would pin the counter at zero and your stamina would never come back. Sparking "
            + "clears it, since sparking pins stamina to maximum. character is never linked**: "
            + "no mirror is written, no cost is redirected, and Epic Fight's stamina behaves exactly as it "
            + "does without this mod, which is also what happens the moment 'enabled' here is false or "
            + "Epic Fight is absent. A player who stops being a ki user has the Epic Fight bar handed back to "
            + "them full. While sparking, or in creative, stamina costs are waived rather than charged, "
            + "matching how ki costs behave. 'mirror' alone can be turned off to keep the refusal gate while "
            + "leaving Epic Fight's bar to its own regeneration, which is only useful for diagnosing which "
            + "half of the link is misbehaving. "
            + "Edit and /awifdbz reload, or tune live with /awifdbz set <key> <value>.");

        // Known blocks are written in this fixed order after _comment; because values come from
        // the fields just set, clamped or migrated values replace what was on disk.
        out.add(BLOCK, combatBlock());
        out.add("sparking", sparkingBlock());
        out.add("vanish", vanishBlock());
        out.add("rush", rushBlock());
        out.add("dragon_dash", dashBlock());
        out.add("stamina_link", staminaLinkBlock());
        out.add("release_lock", releaseLockBlock());
        out.add("knock_away", knockAwayBlock());

        // Keep top-level blocks this class does not know so the rewrite does not drop them.
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            if (!KNOWN.containsKey(entry.getKey())) {
                out.add(entry.getKey(), entry.getValue());
            }
        }

        // save() logs a write failure without throwing, so the values just loaded stay in effect
        // even if the file on disk is not updated.
        save(path, out);
        // One summary line is logged per load, showing the main switches and sparking timings as
        // they were clamped.
        Addedwhatif.LOGGER.info("[dbz] config loaded ({}): {}.enabled={} sparking={} (capacity = max ki x {}, charge "
                + "{}s, lasts {}s, decays in {}s, lockout {}t) vanish={} rush={} knockAway={} staminaLink={} "
                + "(mirror={}, ef cost x{})",
            FILE, BLOCK, enabled, sparkingEnabled,
            sparkCapacityMultiplier, sparkChargeSeconds, sparkingSeconds, sparkDecaySeconds, noSparkingTicks,
            vanishEnabled, rushEnabled, knockAwayEnabled, staminaLinkEnabled, staminaMirror,
            staminaCostScale);
    }

    // Top-level blocks this class understands. Anything else on disk is carried through load() untouched.
    private static final Map<String, Boolean> KNOWN = new LinkedHashMap<>();

    static {
        // Listing _comment here keeps the old comment from being copied over the freshly written
        // one.
        KNOWN.put("_comment", true);
        KNOWN.put(BLOCK, true);
        // The legacy block is known so that, once its value is carried across, it disappears from
        // the file.
        KNOWN.put(LEGACY_BLOCK, true);
        KNOWN.put("sparking", true);
        KNOWN.put("vanish", true);
        KNOWN.put("rush", true);
        KNOWN.put("dragon_dash", true);
        KNOWN.put("stamina_link", true);
        KNOWN.put("release_lock", true);
        KNOWN.put("knock_away", true);
        // Retired blocks: recognised, so load() drops them instead of carrying them through.
        KNOWN.put("meter", true);
        KNOWN.put("ki_charge", true);
        KNOWN.put("specials", true);
    }

    /**
     * Runs a full load(), which both rereads the file and rewrites it.
     */
    public static void reload() {
        load();
    }

    /** Sets a number by key, clamped to the same range the config loads with, and persists it. */
    public static synchronized boolean setNumber(String name, double value) {
        // Keys here are flat names with a block prefix such as spark_ or rush_, not the JSON names
        // inside the blocks; each case uses the same clamp range as load(), so a value set live
        // survives the next reload unchanged.
        switch (name) {
            case "spark_capacity_multiplier" -> sparkCapacityMultiplier = clamp(value, 0.1, 100.0);
            case "spark_charge_seconds" -> sparkChargeSeconds = clamp(value, 0.05, 3600.0);
            case "sparking_seconds" -> sparkingSeconds = clamp(value, 0.05, 3600.0);
            case "spark_decay_seconds" -> sparkDecaySeconds = clamp(value, 0.05, 3600.0);
            case "no_sparking_ticks" -> noSparkingTicks = (int) clamp(value, 0, 6 * 60 * 60 * 20);
            case "consume_grace_ticks" -> consumeGraceTicks = (int) clamp(value, 0, 30 * 20);
            case "spark_damage_multiplier" -> sparkDamageMultiplier = clamp(value, 0.1, 100.0);
            case "vanish_window_ticks" -> vanishWindowTicks = (int) clamp(value, 1, 2 * 20);
            case "vanish_ki_cost_percent" -> vanishKiPercent = clamp(value, 0.0, 1.0);
            case "vanish_cooldown" -> vanishCooldown = (int) clamp(value, 0, 60 * 20);
            case "vanish_behind_distance" -> vanishDistance = clamp(value, 0.5, 12.0);
            case "rush_ki_cost_percent" -> rushKiPercent = clamp(value, 0.0, 1.0);
            case "rush_launch_speed" -> rushLaunchSpeed = clamp(value, 0.1, 12.0);
            case "rush_bounce_damage" -> rushBounceDamage = clamp(value, 0.0, 500.0);
            case "rush_cooldown" -> rushCooldown = (int) clamp(value, 0, 60 * 20);
            case "rush_max_distance" -> rushMaxDistance = clamp(value, 1.0, 128.0);
            case "dash_speed" -> dashSpeed = clamp(value, 0.1, 12.0);
            case "dash_ki_percent_per_tick" -> dashKiPercentPerTick = clamp(value, 0.0, 1.0);
            case "dash_arrive_distance" -> dashArriveDistance = clamp(value, 0.5, 32.0);
            case "dash_max_range" -> dashMaxRange = clamp(value, 4.0, 256.0);
            case "dash_double_tap_ticks" -> dashDoubleTapTicks = (int) clamp(value, 2, 40);
            case "stamina_ef_cost_scale" -> staminaCostScale = clamp(value, 0.0, 100.0);
            case "stamina_ef_points_per_swing" -> staminaPointsPerSwing = clamp(value, 0.01, 1024.0);
            case "stamina_max_bar_fraction" -> staminaMaxBarFraction = clamp(value, 0.01, 1.0);
            case "stamina_guard_scale" -> staminaGuardScale = clamp(value, 0.0, 100.0);
            case "stamina_extra_stall_ticks" -> staminaStallTicks = (int) clamp(value, 0, 60 * 20);
            // An unknown key returns false before persist(), so nothing is written and no field
            // changes.
            default -> {
                return false;
            }
        }
        // Runs only after a field was assigned, so every successful set is written to disk at
        // once.
        persist();
        return true;
    }

    /** Sets a boolean by key and persists it. */
    public static synchronized boolean setFlag(String name, boolean value) {
        // Only booleans with a key below can be set; the three string settings can change only by
        // editing the file and reloading.
        switch (name) {
            // Two keys reach the master switch: the plain "enabled" and the block name
            // sparking_awi.
            case "enabled", BLOCK -> enabled = value;
            case "sparking" -> sparkingEnabled = value;
            case "vanish" -> vanishEnabled = value;
            case "rush" -> rushEnabled = value;
            case "dragon_dash" -> dashEnabled = value;
            case "dash_turn_player" -> dashTurnPlayer = value;
            case "stamina_link" -> staminaLinkEnabled = value;
            case "stamina_mirror" -> staminaMirror = value;
            case "stamina_swing_scaled" -> staminaSwingScaled = value;
            case "stamina_refusal_sound" -> staminaRefusalSound = value;
            case "release_lock" -> releaseLockEnabled = value;
            case "knock_away" -> knockAwayEnabled = value;
            // Unknown flag names return false without writing the file.
            default -> {
                return false;
            }
        }
        persist();
        return true;
    }

    /**
     * Unlike load(), this keeps everything already in the file, including _comment and any legacy
     * or retired blocks, and replaces only the eight known blocks with the current values.
     */
    private static void persist() {
        Path path = Platform.getConfigDir().resolve(FOLDER).resolve(FILE);
        // A malformed file is backed up by readOrEmpty and an empty object returned, so the save
        // below then holds only the known blocks with no _comment.
        JsonObject root = readOrEmpty(path);
        root.add(BLOCK, combatBlock());
        root.add("sparking", sparkingBlock());
        root.add("vanish", vanishBlock());
        root.add("rush", rushBlock());
        root.add("dragon_dash", dashBlock());
        root.add("stamina_link", staminaLinkBlock());
        root.add("release_lock", releaseLockBlock());
        root.add("knock_away", knockAwayBlock());
        save(path, root);
    }

    /**
     * Each xBlock builder mirrors one block that load() reads, under the same key names, so a file
     * written by load() or persist() reads back to the same values.
     */
    private static JsonObject combatBlock() {
        JsonObject block = new JsonObject();
        block.addProperty("enabled", enabled);
        // Only the master block carries the version number.
        block.addProperty("_version", SPARKING_AWI_VERSION);
        return block;
    }

    /**
     * Writes the already clamped field values, so a save never stores a number outside its load
     * range.
     */
    private static JsonObject sparkingBlock() {
        JsonObject block = new JsonObject();
        block.addProperty("enabled", sparkingEnabled);
        block.addProperty("capacity_multiplier", sparkCapacityMultiplier);
        block.addProperty("charge_seconds", sparkChargeSeconds);
        block.addProperty("sparking_seconds", sparkingSeconds);
        block.addProperty("decay_seconds", sparkDecaySeconds);
        block.addProperty("no_sparking_ticks", noSparkingTicks);
        block.addProperty("consume_grace_ticks", consumeGraceTicks);
        block.addProperty("damage_multiplier", sparkDamageMultiplier);
        return block;
    }

    private static JsonObject vanishBlock() {
        JsonObject block = new JsonObject();
        block.addProperty("enabled", vanishEnabled);
        block.addProperty("window_ticks", vanishWindowTicks);
        block.addProperty("ki_cost_percent", vanishKiPercent);
        block.addProperty("cooldown", vanishCooldown);
        block.addProperty("behind_distance", vanishDistance);
        block.addProperty("animation", vanishAnimation);
        return block;
    }

    private static JsonObject rushBlock() {
        JsonObject block = new JsonObject();
        block.addProperty("enabled", rushEnabled);
        block.addProperty("ki_cost_percent", rushKiPercent);
        block.addProperty("launch_speed", rushLaunchSpeed);
        block.addProperty("bounce_damage", rushBounceDamage);
        block.addProperty("cooldown", rushCooldown);
        block.addProperty("max_distance", rushMaxDistance);
        block.addProperty("animation", rushAnimation);
        return block;
    }

    private static JsonObject dashBlock() {
        JsonObject block = new JsonObject();
        block.addProperty("enabled", dashEnabled);
        block.addProperty("speed", dashSpeed);
        block.addProperty("ki_percent_per_tick", dashKiPercentPerTick);
        block.addProperty("arrive_distance", dashArriveDistance);
        block.addProperty("max_range", dashMaxRange);
        block.addProperty("double_tap_ticks", dashDoubleTapTicks);
        block.addProperty("turn_player", dashTurnPlayer);
        return block;
    }

    private static JsonObject staminaLinkBlock() {
        JsonObject block = new JsonObject();
        block.addProperty("enabled", staminaLinkEnabled);
        block.addProperty("mirror", staminaMirror);
        block.addProperty("ef_cost_scale", staminaCostScale);
        block.addProperty("ef_points_per_swing", staminaPointsPerSwing);
        block.addProperty("max_bar_fraction", staminaMaxBarFraction);
        block.addProperty("swing_scaled", staminaSwingScaled);
        block.addProperty("guard_scale", staminaGuardScale);
        block.addProperty("extra_stall_ticks", staminaStallTicks);
        block.addProperty("refusal_sound", staminaRefusalSound);
        return block;
    }

    private static JsonObject releaseLockBlock() {
        JsonObject block = new JsonObject();
        block.addProperty("enabled", releaseLockEnabled);
        return block;
    }

    private static JsonObject knockAwayBlock() {
        JsonObject block = new JsonObject();
        block.addProperty("enabled", knockAwayEnabled);
        block.addProperty("stun_type", knockAwayStunType);
        return block;
    }

    /**
     * Any non-object value under the key, such as a number or array, is treated the same as a
     * missing block.
     */
    private static JsonObject object(JsonObject root, String key) {
        return root.has(key) && root.get(key).isJsonObject() ? root.getAsJsonObject(key) : new JsonObject();
    }

    /**
     * has() covers absent keys; the catch covers values Gson cannot convert, such as an object or
     * array where a boolean belongs, and returns the fallback for those.
     */
    private static boolean getBool(JsonObject block, String key, boolean fallback) {
        try {
            return block.has(key) ? block.get(key).getAsBoolean() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Same fallback rule for numbers: a non-numeric string or nested object yields the fallback,
     * which the caller then clamps like any other value.
     */
    private static double getDouble(JsonObject block, String key, double fallback) {
        try {
            return block.has(key) ? block.get(key).getAsDouble() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static String getString(JsonObject block, String key, String fallback) {
        try {
            return block.has(key) ? block.get(key).getAsString() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    // Reads a fraction of the bar. A legacy key holding an absolute amount (above 1.0) is replaced by
    // the default rather than clamped to a full bar; load() then writes the value under the new key.
    private static double percentOf(JsonObject block, String key, String legacyKey, double fallback) {
        // A present new key wins even when the legacy key is also there, so the legacy value is
        // then ignored.
        if (block.has(key)) {
            return getDouble(block, key, fallback);
        }
        // This branch runs only on files that still use the old key name; load() writes the result
        // under the new key, so the warning appears once per migrated key.
        if (block.has(legacyKey)) {
            double legacy = getDouble(block, legacyKey, fallback);
            // Old values were absolute amounts, so anything above 1.0 cannot be a fraction.
            // Example: vanish ki_cost 50 becomes the 0.03 default, while 0.2 is kept as 20
            // percent.
            double migrated = legacy > 1.0 ? fallback : legacy;
            Addedwhatif.LOGGER.warn("[dbz] '{}' = {} was an absolute bar amount and is now a fraction of the bar; "
                + "rewritten to '{}' = {}", legacyKey, legacy, key, migrated);
            return migrated;
        }
        return fallback;
    }

    /**
     * Returns min when value is below it and max when above; with min not above max the result
     * always lies in [min, max].
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Returns the parsed top-level object, or a fresh empty object when the file is missing,
     * unreadable or not a JSON object.
     */
    private static JsonObject readOrEmpty(Path path) {
        try {
            if (Files.exists(path)) {
                JsonElement element = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonElement.class);
                // A file that parses to something other than an object, such as an array, is not
                // backed up; it falls through to the empty result and the next save overwrites it.
                if (element != null && element.isJsonObject()) {
                    return element.getAsJsonObject();
                }
            }
        } catch (Exception e) {
            // Read or parse failures move the bad file aside so the rewrite that follows does not
            // destroy the user's edits.
            try {
                // The backup sits beside the config as addedwhatif-combat.json.bak and replaces
                // any earlier backup; a failed move is ignored and the warning is logged anyway.
                Files.move(path, path.resolveSibling(FILE + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
            }
            Addedwhatif.LOGGER.warn("[dbz] {} was malformed; backed up to {}.bak and reset to defaults",
                FILE, FILE, e);
        }
        return new JsonObject();
    }

    /**
     * Writes the whole file in one call; failures are logged and swallowed so callers keep their
     * in-memory values.
     */
    private static void save(Path path, JsonObject root) {
        try {
            // Creates the addedwhatif folder on first save, since the config directory may not
            // contain it yet.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Addedwhatif.LOGGER.warn("[dbz] could not write {}", path, e);
        }
    }
}
