// Stand-in for medrado.dbrebirth.data.IIIIIII.IIlIIIl (the dbrebirth mod's form sounds), written from this mod's calls.
package medrado.dbrebirth.data.IIIIIII;

import medrado.dbrebirth.DbrebirthMod;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegistryObject;

/** A form's aura sounds: the loop, the ascend sound, volume, pitch and offset. */
public final class IIlIIIl {
    static {
        DbrebirthMod.requireLoaded();
    }

    private final RegistryObject<SoundEvent> loop;
    private final RegistryObject<SoundEvent> ascend;
    private final float volume;
    private final float pitch;
    private final float offset;

    private IIlIIIl(RegistryObject<SoundEvent> loop, RegistryObject<SoundEvent> ascend, float volume, float pitch, float offset) {
        this.loop = loop;
        this.ascend = ascend;
        this.volume = volume;
        this.pitch = pitch;
        this.offset = offset;
    }

    /** The default sounds: none of its own, full volume, normal pitch. */
    public static IIlIIIl w() {
        return new IIlIIIl(null, null, 1f, 1f, 0f);
    }

    /** These sounds. */
    public IIlIIIl IIIIIII(RegistryObject<SoundEvent> loop, RegistryObject<SoundEvent> ascend, float volume, float pitch, float offset) {
        return new IIlIIIl(loop, ascend, volume, pitch, offset);
    }

    public RegistryObject<SoundEvent> x() {
        return loop;
    }

    public RegistryObject<SoundEvent> y() {
        return ascend;
    }

    public float z() {
        return volume;
    }

    public float A() {
        return pitch;
    }

    public float B() {
        return offset;
    }
}
