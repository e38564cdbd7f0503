// Stand-in for net.minecraft.world.entity.player.Player (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.CuriosInventory;

/** A player on either side: profile, abilities and inventory. */
public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public Abilities m_150110_() {
        return abilities;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    @Override
    public String m_6302_() {
        return profile.getName();
    }

    /** The save carries the capabilities attached to the player under ForgeCaps: Curios' inventory. */
    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        super.m_20240_(tag);
        CompoundTag curios = CuriosInventory.save(this);
        if (curios != null) {
            CompoundTag caps = tag.m_128469_("ForgeCaps");
            caps.m_128365_("curios:inventory", curios);
            tag.m_128365_("ForgeCaps", caps);
        }
        return tag;
    }

    public abstract boolean m_5833_();

    public abstract boolean m_7500_();

    /** Shows a message in chat, or above the hotbar when actionBar is set. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Unlike Minecraft, no game rule spares drowning, fall, fire or freezing damage here, and
        // the invulnerable ability is tested here rather than in hurt.
        return super.m_6673_(source) || (abilities.f_35934_ && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_));
    }

    /** Drops a stack out of the inventory; without item entities here, the stack leaves the game. */
    public void m_36176_(ItemStack stack, boolean traceItem) {
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }
}
