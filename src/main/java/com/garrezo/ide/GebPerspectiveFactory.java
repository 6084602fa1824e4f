/*
 * Builds the default Geb perspective: a project explorer to the left of the editor, and a bottom
 * folder with problems, ladder variables and console views. It also registers perspective, launch
 * and new-project shortcuts. Every time this layout is built, it switches workspace auto-build off
 * through enableAutoBuild, which writes the workspace description only when the flag actually
 * changes.
 */
package com.garrezo.ide;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * Standard Geb perspective
 */

public class GebPerspectiveFactory implements IPerspectiveFactory {
	public void createInitialLayout(IPageLayout layout) {
		// on the left appear: .. 
		String editorArea = layout.getEditorArea();
		// The explorer takes a 0.2 split on the left of the editor area.
		layout.addView("org.eclipse.ui.navigator.ProjectExplorer", IPageLayout.LEFT, 0.2f, editorArea);
		
		// .. on the bottom
		IFolderLayout folder = layout.createFolder("bottom",IPageLayout.BOTTOM, 0.66F, editorArea);
		// The bottom folder gets 0.66 of the split and shows its views as tabs in the order they
		// are added.
		folder.addView(IPageLayout.ID_PROBLEM_VIEW);
        folder.addView("com.garrezo.graphiti.laddervariablesview"); 
        folder.addView(IConsoleConstants.ID_CONSOLE_VIEW);

		// These shortcuts list this perspective and the platform debug perspective for quick
		// switching.
		layout.addPerspectiveShortcut("com.garrezo.ide.perspective");
		layout.addPerspectiveShortcut("org.eclipse.debug.ui.DebugPerspective");
		layout.addActionSet(IDebugUIConstants.LAUNCH_ACTION_SET);
		layout.addNewWizardShortcut("com.garrezo.ide.wizard.Iecproject");
		
		// The previous auto-build value that enableAutoBuild returns is ignored here.
		enableAutoBuild(false);
	}

	/**
	 * Returns the auto-build flag as it was before the call, not the new value. For example, with
	 * auto-build on and bEnable false, it switches auto-build off and returns true. A failed write
	 * only prints a stack trace, so the return value cannot tell whether the change took effect.
	 */
	public static boolean enableAutoBuild(boolean bEnable) {
	   IWorkspace workspace = ResourcesPlugin.getWorkspace();
	   // The description is a copy, so changing it has no effect until setDescription stores it.
	   IWorkspaceDescription description = workspace.getDescription();
	   boolean isAutoBuilding = description.isAutoBuilding();
	   if (isAutoBuilding != bEnable)
	   {
	      description.setAutoBuilding(bEnable);
	      try {
	         workspace.setDescription(description);
	      } catch (CoreException e) {
	         e.printStackTrace();
	      }
	   }
	   return isAutoBuilding;      
	}
	
}
