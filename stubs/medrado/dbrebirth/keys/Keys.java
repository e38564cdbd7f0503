// Stand-in for medrado.dbrebirth.keys.Keys (the dbrebirth mod's key bindings), written from this mod's calls.
package medrado.dbrebirth.keys;

import com.mojang.blaze3d.platform.InputConstants;

import medrado.dbrebirth.DbrebirthMod;

import net.minecraft.client.KeyMapping;

/** dbrebirth's key bindings, each a key mapping of the game's keyboard. */
public enum Keys {
    KI_CHARGE("key.dbrebirth.ki_charge", 67),
    LOCK_ON("key.dbrebirth.lock_on", 82),
    KI_ATTACK("key.dbrebirth.ki_attack", 70),
    BREAK_MODE("key.dbrebirth.break_mode", 66);

    public final KeyMapping mapping;

    Keys(String name, int key) {
        DbrebirthMod.requireLoaded();
        mapping = new KeyMapping(name, InputConstants.Type.KEYSYM, key, "key.categories.dbrebirth");
    }

    public boolean isDown() {
        return mapping.m_90857_();
    }
}
