/*
 * Builds the initial layout of the debug perspective around the editor area. createInitialLayout
 * puts a folder of variable views to the left of the editor, the debug view in a folder above it,
 * and the console in a folder to the right of that top folder. It then adds the launch and debug
 * action sets and fills the Show View menu through setContentsOfShowViewMenu. The right folder is
 * placed relative to the top folder's id, so the top folder has to be created first.
 */
package com.garrezo.ide;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * Debug perspective
 */
public class GebDebugPerspectiveFactory implements IPerspectiveFactory {
	/**
	 * Id of this perspective.
	 */
	public static final String ID = "com.garrezo.ide.perspectivedebug";

	/**
	 * These strings serve as part ids for the folders created in createInitialLayout;
	 * ID_NAVIGATOR_FOLDER_VIEW is also the reference part for the right folder.
	 */
	public static final String ID_NAVIGATOR_FOLDER_VIEW = "org.eclipse.debug.internal.ui.NavigatorFolderView"; //internal
	public static final String ID_TOOLS_FOLDER_VIEW = "org.eclipse.debug.internal.ui.ToolsFolderView"; //internal
	public static final String ID_CONSOLE_FOLDER_VIEW = "org.eclipse.debug.internal.ui.ConsoleFolderView"; //internal
	public static final String ID_IOVARS_FOLDER_VIEW = "com.garrezo.ide.perspectivedebug.IovarsFolderView";

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		//left
		IFolderLayout left = layout.createFolder(ID_IOVARS_FOLDER_VIEW, IPageLayout.LEFT, 0.18f, editorArea);
		// The first view added becomes the folder's first tab, so this view is listed ahead of the
		// standard Variables view.
		left.addView("com.garrezo.ide.debug.ui.iOVariablesView");
		left.addView(IDebugUIConstants.ID_VARIABLE_VIEW);

		//top
		IFolderLayout top = layout.createFolder(ID_NAVIGATOR_FOLDER_VIEW, IPageLayout.TOP, 0.35f, editorArea);
		// This split is made after the left folder has been carved out, so 0.35 divides the space
		// the editor area still holds.
		top.addView(IDebugUIConstants.ID_DEBUG_VIEW);

		//right of the navigator folder
		IFolderLayout right = layout.createFolder(ID_TOOLS_FOLDER_VIEW, IPageLayout.RIGHT, 0.46f,
				ID_NAVIGATOR_FOLDER_VIEW);
		// The reference is the top folder, not the editor area, so the console shares the row with
		// the debug view above the editor.
		right.addView(IConsoleConstants.ID_CONSOLE_VIEW);

		// Launch actions
		layout.addActionSet(IDebugUIConstants.LAUNCH_ACTION_SET);
		// This call and the one before it put the launch and debug toolbar and menu actions in the
		// perspective.
		layout.addActionSet(IDebugUIConstants.DEBUG_ACTION_SET);

		// Show view shortcuts
		setContentsOfShowViewMenu(layout);

	}

	/**
	 * Adds view shortcuts to the "Show View" menu
	 */
	protected void setContentsOfShowViewMenu(IPageLayout layout) {
		layout.addShowViewShortcut(IDebugUIConstants.ID_DEBUG_VIEW);
		layout.addShowViewShortcut(IDebugUIConstants.ID_VARIABLE_VIEW);
		layout.addShowViewShortcut(IDebugUIConstants.ID_BREAKPOINT_VIEW);
		layout.addShowViewShortcut(IDebugUIConstants.ID_EXPRESSION_VIEW);
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut(IConsoleConstants.ID_CONSOLE_VIEW);
		layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
		// This id must match the one added to the left folder, or the shortcut and the folder tab
		// refer to different views.
		layout.addShowViewShortcut("com.garrezo.ide.debug.ui.iOVariablesView");
	}

}
