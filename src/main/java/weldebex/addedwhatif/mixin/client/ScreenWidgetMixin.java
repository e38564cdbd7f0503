/*
 * Makes Screen implement ScreenWidgetAccess, so code holding any Screen can cast it and hand an
 * AbstractWidget to the screen's protected m_142416_, which it cannot call directly.
 */
package weldebex.addedwhatif.mixin.client;

import weldebex.addedwhatif.client.ScreenWidgetAccess;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(Screen.class)
public abstract class ScreenWidgetMixin implements ScreenWidgetAccess {

    @Shadow
    protected abstract <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T p_169406_);

    @Override
    @Unique
    public void addedwhatif$add(AbstractWidget widget) {
        // AbstractWidget meets all three bounds of the shadowed generic method, so the widget
        // passes straight through; the returned value is dropped.
        this.m_142416_(widget);
    }
}
