package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Inflates the vertex positions of GeckoLib armour meshes built by Epic Fight.
 *
 * <p>Each corner is moved outward along the summed normals of the faces that use it,
 * per axis. Corners that coincide across parts are grouped by quantised position so
 * they move together. Every array keeps a pristine copy, so a settings change restores
 * the original positions before inflating again.
 */
public final class EpicFightArmorInflate {

	/** Default inflation, in model pixels (1/16 of a block). */
	public static final float DEFAULT_PIXELS = 0.05F;

	/** Upper bound for {@link #setPixels}. */
	private static final float MAX_PIXELS = 4.0F;

	/** Vanilla's outer armour layer inflation, in pixels. */
	public static final float VANILLA_OUTER_LAYER = 1.0F;

	/** Vanilla's inner armour layer inflation, in pixels. */
	public static final float VANILLA_INNER_LAYER = 0.5F;

	/** Fraction of the push applied to leg parts. */
	public static final float LEG_SHARE = 0.25F;
	/** Fraction of the push applied to boot parts. */
	public static final float BOOT_SHARE = 0.0F;

	/** A summed normal component must exceed this to move a corner along that axis. */
	private static final float AXIS_EPSILON = 0.5F;

	private EpicFightArmorInflate() {}

	/**
	 * Guards the tracking maps, the settings and the revision counter; apply holds it for the
	 * whole restore-and-inflate so a settings change cannot land halfway through an array.
	 */
	private static final Object LOCK = new Object();

	/** Most vertex arrays a pristine copy is kept for. */
	private static final int MAX_TRACKED_ARRAYS = 256;

	/**
	 * Corner positions are quantised to this many steps per unit before they are compared, so
	 * the copies of one corner carried by different parts are grouped as the same corner.
	 */
	private static final double CORNER_QUANT = 8192.0;

	/** Untouched copy of each array, restored before it is inflated again. */
	private static final Map<float[], float[]> PRISTINE = new IdentityHashMap<>();
	/** Settings revision each array was last inflated for. */
	private static final Map<float[], Integer> APPLIED_REVISION = new IdentityHashMap<>();
	/** First mesh seen to write each array. */
	private static final Map<float[], Object> CLAIMED_BY = new IdentityHashMap<>();
	// Meshes that have already been offered their own array.
	private static final Map<Object, Boolean> PRIVATISED = new IdentityHashMap<>();

	private static float pixels = DEFAULT_PIXELS;
	private static boolean enabled = true;
	/**
	 * Bumped on every real settings change; an array whose recorded revision differs is restored
	 * from its pristine copy and inflated again on its next render.
	 */
	private static int revision;

	private static int hookFired;
	private static int arraysInflated;
	private static int privatised;
	private static int sharedSkipped;
	private static boolean loggedOnce;
	private static boolean warnedShared;
	private static boolean warnedNoPrivatise;
	private static boolean warnedFull;

	private static int depthResets;
	private static boolean warnedDepth;

