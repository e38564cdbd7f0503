// Stand-in for net.minecraft.world.entity.Entity (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

/**
 * Anything in a level: position, motion, rotation, tags, persistent data and the flags the mod
 * reads. There is no physics here: motion is kept, not applied.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean silent;
    private boolean glowingTag;
    private boolean sprinting;
    private int ticksFrozen;
    private Component customName;
    private boolean customNameVisible;
    private boolean removed;
    private final Set<String> tags = new HashSet<>();
    private final CompoundTag persistentData = new CompoundTag();

    public int f_19797_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public float f_19859_;
    public float f_19860_;
    public float f_19789_;
    public boolean f_19812_;
    public boolean f_19864_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Level m_9236_() {
        return level;
    }

    /** Moves the entity to another level; the level's own add and remove keep its lists. */
    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    /** One tick: remembers where the entity was and counts the tick. */
    public void m_8119_() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
    }

    // position and motion

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public int m_146903_() {
        return Mth.m_14107_(x);
    }

    public int m_146904_() {
        return Mth.m_14107_(y);
    }

    public int m_146907_() {
        return Mth.m_14107_(z);
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return new BlockPos(m_146903_(), m_146904_(), m_146907_());
    }

    /** Moves to a place, and marks it as where the entity was too. */
    public void m_6027_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
    }

    /** Teleports within the level, keeping the rotation. */
    public void m_20324_(double x, double y, double z) {
        m_6027_(x, y, z);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** The pitch between the last tick and this one. */
    public float m_5686_(float partialTicks) {
        return partialTicks == 1.0F ? xRot : Mth.m_14179_(partialTicks, f_19860_, xRot);
    }

    public float m_20206_() {
        // Every entity here is 1.8 high, where the game's height depends on the entity type.
        return 1.8F;
    }

    public Pose m_20089_() {
        return Pose.STANDING;
    }

    public float m_20236_(Pose pose) {
        return pose == Pose.CROUCHING ? m_20206_() * 0.7F : m_20206_() * 0.85F;
    }

    public Vec3 m_146892_() {
        return new Vec3(x, y + m_20236_(m_20089_()), z);
    }

    /** The unit vector the entity looks along. */
    public Vec3 m_20252_(float partialTicks) {
        double pitch = Math.toRadians(m_5686_(partialTicks));
        double yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public AABB m_20191_() {
        double half = 0.3;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Standing on something: the block just under the feet is not air. */
    public boolean m_20096_() {
        // Worked out from the block 0.01 below the feet on each call; the game keeps a flag that
        // movement sets.
        return level != null && !level.m_8055_(BlockPos.m_274561_(x, y - 0.01, z)).m_60795_();
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public boolean m_20069_() {
        return level != null && level.m_8055_(m_20183_()).m_60713_(Blocks.f_49990_);
    }

    public boolean m_20077_() {
        return level != null && level.m_8055_(m_20183_()).m_60713_(Blocks.f_49991_);
    }

    public boolean m_20142_() {
        return sprinting;
    }

    /** Nothing here mounts entities, so no one rides. */
    public boolean m_20159_() {
        return false;
    }

    // flags

    public boolean m_20145_() {
        return invisible;
    }

    /** Whether that player cannot see this entity. */
    public boolean m_20177_(Player player) {
        // The player is ignored here; in the game spectators, and teammates who can see friendly
        // invisibles, still see the entity.
        return m_20145_();
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public boolean m_146886_() {
        return glowingTag;
    }

    public void m_146915_(boolean glowing) {
        this.glowingTag = glowing;
    }

    public int m_146888_() {
        return ticksFrozen;
    }

    public void m_146917_(int ticks) {
        this.ticksFrozen = ticks;
    }

    public boolean m_142079_() {
        // Always true here; in the game the answer depends on the type and, for living entities,
        // on leather armour.
        return true;
    }

    // naming and teams

    public Component m_7755_() {
        return customName != null ? customName : Component.m_237115_("entity.minecraft." + EntityType.m_20613_(type).m_135815_());
    }

    public Component m_5446_() {
        return m_7755_();
    }

    public String m_6302_() {
        return uuid.toString();
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    public Team m_5647_() {
        return level == null ? null : level.m_6188_().m_83500_(m_6302_());
    }

    /** The outline colour: white, which the renderer tints with the team's colour. */
    public int m_19876_() {
        // The team is never consulted here; the game returns the team's colour when the entity has
        // a team that has one.
        return 0xFFFFFF;
    }

    // tags and data

    public Set<String> m_19880_() {
        return tags;
    }

    public boolean m_20049_(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean m_20137_(String tag) {
        return tags.remove(tag);
    }

    /** Forge's data that stays with the entity; saved under "ForgeData". */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** Writes the entity's state into the tag, as a save would, and returns it. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // The UUID is written as a string here, where the game writes an int array under "UUID".
        tag.m_128359_("UUID", uuid.toString());
        tag.m_128379_("Invulnerable", invulnerable);
        if (silent) {
            tag.m_128379_("Silent", true);
        }
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) {
                list.add(StringTag.m_129297_(t));
            }
            tag.m_128365_("Tags", list);
        }
        tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** What a subclass adds to its save. */
    protected void m_7380_(CompoundTag tag) {
    }

    // life

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    /** Takes the entity out of its level. */
    public void m_146870_() {
        removed = true;
        if (level != null) {
            level.removeEntity(this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

}
