/*
 * Shows the AT variables of a debug target and lets the user write its inputs. refreshVariables
 * runs on the caller's thread and stores values in varsGroups under lock. It then queues UI work
 * that rebuilds the rows when the address list changed and refreshes only the controls whose
 * values changed. Lamp presses and Enter in a text field reach handleWidgetEvent and
 * handleSelection through the two listeners. Those handlers update varsGroups and send the value
 * to the DebugContext with setInput. initialize must follow the constructor, since it loads the
 * lamp images and sets the layout.
 */
package com.garrezo.ide.debug.ui;

import com.garrezo.debug.DebugContext;
import com.garrezo.debug.DebugElement;
import com.garrezo.debug.VariableValue;
import com.garrezo.ide.GebPlugin;
import com.garrezo.ide.IdeUtil;
import com.garrezo.iec61131.variable.Variable;
import com.garrezo.util.DiagnosticsResult;
import com.garrezo.util.IndexedMap;
import com.garrezo.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Two-column grid: right-aligned label on the left, the value on the right, under a title for each group of AT
 * variables. A digital value is a lamp, blue for TRUE and red for FALSE, which toggles an input when pressed; an analog
 * value is a text field, which sets an input on Enter.
 */
public class IoVarsPanel extends Composite {

    static String ioTypeNames[] = { "Digital inputs", "Digital outputs", "Analog inputs", "Analog outputs" };

    /**
     * Shared between the refresh thread and the UI thread, so every read and write goes through
     * lock.
     */
    final VarsGroups varsGroups = new VarsGroups();

    /**
     * Held weakly, so the panel does not keep a finished debug context alive; getContext returns
     * null before any target arrives or after it is collected.
     */
    private WeakReference<DebugContext> targetRef = new WeakReference<DebugContext>(
            null);
    /**
     * Keys are the value controls. The DiagnosticsResult serves as a pair, with problems holding
     * the index into shown and text holding the address.
     */
    private Map<Control, DiagnosticsResult<Integer, String>> controlLabels = new HashMap<Control, DiagnosticsResult<Integer, String>>();

    /**
     * Name labels whose data is their address, relabelled by setLabelMode on every refresh.
     */
    private Set<Control> labelControls = new HashSet<Control>();

	private Image blueImage;

	private Image redImage;

	private Listener activateListener;

	private SelectionListener selectionListener;

	/**
	 * Starts at -1 so an id of 0 is accepted. The clearing path leaves it unchanged, so after a
	 * clear only ids above the last accepted one are taken.
	 */
	private long lastValueId = -1;

	/**
	 * While true, refreshVariables drops all non-null values.
	 */
	private boolean paused = false;

	/**
	 * Guards varsGroups, shown and the walk over controlLabels.
	 */
	private Object lock = new Object();

	/**
	 * Read only in the constructor, where it is passed to varsGroups.setDebug.
	 */
	protected boolean verbose = false;
	/**
	 * The addresses shown, in the order of the var indexes.
	 */
	private List<String> shown = new ArrayList<String>();

    public IoVarsPanel(Composite parent) {
        super(parent, SWT.NONE);

        varsGroups.setDebug(verbose);

    	activateListener = new IoVarsPanelListener(this);
        selectionListener = new IoVarsPanelSelectionListener(this);
    }

    /**
     * Input values go to a running program only.
     */
    protected boolean acceptsEvent(boolean change) {
    	return isEnabled() && getContext() != null;
    }

	/**
	 * Enter in an analog input sends its text to the program.
	 */
	protected void handleSelection(Widget widget) {
		// Controls missing from the map, such as ones dropped by a rebuild, are ignored.
		DiagnosticsResult<Integer, String> var = controlLabels.get(widget);
		if (var == null)
			return;
		String text = ((Text) widget).getText().trim();
		synchronized (lock) {
			// The model takes the typed text first, under lock, and the target is told outside the
			// lock.
			varsGroups.setAtValue(var.problems, text);
		}
		getContext().setInput(var.text, text);
    }

	/**
	 * Pressing a digital input toggles it in the program.
	 */
	protected void handleWidgetEvent(Widget widget) {
		DiagnosticsResult<Integer, String> var = controlLabels.get(widget);
		if (var == null)
			return;
		boolean on;
		synchronized (lock) {
			// toggle returns the new state, which drives both the lamp and the value sent.
			on = groupOf(var.text).toggle(var.text);
		}
		// The lamp changes at once rather than waiting for the program to report the new value.
		updateControl((Control) widget, on, true, true);
		getContext().setInput(var.text, on ? "TRUE" : "FALSE");
    }