	/**
	 * Counts every reset but warns only once, so a repeating failure does not flood the log.
	 */
	public static void noteDepthReset() {
		depthResets++;
		if (!warnedDepth) {
			warnedDepth = true;
			Addedwhatif.LOGGER.warn("[epicfight] armour inflate's item stack exceeded its depth bound and was dropped; "
					+ "getArmorModel is exiting abnormally. Some pieces will keep Epic Fight's own clearance until the next frame re-resolves them.");
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static float pixels() {
		return pixels;
	}

	public static int hookFired() {
		return hookFired;
	}

	/** @return {@code true} only if the value actually changed. */
	public static boolean setEnabled(boolean on) {
		synchronized (LOCK) {
			if (on == enabled) {
				return false;
			}
			enabled = on;
			// Only a real change bumps the revision, so toggling to the same value does not force
			// every array to be rebuilt.
			revision++;
			return true;
		}
	}

	/** Clamps into {@code [0, MAX_PIXELS]} and returns the clamped value. */
	public static float setPixels(float value) {
		synchronized (LOCK) {
			// NaN passes through Math.min and Math.max unchanged and is never equal to pixels, so
			// it would be stored and bump the revision each call; finite values land in 0 to 4,
			// for example 6.0 becomes 4.0 and -1.0 becomes 0.0.
			float clamped = Math.max(0.0F, Math.min(MAX_PIXELS, value));
			if (clamped != pixels) {
				pixels = clamped;
				revision++;
			}
			return clamped;
		}
	}

	public static int meshesInflated() {
		return arraysInflated;
	}

	public static String status() {
		if (!Platform.isModLoaded("epicfight")) {
			return "epicfight not loaded";
		}
		if (!resolve()) {
			return "Epic Fight mesh API not reachable";
		}
		if (hookFired == 0) {
			return "hook has never fired — wear GeckoLib armour in combat mode";
		}
		StringBuilder s = new StringBuilder();
		s.append(arraysInflated).append(" array(s) inflated, hook fired ").append(hookFired).append("x");
		s.append(", ").append(privatised).append(" privatised");
		s.append(partEntryMethod != null ? ", per-region (legs x" + LEG_SHARE + ", boots x" + BOOT_SHARE + ")"
				: ", uniform (getPartEntry absent)");
		if (positionsField == null) {
			s.append(" (field swap unavailable — in-place fallback)");
		}
		if (sharedSkipped > 0) {
			s.append(", ").append(sharedSkipped).append(" SHARED skipped");
		}
		if (depthResets > 0) {
			s.append(", ").append(depthResets).append(" DEPTH resets");
		}
		return s.toString();
	}

	/**
	 * Inflates {@code mesh} in place if it belongs to GeckoLib armour. The array is restored
	 * from its pristine copy before the current settings are applied.
	 */
	public static void apply(Object mesh, Object armorItem) {
		if (mesh == null) {
			return;
		}
		// Counted before the GeckoLib check, so status can tell a hook that never fires apart from
		// one that fires for other armour.
		hookFired++;
		if (!isGeoItem(armorItem)) {
			return; // only GeckoLib armour is inflated
		}
		if (!resolve()) {
			return;
		}
		synchronized (LOCK) {
			try {
				float[] positions = (float[]) positionsMethod.invoke(mesh);
				if (positions == null || positions.length < 3) {
					return;
				}
				// Give the mesh its own array once; failing that, only the first mesh to use
				// an array may write it.
				if (PRIVATISED.putIfAbsent(mesh, Boolean.TRUE) == null) {
					float[] own = privatise(mesh, positions);
					if (own != null) {
						positions = own;
						privatised++;
					} else if (!claim(positions, mesh)) {
						// Without its own array it would move whatever else reads it.
						return;
					}
				} else if (!claim(positions, mesh)) {
					return;
				}
				// Integer.valueOf plus equals compares by value, and a missing entry (null) never
				// matches, so an untracked array is always processed.
				if (Integer.valueOf(revision).equals(APPLIED_REVISION.get(positions))) {
					return; // already inflated for the current settings
				}
				float[] pristine = PRISTINE.get(positions);
				if (pristine == null) {
					// Once the cap is reached new arrays are left untouched instead of growing the
					// identity maps without bound, because entries are never removed.
					if (PRISTINE.size() >= MAX_TRACKED_ARRAYS) {
						if (!warnedFull) {
							warnedFull = true;
							Addedwhatif.LOGGER.warn("[epicfight] armour inflate is tracking {} vertex arrays; not taking on more. Restart to clear.",
									PRISTINE.size());
						}
						return;
					}
					PRISTINE.put(positions, positions.clone());
				} else if (pristine.length == positions.length) {
					// Start again from the original positions.
					System.arraycopy(pristine, 0, positions, 0, positions.length);
				} else {
					PRISTINE.put(positions, positions.clone());
				}
				// With inflation off or at zero the array is still restored and stamped with the
				// revision, which is how turning it off puts the original positions back.
				if (enabled && pixels > 0.0F) {
					// Pixels are converted to model units: the default 0.05 px becomes 0.003125.
					inflate(mesh, positions, pixels / 16.0F);
				}
				APPLIED_REVISION.put(positions, revision);
				arraysInflated++;
				if (!loggedOnce) {
					loggedOnce = true;
					Addedwhatif.LOGGER.info("[epicfight] GeckoLib armour inflated by {}px on torso and arms, x{} on legs, x{} on boots "
							+ "(DBR itself authors -0.24 to 0.5 depending on the bone, vanilla uses {}) — /awifef inflate <0-4> to retune live",
							pixels, LEG_SHARE, BOOT_SHARE, VANILLA_INNER_LAYER);
				}
			} catch (Throwable t) {
				Addedwhatif.LOGGER.warn("[epicfight] armour inflate failed; the mesh is left as Epic Fight built it", t);
			}
		}
	}

	/**
	 * Swaps a private copy into the mesh and returns it, or returns {@code null} if the
	 * field is unavailable or the swap did not take.
	 */
	private static float[] privatise(Object mesh, float[] shared) {
		if (positionsField == null) {
			return null;
		}
		try {
			float[] own = shared.clone();
			positionsField.set(mesh, own);
			// Reads the array back through the public accessor; if it does not return the new
			// copy, the swap did not reach what the renderer reads and the copy is discarded.
			Object now = positionsMethod.invoke(mesh);
			return now == own ? own : null;
		} catch (Throwable t) {
			if (!warnedNoPrivatise) {
				warnedNoPrivatise = true;
				Addedwhatif.LOGGER.warn("[epicfight] could not give the armour mesh its own vertex array; "
						+ "falling back to in-place inflation, which is skipped for any array proven to be shared", t);
			}
			return null;
		}
	}

	/** First mesh to write an array claims it; any other mesh is refused. */
	private static boolean claim(float[] positions, Object mesh) {
		// The first mesh to ask owns the array for good; a mesh asking again for its own array is
		// still accepted.
		Object owner = CLAIMED_BY.putIfAbsent(positions, mesh);
		if (owner == null || owner == mesh) {
			return true;
		}
		sharedSkipped++;
		if (!warnedShared) {
			warnedShared = true;
			Addedwhatif.LOGGER.warn("[epicfight] armour mesh shares its vertex array with another mesh "
					+ "(Epic Fight assigns positions by reference from a parent); "
					+ "leaving it uninflated rather than moving geometry we were not asked to touch");
		}
		return false;
	}

	/** Full depth on torso and arms, a fraction on legs, none on boots. */
	private static float regionShare(String part) {
		// Substring match on the lowercased part name; boot is checked first so a name containing
		// both boot and leg gets the boot share.
		String name = part == null ? "" : part.toLowerCase(Locale.ROOT);
		if (name.contains("boot")) {
			return BOOT_SHARE;
		}
		if (name.contains("leg")) {
			return LEG_SHARE;
		}
		return 1.0F;
	}

	/** Pushes every corner of the mesh outward by {@code build}, scaled by its region share. */
	private static void inflate(Object mesh, float[] positions, float build) throws Exception {
		float[] normals = (float[]) normalsMethod.invoke(mesh);
		if (normals == null) {
			return;
		}
		Map<Long, float[]> outward = new HashMap<>();
		Map<Integer, Long> cornerOf = new HashMap<>();
		Map<Long, Float> shareOf = new HashMap<>();
		// Corners are keyed by quantised position, so copies of one corner carried by different
		// parts share one summed normal and one share.
		if (!gather(mesh, positions, normals, outward, cornerOf, shareOf)) {
			return;
		}

		for (Map.Entry<Integer, Long> entry : cornerOf.entrySet()) {
			float[] sum = outward.get(entry.getValue());
			if (sum == null) {
				continue;
			}
			// A corner shared by regions takes the largest share (merged with max), so a seam
			// between torso and legs moves with the torso.
			float push = build * shareOf.getOrDefault(entry.getValue(), 1.0f);
			// Boot corners (share 0) are skipped entirely and stay where they were.
			if (push <= 0.0f) {
				continue;
			}
			int base = entry.getKey() * 3;
			// Not normalised: each axis moves by the full push wherever the summed normals
			// clearly point along it.
			for (int axis = 0; axis < 3; axis++) {
				// A 0.5 threshold means only a clear direction moves the corner; a component near
				// zero, like the sum across two opposing faces, leaves that axis alone.
				if (sum[axis] > AXIS_EPSILON) {
					positions[base + axis] += push;
				} else if (sum[axis] < -AXIS_EPSILON) {
					positions[base + axis] -= push;
				}
			}
		}
	}

	/**
	 * Collects outward directions per corner, using each part's region name to scale the
	 * push when {@code getPartEntry} is available and a uniform share otherwise.
	 */
	private static boolean gather(Object mesh, float[] positions, float[] normals,
							   Map<Long, float[]> outward, Map<Integer, Long> cornerOf, Map<Long, Float> shareOf) throws Exception {
		if (partEntryMethod != null) {
			Object raw = partEntryMethod.invoke(mesh);
			// Any non-Iterable result falls through to the uniform path instead of failing.
			if (raw instanceof Iterable<?> entries) {
				for (Object item : entries) {
					if (item instanceof Map.Entry<?, ?> entry) {
						collect(entry.getValue(), regionShare(String.valueOf(entry.getKey())),
								positions, normals, outward, cornerOf, shareOf);
					}
				}
				return true;
			}
		}
		// No per-part regions available: uniform, and reported as such by status().
		Object partsRaw = allPartsMethod.invoke(mesh);
		if (partsRaw instanceof Collection<?> parts) {
			for (Object part : parts) {
				collect(part, 1.0f, positions, normals, outward, cornerOf, shareOf);
			}
			return true;
		}
		// Neither accessor gave usable parts, so inflate leaves the positions as restored.
		return false;
	}

	/** Adds one part's own outward directions to each of the corners it builds. */
	private static void collect(Object part, float share, float[] positions, float[] normals,
							 Map<Long, float[]> outward, Map<Integer, Long> cornerOf, Map<Long, Float> shareOf) throws Exception {
		if (part == null) {
			return;
		}
		Object vertsRaw = verticesMethod.invoke(part);
		if (!(vertsRaw instanceof List<?> verts)) {
			return;
		}
		for (Object vertex : verts) {
			if (vertex == null) {
				continue;
			}
			int pi = positionField.getInt(vertex);
			// Indexes out of range for the position array are skipped, so a malformed vertex never
			// throws or writes outside it.
			if (pi < 0 || pi * 3 + 2 >= positions.length) {
				continue;
			}
			// The key is taken from the restored position, before any push, so grouping does not
			// depend on earlier inflation.
			Long key = cornerKey(positions, pi);
			cornerOf.put(pi, key);
			shareOf.merge(key, share, Math::max);
			float[] sum = outward.computeIfAbsent(key, k -> new float[3]);
			int ni = normalField.getInt(vertex);
			// A bad normal index still records the corner, with no direction added for that
			// vertex.
			if (ni >= 0 && ni * 3 + 2 < normals.length) {
				sum[0] += normals[ni * 3];
				sum[1] += normals[ni * 3 + 1];
				sum[2] += normals[ni * 3 + 2];
			}
		}
	}

	/**
	 * ~0.12mm per unit, 21 bits per axis. The sign bit is masked off so rounding a
	 * negative number never clobbers the axis above it.
	 */
	private static Long cornerKey(float[] positions, int index) {
		// Round then mask to 21 bits: 1.0 gives 8192, and -1.0 gives -8192, masked to 0x1FE000.
		// Values at or beyond 128 units wrap and can share a key.
		long x = Math.round(positions[index * 3] * CORNER_QUANT) & 0x1FFFFFL;
		long y = Math.round(positions[index * 3 + 1] * CORNER_QUANT) & 0x1FFFFFL;
		long z = Math.round(positions[index * 3 + 2] * CORNER_QUANT) & 0x1FFFFFL;
		return (x << 42) | (y << 21) | z;
	}

	//- REFLECTION ---------------------------------------------------------------

	private static boolean resolved;
	private static boolean ok;
	private static Method positionsMethod;
	private static Method normalsMethod;
	private static Method allPartsMethod;
	private static Method partEntryMethod;
	private static Method verticesMethod;
	private static Field positionField;
	private static Field normalField;
	private static Field positionsField;

	//- GECKOLIB -----------------------------------------------------------------

	private static boolean geoResolved;
	private static Class<?> geoItemClass;

	private static synchronized boolean resolve() {
		if (resolved) {
			return ok;
		}
		resolved = true;
		if (!Platform.isModLoaded("epicfight")) {
			return false;
		}
		try {
			Class<?> mesh = Class.forName("yesman.epicfight.api.client.model.StaticMesh");
			Class<?> part = Class.forName("yesman.epicfight.api.client.model.MeshPart");
			Class<?> vertex = Class.forName("yesman.epicfight.api.client.model.VertexBuilder");
			positionsMethod = mesh.getMethod("positions");
			normalsMethod = mesh.getMethod("normals");
			allPartsMethod = mesh.getMethod("getAllParts");
			verticesMethod = part.getMethod("getVertices");
			// The per-part accessor is optional; without it gather falls back to uniform
			// inflation.
			try {
				partEntryMethod = mesh.getMethod("getPartEntry");
			} catch (Throwable t) {
				partEntryMethod = null;
			} // then uniform
			positionField = vertex.getField("position");
			normalField = vertex.getField("normal");
			ok = true;
		} catch (Throwable t) {
			ok = false;
			Addedwhatif.LOGGER.warn("[epicfight] mesh vertex API not resolved; GeckoLib armour keeps"
					+ " its 0.1px clearance and the combat body will surface through it", t);
			return false;
		}
		// Resolved separately, so a missing private field does not disable the accessor-based path
		// resolved above.
		try {
			// Best effort only: without it, arrays are inflated in place and shared ones are skipped.
			Class<?> mesh = Class.forName("yesman.epicfight.api.client.model.StaticMesh");
			positionsField = mesh.getDeclaredField("positions");
			positionsField.setAccessible(true);
		} catch (Throwable t) {
			positionsField = null;
		}
		return true;
	}

	private static boolean isGeoItem(Object armorItem) {
		if (armorItem == null) {
			return false;
		}
		if (!geoResolved) {
			// Double-checked under the shared lock, so the class lookup runs once even if hooks
			// race.
			synchronized (LOCK) {
				if (!geoResolved) {
					geoResolved = true;
					try {
						geoItemClass = Class.forName("software.bernie.geckolib.animatable.GeoItem");
					} catch (Throwable t) {
						geoItemClass = null;
					}
				}
			}
		}
		// A missing GeckoLib leaves geoItemClass null, so nothing is ever inflated.
		return geoItemClass != null && geoItemClass.isInstance(armorItem);
	}
}
