// Stand-in for com.mojang.blaze3d.platform.InputConstants (Minecraft 1.20.1), written from this mod's calls.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InputConstants {
    /** UNKNOWN: the key of an unbound mapping. */
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        /** getOrCreate: one shared Key per type and code. */
        public Key m_84895_(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        /** getValue: the key, scan or mouse button code; -1 for UNKNOWN. */
        public int m_84873_() { return value; }

        @Override
        public String toString() { return type + ":" + value; }
    }
}
