/*
 * Edits a map of named launch parameters stored under ATTR_PARAMETERS in a launch configuration.
 * initializeFrom installs a fresh HashMap as the table viewer's input; the content provider turns
 * its keys into rows, the label provider shows each key and its value, and a ViewerComparator
 * orders rows by name, because the elements are the name strings. Add, edit and remove, fired
 * through ParametersButtonListener and, for edit, by double-click, change that map in place and
 * refresh the viewer, and performApply stores the same map back. updateButtons keeps Edit and
 * Remove in step with the table selection.
 */
package com.garrezo.ide.debug.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.SWTFactory;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaLaunchTab;
import org.eclipse.jdt.internal.debug.ui.IJavaDebugHelpContextIds;
import org.eclipse.jdt.internal.debug.ui.JavaDebugImages;
import org.eclipse.jdt.internal.debug.ui.launcher.LauncherMessages;
import org.eclipse.jdt.internal.debug.ui.launcher.NameValuePairDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

public class LaunchParametersTab extends JavaLaunchTab {

	Button addButton;
	Button removeButton;
	Button editButton;
	/**
	 * One listener handles table selection and all three buttons, telling them apart by the event
	 * source.
	 */
	private ParametersButtonListener buttonListener = new ParametersButtonListener( this );

	/**
	 * Its input is the parameter map; the listener and provider classes of this package read it
	 * directly.
	 */
	TableViewer parametersViewer;

	private static final String emptyValue = ""; //$NON-NLS-1$

	/**
	 * The launch configuration attribute the parameters are stored under.
	 */
	static final String ATTR_PARAMETERS = "com.garrezo.ide.debug.debugModel.ATTR_PARAMETERS"; //$NON-NLS-1$

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl( Composite parent ) {
		Composite mainComposite = SWTFactory.createComposite( parent, 1, 1, GridData.FILL_HORIZONTAL );
		setControl( mainComposite );
		PlatformUI.getWorkbench().getHelpSystem().setHelp( getControl(), IJavaDebugHelpContextIds.LAUNCH_CONFIGURATION_DIALOG_APPLET_PARAMETERS_TAB );
		Composite parmsGroup = SWTFactory.createComposite( mainComposite, mainComposite.getFont(), 2, 1, GridData.FILL_BOTH, 0, 0 );
		SWTFactory.createLabel( parmsGroup, "Parameters", 2 ); //$NON-NLS-1$
		// Full-row selection without a multi-select style lets the table hold one selected row at
		// a time.
		Table table = new Table(parmsGroup,
		SWT.BORDER | SWT.FULL_SELECTION );

		parametersViewer = new TableViewer(table);
		GridData data = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(data);

		TableColumn nameCol = new TableColumn(table, SWT.NONE);
		nameCol.setText("Name"); //$NON-NLS-1$
		TableColumn valueCol = new TableColumn(table, SWT.NONE);
		valueCol.setText("Value"); //$NON-NLS-1$
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		// Equal weights split the width evenly between the name and value columns.
		tableLayout.addColumnData(new ColumnWeightData(100));
		tableLayout.addColumnData(new ColumnWeightData(100));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Selecting a row goes to the shared listener, which refreshes the button states.
		table.addSelectionListener(buttonListener);
		table.addMouseListener( new ParametersDoubleClickListener(this) );

		parametersViewer.setContentProvider( new ParametersContentProvider(this) );
		parametersViewer.setLabelProvider( new ParametersLabelProvider(this) );
		parametersViewer.setComparator( new ViewerComparator() );

		Composite buttonComp = SWTFactory.createComposite( parmsGroup, parmsGroup.getFont(), 1, 1, GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL, 0, 0 );
		addButton = createPushButton( buttonComp, "Add", null ); //$NON-NLS-1$
		addButton.addSelectionListener( buttonListener );
		editButton = createPushButton( buttonComp, "Edit", null ); //$NON-NLS-1$
		editButton.addSelectionListener( buttonListener );
		removeButton = createPushButton( buttonComp, "Remove", null ); //$NON-NLS-1$
		removeButton.addSelectionListener( buttonListener );
		// Runs once with nothing selected, so Edit and Remove start disabled.
		updateButtons();
		Dialog.applyDialogFont( parent );
	}

	public String getId() {
		return "com.garrezo.ide.debug.ui.GebParametersTab"; //$NON-NLS-1$
	}

