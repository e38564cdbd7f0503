// Stand-in for net.minecraft.world.entity.LivingEntity (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/** An entity with health, attributes, effects and equipment. */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;

    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Every living entity gets these same seven attributes at their defaults, unlike the game,
        // which gives each entity type its own set.
        for (Attribute attribute : new Attribute[] {Attributes.f_22276_, Attributes.f_22278_, Attributes.f_22279_,
                Attributes.f_22281_, Attributes.f_22283_, Attributes.f_22284_, Attributes.f_22285_}) {
            attributes.put(attribute, new AttributeInstance(attribute));
        }
        health = m_21233_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (!m_9236_().m_5776_()) {
            tickEffects();
        }
    }

    /** Each effect acts when it says so for its remaining duration, then counts down. */
    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(effects.values())) {
            if (!instance.m_19552_(this)) {
                // Expired effects are dropped without Forge's expiry event, unlike the game.
                effects.remove(instance.m_19544_());
            }
        }
    }

    // health

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public boolean m_21224_() {
        return dead || health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && !m_21224_();
    }

    public boolean m_6673_(DamageSource source) {
        return m_20147_() && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /**
     * Takes a hit on the server: Forge's attack event may cancel it; the health drops by the
     * amount, and a hit that empties it kills unless Forge's death event is canceled.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike the game, armor, absorption, the hurt cooldown and Forge's hurt and damage events
        // are all skipped, so health drops by the full amount.
        if (m_9236_().m_5776_() || m_6673_(source) || m_21224_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        m_21153_(health - amount);
        if (health <= 0.0F) {
            if (!MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
                m_6667_(source);
            }
        }
        return true;
    }

    /** Dies: the entity stays dead until it is respawned. */
    public void m_6667_(DamageSource source) {
        dead = true;
        health = 0.0F;
    }

    // attributes

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        }
        return instance.m_22135_();
    }

    // effects

    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance current = effects.get(instance.m_19544_());
        if (current == null) {
            effects.put(instance.m_19544_(), instance);
            return true;
        }
        return current.m_19558_(instance);
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    // equipment

    public ItemStack m_6844_(EquipmentSlot slot) {
        // Nothing fills the equipment map, so every slot gives the empty stack here.
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** Elytra gliding needs an elytra; nothing here glides. */
    public boolean m_21255_() {
        return false;
    }

    /**
     * Always false here, so villagers are never babies, unlike the game.
     */
    public boolean m_6162_() {
        return false;
    }
}
