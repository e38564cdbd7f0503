// Stand-in for medrado.dbrebirth.IIIIIlI.IIIlIIl (the dbrebirth mod's lock-on), written from this mod's calls.
package medrado.dbrebirth.IIIIIlI;

import medrado.dbrebirth.DbrebirthMod;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The client's lock-on: the lock-on key locks onto the nearest living thing within 32 blocks, or lets go. */
public final class IIIlIIl {
    static {
        DbrebirthMod.requireLoaded();
    }

    private static LivingEntity target;

    private IIIlIIl() {}

    public static void toggle(Player player) {
        if (target != null) {
            target = null;
            return;
        }
        double best = 32.0 * 32.0;
        for (Entity entity : player.m_9236_().m_6249_(player, player.m_20191_().m_82400_(32.0),
                e -> e instanceof LivingEntity living && living.m_6084_())) {
            if (player.m_20280_(entity) <= best) {
                best = player.m_20280_(entity);
                target = (LivingEntity) entity;
            }
        }
    }
}
