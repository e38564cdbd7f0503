package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.client.FormTagsClient;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.network.FormPackets;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;
import weldebex.addedwhatif.platform.network.ServerPlayNetworking;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Tag gate for forms: a form with a required tag is only available to a player holding that tag.
 * The server reads the player's tags directly and mirrors the ones some form gates on to each
 * client, so the client can answer the same question.
 */
public final class FormTags {
    private FormTags() {}

    /** How often, in ticks, the held tags are re-checked and re-sent if they changed. */
    private static final int RESYNC_EVERY_TICKS = 40;

    /**
     * The last tag set sent per player, so the periodic re-check only touches the network when
     * something actually changed.
     */
    private static final Map<UUID, Set<String>> SENT = new ConcurrentHashMap<>();

    /** The tags some enabled form actually gates on — the only ones worth mirroring. */
    public static Set<String> required() {
        Set<String> out = new LinkedHashSet<>();
        for (DbrFormSettings s : DbrFormsConfig.forms().values()) {
            // A form counts only while enabled, so disabling it stops its tag from being mirrored.
            if (s.enabled() && s.hasRequiredTag()) out.add(s.requireTag());
        }
        return out;
    }

    // ── Reading (server + client) ───────────────────────────────────────────

    /**
     * Whether a player holds a tag. The server reads the player's tags directly; the client reads the
     * set the server mirrored. Treats blank as held so an ungated form needs no tag.
     */
    public static boolean has(Player player, String tag) {
        // Blank or missing input counts as held, so a null player also passes every tag gate.
        if (player == null || tag == null || tag.isBlank()) return true;
        // The client only knows the mirrored tags, so it can answer only for tags some enabled
        // form requires.
        if (player.m_9236_().f_46443_) return FormTagsClient.has(tag);
        return player.m_19880_().contains(tag);
    }

    /** A form's tag gate, or trivially passing if it has none configured. */
    public static boolean owns(Player player, DbrFormSettings form) {
        return form == null || !form.hasRequiredTag() || has(player, form.requireTag());
    }

    // ── Mirroring ───────────────────────────────────────────────────────────

    /** The subset of {@link #required()} this player actually holds, as an exact set (so losses sync too). */
    private static Set<String> held(ServerPlayer player) {
        Set<String> out = new LinkedHashSet<>();
        for (String tag : required()) {
            // Iterates the required tags, not the player's tags, so unrelated tags never leave the
            // server.
            if (player.m_19880_().contains(tag)) out.add(tag);
        }
        return out;
    }

    /**
     * Mirror the player's held gating tags to their client as an exact set, so a tag that has since
     * been lost is cleared there too, not just added. No-op when the set hasn't changed since the last
     * sync. This only reads the player's tags; it never writes them.
     */
    public static void sync(ServerPlayer player) {
        Set<String> now = held(player);
        // The set is compared by content, so a player's first sync (no entry) always sends.
        if (now.equals(SENT.get(player.m_20148_()))) return;
        SENT.put(player.m_20148_(), now);
        ServerPlayNetworking.send(player, FormPackets.FORM_TAGS, FormPackets.writeTags(now));
    }

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((h, s, srv) -> {
            // A reconnecting client has nothing yet, so don't trust the cache.
            SENT.remove(h.f_9743_.m_20148_());
            // Clearing first forces a send even when the new set matches a stale cached one.
            sync(h.f_9743_);
        });
        // Dropping the entry on disconnect keeps the cache from growing with departed players.
        ServerPlayConnectionEvents.DISCONNECT.register((h, srv) -> SENT.remove(h.f_9743_.m_20148_()));

        // Pick up tags gained or lost mid-session.
        ServerTickEvents.END_SERVER_TICK.register(srv -> {
            // With 40 ticks this runs every other second at the normal 20 ticks per second.
            if (srv.m_129921_() % RESYNC_EVERY_TICKS != 0) return;
            // Skips the player loop when no form gates on a tag; the client then keeps what it
            // last received.
            if (required().isEmpty()) return;
            for (ServerPlayer player : srv.m_6846_().m_11314_()) sync(player);
        });
    }
}
