// Stand-in for medrado.dbrebirth.data.Vars (the dbrebirth mod), written from this mod's calls.
package medrado.dbrebirth.data;

import java.util.LinkedHashMap;
import java.util.Map;

import medrado.dbrebirth.DbrebirthMod;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * dbrebirth's per-player variables, one holder per static field. A value lives in the player's
 * persistent data under the var's name, so a stat read here and through that data ({@code POWER},
 * {@code KI}, {@code RELEASE}, {@code HAIR_DATA}, ...) is one value; a missing value reads as the
 * var's default. {@link #sync} copies the value to the same player on the other side of this JVM.
 * Nothing is drawn here, so a value is never between two frames: {@link #interpolate} reads the
 * value and {@link #setNoInterp} sets it.
 */
public final class Vars {
    static {
        DbrebirthMod.requireLoaded();
    }

    public static final Vars IS_KI_USER = new Vars("IS_KI_USER", false);
    public static final Vars RACE = new Vars("RACE", "SAIYAN");
    public static final Vars POWER = new Vars("POWER", 0L);
    public static final Vars CONSTITUTION = new Vars("CONSTITUTION", 0L);
    public static final Vars RESISTANCE = new Vars("RESISTANCE", 0L);
    public static final Vars SPIRIT = new Vars("SPIRIT", 0L);
    public static final Vars VITALITY = new Vars("VITALITY", 0L);
    public static final Vars TRAINING_POINTS = new Vars("TRAINING_POINTS", 0L);
    public static final Vars KI = new Vars("KI", 0.0);
    public static final Vars STAMINA = new Vars("STAMINA", 0.0);
    public static final Vars BODY = new Vars("BODY", 0.0);
    public static final Vars RELEASE = new Vars("RELEASE", 1.0);
    public static final Vars LAST_TICK_DAMAGE = new Vars("LAST_TICK_DAMAGE", 0.0);
    public static final Vars HAIR_DATA = new Vars("HAIR_DATA", "");
    public static final Vars HAIR_C = new Vars("HAIR_C", 0);
    public static final Vars SKIN_C = new Vars("SKIN_C", 0);
    public static final Vars EYE_L_C = new Vars("EYE_L_C", 0);
    public static final Vars EYE_R_C = new Vars("EYE_R_C", 0);
    public static final Vars RACIAL_SKILL = new Vars("RACIAL_SKILL", 0);
    public static final Vars STATE = new Vars("STATE", "Base");
    public static final Vars NEXT_STATE = new Vars("NEXT_STATE", "Base");
    public static final Vars ASCENDING = new Vars("ASCENDING", (byte) 0);
    public static final Vars DESCENDING = new Vars("DESCENDING", (byte) 0);
    public static final Vars STATE_TRANSITION = new Vars("STATE_TRANSITION", 0f);
    public static final Vars FORMS_MASTERY = new Vars("FORMS_MASTERY", Map.of());
    public static final Vars AURA_ON = new Vars("AURA_ON", false);
    public static final Vars AURA_TOGGLE = new Vars("AURA_TOGGLE", false);
    public static final Vars AURA_TIMER = new Vars("AURA_TIMER", 0);
    public static final Vars LIGHTNING_MODE = new Vars("LIGHTNING_MODE", 0);
    public static final Vars FLIGHT = new Vars("FLIGHT", false);
    public static final Vars FLY_BOOST = new Vars("FLY_BOOST", 0f);
    public static final Vars KAIOKEN_MASTERY = new Vars("KAIOKEN_MASTERY", 0f);
    public static final Vars ANI = new Vars("ANI", 0f);
    public static final Vars KI_ATTACK_ANI = new Vars("KI_ATTACK_ANI", 0f);
    public static final Vars KI_ATTACK_ANI2 = new Vars("KI_ATTACK_ANI2", 0f);
    public static final Vars KI_ATTACK_ANI3 = new Vars("KI_ATTACK_ANI3", 0f);

    private final String name;
    private final Object initial;

    private Vars(String name, Object initial) {
        this.name = name;
        this.initial = initial;
    }

    public Object get(Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(name)) {
            return initial;
        }
        if (initial instanceof Boolean) return data.m_128471_(name);
        if (initial instanceof Long) return data.m_128454_(name);
        if (initial instanceof Double) return data.m_128459_(name);
        if (initial instanceof Float) return (float) data.m_128459_(name);
        if (initial instanceof Integer) return data.m_128451_(name);
        if (initial instanceof Byte) return (byte) data.m_128451_(name);
        if (initial instanceof String) return data.m_128461_(name);
        CompoundTag stored = data.m_128469_(name);
        Map<String, Double> map = new LinkedHashMap<>();
        for (String key : stored.m_128431_()) {
            map.put(key, stored.m_128459_(key));
        }
        return map;
    }

    /** Sets the value; one of another type than the var's throws. */
    public void set(Player player, Object value) {
        CompoundTag data = player.getPersistentData();
        if (initial instanceof Boolean) {
            data.m_128379_(name, (Boolean) value);
        } else if (initial instanceof Long) {
            data.m_128356_(name, ((Number) value).longValue());
        } else if (initial instanceof Double || initial instanceof Float) {
            data.m_128347_(name, ((Number) value).doubleValue());
        } else if (initial instanceof Integer || initial instanceof Byte) {
            data.m_128405_(name, ((Number) value).intValue());
        } else if (initial instanceof String) {
            data.m_128359_(name, (String) value);
        } else {
            CompoundTag map = new CompoundTag();
            ((Map<?, ?>) value).forEach((k, v) -> map.m_128347_(String.valueOf(k), ((Number) v).doubleValue()));
            data.m_128365_(name, map);
        }
    }

    public void setNoInterp(Player player, Object value) {
        set(player, value);
    }

    public Object interpolate(Player player) {
        return get(player);
    }

    /** Sends the value to the same player on the other side: the client's player, or the server's. */
    public void sync(Player player) {
        Player other = null;
        Minecraft client = Minecraft.m_91087_();
        if (player instanceof ServerPlayer) {
            other = client == null ? null : client.f_91074_;
        } else if (client != null && client.m_91403_() != null) {
            other = client.m_91403_().m_104910_().serverPlayer();
        }
        if (other == null || other == player || !other.m_20148_().equals(player.m_20148_())) {
            return;
        }
        Tag value = player.getPersistentData().m_128423_(name);
        if (value == null) {
            other.getPersistentData().m_128473_(name);
        } else {
            other.getPersistentData().m_128365_(name, value.m_6426_());
        }
    }
}
