package weldebex.addedwhatif.client;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * Client mirror of which players currently host a potara fusion partner, as sent by the server.
 */
public final class FusedHostsClient {
    private FusedHostsClient() {}

    /** Replaced wholesale, never mutated. */
    private static volatile Set<UUID> hosts = Collections.emptySet();

    public static void clear() { hosts = Collections.emptySet(); }

    /**
     * Stores the caller's set as-is; it must not be mutated later, or readers could see it change
     * mid-frame.
     */
    public static void set(Set<UUID> newHosts) { hosts = newHosts; }

    /** Whether this player is currently a fusion host. */
    public static boolean isHost(UUID id) { return hosts.contains(id); }
}