	/**
	 * Linear search that returns the first group listing the address, or null if none does.
	 */
	private VarsGroup groupOf(String vn) {
		for (VarsGroup g : varsGroups.groups)
			if (g.names().contains(vn))
				return g;
		return null;
	}

    
	private boolean isSameLabel(String text1, String text2) {
		return true;
	}

	private void loadImages() {

	        // With the plugin running, the icons come from its bundle; otherwise the paths resolve
	        // against the working directory on the current display. dispose frees the images
	        // either way.
	        if(GebPlugin.getInstance() != null) {
	            blueImage = GebPlugin.getImageDescriptor("icons/buttonblue.png").createImage();
	            redImage = GebPlugin.getImageDescriptor("icons/buttonred.png").createImage();
	        } else {
	            blueImage = new Image(Display.getCurrent(), "icons/buttonblue.png");
	            redImage = new Image(Display.getCurrent(), "icons/buttonred.png");
	        }

    }

    /**
     * Order matters: images load before any row exists, and reset runs last so the first refresh
     * sees the finished layout. The rows come with the first values.
     */
    public void initialize() {
        loadImages();

        GridLayout gridLayout = new GridLayout();
        gridLayout.makeColumnsEqualWidth = false;
        gridLayout.numColumns = 2;
        gridLayout.verticalSpacing = 2;
        gridLayout.marginWidth = 5;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;

        setLayout(gridLayout);
        // reset runs refreshVariables with a null value, which empties the model and queues the
        // clearing of any rows.
        reset();


    }

    /**
     * Read from preferences on every call, so a changed setting shows at the next refresh.
     */
    public int getDisplayMode() {
    	return varsGroups.preferences.getPrefShowVarNamesInIODebugView();
	}

	/**
	 * Each label's data, set in createChildren, is its address, and displayName turns it into text
	 * for the chosen mode.
	 */
	private void setLabelMode(int displayMode) {
		for (Control label : labelControls) {
			((Label) label).setText(varsGroups.displayName((String) label.getData(), displayMode));
		}
	}

	/**
	 * Disposes every child, titles included, and must run on the UI thread; both callers run
	 * inside queued UI tasks.
	 */
	private void clearState() {
		for (Control c : getChildren()) {
			c.dispose();
		}
		controlLabels.clear();
		labelControls.clear();
	}

	/**
	 * Discrete values become a lamp, blue with TRUE only for Boolean.TRUE and red with FALSE for
	 * anything else, null included. Other values become text, with "" for null.
	 */
	private void updateControl(final Control control, final Object value,
            boolean dataChanged, boolean isDiscrete) {
		// The check for disposal is needed because a queued task can reach a control after a
		// rebuild has disposed it.
		if (!dataChanged || control.isDisposed()) {
			return;
		}
		if (isDiscrete) {
			Image image = Boolean.TRUE.equals(value) ? blueImage : redImage;
			String text = Boolean.TRUE.equals(value) ? "TRUE" : "FALSE";
			// Digital inputs are push buttons and digital outputs are CLabels, as createChildren
			// builds them.
			if (control instanceof Button) {
				((Button) control).setImage(image);
				((Button) control).setText(text);
			} else {
				((CLabel) control).setImage(image);
				((CLabel) control).setText(text);
			}
		} else if (!control.isFocusControl()) {
			// an input being edited keeps what the user types
			((Text) control).setText(value == null ? "" : value.toString());
		}
	}

    @Override
    public void dispose() {
        controlLabels.clear();
        blueImage.dispose();
        redImage.dispose();
        super.dispose();
    }

    private DebugElement getDebugElement() {
        return null;
    }

