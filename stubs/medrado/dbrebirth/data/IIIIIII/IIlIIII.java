// Stand-in for medrado.dbrebirth.data.IIIIIII.IIlIIII (the dbrebirth mod's saiyan transformation), written from this mod's calls.
package medrado.dbrebirth.data.IIIIIII;

/** A saiyan transformation. */
public class IIlIIII extends IIIIIII {
    protected IIlIIII(String name) {
        super(name);
    }

    /** A new saiyan transformation of that name, not yet registered. */
    public static IIlIIII IIIIIII(String name) {
        return new IIlIIII(name);
    }

    HairStyle hairStyle() {
        return hair;
    }
}
