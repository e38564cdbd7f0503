// Stand-in for medrado.dbrebirth.data.IIIIlII (the dbrebirth mod's training points), written from this mod's calls.
package medrado.dbrebirth.data;

import medrado.dbrebirth.DbrebirthMod;

import net.minecraft.world.entity.player.Player;

/** Spends the player's training points ({@code Vars.TRAINING_POINTS}). */
public final class IIIIlII {
    static {
        DbrebirthMod.requireLoaded();
    }

    private IIIIlII() {}

    /** Takes {@code amount} from the balance; false, and nothing taken, when the balance is short. */
    public static boolean IIIIIll(Player player, long amount) {
        long balance = (Long) Vars.TRAINING_POINTS.get(player);
        if (amount < 0 || balance < amount) {
            return false;
        }
        Vars.TRAINING_POINTS.set(player, balance - amount);
        Vars.TRAINING_POINTS.sync(player);
        return true;
    }
}
