// Stand-in for medrado.dbrebirth.data.IIIIIII.IIIIIIl (the dbrebirth mod's aura shape), written from this mod's calls.
package medrado.dbrebirth.data.IIIIIII;

import medrado.dbrebirth.DbrebirthMod;

/** The shape of a form's aura; each setter changes it in place and returns it. */
public final class IIIIIIl {
    static {
        DbrebirthMod.requireLoaded();
    }

    public float sizeX = 1f;
    private float freqY = 1f;
    private float speed = 1f;
    private float amp = 1f;
    private float detail = 1f;
    private float alphaCore = 1f;
    private float alphaRim = 1f;
    private float falloffPower = 1f;
    private float falloffDiv = 1f;
    private float[] noise;
    private boolean secondary;

    private IIIIIIl() {}

    /** The default aura shape. */
    public static IIIIIIl lIIllll() {
        return new IIIIIIl();
    }

    public IIIIIIl IIIIIII(float freqY) {
        this.freqY = freqY;
        return this;
    }

    public IIIIIIl IIIIIIl(float speed) {
        this.speed = speed;
        return this;
    }

    public IIIIIIl IIIIIlI(float amp) {
        this.amp = amp;
        return this;
    }

    public IIIIIIl IIIIIll(float detail) {
        this.detail = detail;
        return this;
    }

    public IIIIIIl IIIlIIl(float alphaCore) {
        this.alphaCore = alphaCore;
        return this;
    }

    public IIIIIIl IIIlIlI(float alphaRim) {
        this.alphaRim = alphaRim;
        return this;
    }

    public IIIIIIl IIIlIll(float falloffPower) {
        this.falloffPower = falloffPower;
        return this;
    }

    public IIIIIIl IIIIlII(float falloffDiv) {
        this.falloffDiv = falloffDiv;
        return this;
    }

    /** Noise in that colour. */
    public IIIIIIl IIIlIlI(float r, float g, float b) {
        noise = new float[] {r, g, b};
        return this;
    }

    /** A second aura layer. */
    public IIIIIIl lIlIIII() {
        secondary = true;
        return this;
    }
}
