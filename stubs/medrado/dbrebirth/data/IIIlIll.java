// Stand-in for medrado.dbrebirth.data.IIIlIll (the dbrebirth mod's stats), written from this mod's calls.
package medrado.dbrebirth.data;

import java.util.function.ToDoubleFunction;

import medrado.dbrebirth.DbrebirthMod;

import net.minecraft.world.entity.player.Player;

/** dbrebirth's derived stats, each worked out from the player's attribute vars. */
public enum IIIlIll {
    DAMAGE("Damage", p -> 1.0 + stat(p, Vars.POWER)),
    KI_ATTACK("Ki Attack", p -> 1.0 + stat(p, Vars.SPIRIT)),
    DEFENSE("Defense", p -> (1.0 + stat(p, Vars.RESISTANCE)) / 2.0),
    KI_CONSUME("Ki Consume", p -> (1.0 + stat(p, Vars.SPIRIT)) / Math.max(1.0, stat(p, Vars.CONSTITUTION))),
    STAMINA_CONSUME("Stamina Consume", p -> Math.floor(stat(p, Vars.POWER) / Math.max(1.0, stat(p, Vars.CONSTITUTION)) * 100.0) / 100.0),
    HEALTH_DRAIN("Health Drain", p -> stat(p, Vars.POWER) / Math.max(1.0, stat(p, Vars.VITALITY)) / 100.0);

    static {
        DbrebirthMod.requireLoaded();
    }

    private final String label;
    private final ToDoubleFunction<Player> value;

    IIIlIll(String label, ToDoubleFunction<Player> value) {
        this.label = label;
        this.value = value;
    }

    /** The stat's name as the stats screen shows it. */
    public String IIIIIII() {
        return label;
    }

    public double IIIIIIl(Player player) {
        return value.applyAsDouble(player);
    }

    private static double stat(Player player, Vars var) {
        return ((Number) var.get(player)).doubleValue();
    }
}
