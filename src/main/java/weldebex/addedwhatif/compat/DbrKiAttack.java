package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * DBR's ki-attack family, keyed off {@code AbstractKiAttackEntity} so every beam, disc
 * and barrage that extends it is covered.
 *
 * <p>Everything is reflective and null-safe: DBR is an optional dependency and
 * {@code available()} is a real result, never a default.
 */
public final class DbrKiAttack {

    private static final String MOD_ID = "dbrebirth";

    private static final String ATTACK_CLASS =
            "medrado.dbrebirth.entity.entities.AbstractKiAttackEntity";

    private static final String BATTLE_POWER_CLASS = "medrado.dbrebirth.data.BattlePower";

    /**
     * A fixed tick count; this class does not use it itself.
     */
    public static final int MAX_LIFETIME_TICKS = 500;

    private DbrKiAttack() {}

    private static volatile boolean resolved = false;
    private static volatile boolean broken = false;
    private static volatile String failure = null;

    private static volatile Class<?> attackClass;
    private static volatile Method getDamage;
    private static volatile Method getCharge;
    private static volatile Method isCharging;
    private static volatile Method getBreakMode;
    /** A static {@code BattlePower.get} taking a player. Nullable. */
    private static volatile Method battlePowerGet;

    public static boolean installed() {
        return Platform.isModLoaded(MOD_ID);
    }

    public static boolean available() {
        resolve();
        return !broken;
    }

    public static String failure() {
        resolve();
        return failure;
    }

    /** True for any entity extending DBR's ki-attack class. */
    public static boolean isKiAttack(Entity entity) {
        resolve();
        // attackClass is only read when not broken, since it stays null when binding failed.
        return !broken && entity != null && attackClass.isInstance(entity);
    }

    /** The damage value stored on the entity, or {@code 0} when unreadable. */
    public static float damage(Entity entity) {
        return readFloat(getDamage, entity, "getDamage");
    }

    /** The entity's charge, or {@code 0} when unreadable. */
    public static float charge(Entity entity) {
        return readFloat(getCharge, entity, "getCharge");
    }

    /** Whether the entity reports itself as charging. False when unreadable. */
    public static boolean charging(Entity entity) {
        return readBoolean(isCharging, entity, "isCharging");
    }

    /** The entity's break-mode flag. False when unreadable. */
    public static boolean breakMode(Entity entity) {
        return readBoolean(getBreakMode, entity, "getBreakMode");
    }

    /** The player's own battle power, or {@code 0} when the class could not be read. */
    public static double battlePower(Player player) {
        resolve();
        // battlePowerGet may be null even when the ki-attack class bound; that returns 0 without
        // marking broken.
        if (broken || player == null || battlePowerGet == null) {
            return 0.0;
        }
        try {
            Object value = battlePowerGet.invoke(null, player);
            return value instanceof Number n ? n.doubleValue() : 0.0;
        } catch (Throwable t) {
            fail("could not call BattlePower.get", t);
            return 0.0;
        }
    }

    /** Status line for the diagnostics command. */
    public static String describe() {
        resolve();
        if (!installed()) return "§7absent§r";
        if (broken) return "§cunreachable§r §7(" + failure + ")§r";
        return "§aresolved§r §7(AbstractKiAttackEntity, BattlePower"
                + (battlePowerGet == null ? " §cmissing§r" : "") + ")§r";
    }

    private static float readFloat(Method method, Entity entity, String name) {
        resolve();
        if (broken || method == null || entity == null) {
            return 0.0f;
        }
        try {
            Object value = method.invoke(entity);
            return value instanceof Number n ? n.floatValue() : 0.0f;
        } catch (Throwable t) {
            fail("could not call " + name, t);
            return 0.0f;
        }
    }

    private static boolean readBoolean(Method method, Entity entity, String name) {
        resolve();
        if (broken || method == null || entity == null) {
            return false;
        }
        try {
            Object value = method.invoke(entity);
            return value instanceof Boolean b && b;
        } catch (Throwable t) {
            fail("could not call " + name, t);
            return false;
        }
    }

    private static synchronized void resolve() {
        if (resolved) return;
        resolved = true;
        // Without DBR the bridge counts as broken, but no failure text is set and nothing is
        // logged.
        if (!installed()) {
            broken = true;
            return;
        }
        try {
            attackClass = Class.forName(ATTACK_CLASS);
            getDamage = attackClass.getMethod("getDamage");
            getCharge = attackClass.getMethod("getCharge");
            isCharging = attackClass.getMethod("isCharging");
            getBreakMode = attackClass.getMethod("getBreakMode");
        } catch (Throwable t) {
            fail("could not bind " + ATTACK_CLASS, t);
            // The BattlePower lookup is skipped when the ki-attack class did not bind.
            return;
        }
        // BattlePower.get is optional: if it is missing, only the status line says so.
        try {
            Class<?> bp = Class.forName(BATTLE_POWER_CLASS);
            for (Method m : bp.getMethods()) {
                if (Modifier.isStatic(m.getModifiers())
                        && m.getName().equals("get")
                        && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isAssignableFrom(Player.class)) {
                    battlePowerGet = m;
                    break;
                }
            }
        } catch (Throwable t) {
            Addedwhatif.LOGGER.info("[planets] DBR BattlePower unreadable — the status line will say so");
        }
    }

    private static void fail(String what, Throwable t) {
        // Only the first failure is kept and logged; any later call error leaves that message and
        // the disabled state as they are.
        if (!broken) {
            broken = true;
            failure = what + " (" + t.getClass().getSimpleName() + ": " + t.getMessage() + ")";
            Addedwhatif.LOGGER.warn("[planets] DBR ki-attack bridge disabled — {}", what, t);
        }
    }
}
