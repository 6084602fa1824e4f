/*
 * Hosts an IoVarsPanel inside a scrolled area and keeps it in step with the debug session.
 * createPartControl builds the widgets and then subscribes to DebugPlugin events.
 * handleDebugEvents enables or disables the panel on lifecycle events from DebugElement or
 * DebugProcess sources. On a model-specific event with detail 1 from a DebugClient, it pushes the
 * client's current values into the panel and then recomputes the scroll size. dispose unsubscribes
 * and releases the panel, so createPartControl must have run first.
 */
package com.garrezo.ide.debug.ui;

import com.garrezo.debug.DebugClient;
import com.garrezo.debug.DebugContext;
import com.garrezo.debug.DebugElement;
import com.garrezo.debug.DebugProcess;
import com.garrezo.debug.VariableValue;
import com.garrezo.ide.IdeUtil;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * Listens on the global debug event stream from createPartControl until dispose and reflects target state in
 * the I/O variables control.
 */
public class IOVariablesView extends ViewPart implements IDebugEventSetListener {

    public final static String ID = "com.garrezo.ide.debug.ui.iOVariablesView";

    /**
     * Set only in createPartControl, and used afterwards by setFocus, dispose and every debug
     * event.
     */
    IoVarsPanel debugIoVarsControl;

    private ScrolledComposite sc;
    private Composite subContainer;

    public IOVariablesView() {
    }

	public void createPartControl(Composite parent) {

    	parent.setLayout(new FillLayout());

        // The scrolled area stretches its content to fill the view, and the minimum size set on it
        // decides when scrollbars appear.
        sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);

    	sc.setLayout(new FillLayout());
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);

        subContainer = new Composite(sc, SWT.NONE);
    	GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        subContainer.setLayout(gridLayout);

        debugIoVarsControl = new IoVarsPanel(subContainer);
        debugIoVarsControl.initialize();


    	GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        debugIoVarsControl.setLayoutData(gridData);

        sc.setContent(subContainer);

        sc.addControlListener(new ViewResizeAdapter(this));

        subContainer.layout();
        // The first minimum size is the panel's natural size, so both scrollbars can appear until
        // the first resize.
        sc.setMinSize(subContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Events are taken once there is a control to show them.
        DebugPlugin.getDefault().addDebugEventListener(this);

    }

    /**
     * With the client width as the width hint, the composite reports that width and only the
     * height the grid needs there, so after a resize only height can bring a scrollbar.
     */
    public void resizeControl() {
    	Rectangle r = sc.getClientArea();
        sc.setMinSize(subContainer.computeSize(r.width, SWT.DEFAULT));
    }

	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		for (final DebugEvent event : events) {
			if (event.getSource() instanceof DebugElement
					|| event.getSource() instanceof DebugProcess) {
				// TERMINATE disables the panel, while RESUME, SUSPEND and CREATE enable it; any
				// other kind from these sources leaves it as it is.
				if (event.getKind() == DebugEvent.TERMINATE) {
					setEnabled(false);
				} else if (event.getKind() == DebugEvent.RESUME) {
					setEnabled(true);
				} else if (event.getKind() == DebugEvent.SUSPEND) {
					setEnabled(true);
				} else if (event.getKind() == DebugEvent.CREATE) {
					setEnabled(true);
				}
			} else if (event.getKind() == DebugEvent.MODEL_SPECIFIC
					&& event.getDetail() == 1
					&& event.getSource() instanceof DebugClient) {
				// model-specific update sent by the debug client
				updateFromClient((DebugClient) event.getSource());
			}

		}
	}

	private void updateFromClient(DebugClient client) {
        DebugContext ctx = client.getDebugContext();
		VariableValue var = client.getVariables()
				.getCurrentValue();
        // With no current value, the id stays 0 and a null value reaches refreshVariables, which
        // clears the panel whatever the id.
        long id = 0;
		if (var != null) {
			id = var.id;
		}
		debugIoVarsControl.updateVariables(id,var, ctx);
        // Posted to the UI thread because DebugPlugin delivers events on its own dispatch thread,
        // and the widget sizes must be read there.
        IdeUtil.runOnUiThreadAsync(() -> {
			resizeControl();
        });

	}

	private void setEnabled(boolean val) {
		// Widgets may only be touched on the display thread, so the change is queued there through
		// EnableControlTask.
		Display.getDefault().asyncExec(new EnableControlTask(this,val));
	}

    @Override
	public void dispose() {
    	super.dispose();
		// Unregistering here pairs with the registration in createPartControl.
		DebugPlugin.getDefault().removeDebugEventListener(this);
		// Closing the view releases the panel's widgets without calling its dispose, which
		// releases its images.
		debugIoVarsControl.dispose();
    }

	/**
	 * Only delegates to the superclass, as do setContentDescription, saveState and the
	 * two-argument init.
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	protected void setContentDescription(String description) {
		super.setContentDescription(description);
	}

	@Override
	public void setFocus() {
		debugIoVarsControl.setFocus();
	}

	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
	}

}
