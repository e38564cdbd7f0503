// Stand-in for medrado.dbrebirth.IIIlIIl.IIIIIIl.IIIIIII (the dbrebirth mod's lightning preset), written from this mod's calls.
package medrado.dbrebirth.IIIlIIl.IIIIIIl;

import java.util.LinkedHashMap;
import java.util.Map;

import medrado.dbrebirth.DbrebirthMod;

/**
 * How a form's lightning looks: its colour, its bloom and its arc shape. The seven shape setters
 * keep their pairs by setter; each setter changes the preset in place and returns it.
 */
public final class IIIIIII {
    static {
        DbrebirthMod.requireLoaded();
    }

    private float[] colour = {1f, 1f, 1f};
    private float[] bloom = {1f, 1f, 1f};
    private final Map<String, Number[]> shape = new LinkedHashMap<>();

    private IIIIIII() {}

    public static IIIIIII cm() {
        return new IIIIIII();
    }

    public IIIIIII IIlIIlI(float r, float g, float b) {
        colour = new float[] {r, g, b};
        return this;
    }

    public IIIIIII IIlIIll(float r, float g, float b) {
        bloom = new float[] {r, g, b};
        return this;
    }

    private IIIIIII shape(String setter, Number a, Number b) {
        shape.put(setter, new Number[] {a, b});
        return this;
    }

    public IIIIIII IIIIlIl(int a, int b) {
        return shape("IIIIlIl", a, b);
    }

    public IIIIIII IIIIIlI(float a, float b) {
        return shape("IIIIIlI", a, b);
    }

    public IIIIIII IIIIIll(float a, float b) {
        return shape("IIIIIll", a, b);
    }

    public IIIIIII IIIlIII(float a, float b) {
        return shape("IIIlIII", a, b);
    }

    public IIIIIII IIIIlll(int a, int b) {
        return shape("IIIIlll", a, b);
    }

    public IIIIIII IIlIIII(int a, int b) {
        return shape("IIlIIII", a, b);
    }

    public IIIIIII IIIlIIl(float a, float b) {
        return shape("IIIlIIl", a, b);
    }

    /** The lightning's colour. */
    public float[] colour() {
        return colour.clone();
    }
}
