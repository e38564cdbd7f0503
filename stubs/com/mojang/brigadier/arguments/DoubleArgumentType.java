// Stand-in for com.mojang.brigadier.arguments.DoubleArgumentType (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A double argument, optionally bounded; values outside [min, max] are refused. */
public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg() {
        return doubleArg(-Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min) {
        return doubleArg(min, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double value = reader.readDouble();
        if (value < minimum || value > maximum) {
            reader.setCursor(start);
            String limit = value < minimum ? "less than " + minimum : "more than " + maximum;
            throw new CommandSyntaxException("Double must not be " + limit + ", found " + value,
                    reader.getString(), start);
        }
        return value;
    }
}
