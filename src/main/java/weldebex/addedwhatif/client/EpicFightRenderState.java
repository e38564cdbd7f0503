package weldebex.addedwhatif.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks when Epic Fight armatures were last rendered, and counts DBR cosmetic
 * draws for the diagnostic readout.
 *
 * <p>Once {@link #beginFrame()} has been called, "rendered recently" is judged by
 * a frame counter; until then a wall-clock window is used as a fallback.</p>
 */
public final class EpicFightRenderState {

    private EpicFightRenderState() {}

    /** entity UUID → {@link System#nanoTime} of last render. */
    private static final Map<UUID, Long> LAST_ARMATURE_RENDER = new ConcurrentHashMap<>();

    /** entity UUID → frame of last render, for the frame clock. */
    private static final Map<UUID, Long> LAST_ARMATURE_FRAME = new ConcurrentHashMap<>();

    /** 500 ms wall-clock window. Fallback only. */
    private static final long WINDOW_NANOS = 500_000_000L;

    /** How many frames old a render stamp may be and still count as recent. */
    private static final long FRAME_SLACK = 1L;

    /** The render pass's frame counter, advanced by {@link #beginFrame()}. */
    private static volatile long frame;

    /** Set on the first call to {@link #beginFrame()}. */
    private static volatile boolean frameClock;

    /** Draws suppressed this session (see {@link #noteDbrDraw}). */
    private static final AtomicInteger SUPPRESSED = new AtomicInteger();

    /**
     * Per model path — {@code [seen, suppressed]}.
     */
    private static final Map<String, int[]> DBR_DRAWS = new ConcurrentHashMap<>();

    private static int[] tally(String model) {
        // computeIfAbsent is atomic per key, but the increments on the returned array are not, so
        // concurrent draws may undercount.
        return DBR_DRAWS.computeIfAbsent(model, k -> new int[2]);
    }

    /**
     * Advance the frame counter. The first call switches
     * {@link #armatureRenderedRecently} from the wall clock to the frame clock.
     */
    public static void beginFrame() {
        // Set before increment so the switch to the frame clock happens together with the first
        // advance.
        frameClock = true;
        // Non-atomic increment; this assumes a single render thread calls it.
        frame++;
    }

    /** Whether {@link #beginFrame()} has been called at least once. */
    public static boolean hasFrameClock() {
        return frameClock;
    }

    /** Diagnostic only. Says which clock {@link #armatureRenderedRecently} uses. */
    public static String clockStatus() {
        return frameClock
                ? "frame clock (stale for at most 1 frame)"
                : "wall clock fallback (500ms) — frame hook never fired";
    }

    /** Stamp {@code entityId} as rendered now, on both clocks. */
    public static void markArmatureRendered(UUID entityId) {
        LAST_ARMATURE_RENDER.put(entityId, System.nanoTime());
        // Stamped with the current frame, so with slack 1 an entity stays recent through the next
        // frame and is stale after that.
        LAST_ARMATURE_FRAME.put(entityId, frame);
    }

    /**
     * {@code true} iff {@code entityId} was stamped within {@link #FRAME_SLACK}
     * frames, or, before the frame clock starts, within {@link #WINDOW_NANOS}.
     */
    public static boolean armatureRenderedRecently(UUID entityId) {
        if (frameClock) {
            Long f = LAST_ARMATURE_FRAME.get(entityId);
            // Once the frame clock runs, the wall-clock map is never consulted again, even if
            // frames stop advancing.
            return f != null && frame - f <= FRAME_SLACK;
        }

        Long t = LAST_ARMATURE_RENDER.get(entityId);
        // nanoTime differences stay correct across counter overflow, so subtraction rather than
        // comparison is used.
        return t != null && System.nanoTime() - t < WINDOW_NANOS;
    }

    /** Drop all render-state bookkeeping. */
    public static void clear() {
        // The frame counter and frameClock are not reset, so the clock choice survives a clear.
        LAST_ARMATURE_RENDER.clear();
        LAST_ARMATURE_FRAME.clear();
        DBR_DRAWS.clear();
        SUPPRESSED.set(0);
    }

    /** Count one DBR cosmetic draw for {@code model}, and whether it was suppressed. */
    public static void noteDbrDraw(String model, boolean suppressed) {
        int[] t = tally(model);
        // Index 0 counts seen draws and index 1 suppressed ones, matching the report's
        // suppressed/seen order.
        t[0]++;
        if (suppressed) {
            t[1]++;
            SUPPRESSED.incrementAndGet();
        }
    }

    /** Draws suppressed since the last {@link #clear()}. */
    public static int suppressedCount() {
        return SUPPRESSED.get();
    }

    /** Diagnostic: per-model {@code suppressed/seen}, sorted by model. */
    public static String dbrDrawReport() {
        if (DBR_DRAWS.isEmpty()) return "no DBR cosmetic draws seen yet";
        StringBuilder sb = new StringBuilder();
        // Sorting by key gives a stable order, because iteration order in a ConcurrentHashMap is
        // not.
        DBR_DRAWS.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> {
            if (sb.length() > 0) sb.append(", ");
            sb.append(e.getKey()).append(' ').append(e.getValue()[1]).append('/').append(e.getValue()[0]);
        });
        return sb.toString();
    }
}
