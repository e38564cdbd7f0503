// Stand-in for org.spongepowered.asm.mixin.injection.callback.CallbackInfo (SpongePowered Mixin), written from this mod's calls.
package org.spongepowered.asm.mixin.injection.callback;

/** What an injector gets: its target's name and, when cancellable, the means to return early. */
public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public String getId() {
        return name;
    }

    public void cancel() {
        if (!cancellable) {
            // Mixin throws CancellationException here, a subclass of this.
            throw new IllegalStateException(name + " is not cancellable");
        }
        cancelled = true;
    }
}
