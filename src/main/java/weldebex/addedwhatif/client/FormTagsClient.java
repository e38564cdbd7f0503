package weldebex.addedwhatif.client;

import java.util.Collections;
import java.util.Set;

/**
 * Client-side mirror of the tags of the viewer's current form, as sent by the server.
 */
public final class FormTagsClient {
    private FormTagsClient() {}

    /** Replaced wholesale, never mutated — readable from the render thread without a lock. */
    private static volatile Set<String> tags = Collections.emptySet();

    public static void clear() { tags = Collections.emptySet(); }

    /**
     * The caller hands over ownership: the set is stored as-is and must not be changed afterwards.
     */
    public static void set(Set<String> next) { tags = next; }

    /** Whether the viewer's own form carries the given tag. */
    public static boolean has(String tag) { return tags.contains(tag); }

    /** The viewer's current tag set. */
    public static Set<String> all() { return tags; }
}
