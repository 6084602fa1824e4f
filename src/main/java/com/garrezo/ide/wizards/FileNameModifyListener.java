package com.garrezo.ide.wizards;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class FileNameModifyListener implements ModifyListener {
	final GebImportFileWizardPage page;


	FileNameModifyListener(GebImportFileWizardPage page) {
		this.page = page;
	}

	/**
	 * Pre-fill the new filename whenever the text box indicating the source file changes.
	 */
	@Override
	public void modifyText(ModifyEvent e) {
		IPath path = new Path(page.fileEditor.getStringValue());
		// A blank or root path has no last segment, and gives no name.
		page.setFileName(path.lastSegment() == null ? "" : path.lastSegment());
	}
}
