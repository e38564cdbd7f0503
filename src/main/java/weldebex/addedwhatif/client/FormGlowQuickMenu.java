package weldebex.addedwhatif.client;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.feature.CustomForms;
import weldebex.addedwhatif.feature.FormGlowMode;
import weldebex.addedwhatif.network.FormPackets;
import weldebex.addedwhatif.platform.network.ClientPlayNetworking;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/**
 * A "Glowing" cell in DBR's quick menu — two rows, the label above and the current glow mode
 * below. Clicking it cycles the mode.
 *
 * <p>DBR's menu and cell classes are obfuscated, so the cell list, the open flag, the cell
 * constructor and the cell's int fields are all found by reflection. Any failure turns the cell
 * off for the rest of the session.
 */
public final class FormGlowQuickMenu {

	private FormGlowQuickMenu() {}

	// The menu holding the static cell list and open flag, and its nested cell class.
	private static final String MENU = "medrado.dbrebirth.IIIlIII.IIIIIII.IIIIIIl";
	private static final String CELL = "medrado.dbrebirth.IIIlIII.IIIIIII.IIIIIIl$IIIIIII";

	/// DBR's menu class with the static text drawing helpers.
	private static final String TEXT = "medrado.dbrebirth.gui.Menu";

	private static final String LABEL = "Glowing";

	/// Candidate positions for the cell as {@code [column, row]}, tried in order; the first one
	/// no existing cell occupies is used.
	private static final int[][] SLOTS = {{2, -1}, {-2, -1}, {2, 0}, {-2, 0}, {2, 1}, {-2, 1}};
	private static final int GAP = 5;

	private static boolean resolved;
	private static boolean broken;

	private static Field cells;
	private static Field open;
	private static Constructor<?> make;
	private static Object action;
	private static Field col, row, x, y, w, h;
	private static Method drawText;

	/** Ours, or null. Cleared whenever the menu is closed or no longer holds it. */
	private static Object cell;

	/// Add the cell to the open menu if it is not there yet and the active form glows.
	public static void tick(Minecraft client) {
		if (client.f_91074_ == null || !resolve()) {
			// A cell left behind by a failure is taken out of the menu, outside of drawing.
			if (broken && cell != null) {
				try {
					((List<Object>) cells.get(null)).remove(cell);
				} catch (Throwable ignored) {
				}
				cell = null;
			}
			return;
		}
		try {
			List<Object> list = (List<Object>) cells.get(null);
			// A closed or empty menu drops our reference, so the cell is re-added when the menu
			// reopens.
			if (!open.getBoolean(null) || list.isEmpty()) {
				cell = null;
				return;
			}
			// DBR may rebuild its list; a cell no longer in it is treated as gone and made again.
			if (cell != null && list.contains(cell)) return;
			cell = null;
			// Nothing is added while the active form does not glow.
			if (!shows(client)) return;

			// Size and spacing are taken from an existing cell.
			Object any = list.get(0);
			int cw = w.getInt(any);
			int ch = h.getInt(any);
			int stepX = cw + GAP;
			int stepY = ch + GAP;

			// Position of column 0 / row 0; rows count upward while screen y grows downward.
			int originX = x.getInt(any) - col.getInt(any) * stepX;
			// Row is added here but subtracted for the new cell below, since a higher row is
			// further up the screen.
			int originY = y.getInt(any) + row.getInt(any) * stepY;

			for (int[] s : SLOTS) {
				if (taken(list, s[0], s[1])) continue;
				// Arguments follow the probe order in mapFields: x, y, width, height, column, row,
				// label, action.
				Object made = make.newInstance(
					originX + s[0] * stepX, originY - s[1] * stepY, cw, ch,
					s[0], s[1], LABEL, action);
				list.add(made);
				cell = made;
				// If every slot is taken the loop ends without adding anything, and the next tick
				// tries again.
				FormGlowMode.noteMenuCellAdded();
				return;
			}
		} catch (Throwable t) {
			fail("adding the Glowing cell failed", t);
		}
	}

	private static boolean shows(Minecraft client) {
		DbrFormSettings form = CustomForms.activeForm(client.f_91074_);
		return form != null && form.glow();
	}

