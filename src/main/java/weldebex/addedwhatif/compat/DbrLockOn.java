package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The player's target, found without calling DBR directly.
 *
 * <p>Sources are tried in order, each independent of the others and none throwing:
 * <ol>
 *   <li>DBR's static lock-on field, found by searching the candidate classes for a
 *       single static living-entity field;</li>
 *   <li>Epic Fight's target, through {@code getEntityPatch}/{@code getTarget};</li>
 *   <li>the living entity closest to the player's look direction.</li>
 * </ol>
 */
public final class DbrLockOn {

    private DbrLockOn() {
    }

    /** DBR classes searched for the lock-on field, in order. */
    private static final String[] CANDIDATES = {
            "medrado.dbrebirth.IIIIIlI.IIIlIIl",
            "medrado.dbrebirth.IIIIIll.IIIlIIl",
            "medrado.dbrebirth.IIIIIII.IIIlIIl",
            "medrado.dbrebirth.IIIIIlI.IIIlIlI",
    };

    private static final String LIVING_ENTITY = "net.minecraft.world.entity.LivingEntity";

    private static final String EF_CAPABILITIES =
            "yesman.epicfight.world.capabilities.EpicFightCapabilities";
    private static final String EF_LIVING_PATCH =
            "yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch";

    /** Labels for where the last target came from. */
    public static final String SOURCE_DBR = "DBR lock-on";
    public static final String SOURCE_EPICFIGHT = "Epic Fight target";
    public static final String SOURCE_RAYCAST = "look cone";
    public static final String SOURCE_NONE = "none";

    private static boolean resolved;
    private static volatile String failure = "not resolved yet";
    private static volatile String source = SOURCE_NONE;

    /** DBR's static target field, or null when the resolve missed. */
    private static Field targetField;

    private static Method efGetPatch;
    private static Class<?> efPatchType;
    private static Method efGetTarget;

    public static String failure() {
        return failure;
    }

    /** Where the most recent {@link #target} answer came from. */
    public static String source() {
        return source;
    }

    public static boolean dbrAvailable() {
        resolve();
        return targetField != null;
    }

    /**
     * Runs only once, even if it fails; resolved is set before any lookup, so a failed search is
     * never retried.
     */
    private static synchronized void resolve() {
        if (resolved) {
            return;
        }
        resolved = true;

        final Class<?> livingType;
        try {
            // LivingEntity is loaded by name so the match below uses the same class the candidate
            // fields were linked against.
            livingType = Class.forName(LIVING_ENTITY);
        } catch (Throwable t) {
            failure = t.toString();
            return;
        }

        for (String name : CANDIDATES) {
            try {
                final Class<?> type = Class.forName(name);
                Field found = null;
                int matches = 0;
                // Only fields declared on the class itself are searched; inherited fields are not
                // considered.
                for (Field f : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    if (livingType.isAssignableFrom(f.getType())) {
                        matches++;
                        found = f;
                    }
                }
                // Exactly one match is needed; with two or more static living-entity fields there
                // is no telling which one is the lock-on.
                if (matches == 1) {
                    found.setAccessible(true);
                    targetField = found;
                    failure = "resolved on " + name + " field " + found.getName();
                    Addedwhatif.LOGGER.info("[dbz] DBR lock-on target found: {}.{}",
                            name, found.getName());
                    break;
                }
                // An ambiguous class does not stop the search; a later candidate with a single
                // match can still bind, and failure is then overwritten.
                if (matches > 1) {
                    failure = name + " has " + matches
                            + " static living-entity fields; ambiguous";
                }
            } catch (Throwable ignored) {
                // Absent class or a linkage error; try the next candidate.
            }
        }

        // This message is only used if no candidate reported ambiguity, so that more specific
        // reason is kept.
        if (targetField == null && failure.equals("not resolved yet")) {
            failure = "no candidate class carried a unique static living-entity field";
        }

        try {
            final Class<?> caps = Class.forName(EF_CAPABILITIES);
            efPatchType = Class.forName(EF_LIVING_PATCH);
            efGetPatch = caps.getMethod("getEntityPatch",
                    Class.forName("net.minecraft.world.entity.Entity"), Class.class);
            efGetTarget = efPatchType.getMethod("getTarget");
        } catch (Throwable ignored) {
            // Only efGetPatch is cleared; fromEpicFight checks only that field, so a partial
            // resolve counts as Epic Fight being absent.
            efGetPatch = null;
        }
    }

