// Stand-in for net.minecraftforge.eventbus.api.Event (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.eventbus.api;

/** Base of every event posted on a bus. Only events marked {@link Cancelable} can be canceled. */
public class Event {
    private boolean canceled;

    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(getClass().getName() + " is not cancelable");
        }
        canceled = cancel;
    }
}
