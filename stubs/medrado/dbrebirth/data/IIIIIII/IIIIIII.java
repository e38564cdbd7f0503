// Stand-in for medrado.dbrebirth.data.IIIIIII.IIIIIII (the dbrebirth mod's transformation), written from this mod's calls.
package medrado.dbrebirth.data.IIIIIII;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Predicate;

import medrado.dbrebirth.DbrebirthMod;

import net.minecraft.world.entity.player.Player;

/**
 * A transformation: its colours, power and ki drain, where it leads and comes back to, its place in
 * the forms menu, who may reach it, its aura shape and sound and its hair. The setters change the
 * form in place and return it, so they chain as a builder.
 */
public abstract class IIIIIII {
    static {
        DbrebirthMod.requireLoaded();
    }

    /** The hair silhouettes a form can wear. */
    public enum HairStyle { NORMAL, SPIKY, LONG }

    private final String name;
    private final Map<IIIIIll.IIIIIIl, float[]> slots = new EnumMap<>(IIIIIll.IIIIIIl.class);
    private float[] text = {1f, 1f, 1f};
    private float[] bar = {1f, 1f, 1f};
    private float[] aura = {1f, 1f, 1f};
    private double power = 1.0;
    private double kiDrain;
    String next;
    private String descendTarget;
    private String[] descendThrough = {};
    private boolean requiresTail;
    private int cellX = -1;
    private int cellY = -1;
    private Predicate<Object> unlock;
    private IIIIIIl auraSettings;
    private IIlIIIl auraSound;
    HairStyle hair = HairStyle.NORMAL;

    protected IIIIIII(String name) {
        this.name = name;
        for (IIIIIll.IIIIIIl slot : IIIIIll.IIIIIIl.values()) {
            slots.put(slot, new float[] {1f, 1f, 1f});
        }
    }

    public String getName() {
        return name;
    }

    /** The form's colour in that slot for that player. */
    public float[] IIIIIII(IIIIIll.IIIIIIl slot, Player player) {
        return slots.get(slot).clone();
    }

    private IIIIIII slot(IIIIIll.IIIIIIl slot, float r, float g, float b) {
        slots.put(slot, new float[] {r, g, b});
        return this;
    }

    /** Text colour. */
    public IIIIIII IIIIIII(float r, float g, float b) {
        text = new float[] {r, g, b};
        return this;
    }

    /** Bar colour. */
    public IIIIIII IIIIIIl(float r, float g, float b) {
        bar = new float[] {r, g, b};
        return this;
    }

    /** Eye colour. */
    public IIIIIII IIIIIlI(float r, float g, float b) {
        return slot(IIIIIll.IIIIIIl.EYES_COLOR, r, g, b);
    }

    /** Aura colour. */
    public IIIIIII IIIIIll(float r, float g, float b) {
        aura = new float[] {r, g, b};
        return this;
    }

    /** Inner aura colour. */
    public IIIIIII IIIlIII(float r, float g, float b) {
        return slot(IIIIIll.IIIIIIl.AURA_COLOR_2, r, g, b);
    }

    /** Hair colour. */
    public IIIIIII IIIlIll(float r, float g, float b) {
        return slot(IIIIIll.IIIIIIl.HAIR_COLOR, r, g, b);
    }

    /** Brow colour. */
    public IIIIIII IIIIlII(float r, float g, float b) {
        return slot(IIIIIll.IIIIIIl.BROWS_COLOR, r, g, b);
    }

    /** Tail colour. */
    public IIIIIII IIIIlIl(float r, float g, float b) {
        return slot(IIIIIll.IIIIIIl.TAIL_COLOR, r, g, b);
    }

    /** Eye liner colour. */
    public IIIIIII IIIIllI(float r, float g, float b) {
        return slot(IIIIIll.IIIIIIl.EYE_LINER, r, g, b);
    }

    /** Fur colour. */
    public IIIIIII IIIIlll(float r, float g, float b) {
        return slot(IIIIIll.IIIIIIl.FUR, r, g, b);
    }

    /** The power multiplier. */
    public double IlllIll() {
        return power;
    }

    public IIIIIII IIIIlII(double power) {
        this.power = power;
        return this;
    }

    /** The ki drain. */
    public double IlllIIl() {
        return kiDrain;
    }

    public IIIIIII IIIIlIl(double kiDrain) {
        this.kiDrain = kiDrain;
        return this;
    }

    /** The form this one descends to. */
    public IIIIIII IIIIlIl(String descendTarget) {
        this.descendTarget = descendTarget;
        return this;
    }

    /** The form an ascend from this one leads to. */
    public IIIIIII IIIIlII(String next) {
        this.next = next;
        return this;
    }

    /** The forms a descent passes through. */
    public IIIIIII IIIIIII(String[] descendThrough) {
        this.descendThrough = descendThrough.clone();
        return this;
    }

    /** Only a player with a tail may take this form. */
    public IIIIIII IllIlIl() {
        requiresTail = true;
        return this;
    }

    /** The form's cell in the forms menu. */
    public IIIIIII IIIIIII(int x, int y) {
        cellX = x;
        cellY = y;
        return this;
    }

    public int lIIIlll() {
        return cellX;
    }

    public int lIIlIII() {
        return cellY;
    }

    /** Who may reach the form. */
    @SuppressWarnings("unchecked")
    public IIIIIII IIIIIII(Predicate unlock) {
        this.unlock = unlock;
        return this;
    }

    /** Whether this player may reach the form. */
    public boolean unlocked(Player player) {
        return unlock == null || unlock.test(player);
    }

    public IIIIIII IIIIIII(IIIIIIl auraSettings) {
        this.auraSettings = auraSettings;
        return this;
    }

    public IIIIIII IIIIIII(IIlIIIl auraSound) {
        this.auraSound = auraSound;
        return this;
    }

    public IIIIIII IIIIIII(HairStyle hair) {
        this.hair = hair;
        return this;
    }

    /** The aura sound settings, null for the default ones. */
    public IIlIIIl auraSound() {
        return auraSound;
    }
}