    /**
     * The target within {@code maxRange} of the player, or null. Never throws —
     * every source is guarded.
     */
    public static LivingEntity target(Player player, double maxRange) {
        resolve();

        final LivingEntity fromDbr = fromDbr(player, maxRange);
        if (fromDbr != null) {
            source = SOURCE_DBR;
            return fromDbr;
        }
        final LivingEntity fromEf = fromEpicFight(player, maxRange);
        if (fromEf != null) {
            source = SOURCE_EPICFIGHT;
            return fromEf;
        }
        // No lock-on in reach: fall back to what the player is looking at.
        final LivingEntity fromLook = fromLook(player, maxRange);
        // source is shared static state, so with several players calling, it describes only the
        // most recent call.
        source = fromLook != null ? SOURCE_RAYCAST : SOURCE_NONE;
        return fromLook;
    }

    private static LivingEntity fromDbr(Player player, double maxRange) {
        if (targetField == null) {
            return null;
        }
        try {
            // The field is static, so it holds a single target for the whole client rather than
            // one per player.
            final Object value = targetField.get(null);
            if (!(value instanceof LivingEntity living)) {
                return null;
            }
            return usable(player, living, maxRange) ? living : null;
        } catch (Throwable t) {
            // The field will not read; treat it as absent so the next source is tried.
            return null;
        }
    }

    private static LivingEntity fromEpicFight(Player player, double maxRange) {
        if (efGetPatch == null || player == null) {
            return null;
        }
        try {
            final Object patch = efGetPatch.invoke(null, player, efPatchType);
            if (patch == null) {
                return null;
            }
            final Object value = efGetTarget.invoke(patch);
            if (!(value instanceof LivingEntity living)) {
                return null;
            }
            return usable(player, living, maxRange) ? living : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The living entity whose centre lies closest to the player's look direction,
     * within {@code maxRange} and a cone of dot product above 0.75.
     */
    private static LivingEntity fromLook(Player player, double maxRange) {
        if (player == null || player.m_9236_() == null) {
            return null;
        }
        final Vec3 eye = player.m_146892_();
        final Vec3 look = player.m_20252_(1.0F).m_82541_();
        // The search box is the player's box stretched along the look ray and grown by 2, so
        // entities a little off the ray are still found.
        final AABB box = player.m_20191_().m_82369_(look.m_82490_(maxRange)).m_82400_(2.0);
        LivingEntity best = null;
        // The starting score is the cone threshold: only candidates with a dot above 0.75, roughly
        // 41 degrees off the look, can win.
        double bestScore = 0.75;
        final List<Entity> candidates = player.m_9236_()
                .m_6249_(player, box, entity -> entity instanceof LivingEntity && entity.m_6084_());
        for (Entity candidate : candidates) {
            final Vec3 toward = centreOf(candidate).m_82546_(eye);
            final double distance = toward.m_82553_();
            // The near-zero cut skips an entity centred on the eye, where normalising the offset
            // would be undefined.
            if (distance > maxRange || distance < 0.0001) {
                continue;
            }
            // Scored by angle only, so a farther entity right on the crosshair beats a closer one
            // off to the side.
            final double dot = look.m_82526_(toward.m_82541_());
            if (dot > bestScore) {
                bestScore = dot;
                best = (LivingEntity) candidate;
            }
        }
        return best;
    }

    /**
     * A target is worth using: not the player, alive, not removed, in the same
     * level, and within reach.
     */
    private static boolean usable(Player player, LivingEntity target, double maxRange) {
        if (target == player || !target.m_6084_() || target.m_213877_()) {
            return false;
        }
        if (player == null || target.m_9236_() != player.m_9236_()) {
            return false;
        }
        // Compared as squared distances, so no square root is taken.
        return player.m_20280_(target) <= maxRange * maxRange;
    }

    /** The point to aim at: half the entity's height above its feet. */
    public static Vec3 centreOf(Entity entity) {
        return entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0);
    }

    /**
     * A diagnostic line: whether DBR's field resolved, and the current target with
     * its source and distance.
     */
    public static String describe(Player player, double maxRange) {
        resolve();
        final LivingEntity target = target(player, maxRange);
        final String head = targetField == null
                ? "§eDBR field unresolved (" + failure + ")"
                : "§aDBR field resolved";
        if (target == null) {
            return head + " — §7no target in " + (int) maxRange + " blocks";
        }
        return head + " — §f" + target.m_7755_().getString()
                + " §7via " + source
                + String.format(" (%.1fm)", player.m_20270_(target));
    }
}
