// Stand-in for com.mojang.brigadier.suggestion.Suggestions (Mojang brigadier), written from this mod's calls.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The finished list of completions offered for an argument. */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    public List<String> getList() {
        return list;
    }
}
