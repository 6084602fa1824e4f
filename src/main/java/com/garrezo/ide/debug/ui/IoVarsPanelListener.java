package com.garrezo.ide.debug.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Same forwarding as IoVarsControlListener, but targets an IoVarsPanel.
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
