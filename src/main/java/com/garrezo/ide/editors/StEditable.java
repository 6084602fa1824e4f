/*
 * An editor part that gives the file it edits and the line a selection starts on.
 */
package com.garrezo.ide.editors;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;

public interface StEditable extends IEditorPart {
	public IFile getInputFile();

	public int getSelectedLine(ISelection selection);
}
