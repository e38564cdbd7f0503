// Stand-in for medrado.dbrebirth.data.IIIIIII.IIIlIlI (the dbrebirth mod's human transformation), written from this mod's calls.
package medrado.dbrebirth.data.IIIIIII;

/** A human transformation. */
public class IIIlIlI extends IIIIIII {
    protected IIIlIlI(String name) {
        super(name);
    }

    /** A new human transformation of that name, not yet registered. */
    public static IIIlIlI IIIIIII(String name) {
        return new IIIlIlI(name);
    }

    HairStyle hairStyle() {
        return hair;
    }
}
