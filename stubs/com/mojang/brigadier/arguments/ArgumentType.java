// Stand-in for com.mojang.brigadier.arguments.ArgumentType (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument's value from the command line, leaving the reader just after it. */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
