// Stand-in for net.minecraft.client.KeyMapping (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

/**
 * A named key binding. Every mapping registers itself by name; the host's keyboard stand-in
 * presses and clicks mappings by that name through {@link #click} and {@link #set}.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new ConcurrentHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Type type;
    private final InputConstants.Key key;
    private volatile boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.type = type;
        this.key = type.m_84895_(keyCode);
        ALL.put(name, this);
    }

    /** consumeClick: true once per pending click. */
    public synchronized boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** isDown */
    public boolean m_90857_() {
        return down;
    }

    /** isUnbound */
    public boolean m_90862_() {
        return key == InputConstants.f_84822_;
    }

    /** getTranslatedKeyMessage: the bound key's display name. */
    public Component m_90863_() {
        // Fixed English names here; the game's text comes from the key's translated display name.
        int code = key.m_84873_();
        String text;
        if (m_90862_()) text = "Not bound";
        else if (type == InputConstants.Type.MOUSE) text = "Button " + (code + 1);
        else if (type == InputConstants.Type.KEYSYM && code > 32 && code < 127) text = String.valueOf((char) code);
        else if (type == InputConstants.Type.KEYSYM && code == 32) text = "Space";
        else text = type.name().toLowerCase(java.util.Locale.ROOT) + " " + code;
        return Component.m_237113_(text);
    }

    private synchronized void addClick() {
        clickCount++;
    }

    @Override
    public String toString() {
        return name + " (" + category + ", " + key + ")";
    }

    // -- The host's keyboard stand-in (not called by the mod) --------------------------------

    /** One click of the mapping named {@code name}; false when no mapping has that name. */
    public static boolean click(String name) {
        KeyMapping mapping = ALL.get(name);
        if (mapping == null) return false;
        mapping.addClick();
        return true;
    }

    /** Presses ({@code down}, which also counts a click) or releases the named mapping. */
    public static boolean set(String name, boolean down) {
        KeyMapping mapping = ALL.get(name);
        if (mapping == null) return false;
        if (down && !mapping.down) mapping.addClick();
        mapping.down = down;
        return true;
    }

    /** The names of all mappings, sorted. */
    public static Set<String> names() {
        return new TreeSet<>(ALL.keySet());
    }
}
