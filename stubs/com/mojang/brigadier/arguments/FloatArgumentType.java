// Stand-in for com.mojang.brigadier.arguments.FloatArgumentType (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A float argument, optionally bounded; values outside [min, max] are refused. */
public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * Only this two-bound factory exists in this stub, while brigadier's FloatArgumentType also
     * offers floatArg() and floatArg(min).
     */
    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float value = reader.readFloat();
        if (value < minimum || value > maximum) {
            reader.setCursor(start);
            String limit = value < minimum ? "less than " + minimum : "more than " + maximum;
            throw new CommandSyntaxException("Float must not be " + limit + ", found " + value,
                    reader.getString(), start);
        }
        return value;
    }
}
