package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.compat.DbrBars;
import weldebex.addedwhatif.compat.DbrStats;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.compat.EpicFightStamina;
import weldebex.addedwhatif.config.DbzCombatConfig;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Epic Fight stamina paid out of the DBR bar.
 *
 * <p>Ki users spend Epic Fight stamina out of their DBR {@code STAMINA}
 * bar, and Epic Fight's own number mirrors that bar's fraction.
 *
 * <p>Everything is gated by {@link #linked}: off for non-ki users (plain
 * players keep Epic Fight's own stamina) and off when the link is disabled in
 * the config. Creative and sparking are <b>waived</b>: their spends are let
 * through without charging the bar.
 */
public final class StaminaLink {

    /**
     * Outcome of pricing one swing.
     */
    public enum Gate { UNLINKED, PAID, REFUSED }

    private StaminaLink() {}

    /**
     * Players whose stamina is currently a mirror of the DBR bar. A player
     * linked once and then unlinked must have Epic Fight's own stamina
     * restored — simply not mirroring again would strand it at whatever
     * fraction it last held. So release runs off this set rather than off
     * {@link #linked}.
     */
    private static final Set<UUID> MIRRORED = ConcurrentHashMap.newKeySet();

    /**
     * Damage that was actually blocked, waiting to be priced.
     *
     * <p>The gate prefers this record. Taking it also CLEARS it, so one guard
     * event prices exactly one spend and can never charge a swing twice.
     */
    private record Blocked(float damage, float impact, int tick) {}

    private static final Map<UUID, Blocked> GUARDS = new ConcurrentHashMap<>();

    // ---- guard observability --------------------------------------------------------
    // Was the guard hook ever delivering?

    private static volatile boolean guardHookFired;
    private static volatile int guardBreaks;
    private static volatile String lastGuard = "nothing guarded yet";
    private static final String LAST_TICK_DAMAGE = "LAST_TICK_DAMAGE";

    /** False until a guarded hit has actually reached the addon. */
    public static boolean guardHookFired() { return guardHookFired; }

    /** Guarded hits refused because the guard collapsed. */
    public static int guardBreaks() { return guardBreaks; }

    /** One line describing the most recent guarded hit, whatever happened to it. */
    public static String lastGuard() { return lastGuard; }

    /**
     * The player's guard was struck and held — record the damage for pricing.
     */
    public static void armGuard(Object event, float impact) {
        guardHookFired = true;
        Player player = EpicFightStamina.eventPlayer(event);
        if (player == null || !linked(player)) return;
        Float damage = EpicFightStamina.eventDamage(event);
        if (damage == null) return;
        // Keyed by UUID and stamped with the current tick, so takeGuard accepts it only within
        // this same tick; a second guard in one tick overwrites the first.
        GUARDS.put(player.m_20148_(), new Blocked(damage, impact, player.f_19797_));
    }

    /** Take this player's pending guard, or {@code null} when there is none. */
    private static Blocked takeGuard(Player player) {
        // Removed before the tick check, so a stale guard is discarded rather than left to match
        // again later.
        Blocked blocked = GUARDS.remove(player.m_20148_());
        // A guard is recorded and consumed in the SAME tick. One from an earlier
        // tick is a stale reading, and must not price a later swing that was
        // never blocked at all.
        if (blocked == null || blocked.tick() != player.f_19797_) return null;
        return blocked;
    }

    /** player uuid -> the tick until which their stamina holds still. */
    private static final Map<UUID, Integer> STALLS = new ConcurrentHashMap<>();

    /** Stalls armed this session. */
    private static volatile int stalls;

    public static int stalls() { return stalls; }

    /**
     * Whether the player's stamina stall is still running.
     */
    public static boolean stalled(Player player) {
        if (player == null) return false;
        Integer until = STALLS.get(player.m_20148_());
        return until != null && player.f_19797_ < until;
    }

    /** Stamina was spent or emptied. Hold regeneration still for a moment. */
    private static void armStall(Player player) {
        // Zeroing this DBR variable each tick is what holds regeneration still; the stall map only
        // decides how long that goes on.
        DbrVars.write("LAST_TICK_DAMAGE", player, 0);
        stalls++;
        int extra = DbzCombatConfig.staminaStallTicks();
        // A zero or negative stall length still zeroes the variable once and counts the stall, but
        // leaves no entry to hold it.
        if (extra <= 0) return;
        // Example: armed on tick 1000 with 20 extra ticks, stalled() is true up to tick 1019 and
        // false from 1020.
        STALLS.put(player.m_20148_(), player.f_19797_ + extra);
    }

    /**
     * Keep a running stall in force; drop it once it has ended or the player
     * is waived.
     */
    private static void holdStall(Player player) {
        Integer until = STALLS.get(player.m_20148_());
        if (until == null) return;
        // An ended stall or a creative or sparking player drops the entry, so waived players
        // regenerate freely.
        if (player.f_19797_ >= until || waived(player)) {
            STALLS.remove(player.m_20148_());
            return;
        }
        DbrVars.write("LAST_TICK_DAMAGE", player, 0);
    }

    // ---- observability --------------------------------------------------------------
    // These counters show which step of the link ran, and the last-seen lines show
    // the very numbers handed across.

    /** True once a swing has been noted. */
    private static volatile boolean hookFired;
    /** How many times Epic Fight's stamina was written from the DBR bar. */
    private static volatile int mirrorWrites;
    /** How many times a player was handed back their own stamina. */
    private static volatile int releases;

    /** Spends the bar paid for. */
    private static volatile int payments;
    /** Spends the bar refused. */
    private static volatile int refusals;

    private static volatile String lastMirror = "nothing mirrored yet";
    private static volatile String lastPayment = "nothing paid yet";
    private static volatile String lastRefusal = "nothing refused yet";

    public static boolean hookFired() { return hookFired; }
    /** Called once a swing has reached the hook, whatever the verdict. */
    public static void noteHook() { hookFired = true; }

    public static int mirrorWrites() { return mirrorWrites; }
    public static int releases() { return releases; }
    public static int payments() { return payments; }
    public static int refusals() { return refusals; }

    public static String lastMirror() { return lastMirror; }
    public static String lastPayment() { return lastPayment; }
    public static String lastRefusal() { return lastRefusal; }

    /**
     * Whether DBR reports this player as a ki user.
     */
    public static boolean isKiUser(Player player) {
        // DBR may report null; Boolean.TRUE.equals counts that as not a ki user.
        return Boolean.TRUE.equals(DbrVars.isKiUser(player));
    }

    /** True when this player's Epic Fight stamina is tied to the DBR bar. */
    public static boolean linked(Player player) {
        return player != null
                && DbzCombatConfig.enabled()
                && DbzCombatConfig.staminaLinkEnabled()
                && EpicFightStamina.available()
                && isKiUser(player);
    }

    /** True when the player is not charged: no player, creative, or sparking. */
    public static boolean waived(Player player) {
        return player == null || player.m_7500_() || DbzSparking.active(player);
    }

    /**
     * Is this resource the enum constant named {@code STAMINA}?
     *
     * <p>Compared by {@code name()}, not by enum identity.
     */
    public static boolean isStamina(Object resource) {
        // Matching the constant's name lets any enum with a STAMINA constant pass, without needing
        // the resource class itself.
        return resource instanceof Enum<?> e && "STAMINA".equals(e.name());
    }

    /**
     * Mirror the DBR bar's fraction onto Epic Fight's stamina, and release
     * players who are no longer linked back to Epic Fight's own stamina.
     */
    public static void tick(Player player) {
        if (player == null || !EpicFightStamina.available()) return;
        Object patch = EpicFightStamina.serverPatch(player);
        if (patch == null) return;
        float efMax = EpicFightStamina.max(patch);
        // With no readable Epic Fight maximum there is nothing to scale to, and release is skipped
        // as well.
        if (efMax <= 0.0F) return;

        if (!linked(player)) {
            // A linked player who became unlinked would otherwise keep their
            // stamina frozen at the last fraction we wrote.
            // Release them back so Epic Fight's own regen can run again.
            if (MIRRORED.remove(player.m_20148_())) {
                STALLS.remove(player.m_20148_());
                // Released players get a full Epic Fight bar, not the last mirrored fraction.
                EpicFightStamina.set(patch, efMax);
                releases++;
                lastMirror = "released " + player.m_36316_().getName()
                        + " back to Epic Fight's own stamina";
            }
            return;
        }
        // Marked before the mirror-config check, so turning the mirror off and then unlinking
        // still releases the player.
        MIRRORED.add(player.m_20148_());

        // Keep or close a stall opened by a spend.
        holdStall(player);

        if (!DbzCombatConfig.staminaMirror()) return;

        Double now = DbrBars.current("STAMINA", player);
        if (now == null) return; // never read a missing value as "empty"

        double cap = DbrBars.max("STAMINA", player);
        if (cap <= 0.0) return; // an unknown maximum is not a license to write one

        // Clamped to 0..1 so a bar read above its maximum, or below zero, never writes outside
        // Epic Fight's range. Example: now 30 of cap 120 gives 0.25; with efMax 15 the target is
        // 3.75.
        double fraction = Math.min(1.0, Math.max(0.0, now / cap));
        float target = (float) (fraction * efMax);
        // Skipping near-equal values keeps the write counter and the last line from churning every
        // tick.
        if (Math.abs(EpicFightStamina.get(patch) - target) <= 0.0001F) return;

        EpicFightStamina.set(patch, target);
        mirrorWrites++;
        lastMirror = String.format("dbr %.3f/%.2f = %.1f%% -> ef %.2f/%.2f",
                now, cap, fraction * 100, target, efMax);
    }

    /**
     * Gate one stamina spend against the DBR bar.
     *
     * <p>Returns a {@link Gate}, and the caller MUST treat the three values
     * differently:
     *
     * <ul>
     * <li>{@link Gate#PAID} — the spend was paid for (or there was nothing to
     *     pay).</li>
     * <li>{@link Gate#UNLINKED} — we have no say over this player. Proceed
     *     <b>without</b> touching the bar.</li>
     * <li>{@link Gate#REFUSED} — the bar could not cover the cost, or a guard
     *     was overwhelmed. The spend must not go through.</li>
     * </ul>
     */
    public static Gate gate(Object patch, float amount, boolean force) {
        Player player = EpicFightStamina.playerOf(patch);
        if (!linked(player)) return Gate.UNLINKED;

        float efMax = EpicFightStamina.max(patch);
        double cap = DbrBars.max("STAMINA", player);
        // A maximum is unreadable, so there is no ceiling to price against —
        // and writing one would invent it.
        if (efMax <= 0.0F || cap <= 0.0) return Gate.UNLINKED;
        // Creative and sparking players are let through without a charge.
        if (waived(player)) return Gate.PAID;
        // A zero or negative spend is free.
        if (amount <= 0.0F) return Gate.PAID;

        Double have = DbrBars.current("STAMINA", player);
        // Without the bar's value there is nothing to subtract FROM; guessing it
        // would let an unreadable bar spend for free.
        if (have == null) return Gate.UNLINKED;

        // A guard recorded for this tick prices the spend instead, from the
        // damage it stopped.
        Blocked blocked = takeGuard(player);
        boolean overwhelmed = blocked != null && overwhelms(player, blocked);
        double cost = blocked == null
                ? cost(player, cap, amount)
                : guardCost(player, cap, amount, blocked, overwhelmed);
        // A hit too big for the body breaks the guard outright, whatever the
        // bar held.
        if (overwhelmed || have < cost) {
            // Refuse read-only on the logical client; the server applies the
            // consequences.
            refusals++;
            if (blocked == null) {
                lastRefusal = String.format("dbr %.3f < %.3f — %s", have, cost,
                        arithmetic(player, cap, amount));
            } else {
                guardBreaks++;
                lastGuard = String.format("§cBROKEN §7— %s",
                        guardArithmetic(player, cap, amount, blocked, overwhelmed));
                lastRefusal = lastGuard;
            }
            // The logical client makes the same decision but never writes the bar or plays sound;
            // only the server does.
            if (!EpicFightStamina.logicalClient(patch)) {
                // A forced spend or an overwhelmed guard empties the bar.
                if (force || overwhelmed) {
                    DbrVars.write("STAMINA", player, 0.0);
                    armStall(player);
                }
                if (DbzCombatConfig.staminaRefusalSound()) weakSound(player);
            }
            return Gate.REFUSED;
        }

        // The decision is made on the logical client too; the SPEND never
        // happens there.
        if (EpicFightStamina.logicalClient(patch)) return Gate.PAID;

        // Charge the bar.
        double after = Math.max(0.0, have - cost);
        DbrVars.write("STAMINA", player, after);
        armStall(player);
        EpicFightStamina.resetAction(patch);
        // Hand Epic Fight the fraction the payment left, so the two cannot disagree.
        EpicFightStamina.set(patch, (float) (after / cap * efMax));
        payments++;
        String shown = blocked == null
                ? arithmetic(player, cap, amount)
                : guardArithmetic(player, cap, amount, blocked, false);
        lastPayment = String.format("%s -> dbr %.3f - %.3f = %.3f", shown, have, cost, after);
        if (blocked != null) lastGuard = String.format("§ablocked §7— %s", shown);
        return Gate.PAID;
    }

    /** Damage divided by the player's DBR defense. */
    public static double effectiveDamage(Player player, float damage) {
        // Divides by defense as read; no guard against zero or negative defense here.
        return damage / DbrStats.defense(player);
    }

    /**
     * Would this blocked hit end the defense, whatever the bar holds?
     * True when the damage after defense reaches the player's current body.
     */
    private static boolean overwhelms(Player player, Blocked blocked) {
        Double body = DbrVars.body(player);
        // A missing or non-positive body never overwhelms, so an unreadable body falls back to
        // ordinary guard pricing.
        return body != null && body > 0.0
                && effectiveDamage(player, blocked.damage()) >= body;
    }

    /** How many guard impacts the spend amount covers; 1 when the impact is unknown. */
    private static double guardStack(float amount, float impact) {
        // Example: a spend of 6 against an impact of 2 counts as 3 stacked impacts.
        return impact > 0.0F ? amount / impact : 1.0;
    }

    /**
     * Cost of a guarded hit: the whole bar when overwhelmed, otherwise the
     * damage's share of max body applied to the bar, falling back to the plain
     * cost when max body is unknown.
     */
    private static double guardCost(Player player, double dbrMax, float amount, Blocked blocked, boolean overwhelmed) {
        // The whole bar is returned so that have < cost holds unless the bar is exactly full; the
        // refusal is already forced by overwhelmed anyway.
        if (overwhelmed) return dbrMax;
        Double maxBody = DbrVars.maxBody(player);
        if (maxBody == null || maxBody <= 0.0) return cost(player, dbrMax, amount);
        double share = effectiveDamage(player, blocked.damage()) / maxBody;
        // Example: cap 100, effective damage 20 of max body 200 gives share 0.1; stack 1 and scale
        // 1.5 make 15, then it is capped at 100.
        double cost = dbrMax * share * guardStack(amount, blocked.impact()) * DbzCombatConfig.staminaGuardScale();
        return Math.min(cost, dbrMax);
    }

    /** The guard arithmetic, named step by step. */
    private static String guardArithmetic(Player player, double dbrMax, float amount, Blocked blocked, boolean overwhelmed) {
        double defense = DbrStats.defense(player);
        double effective = effectiveDamage(player, blocked.damage());
        Double body = DbrVars.body(player);
        Double maxBody = DbrVars.maxBody(player);
        if (overwhelmed) {
            return String.format("guard: dmg %.1f / def %.1f = %.1f >= body %.1f — whole bar",
                    blocked.damage(), defense, effective, body == null ? 0.0 : body);
        }
        return String.format("guard: dmg %.1f / def %.1f = %.1f of maxbody %.0f = %.1f%% x stack %.2f x %.2f = %.4f",
                blocked.damage(), defense, effective, maxBody == null ? 0.0 : maxBody,
                maxBody == null || maxBody <= 0.0 ? 0.0 : effective / maxBody * 100.0,
                guardStack(amount, blocked.impact()), DbzCombatConfig.staminaGuardScale(),
                guardCost(player, dbrMax, amount, blocked, false));
    }

    /**
     * What one ordinary swing costs: 0.05 of the bar's maximum, scaled by
     * DBR's stamina-consume stat when swing scaling is on.
     */
    public static double swingCost(Player player, double dbrMax) {
        // One swing is 5% of the maximum before scaling: a cap of 200 gives 10.
        double cost = dbrMax * DbrVars.SWING_STAMINA_BASE;
        if (!DbzCombatConfig.staminaSwingScaled()) return cost;

        Double consume = DbrStats.staminaConsume(player);
        // A missing or non-positive consume stat leaves the unscaled cost instead of zeroing or
        // inverting it.
        return consume == null || consume <= 0.0 ? cost : cost * consume;
    }

    /** Bar cost of an Epic Fight spend of {@code amount}, capped at a fraction of the bar. */
    public static double cost(Player player, double dbrMax, float amount) {
        // Example: amount 4 at 2 points per swing is 2 swings; with a swing cost of 10 and scale 1
        // that is 20, capped by the max-bar fraction.
        double swings = amount / DbzCombatConfig.staminaPointsPerSwing();
        double cost = swings * swingCost(player, dbrMax) * DbzCombatConfig.staminaCostScale();
        // Capping the bill at a fraction of the bar keeps a costly move payable.
        return Math.min(cost, dbrMax * DbzCombatConfig.staminaMaxBarFraction());
    }

    /** The same arithmetic, named step by step — so a long run can say WHY. */
    private static String arithmetic(Player player, double dbrMax, float amount) {
        double swings = amount / DbzCombatConfig.staminaPointsPerSwing();
        double swing = swingCost(player, dbrMax);
        double raw = swings * swing * DbzCombatConfig.staminaCostScale();
        double ceiling = dbrMax * DbzCombatConfig.staminaMaxBarFraction();
        Double consume = DbrStats.staminaConsume(player);
        return String.format(
                "ef %.1f / %.1f = %.2f swings x %.4f (0.05 x pwr/con %s) x %.2f = %.4f%s",
                amount, DbzCombatConfig.staminaPointsPerSwing(), swings, swing,
                DbzCombatConfig.staminaSwingScaled()
                        ? (consume == null ? "?" : String.format("%.2f", consume)) : "off",
                DbzCombatConfig.staminaCostScale(), raw,
                raw > ceiling ? String.format(", capped to %.4f", ceiling) : "");
    }

    /** Plays a refusal sound at the player, server side only. */
    private static void weakSound(Player player) {
        // Returns on the client side, so the sound plays only from the server level.
        if (player.m_9236_().m_5776_()) return;
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12318_, SoundSource.PLAYERS,
                1.0F, 1.0F);
    }

    /** The economy, stated as facts. */
    public static String describePricing(Player player) {
        if (player == null) return "§7no player";
        double cap = DbrBars.max("STAMINA", player);
        if (cap <= 0.0) return "§7DBR stamina maximum unreadable";
        double swing = swingCost(player, cap);
        // The 4.0 roll goes through the same cost path as a real spend, cap included.
        double roll = cost(player, cap, 4.0F);
        return String.format("one punch %.4f (%.1f%% of bar), a 4.0 roll %.4f (%.1f%%, %.0f per bar)",
                swing, swing / cap * 100.0, roll, roll / cap * 100.0, roll <= 0.0 ? 0.0 : cap / roll);
    }

    /** One line for the debug probe. */
    public static String describe(Player player) {
        if (player == null) return "§7no player";
        if (!EpicFightStamina.available()) {
            return "§c" + EpicFightStamina.failure();
        }
        // A non-ki user stays on Epic Fight's own stamina.
        if (!isKiUser(player)) {
            return "§7not a ki user — Epic Fight's own stamina is used, unlinked";
        }
        if (!linked(player)) {
            return "§7linked=no";
        }
        Object patch = EpicFightStamina.serverPatch(player);
        Double now = DbrBars.current("STAMINA", player);
        double cap = DbrBars.max("STAMINA", player);
        float efMax = patch == null ? 0.0F : EpicFightStamina.max(patch);
        float ef = patch == null ? 0.0F : EpicFightStamina.get(patch);
        return String.format("§alinked §7— dbr %s/%.2f, ef %.2f/%.2f%s",
                now == null ? "?" : String.format("%.3f", now), cap, ef, efMax,
                waived(player) ? " §7(waived: creative or sparking)" : "");
    }
}
