package com.garrezo.ide.debug.ui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Widget;

/**
 * Only default selection (such as Enter or double-click) is forwarded; plain selection is ignored.
 */
class IoVarsControlSelectionListener implements SelectionListener
{
    final IoVarsPanel control;

    IoVarsControlSelectionListener(IoVarsPanel control)
    {
        super();
        this.control = control;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {

    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {
        // false marks a selection rather than a change, as opposed to the true passed by the
        // widget-event listener.
        if(control.acceptsEvent(false))
            control.handleSelection((Widget) e.getSource());
    }
}
