package com.garrezo.ide.debug;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

class LaunchConfigChooser extends ElementListSelectionDialog {

    final AbstractGebLaunchShortcut launcher;

	LaunchConfigChooser(
	        AbstractGebLaunchShortcut launcher,
	        Shell parent, ILabelProvider renderer) {
		super(parent, renderer);
		
		this.launcher=launcher;
		
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
			
		createButton(parent, IDialogConstants.OK_ID, "OK", true);
		// the open button asks to edit the selected configuration
		createButton(parent, IDialogConstants.OPEN_ID, "Edit configuration settings",
				false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}
	
	
	@Override
    protected void buttonPressed(int buttonId) {
		// computeResult is called before close so getFirstResult returns the selected
		// configuration for editing.
		if (buttonId == IDialogConstants.OPEN_ID) {
			setReturnCode(IDialogConstants.OPEN_ID);
			computeResult();
			close();
		}
		// Also reached for OPEN_ID; the base class ignores ids other than OK and cancel, so the
		// dialog already closed.
		super.buttonPressed(buttonId);
	}

	
}
