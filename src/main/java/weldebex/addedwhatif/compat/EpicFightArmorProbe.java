package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Logs the first render of each armour item/slot/pass combination, and nothing else.
 *
 * <p>Each line reports the texture, whether it exists, the mesh's part names, its vertex
 * count and whether the mesh came from Epic Fight's baker.
 */
public final class EpicFightArmorProbe {

	private EpicFightArmorProbe() {}

	private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();
	private static boolean enabled = true;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	/** Forget what has been reported, so combinations are logged again without a restart. */
	public static void reset() {
		REPORTED.clear();
	}

	public static int reportedCount() {
		return REPORTED.size();
	}

	/**
	 * @param mesh    may be null
	 * @param pass    the texture pass, null for base
	 * @param texture the texture used, or null
	 */
	public static void report(ItemStack stack, EquipmentSlot slot, String pass, Object mesh, ResourceLocation texture) {
		// Disabled probes, null stacks and empty stacks are ignored before any registry lookup.
		if (!enabled || stack == null || stack.m_41619_()) {
			return;
		}
		String item = String.valueOf(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
		String passName = pass == null ? "base" : pass;
		String key = item + "|" + slot + "|" + passName;
		// The concurrent set's add is the once-only gate: only the first thread to insert a key
		// logs it.
		if (!REPORTED.add(key)) {
			return;
		}
		String exists = texture == null ? "n/a" : (resourceExists(texture) ? "yes" : "NO — renders untextured");
		Addedwhatif.LOGGER.info("[epicfight-armor] {} slot={} pass={} tex={} texExists={} parts={} verts={} mesh={}",
				item, slot, passName, texture, exists, partNames(mesh), vertexCount(mesh), meshSource(item));
	}

	//- EXISTENCE ----------------------------------------------------------------

	/** Whether the texture resolves in the client's resource manager. */
	private static boolean resourceExists(ResourceLocation texture) {
		try {
			Minecraft mc = Minecraft.m_91087_();
			if (mc == null || mc.m_91098_() == null) {
				return false;
			}
			return mc.m_91098_().m_213713_(texture).isPresent();
		} catch (Throwable t) {
			return false;
		}
	}

	//- MESH SHAPE ---------------------------------------------------------------

	/** Names of the mesh's parts, or their count when the names cannot be read. */
	private static String partNames(Object mesh) {
		if (mesh == null) {
			return "<null mesh>";
		}
		try {
			Object parts = fieldUp(mesh, "parts");
			if (parts instanceof Map<?, ?> m) {
				return String.valueOf(m.keySet());
			}
			Object all = mesh.getClass().getMethod("getAllParts").invoke(mesh);
			if (!(all instanceof Collection<?> c)) {
				return "<unreadable>";
			}
			return "<unnamed x" + c.size() + ">";
		} catch (Throwable e) {
			return "<unreadable>";
		}
	}

	/** Vertex count from the first readable of the mesh's vertex fields. */
	private static String vertexCount(Object mesh) {
		if (mesh == null) {
			return "-";
		}
		// Tries names in order and reports the first readable one; a float array is xyz triples,
		// so 36 floats means 12 vertices.
		for (String name : new String[]{"positions", "vertices", "totalVertices"}) {
			try {
				Object v = fieldUp(mesh, name);
				if (v instanceof float[] f) {
					return String.valueOf(f.length / 3);
				}
				if (v instanceof Collection<?> c) {
					return String.valueOf(c.size());
				}
			} catch (Throwable ignored) {
			}
		}
		return "?";
	}

	/** Whether this item's mesh came from the baker or from supplied JSON. */
	private static String meshSource(String itemId) {
		try {
			Class<?> baker = Class.forName("yesman.epicfight.api.client.model.transformer.HumanoidModelBaker");
			Field f = baker.getDeclaredField("BAKED_MODELS");
			f.setAccessible(true);
			Object map = f.get(null);
			if (map instanceof Map<?, ?> m) {
				for (Object k : m.keySet()) {
					// Keys are compared by their string form, since their type is unknown here.
					if (itemId.equals(String.valueOf(k))) {
						return "baker";
					}
				}
				return "supplied-json";
			}
			return "?";
		} catch (Throwable e) {
			return "?";
		}
	}

	/**
	 * Walks up the superclasses so fields declared on a parent mesh class are found too.
	 */
	private static Object fieldUp(Object target, String name) throws Exception {
		Class<?> c = target.getClass();
		while (c != null && c != Object.class) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
		throw new NoSuchFieldException(name);
	}
}