	private static boolean taken(List<Object> list, int c, int r) throws IllegalAccessException {
		for (Object other : list) {
			if (col.getInt(other) == c && row.getInt(other) == r) return true;
		}
		return false;
	}

	/// Draw our cell ourselves; returns false for any other cell so DBR draws it.
	public static boolean draw(Object self, Object graphics, Object font, int mouseX, int mouseY) {
		// Any cell but ours returns false so DBR keeps drawing it.
		if (self == null || self != cell) return false;
		// After a failure the cell is no longer drawn; the next tick takes it out of the menu.
		if (broken) return true;
		FormGlowMode.noteMenuCellDrawn();
		try {
			GuiGraphics g = (GuiGraphics) graphics;
			int cx = x.getInt(self);
			int cy = y.getInt(self);
			int cw = w.getInt(self);
			int ch = h.getInt(self);
			boolean hover = mouseX >= cx && mouseX <= cx + cw && mouseY >= cy && mouseY <= cy + ch;
			int border = argb(0xFF, 0x82, 0x82, 0x82);
			int shadow = argb(0xFF, 0x64, 0x64, 0x64);
			// Light fill while hovered, dark otherwise.
			int fill = hover ? argb(0xA0, 0xF0, 0xF0, 0xF0) : argb(0x78, 0x05, 0x05, 0x05);
			g.m_280509_(cx, cy, cx + cw, cy + ch, fill);
			// A one-pixel border, then a shadow edge along the bottom and right.
			g.m_280509_(cx - 1, cy - 1, cx + cw + 1, cy, border);
			g.m_280509_(cx - 1, cy + ch, cx + cw + 1, cy + ch + 1, border);
			g.m_280509_(cx - 1, cy, cx, cy + ch, border);
			g.m_280509_(cx + cw, cy, cx + cw + 1, cy + ch, border);
			g.m_280509_(cx + cw, cy, cx + cw + 1, cy + ch + 1, shadow);
			g.m_280509_(cx, cy + ch, cx + cw, cy + ch + 1, shadow);
			FormGlowMode.Mode mode = current();
			float mid = cx + cw / 2.0F;
			// The mode below the centre line, red when off and green otherwise; the label above.
			text(g, font, mode.label(), mid, cy + 6 + (ch - 8) / 2.0F,
				mode == FormGlowMode.Mode.OFF ? RED : GREEN);
			text(g, font, LABEL, mid, cy - 6 + (ch - 8) / 2.0F, WHITE);
		} catch (Throwable t) {
			fail("drawing the Glowing cell failed", t);
		}
		// True even after a failure, since fail has already turned the cell off and the next tick
		// removes it.
		return true;
	}

