// Stand-in for net.minecraft.client.gui.components.AbstractWidget (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen, with a message; hover state is taken from the last render. */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    private final int x;
    private final int y;
    /** width */
    protected int f_93618_;
    /** height */
    protected int f_93619_;
    /** alpha */
    protected float f_93625_ = 1.0F;
    private final Component message;
    private boolean hovered;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** getX */
    public int m_252754_() { return x; }

    /** getY */
    public int m_252907_() { return y; }

    /** isHovered */
    public boolean m_274382_() { return hovered; }

    @Override
    public final void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // No visible check or tooltip here; the game skips hidden widgets entirely.
        hovered = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** updateWidgetNarration */
    protected abstract void m_168797_(NarrationElementOutput output);

    /** defaultButtonNarrationText: narration of the message; there is no narrator here. */
    protected void m_168802_(NarrationElementOutput output) {}
}
