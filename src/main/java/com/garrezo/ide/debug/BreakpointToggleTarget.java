/*
 * Lets the line-breakpoint action work only in text editors whose input adapts to a workspace
 * resource with the extension "pda". toggleLineBreakpoints turns the 0-based selection line into a
 * 1-based line. It then scans the breakpoints registered for the
 * "com.garrezo.ide.debug.debugModel" model and deletes the first one on that resource and line. If
 * none matches, it creates a GebLineBreakpoint there and adds it to the breakpoint manager. Method
 * breakpoints and watchpoints are never offered.
 */
package com.garrezo.ide.debug;

import com.garrezo.debug.GebLineBreakpoint;
import com.garrezo.ide.IdeUtil;
import com.garrezo.util.Log;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Implement breakpoints A breakpoint is set if opposite are true: 1) there is not one already at that line 2) the resource is an assembly file
 */
public class BreakpointToggleTarget implements IToggleBreakpointsTarget
{

   @Override
   public boolean canToggleLineBreakpoints(IWorkbenchPart pp, ISelection sel)
   {
      // Enablement depends only on the part, so the selection is ignored; any part that is not a
      // matching editor disables the action.
      if (findPdaEditor(pp) != null)
         return true;
      return false;
   }

   @Override
   public boolean canToggleMethodBreakpoints(IWorkbenchPart pp, ISelection sel)
   {
      return false;
   }

   @Override
   public boolean canToggleWatchpoints(IWorkbenchPart pp, ISelection sel)
   {
      return false;
   }

   // Use this to adapt, check the type of resource, find editor
   private ITextEditor findPdaEditor(IWorkbenchPart part)
   {
      Log.debug("OK");
      if (part instanceof ITextEditor)
      {
         ITextEditor editor = (ITextEditor) part;
         IResource resource = (IResource) editor.getEditorInput().getAdapter(IResource.class);
         if (resource != null)
         {
            String ext = resource.getFileExtension();
            // The comparison is case-sensitive, so a file ending in "PDA" is not accepted.
            if (ext != null && ext.equals("pda"))
            {
               return editor;
            }
         }
      }
      
      return null;
   }

   @Override
   public void toggleLineBreakpoints(IWorkbenchPart pp, ISelection sel) throws CoreException
   {
      Log.debug("OK");
      ITextEditor editor = findPdaEditor(pp);
      if (editor != null)
      {
         // it is an assembly file
         IResource res = (IResource) editor.getEditorInput().getAdapter(IResource.class);
         // Get line number
         int lineNumber = ((ITextSelection) sel).getStartLine();
         // ya hay uno en esa línea????
         IBreakpoint[] breakpoints = IdeUtil.getBreakpointManager().getBreakpoints("com.garrezo.ide.debug.debugModel");
         for (int i = 0; i < breakpoints.length; i++)
         {
            IBreakpoint breakpoint = breakpoints[i];
            // Only breakpoints whose marker sits on the edited resource are considered, so a
            // breakpoint on the same line of another file does not match.
            if (res.equals(breakpoint.getMarker().getResource()))
            {
               // get current line
               ILineBreakpoint lineBreakpoint = (ILineBreakpoint) breakpoint;
               // The selection line is 0-based and breakpoint lines are 1-based; a caret on the
               // first line gives 0, which is compared with 1.
               if (lineBreakpoint.getLineNumber() == lineNumber + 1)
               {
                  // Remove breakpoint
                  breakpoint.delete();
                  // Returning here removes at most one breakpoint per call, so a toggle never both
                  // deletes and creates.
                  return;
               }
            }
         }
         // Reached only when no breakpoint matched; the new breakpoint uses the same 1-based line
         // as the comparison above.
         GebLineBreakpoint lbp = GebLineBreakpoint.createAndSave(res, lineNumber + 1);
         // Add breakpoint
         IdeUtil.getBreakpointManager().addBreakpoint(lbp);
      }
   }

   /**
    * Only logs; canToggleMethodBreakpoints returns false, so the workbench should not enable this
    * action.
    */
   @Override
   public void toggleMethodBreakpoints(IWorkbenchPart pp, ISelection sel)
   {
      Log.debug("OK");
   }

   @Override
   public void toggleWatchpoints(IWorkbenchPart pp, ISelection sel)
   {
      Log.debug("OK");
   }

}
