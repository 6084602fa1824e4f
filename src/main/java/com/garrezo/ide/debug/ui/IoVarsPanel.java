package com.garrezo.ide.debug.ui;

import com.garrezo.debug.DebugContext;
import com.garrezo.debug.DebugElement;
import com.garrezo.debug.VariableValue;
import com.garrezo.ide.GebPlugin;
import com.garrezo.util.DiagnosticsResult;
import com.garrezo.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.eclipse.swt.SWT;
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
 * Two-column grid: right-aligned label on the left, text field on the right.
 */
public class IoVarsPanel extends Composite {

    static String ioTypeNames[] = { "Digital inputs", "Digital outputs", "Analog inputs", "Analog outputs" };

    final VarsGroups preferences = new VarsGroups();

    /**
     * Weakly held so the panel does not keep a finished debug context reachable.
     */
    private WeakReference<DebugContext> targetRef = new WeakReference<DebugContext>(
            null);
    private Map<Control, DiagnosticsResult<Integer, String>> controlLabels = new HashMap<Control, DiagnosticsResult<Integer, String>>();

    private Set<Control> labelControls = new HashSet<Control>();

	private Image blueImage;

	private Image redImage;

	private Listener activateListener;

	private SelectionListener selectionListener;

	/**
	 * -1 marks that no value id has been recorded yet.
	 */
	private long lastValueId = -1;

	private boolean paused = false;

	private Object lock = new Object();

	protected boolean verbose = false;
	private Text rightText;
	private Label leftLabel;

    public IoVarsPanel(Composite parent) {
        super(parent, SWT.NONE);

        preferences.setDebug(verbose);

    	activateListener = new IoVarsPanelListener(this);
        selectionListener = new IoVarsPanelSelectionListener(this);
    }

    protected boolean acceptsEvent(boolean change) {
    	return true;
    }

	protected void handleSelection(Widget widget) {

    }

	protected void handleWidgetEvent(Widget widget) {

    }

    
	private boolean isSameLabel(String text1, String text2) {
		return true;
	}

	private void loadImages() {

	        // Without a running plugin instance, the images load from the relative path under the
	        // current display, so that path must resolve from the working directory.
	        if(GebPlugin.getInstance() != null) {
	            blueImage = GebPlugin.getImageDescriptor("icons/buttonblue.png").createImage();
	            redImage = GebPlugin.getImageDescriptor("icons/buttonred.png").createImage();
	        } else {
	            blueImage = new Image(Display.getCurrent(), "icons/buttonblue.png");
	            redImage = new Image(Display.getCurrent(), "icons/buttonred.png");
	        }

    }

    /**
     * Order matters: images load before children exist, and reset runs last so the first refresh
     * sees the finished layout.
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
        createChildren();
        reset();


    }

    public int getDisplayMode() {
    	return preferences.preferences.getPrefShowVarNamesInIODebugView();
	}

	private void setLabelMode(int displayMode) {

	}

	private void clearState() {

	}

	private void updateControl(final Control control, final Object value,
            boolean dataChanged, boolean isDiscrete) {

	}

    @Override
    public void dispose() {
        controlLabels.clear();
        super.dispose();
    }

    private DebugElement getDebugElement() {
        return null;
    }

    @Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);

		// Guarded by lock so enabling does not race other code holding the same lock over
		// controlLabels; disposed or null controls are skipped.
		synchronized (lock) {
			try {
				for (final Control control : controlLabels.keySet()) {
					if (control != null && !control.isDisposed())
						control.setEnabled(enabled);
				}
			} catch (Exception e) {
				Log.log((Object) ("error (probably harmless) " + e.getMessage()));
			}
		}
	}

    public long getLastValueId() {
    	return lastValueId;
    }

    public void updateVariables(long valueId,VariableValue var, DebugContext target) {
    	refreshVariables(valueId,var,target);
    }

    /**
     * Refreshes with id 0 and no value or context.
     */
    protected void reset() {
    	refreshVariables(0,null,null);
    }

	protected boolean acceptsTarget(DebugContext target) {
    	return true;
    }

    protected int refreshVariables(long valueId,VariableValue value, DebugContext target) {
		return 0;
    }

	protected void setControlsEnabled(boolean b, boolean c, boolean e) {

	}

    public DebugContext getContext() {
		return targetRef.get();
	}

    /**
     * Two random bits pick short or long text for each side: for example, 2 gives a long left
     * label (bit 0 is 0... so short "L") and, since 2 >> 1 = 1, a long right text.
     */
    public void randomizeLabels() {
        Random r = new Random();
        int value = r.nextInt(4);

        // left
        if (value % 2 == 0) {
            leftLabel.setText("L");
        } else {
            leftLabel.setText("Dummy left really loooooooooooooooooong left");
        }
        leftLabel.pack();

        // right
        int right = value >> 1;
        if (right % 2 == 0) {
            rightText.setText("R");
        } else {
            rightText.setText("Dummy right really loooooooooooooooooong right");
        }
        rightText.pack();

        // requestLayout makes the parent grid relayout after the packed sizes change.
        leftLabel.requestLayout();
        rightText.requestLayout();
    }



	private void createChildren() {
        leftLabel = new Label(this, SWT.RIGHT);
        leftLabel.setText("dummy left");
        // Both cells grab extra space; the label sits against the column's end and the text
        // against its start, so they meet at the middle.
        GridData gridData = new GridData(SWT.END, SWT.CENTER, true, true);
        leftLabel.setLayoutData(gridData);

        rightText = new Text(this, SWT.BORDER);
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
        rightText.setLayoutData(gridData);
        rightText.setText("Dummy right");

        labelControls.add(leftLabel);
        labelControls.add(rightText);

        Button button = new Button(this, SWT.PUSH);
        button.setText("X");
        button.addSelectionListener(new RefreshLabelsAdapter(this));
	}

}
