// Stand-in for com.mojang.brigadier.arguments.LongArgumentType (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A long argument, optionally bounded; values outside [min, max] are refused. */
public class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * This is the only factory in this stub, while brigadier's LongArgumentType also offers
     * longArg() and longArg(min, max).
     */
    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min, Long.MAX_VALUE);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long value = reader.readLong();
        if (value < minimum || value > maximum) {
            reader.setCursor(start);
            String limit = value < minimum ? "less than " + minimum : "more than " + maximum;
            throw new CommandSyntaxException("Long must not be " + limit + ", found " + value,
                    reader.getString(), start);
        }
        return value;
    }
}
