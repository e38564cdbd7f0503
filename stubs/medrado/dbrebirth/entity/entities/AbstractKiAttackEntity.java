// Stand-in for medrado.dbrebirth.entity.entities.AbstractKiAttackEntity (the dbrebirth mod's ki attacks), written from this mod's calls.
package medrado.dbrebirth.entity.entities;

import medrado.dbrebirth.DbrebirthMod;
import medrado.dbrebirth.data.IIIlIll;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A ki attack: charged in front of its shooter while the ki-attack key is held, then flying along
 * the shooter's look until it meets a block or 500 ticks pass. Its damage is the shooter's
 * {@code Ki Attack} stat times the charge (0 to 1); in break mode (the break-mode key toggles it) it is
 * meant to break what it hits.
 */
public abstract class AbstractKiAttackEntity extends Projectile {
    static {
        DbrebirthMod.requireLoaded();
    }

    private static final int LIFETIME = 500;
    private static AbstractKiAttackEntity held;
    private static boolean breakModeOn;

    private final Entity shooter;
    private float damage;
    private float charge;
    private boolean charging = true;
    private boolean breakMode;

    protected AbstractKiAttackEntity(EntityType<? extends AbstractKiAttackEntity> type, Level level, Entity shooter) {
        super(type, level);
        this.shooter = shooter;
        Vec3 eye = shooter.m_146892_();
        m_6027_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
    }

    /** A ki blast. */
    public static final class KiBlast extends AbstractKiAttackEntity {
        public KiBlast(Level level, Entity shooter) {
            super(null, level, shooter);
        }

        @Override
        public Component m_7755_() {
            return Component.m_237113_("Ki Blast");
        }
    }

    /**
     * One client tick of the ki-attack key for the client's player: pressing starts a blast at the
     * player on the server, holding charges it by 0.01 a tick up to full (1), letting go fires it.
     */
    public static void fire(Player client, boolean keyDown, boolean breakModeClicked) {
        if (breakModeClicked) {
            breakModeOn = !breakModeOn;
        }
        if (held == null && !keyDown) {
            return;
        }
        Player shooter = Minecraft.m_91087_().m_91403_().m_104910_().serverPlayer();
        if (held == null) {
            held = new KiBlast(shooter.m_9236_(), shooter);
            ((net.minecraft.server.level.ServerLevel) shooter.m_9236_()).m_7967_(held);
        } else if (keyDown) {
            held.charge = Math.min(1f, held.charge + 0.01f);
        } else {
            held.damage = (float) (IIIlIll.KI_ATTACK.IIIIIIl(shooter) * held.charge);
            held.breakMode = breakModeOn;
            held.m_20256_(shooter.m_20252_(1.0F).m_82490_(2.0));
            held.charging = false;
            held = null;
        }
    }

    @Override
    public Entity m_19749_() {
        return shooter;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (charging) {
            return;
        }
        Vec3 to = m_20182_().m_82549_(m_20184_());
        m_6027_(to.f_82479_, to.f_82480_, to.f_82481_);
        if (f_19797_ > LIFETIME || !m_9236_().m_8055_(BlockPos.m_274446_(to)).m_60795_()) {
            m_146870_();
        }
    }

    public float getDamage() {
        return damage;
    }

    public float getCharge() {
        return charge;
    }

    public boolean isCharging() {
        return charging;
    }

    public boolean getBreakMode() {
        return breakMode;
    }
}
