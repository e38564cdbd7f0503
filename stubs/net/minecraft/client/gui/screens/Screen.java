// Stand-in for net.minecraft.client.gui.screens.Screen (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/** A screen: a title, a size and the widgets added to it. */
public abstract class Screen {
    private final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    /** width */
    public int f_96543_;

    protected Screen(Component title) {
        this.title = title;
    }

    /** init: subclasses add their widgets here (DbrSkillsMenuMixin injects at its TAIL). */
    protected void m_7856_() {}

    /** children: the widgets added so far, in order. */
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    /** addRenderableWidget: the widget joins the screen's children. */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        // The game also adds it to the renderables and narratables.
        children.add(widget);
        return widget;
    }
}
