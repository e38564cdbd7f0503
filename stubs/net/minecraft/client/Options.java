// Stand-in for net.minecraft.client.Options (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** Game options: the movement key mappings, on their default keys. */
public class Options {
    /**
     * Only the movement keys exist here; the game has many more.
     */
    private static final String MOVEMENT = "key.categories.movement";

    /** keyUp (forward) */
    public final KeyMapping f_92085_ = key("key.forward", 87);
    /** keyLeft */
    public final KeyMapping f_92086_ = key("key.left", 65);
    /** keyDown (back) */
    public final KeyMapping f_92087_ = key("key.back", 83);
    /** keyRight */
    public final KeyMapping f_92088_ = key("key.right", 68);
    /** keyJump */
    public final KeyMapping f_92089_ = key("key.jump", 32);
    /** keyShift (sneak) */
    public final KeyMapping f_92090_ = key("key.sneak", 340);
    /** keySprint */
    public final KeyMapping f_92091_ = key("key.sprint", 341);

    /** Every mapping the options screen lists: the game's own and those mods register. */
    public KeyMapping[] f_92059_ = {f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92091_};

    public Options() {}

    private static KeyMapping key(String name, int code) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, code, MOVEMENT);
    }
}
