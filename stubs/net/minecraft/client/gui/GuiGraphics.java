// Stand-in for net.minecraft.client.gui.GuiGraphics (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Screen drawing; nothing is drawn on this machine, but the pose stack is real. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** setColor */
    public void m_280246_(float red, float green, float blue, float alpha) {}

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {}

    /** fill(x1, y1, x2, y2, argb) */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int x, int y, int color) {}

    /** drawString(font, text, x, y, color, shadow): returns the x where drawing ended; nothing is drawn. */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        // Returns the start x; the game returns where the text ends.
        return x;
    }
}