    /**
     * Value controls follow the panel's state, while titles and name labels are left alone.
     */
    @Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);

		synchronized (lock) {
			try {
				for (final Control control : controlLabels.keySet()) {
					if (control != null && !control.isDisposed())
						control.setEnabled(enabled);
				}
			} catch (Exception e) {
				Log.log("error (probably harmless) " + e.getMessage());
			}
		}
	}

    public long getLastValueId() {
    	return lastValueId;
    }

    public void updateVariables(long valueId,VariableValue var, DebugContext target) {
    	refreshVariables(valueId,var,target);
    }

    protected void reset() {
    	refreshVariables(0,null,null);
    }

	protected boolean acceptsTarget(DebugContext target) {
    	return true;
    }

    /**
     * Takes the values of a newer id: the rows are made again when the addresses change, and the controls of the
     * changed values are updated on the UI thread. No value clears the panel.
     * 
     * @return the number of values changed
     */
    protected int refreshVariables(long valueId,VariableValue value, DebugContext target) {
		// A null value skips the id check, empties the model and clears the widgets only if rows
		// exist.
		if (value == null) {
			synchronized (lock) {
				varsGroups.clear();
				shown = new ArrayList<String>();
			}
			IdeUtil.runOnUiThreadAsync(() -> {
				if (!isDisposed() && getChildren().length > 0) {
					clearState();
					IdeUtil.relayoutControl(this);
				}
			});
			return 0;
		}
		// With lastValueId 7, ids 5 and 7 are dropped and 8 is taken.
		if (valueId <= lastValueId || paused || !acceptsTarget(target)) {
			return 0;
		}
		lastValueId = valueId;
		targetRef = new WeakReference<DebugContext>(target);
		final boolean rebuild;
		final boolean[] changed;
		synchronized (lock) {
			IndexedMap<String, Set<Variable>> atVars = value.getAtVariables();
			// Order counts: the same addresses in a new order also rebuild the rows.
			rebuild = !atVars.keyList().equals(shown);
			if (rebuild) {
				varsGroups.clear();
				varsGroups.recreate(atVars);
				shown = atVars.keyList();
			}
			changed = new boolean[shown.size()];
			for (int i = 0; i < shown.size(); i++) {
				// setAtValue is the first operand, so it runs even on a rebuild. A rebuild marks
				// every entry, so new controls get their first value.
				changed[i] = varsGroups.setAtValue(i, value.get(shown.get(i))) || rebuild;
			}
		}
		// The flags captured above travel into this task. It returns early if the panel was
		// disposed before the task ran.
		IdeUtil.runOnUiThreadAsync(() -> {
			if (isDisposed()) {
				return;
			}
			if (rebuild) {
				clearState();
				createChildren();
			}
			// Values are read under lock because a later refresh may be changing varsGroups on its
			// own thread.
			synchronized (lock) {
				for (Map.Entry<Control, DiagnosticsResult<Integer, String>> e : controlLabels.entrySet()) {
					VarsGroup g = groupOf(e.getValue().text);
					updateControl(e.getKey(), g.getValue(e.getValue().text), changed[e.getValue().problems], g.bool);
				}
			}
			setLabelMode(getDisplayMode());
			if (rebuild) {
				IdeUtil.relayoutControl(this);
			}
		});
		// For three addresses where only the second value changed, the count is 1; on a rebuild it
		// is 3.
		int count = 0;
		for (boolean c : changed) {
			count += c ? 1 : 0;
		}
		return count;
    }

	protected void setControlsEnabled(boolean b, boolean c, boolean e) {

	}

    public DebugContext getContext() {
		return targetRef.get();
	}

	/**
	 * A title and the rows of each group that has variables.
	 */
	private void createChildren() {
		// Groups without variables get no title; the title spans both grid columns.
		for (VarsGroup g : varsGroups.groups) {
			if (g.names().isEmpty()) {
				continue;
			}
			Label title = new Label(this, SWT.NONE);
			title.setText(g.name);
			title.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
			for (String vn : g.names()) {
				Label name = new Label(this, SWT.RIGHT);
				name.setData(vn);
				// The name cell takes the spare width and right-aligns its text, so the values
				// line up in the right-hand column.
				name.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
				labelControls.add(name);
				Control control;
				// Digital inputs are push buttons, digital outputs are read-only CLabels, and
				// analog values are text fields that only inputs can edit. Only analog inputs get
				// the Enter listener.
				if (g.bool && g.input) {
					control = new Button(this, SWT.PUSH);
					control.addListener(SWT.Selection, activateListener);
				} else if (g.bool) {
					control = new CLabel(this, SWT.NONE);
				} else {
					control = new Text(this, SWT.SINGLE | SWT.BORDER | (g.input ? SWT.NONE : SWT.READ_ONLY));
					if (g.input) {
						((Text) control).addSelectionListener(selectionListener);
					}
				}
				// Each value cell has a width hint of 80 pixels.
				control.setLayoutData(new GridData(80, SWT.DEFAULT));
				// The index ties each control to its entry in the changed flags, and the address
				// ties it to its group.
				controlLabels.put(control, DiagnosticsResult.of(shown.indexOf(vn), vn));
			}
		}
	}

}
