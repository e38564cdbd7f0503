// Stand-in for net.minecraft.client.gui.components.AbstractButton (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget that is pressed by a left click inside it. */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** onPress */
    public abstract void m_5691_();

    /** mouseClicked: a left click inside the button presses it. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int x = m_252754_();
        int y = m_252907_();
        // Ignores active and visible, and plays no sound.
        if (button != 0 || mouseX < x || mouseY < y || mouseX >= x + f_93618_ || mouseY >= y + f_93619_) return false;
        m_5691_();
        return true;
    }
}
