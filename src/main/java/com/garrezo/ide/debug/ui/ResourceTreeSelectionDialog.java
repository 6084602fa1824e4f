package com.garrezo.ide.debug.ui;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Dialog to select a resource from the workspace.
 */
public class ResourceTreeSelectionDialog extends ElementTreeSelectionDialog {
	/**
	 * Shared by every instance of this dialog.
	 */
	static final WorkbenchLabelProvider labelProvider = new WorkbenchLabelProvider();

	/**
	 * resourceTypeMask is a mask of IResource type bits, such as FILE | PROJECT. It goes only to
	 * the validator, which decides which selections can be confirmed.
	 */
	public ResourceTreeSelectionDialog( Shell parent, int resourceTypeMask, boolean sourceFilesOnly ) {
		// Each dialog gets a new label provider here, not the shared labelProvider field;
		// sourceFilesOnly narrows only what the tree contains.
		super( parent, new ResourceLabelProvider(), new WorkspaceContentProvider(sourceFilesOnly) );
		setComparator( new ResourceTypeComparator() );
		setValidator( new ResourceTypeValidator(resourceTypeMask) );
		// Adds one extra style bit on top of the default shell style rather than replacing it.
		setShellStyle( getShellStyle() | SWT.SHEET );
		// The workspace root is the default tree input. Callers may call setInput again before
		// opening the dialog.
		setInput( ResourcesPlugin.getWorkspace().getRoot() );
	}
}
