package weldebex.addedwhatif.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners for one Fabric-style event surface. The Forge bus bridges
 * ({@link ForgeBus}, {@code ClientForgeBus}) walk {@link #listeners()} and call each one.
 *
 * <p>Listeners come back in registration order, because the bridges stop at the first listener
 * that says no. Listeners are registered during mod construction and walked on the game threads,
 * so the list is copy-on-write.
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        // No check for duplicates: a listener registered twice is called twice.
        listeners.add(listener);
    }

    public Iterable<T> listeners() {
        // A walk sees the list as it was when the walk began. A listener added during that walk is
        // first called on the next one.
        return listeners;
    }
}
