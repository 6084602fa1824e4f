package com.garrezo.ide.debug.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Forwards SWT events to the control's handleWidgetEvent only when acceptsEvent(true) allows it.
 */
class IoVarsControlListener implements Listener
{
    final IoVarsPanel control;

    IoVarsControlListener(IoVarsPanel control)
    {
        super();
        this.control = control;
    }

    @Override
    public void handleEvent(Event event)
    {
        if(control.acceptsEvent(true))
            control.handleWidgetEvent(event.widget);
    }
}
