/*
 * Opens an editor on the given page for the first element of a structured selection, when that
 * element adapts to a workspace file. Other kinds of selection, empty selections and elements
 * without a file are ignored. An editor that fails to open is reported rather than thrown.
 */
package com.garrezo.ide.util;

import com.garrezo.ide.ErrorReporter;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class EditorOpener
{

  public static void openEditorForSelection(IWorkbenchPage workbenchPage,
      ISelection selection)
  {
    if (!(selection instanceof IStructuredSelection))
      return;

    IStructuredSelection selected = (IStructuredSelection) selection;
    Iterator<?> it = selected.iterator();
    if (!it.hasNext()) return;
    // Only the first selected element is used; any later ones are skipped.
    Object o = it.next();

    if (!(o instanceof IAdaptable)) return;

    IAdaptable a = (IAdaptable) o;
    IFile file = a.getAdapter(IFile.class);
    if (file == null) return;
    try {
      IDE.openEditor(workbenchPage, file);
      
    } catch (PartInitException e) {
      ErrorReporter.report("Open editor failed: " + file.toString(), e);
    }
  }//fn
  
}//class