	public Image getImage() {
		return JavaDebugImages.get("IMG_VIEW_ARGUMENTS_TAB"); //$NON-NLS-1$
	}

	public String getName() {
		return LauncherMessages.appletlauncher_argumenttab_name;
	}

	final void addParameter() {
		NameValuePairDialog dialog = new NameValuePairDialog( getShell(), "Add parameter", //$NON-NLS-1$
		new String[] { "Name", "Value" }, //$NON-NLS-1$ //$NON-NLS-2$
		new String[] { emptyValue, emptyValue } );
		applyDialogResult( dialog, null );
		updateButtons();
	}

	final void editParameter() {
		// Uses the first selected name and looks up its current value to prefill the dialog.
		IStructuredSelection selection = (IStructuredSelection) parametersViewer.getSelection();
		String name = (String) selection.getFirstElement();
		String value = (String) ((Map) parametersViewer.getInput()).get(name);
		NameValuePairDialog dialog = new NameValuePairDialog( getShell(), "Edit parameter", //$NON-NLS-1$
		new String[] { "Name", "Value" }, //$NON-NLS-1$ //$NON-NLS-2$
		new String[] { name, value } );
		applyDialogResult( dialog, name );
	}

	final void removeParameter() {
		IStructuredSelection selection = (IStructuredSelection) parametersViewer.getSelection();
		Object[] parameters = selection.toArray();
		// Each selected name is removed from the live map; the viewer refresh, button update and
		// dialog update then follow in that order.
		for (int i = 0; i < parameters.length; i++) {
			String name = (String) parameters[i];
			((Map) parametersViewer.getInput()).remove(name);
		}
		parametersViewer.refresh();
		updateButtons();
		updateLaunchConfigurationDialog();
	}

	/**
	 * Every initialization installs a new map of the stored parameters as the viewer input. Add,
	 * edit and remove all change that map in place.
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		Map input = new HashMap();
		try {
			// The new map is passed as the default, so a missing attribute leaves it empty;
			// copying with putAll keeps the viewer's later edits off the map the configuration
			// returned.
			input.putAll(configuration.getAttribute(ATTR_PARAMETERS, input));
		} catch (CoreException e) {
			// On failure the error is shown and the table starts empty.
			setErrorMessage(e.getMessage());
		}
		this.parametersViewer.setInput(input);
	}

	public boolean isValid(ILaunchConfiguration config) {
		// Any parameter map is accepted.
		setErrorMessage(null);
		return true;
	}

	/**
	 * Callback allowing the result of opening a NameValuePairDialog to be
	 * applied
	 * 
	 * @param originalName
	 *            original key - used when editting, null when adding
	 */
	private void applyDialogResult(NameValuePairDialog dialog, String originalName) {
		// A cancelled dialog changes nothing.
		if ( dialog.open() != Window.OK ) {
			return;
		}
		String[] result = dialog.getNameValuePair();
		Map input = (Map) parametersViewer.getInput();
		// The original key goes before the new pair is put, so an edit that renames moves the
		// entry; when adding, originalName is null and the HashMap ignores the removal. A name
		// that already exists is overwritten, so names stay unique: editing "a" to "b" while "b"
		// exists leaves one "b" with the new value.
		input.remove(originalName);
		input.put(result[0], result[1]);
		parametersViewer.refresh();
		updateLaunchConfigurationDialog();
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Stores the viewer's current map, which holds every add, edit and remove since the last
		// initializeFrom.
		configuration.setAttribute(ATTR_PARAMETERS, (Map) parametersViewer.getInput());
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	/**
	 * Open to the listeners of this package.
	 */
	@Override
	protected void updateLaunchConfigurationDialog() {
		super.updateLaunchConfigurationDialog();
	}

	/**
	 * Updates the add/remove/edit buttons.
	 */
	final void updateButtons() {
		// No selection disables Edit and Remove, one selected row enables both, and more than one
		// enables only Remove; Add is always enabled.
		IStructuredSelection sel = (IStructuredSelection) parametersViewer.getSelection();
		int selectionCount = sel.size();
		if (selectionCount < 1) {
			editButton.setEnabled(false);
			removeButton.setEnabled(false);
		} else {
			removeButton.setEnabled(true);
			if (selectionCount == 1) {
				editButton.setEnabled(true);
			} else {
				editButton.setEnabled(false);
			}
		}
		addButton.setEnabled(true);
	}

}
