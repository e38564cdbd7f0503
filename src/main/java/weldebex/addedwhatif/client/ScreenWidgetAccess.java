package weldebex.addedwhatif.client;

import net.minecraft.client.gui.components.AbstractWidget;

/**
 * Lets us add a widget to a live screen after it has finished initializing.
 */
public interface ScreenWidgetAccess {

    /** Adds {@code widget} to this screen's widget list, drawn and clicked like any other. */
    void addedwhatif$add(AbstractWidget widget);
}
