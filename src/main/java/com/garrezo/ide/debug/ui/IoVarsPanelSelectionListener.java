package com.garrezo.ide.debug.ui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Widget;

/**
 * Plain selection is ignored; default selection (such as Enter or double-click) is forwarded only
 * if the panel accepts a non-change event.
 */
class IoVarsPanelSelectionListener implements SelectionListener
{
    final IoVarsPanel panel;

    IoVarsPanelSelectionListener(IoVarsPanel control)
    {
        super();
        this.panel = control;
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
        if(panel.acceptsEvent(false))
            panel.handleSelection((Widget) e.getSource());
    }
}
