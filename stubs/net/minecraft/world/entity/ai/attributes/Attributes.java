// Stand-in for net.minecraft.world.entity.ai.attributes.Attributes (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

/**
 * Only seven attributes, with the game's defaults and ranges, and none is registered, unlike the
 * game.
 */
public class Attributes {
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22278_ = new Attribute("attribute.name.generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute f_22283_ = new Attribute("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor", 0.0, 0.0, 30.0);
    public static final Attribute f_22285_ = new Attribute("attribute.name.generic.armor_toughness", 0.0, 0.0, 20.0);
}
