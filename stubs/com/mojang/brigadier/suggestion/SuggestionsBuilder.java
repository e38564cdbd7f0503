// Stand-in for com.mojang.brigadier.suggestion.SuggestionsBuilder (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Collects completions for the part of {@code input} that starts at {@code start}. */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> suggestions = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    /** The text typed so far for the argument being completed. */
    public String getRemaining() {
        return input.substring(start);
    }

    public String getRemainingLowerCase() {
        return getRemaining().toLowerCase(Locale.ROOT);
    }

    /** Offers {@code text}; repeats and text identical to what is already typed are dropped. */
    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining()) && !suggestions.contains(text)) {
            suggestions.add(text);
        }
        return this;
    }

    public Suggestions build() {
        // The order given is kept, but brigadier sorts completions case-insensitively when it
        // builds them.
        return new Suggestions(suggestions);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
