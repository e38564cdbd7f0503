package weldebex.addedwhatif.client;

import com.mojang.blaze3d.platform.InputConstants;

import weldebex.addedwhatif.network.FormPackets;
import weldebex.addedwhatif.platform.client.KeyBindingHelper;
import weldebex.addedwhatif.platform.network.ClientPlayNetworking;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/**
 * UI Base toggle: unlock state, on state and dodge chance, mirrored from the server, plus the
 * keybind (U by default) that asks the server to flip the state.
 */
public final class UiBaseClient {
	private UiBaseClient() {}

	private static volatile boolean unlocked = false;
	private static volatile boolean toggled = false;
	private static volatile double chance = 0.0;

	private static KeyMapping key;

	/**
	 * Resets everything to locked, off and zero chance, the same as the defaults.
	 */
	public static void clear() {
		unlocked = false;
		toggled = false;
		chance = 0.0;
	}

	/**
	 * All three values come from the server; nothing here flips them locally, and the three writes
	 * are separate, so a reader may briefly see a mix of old and new values.
	 */
	public static void set(boolean isUnlocked, boolean isOn, double dodgeChance) {
		unlocked = isUnlocked;
		toggled = isOn;
		chance = dodgeChance;
	}

	/** Whether UI Base is unlocked. */
	public static boolean unlocked() {
		return unlocked;
	}

	public static boolean toggled() {
		return toggled;
	}

	/** The current dodge chance. */
	public static double chance() {
		return chance;
	}

	/** Register the keybind. */
	public static void registerKey() {
		key = KeyBindingHelper.registerKeyBinding(new KeyMapping(
			"key.addedwhatif.ui_base", InputConstants.Type.KEYSYM,
			GLFW.GLFW_KEY_U, "key.categories.addedwhatif"));
	}

	/** Each press asks the SERVER to flip the state. */
	public static void pollKey() {
		// Returns early when registerKey has not been called yet.
		if (key == null) return;
		// Drains every queued press, so two presses within one tick send two toggle requests.
		while (key.m_90859_()) {
			ClientPlayNetworking.send(FormPackets.UI_BASE_TOGGLE, FormPackets.empty());
		}
	}
}
