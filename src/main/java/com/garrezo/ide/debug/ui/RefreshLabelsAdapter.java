package com.garrezo.ide.debug.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Bound to the panel's push button, so each press re-randomizes the two demo labels.
 */
class RefreshLabelsAdapter extends SelectionAdapter {

    final IoVarsPanel panel;

    RefreshLabelsAdapter(IoVarsPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
       panel.randomizeLabels();
    }

}
