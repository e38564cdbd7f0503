package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.compat.EpicFightDodge;
import weldebex.addedwhatif.config.DbrFormSettings;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * A roll that can turn an incoming hit from an attacker into a miss, from any direction and with
 * no facing requirement.
 *
 * <h3>Which chance</h3>
 * <ol>
 *   <li>the active form's own dodge chance, when it is above zero.</li>
 *   <li>Otherwise {@link UiBase}'s chance.</li>
 *   <li>Nothing above zero → no roll at all.</li>
 * </ol>
 *
 * <b>Kept out:</b> damage carrying the checked damage type tag, and {@link UniversalTreeTrial}'s
 * trial damage.
 */
public final class FormDodge {

    private FormDodge() {}

    /**
     * True once {@link #dodges} has been fed a real hurt. It separates "the hook is wired but no one
     * has a dodge chance" from "the hook is not wired", which {@link #dodgeChance} alone cannot.
     */
    private static volatile boolean hookFired;

    public static boolean hookFired() { return hookFired; }

    /** How long, in ticks, follow-up hits are dodged after a successful roll. */
    private static final int DODGE_WINDOW_TICKS = 8; // 0.4s

    /** The active form's own dodge chance, or {@link UiBase}'s when the form sets none. */
    public static double dodgeChance(Player victim) {
        var form = CustomForms.activeForm(victim);
        if (form != null && form.dodgeChance() > 0) return form.dodgeChance();
        return UiBase.chance(victim);
    }

    /** True when the active form sets no dodge chance and {@link UiBase} supplies one. */
    public static boolean uiBaseSupplies(Player victim) {
        var form = CustomForms.activeForm(victim);
        return (form == null || form.dodgeChance() <= 0.0) && UiBase.chance(victim) > 0;
    }

    /** True if {@code victim} rolls a dodge on this hit (and dodges it). */
    public static boolean dodges(LivingEntity victim, DamageSource source) {
        // Only a player on the server side can dodge; client-side calls and non-player victims
        // always take the hit.
        if (!(victim instanceof Player p) || !(p.m_9236_() instanceof ServerLevel sl)) return false;
        if (source == null) return false;

        // Set before anything else: the hook is proven attached the moment a hurt is fed through,
        // however the dodge itself resolves below.
        hookFired = true;

        Entity attacker = source.m_7639_();
        // Dodges an attacker, so with no attacker there is nothing to evade.
        if (attacker == null) return false;

        // Tagged damage and trial damage are never dodged.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return false;
        if (UniversalTreeTrial.isTrialDamage(source)) return false;

        double chance = dodgeChance(p);
        if (chance <= 0) return false;
        // Record that ui_base is the one supplying the chance.
        if (uiBaseSupplies(p)) UiBase.noteSupplied();

        // Hits landing inside an open window are dodged without a new roll.
        if (inDodgeWindow(p, sl)) return true;
        // A uniform draw in [0, 1) below the chance dodges, so a chance of 0.25 dodges about one
        // hit in four and a chance of 1 or more dodges every hit.
        if (sl.m_213780_().m_188500_() >= chance) return false;

        // The window opens before the evade so that hits arriving later this tick and over the
        // next eight ticks land inside it and skip the roll.
        openDodgeWindow(p, sl);
        evade(sl, p, attacker);
        tell(sl, p);
        return true;
    }

    /** Spring straight back from wherever the attacker is standing. */
    private static void evade(ServerLevel sl, Player p, Entity attacker) {
        double dx = p.m_20185_() - attacker.m_20185_(), dz = p.m_20189_() - attacker.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // On top of them there is no away to pick; go the way you are facing instead.
        if (len < 1.0E-4) {
            // With the attacker straight overhead or at the same spot, the facing yaw gives a unit
            // vector, so len is set to 1 and the division below leaves it unchanged.
            dx = -Mth.m_14031_(p.m_146908_() * (float) (Math.PI / 180.0));
            dz =  Mth.m_14089_(p.m_146908_() * (float) (Math.PI / 180.0));
            len = 1.0;
        }
        dx /= len; dz /= len;

        // Play an Epic Fight step animation in the matching direction when one is available;
        // otherwise fall back to the flat shove below.
        float yaw = p.m_146908_() * (float) (Math.PI / 180.0);
        // Projects the away-from-attacker direction onto the player's facing axes: for an attacker
        // directly in front, forward is -1 and right is 0, which picks a backward step.
        double forward = dx * -Mth.m_14031_(yaw) + dz * Mth.m_14089_(yaw);
        double right   = dx * -Mth.m_14089_(yaw) + dz * -Mth.m_14031_(yaw);
        if (EpicFightDodge.playStep(p, EpicFightDodge.animationFor(forward, right))) return;

        // Replaces the current velocity outright rather than adding to it, so any running momentum
        // is lost; a horizontal speed of 0.62 per tick with a small upward lift.
        p.m_20334_(dx * STEP_SPEED, STEP_LIFT, dz * STEP_SPEED);
        p.f_19864_ = true; // enqueue the velocity packet, or the client never sees the step
    }

    private static final double STEP_SPEED = 0.62;
    private static final double STEP_LIFT  = 0.18;

    /**
     * A plain HashMap, so it relies on being touched only from the server thread. Entries are
     * removed lazily on the next lookup, so a player who never gets hit again keeps one entry.
     */
    private static final java.util.Map<java.util.UUID, Long> WINDOW = new java.util.HashMap<>();

    private static boolean inDodgeWindow(Player p, ServerLevel sl) {
        Long until = WINDOW.get(p.m_20148_());
        if (until == null) return false;
        long now = sl.m_46467_();
        // A window reaching further ahead than its own length is stale (the clock went back), so
        // it is dropped.
        if (until - now > DODGE_WINDOW_TICKS) { WINDOW.remove(p.m_20148_()); return false; }
        // The window is half-open: a hit at exactly now == until falls outside it and rolls again.
        if (now < until) return true;
        WINDOW.remove(p.m_20148_());
        return false;
    }

    private static void openDodgeWindow(Player p, ServerLevel sl) {
        WINDOW.put(p.m_20148_(), sl.m_46467_() + DODGE_WINDOW_TICKS);
    }

    private static void tell(ServerLevel sl, Player p) {
        double x = p.m_20185_(), y = p.m_20186_() + p.m_20206_() * 0.5, z = p.m_20189_();
        sl.m_8767_(ParticleTypes.f_123810_, x, y, z, 12, 0.35, 0.5, 0.35, 0.02);
        sl.m_6263_(null, x, y, z, SoundEvents.f_12346_, SoundSource.PLAYERS, 0.7f, 1.8f);
    }
}