	/** Cycle the mode when our cell is clicked; returns false for any other cell. */
	public static boolean click(Object self) {
		if (self != null && self == cell) {
			FormGlowMode.noteMenuCellClicked();
			// The shown mode changes at once, ahead of the server's answer; the packet has no
			// payload, so the server does its own cycling.
			FormGlowModeClient.set(current().next());
			ClientPlayNetworking.send(FormPackets.GLOW_MODE_CYCLE, FormPackets.empty());
			Minecraft.m_91087_().m_91106_().m_120367_(
				SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
			return true;
		}
		return false;
	}

	/** The mode as shown for the server's value and the active form. */
	private static FormGlowMode.Mode current() {
		return FormGlowMode.shown(
			FormGlowModeClient.mode(),
			CustomForms.activeForm(Minecraft.m_91087_().f_91074_));
	}

	private static final float[] WHITE = {1.0F, 1.0F, 1.0F};
	/// Outline colour for DBR's text drawing.
	private static final float[] BLACK = {0.0F, 0.0F, 0.0F};
	private static final float[] RED = {1.0F, 0.4F, 0.4F};
	private static final float[] GREEN = {0.4F, 1.0F, 0.4F};

	/// Draw {@code s} centred at {@code (cx, cy)} with DBR's text helper when it was found,
	/// otherwise with vanilla centred text.
	private static void text(GuiGraphics g, Object font, String s, float cx, float cy, float[] colour)
			throws ReflectiveOperationException {
		if (drawText != null) {
			// The nine arguments pass an outline colour and two flags set to true.
			drawText.invoke(null, font, g, s, cx, cy, colour, BLACK, true, true);
		} else {
			g.m_280137_((Font) font, s, Math.round(cx), Math.round(cy), rgb(colour));
		}
	}

	private static synchronized boolean resolve() {
		// Resolution runs once per session; after a failure every later call returns false.
		if (resolved) return !broken;
		// Set before the attempt so a failure is never retried.
		resolved = true;
		try {
			Class<?> menu = Class.forName(MENU);
			Class<?> type = Class.forName(CELL);

			// The cell list and the open flag are the only public static fields typed this way.
			for (Field f : menu.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (!Modifier.isStatic(mod) || !Modifier.isPublic(mod)) continue;
				if (List.class.isAssignableFrom(f.getType())) {
					// Two candidate fields would make the choice ambiguous, so resolution stops.
					if (cells != null) throw new IllegalStateException("two public static List fields");
					cells = f;
				}
				else if (f.getType() == boolean.class) {
					if (open != null) throw new IllegalStateException("two public static boolean fields");
					open = f;
				}
			}
			if (cells == null || open == null) throw new IllegalStateException("cell list or open flag missing");

			for (Constructor<?> ctor : type.getDeclaredConstructors()) {
				Class<?>[] params = ctor.getParameterTypes();
				// Only the shape is matched: eight parameters with a String seventh and an enum
				// eighth; the last match wins.
				if (params.length != 8 || params[6] != String.class || !params[7].isEnum()) continue;
				make = ctor;
				// The cell's action is the last constant of its enum.
				Object[] constants = params[7].getEnumConstants();
				action = constants[constants.length - 1];
			}
			if (make == null) throw new IllegalStateException("cell constructor (int x6, String, enum) missing");
			make.setAccessible(true);

			mapFields(type);

			// A static 9-argument text helper; drawText2 is preferred over drawText.
			for (Method m : Class.forName(TEXT).getMethods()) {
				if (m.getParameterCount() != 9 || !Modifier.isStatic(m.getModifiers())) continue;
				if (m.getName().equals("drawText2")) drawText = m;
				else if (m.getName().equals("drawText") && drawText == null) drawText = m;
			}

			Addedwhatif.LOGGER.info("[forms] quick menu resolved — cells {}, open flag {}, text {}",
				cells.getName(), open.getName(), drawText == null ? "vanilla fallback" : drawText.getName());
			return true;
		} catch (ClassNotFoundException e) {
			// A missing class only records the failure; it is not logged as a warning.
			broken = true;
			FormGlowMode.noteMenuFailure("DBR's quick menu class is not present");
			return false;
		} catch (Throwable t) {
			broken = true;
			fail("DBR's quick menu could not be resolved", t);
			return false;
		}
	}

	/// Work out which {@code int} field is which by constructing a probe cell with distinct
	/// values and reading them back.
	private static void mapFields(Class<?> type) throws ReflectiveOperationException {
		// The distinct values 101 to 106 let each int field be told apart by what it reads back.
		Object probe = make.newInstance(101, 102, 103, 104, 105, 106, "", action);
		for (Field f : type.getDeclaredFields()) {
			int mod = f.getModifiers();
			// Unmatched int fields are ignored; only all six being found counts as success.
			if (Modifier.isStatic(mod) || f.getType() != int.class) continue;
			f.setAccessible(true);
			switch (f.getInt(probe)) {
				case 101 -> x = f;
				case 102 -> y = f;
				case 103 -> w = f;
				case 104 -> h = f;
				case 105 -> col = f;
				case 106 -> row = f;
			}
		}
		if (x == null || y == null || w == null || h == null || col == null || row == null) {
			throw new IllegalStateException("could not map the cell's six int fields from a probe cell");
		}
	}

	private static void fail(String what, Throwable t) {
		broken = true;
		FormGlowMode.noteMenuFailure(what + " — " + t);
		Addedwhatif.LOGGER.warn("[forms] {}; the Glowing cell is off for this session, /awifglow still works",
			what, t);
	}

	private static int argb(int a, int r, int g, int b) {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	private static int rgb(float[] c) {
		// Each channel 0..1 scales to 0..255 at full alpha: RED {1, 0.4, 0.4} becomes 0xFFFF6666.
		return argb(0xFF, Math.round(c[0] * 255), Math.round(c[1] * 255), Math.round(c[2] * 255));
	}
}
