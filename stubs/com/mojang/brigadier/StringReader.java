// Stand-in for com.mojang.brigadier.StringReader (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Function;

/** A cursor over a command line, with the token readers the argument types need. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    /** A second reader over the same text, starting where {@code other} is now. */
    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Letters, digits and {@code _ - . +}: the characters a bare word may hold. */
    private static boolean isAllowedInUnquotedString(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        // Only a bare word is read here, while brigadier reads a quoted string too, so a quoted
        // "true" is refused in this stub.
        String word = readUnquotedString();
        if (word.isEmpty()) {
            throw error("Expected bool", start);
        }
        if (word.equals("true")) {
            return true;
        }
        if (word.equals("false")) {
            return false;
        }
        cursor = start;
        throw error("Invalid bool, expected true or false but found '" + word + "'", start);
    }

    public int readInt() throws CommandSyntaxException {
        return readNumber("integer", Integer::parseInt);
    }

    public long readLong() throws CommandSyntaxException {
        return readNumber("long", Long::parseLong);
    }

    public float readFloat() throws CommandSyntaxException {
        return readNumber("float", Float::parseFloat);
    }

    public double readDouble() throws CommandSyntaxException {
        return readNumber("double", Double::parseDouble);
    }

    /** Reads the digits, dots and minus signs of a number and lets Java's parser judge them. */
    private <N> N readNumber(String kind, Function<String, N> parser) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) {
            cursor++;
        }
        String number = string.substring(start, cursor);
        if (number.isEmpty()) {
            throw error("Expected " + kind, start);
        }
        try {
            return parser.apply(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid " + kind + " '" + number + "'", start);
        }
    }

    private CommandSyntaxException error(String message, int at) {
        return new CommandSyntaxException(message, string, at);
    }
}
