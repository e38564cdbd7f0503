// Stand-in for medrado.dbrebirth.data.IIIlIIl (the dbrebirth mod's bars), written from this mod's calls.
package medrado.dbrebirth.data;

import medrado.dbrebirth.DbrebirthMod;

import net.minecraft.world.entity.player.Player;

/** dbrebirth's bars, each read from the var of the same name. */
public enum IIIlIIl {
    KI,
    BODY,
    STAMINA;

    static {
        DbrebirthMod.requireLoaded();
    }

    /** The bar's maximum: ki is a percentage and stamina a fraction for everyone; body is (VITALITY + 1) * 20. */
    public double IIllIIl(Player player) {
        return switch (this) {
            case KI -> 100.0;
            case STAMINA -> 1.0;
            case BODY -> (((Number) Vars.VITALITY.get(player)).doubleValue() + 1.0) * 20.0;
        };
    }
}
