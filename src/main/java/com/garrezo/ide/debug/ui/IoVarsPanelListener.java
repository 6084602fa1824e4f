package com.garrezo.ide.debug.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Forwards SWT events to the panel's handleWidgetEvent only when acceptsEvent(true) allows it.
 */
class IoVarsPanelListener implements Listener
{
    final IoVarsPanel panel;

    IoVarsPanelListener(IoVarsPanel control)
    {
        super();
        this.panel = control;
    }

    @Override
    public void handleEvent(Event event)
    {
        if(panel.acceptsEvent(true))
            panel.handleWidgetEvent(event.widget);
    }
}
