// Stand-in for medrado.dbrebirth.data.BattlePower (the dbrebirth mod), written from this mod's calls.
package medrado.dbrebirth.data;

import medrado.dbrebirth.DbrebirthMod;
import medrado.dbrebirth.data.IIIIIII.IIIIIll;

import net.minecraft.world.entity.player.Player;

/** A player's battle power: the sum of the fighting attributes, times the release and the form's power. */
public final class BattlePower {
    static {
        DbrebirthMod.requireLoaded();
    }

    private BattlePower() {}

    public static double get(Player player) {
        double sum = 0.0;
        for (Vars var : new Vars[] {Vars.POWER, Vars.CONSTITUTION, Vars.RESISTANCE, Vars.SPIRIT}) {
            sum += ((Number) var.get(player)).doubleValue();
        }
        return sum * ((Number) Vars.RELEASE.get(player)).doubleValue() * IIIIIll.IlIlIlI(player);
    }
}
