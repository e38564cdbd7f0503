package weldebex.addedwhatif.platform.network;

/**
 * Thin indirection between {@link Payload#handle} and the client-only dispatch logic in
 * {@link ClientPlayNetworking}, so that {@link Payload} itself never references client-only
 * classes. It is only reached on the client dist.
 */
public final class ClientNetworkBridge {

    private ClientNetworkBridge() {
    }

    /** Forwards a received {@link Payload} to the client receivers. */
    public static void dispatch(Payload msg) {
        // Keeping the ClientPlayNetworking reference here means a dedicated server never loads it
        // unless this method runs.
        ClientPlayNetworking.dispatch(msg);
    }
}
