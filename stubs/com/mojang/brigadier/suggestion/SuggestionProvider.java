// Stand-in for com.mojang.brigadier.suggestion.SuggestionProvider (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.concurrent.CompletableFuture;

/** Custom tab completions for an argument, as given to {@code RequiredArgumentBuilder.suggests}. */
@FunctionalInterface
public interface SuggestionProvider<S> {
    CompletableFuture<Suggestions> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;
}
