/*
 * Provides run-to-line for suspended elements of the "com.garrezo.ide.debug.debugModel" debug
 * model. runToLine takes the editor's file and the selected line, converted to 1-based. It wraps
 * them in a LineTarget and hands that, with the element's debug target, to Eclipse's
 * RunToLineHandler.
 */
package com.garrezo.ide.debug;

import com.garrezo.debug.LineTarget;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ISuspendResume;
import org.eclipse.debug.ui.actions.IRunToLineTarget;
import org.eclipse.debug.ui.actions.RunToLineHandler;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Implement runToLine. Requires opened, editor, active thread.
 */
public class RunToLineTarget implements IRunToLineTarget
{

   public RunToLineTarget()
   {
   }

   @Override
   public boolean canRunToLine(IWorkbenchPart pp, ISelection sel, ISuspendResume sr)
   {
      // Only the element's model identifier decides; the part and the selection are not checked.
      if (sr instanceof IDebugElement && ((IDebugElement) sr).getModelIdentifier().equals("com.garrezo.ide.debug.debugModel"))
      {
         return true;
      }
      return false;
   }

   @Override
   public void runToLine(IWorkbenchPart pp, ISelection sel, ISuspendResume sr) throws CoreException
   {
      // Both casts assume a text editor and a text selection; other kinds would throw
      // ClassCastException.
      ITextEditor editor = (ITextEditor) pp;
      int line = ((ITextSelection) sel).getStartLine();
      // The 0-based start line becomes 1-based, e.g. 4 becomes 5; the check below then skips any
      // start line below 0.
      line++;
      if (line > 0 && sr instanceof IAdaptable)
      {
         IDebugTarget dt = (IDebugTarget) ((IAdaptable) sr).getAdapter(IDebugTarget.class);
         // If the element cannot adapt to a debug target, the request is silently ignored.
         if (dt != null)
         {
            IFile fi = (IFile) editor.getEditorInput().getAdapter(IResource.class);
            LineTarget lt = new LineTarget(fi, line);
            RunToLineHandler rtlh = new RunToLineHandler(dt, sr, lt);
            // A NullProgressMonitor is passed, so no progress is reported.
            rtlh.run(new org.eclipse.core.runtime.NullProgressMonitor());
         }
      }
   }

}
