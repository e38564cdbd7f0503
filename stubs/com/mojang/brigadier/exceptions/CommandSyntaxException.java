// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.exceptions;

/**
 * A command line could not be parsed or run. When the input and cursor are known, the message
 * ends with the position and a short piece of the input before it, e.g.
 * {@code Integer must not be more than 400, found 500 at position 17: ...ght trace <--[HERE]}.
 */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    private static final int CONTEXT_LENGTH = 10;

    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** Where in the input the problem is, or -1 when unknown. */
    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int end = Math.min(cursor, input.length());
        int from = Math.max(0, end - CONTEXT_LENGTH);
        String before = (from > 0 ? "..." : "") + input.substring(from, end);
        return rawMessage + " at position " + cursor + ": " + before + "<--[HERE]";
    }
}
