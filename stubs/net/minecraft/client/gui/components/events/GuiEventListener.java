// Stand-in for net.minecraft.client.gui.components.events.GuiEventListener (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** mouseClicked: true when the click was handled. */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }
}
