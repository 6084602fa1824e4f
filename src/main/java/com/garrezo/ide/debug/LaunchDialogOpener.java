/*
 * A Runnable that LaunchSupport.openLaunchDialog posts with Display.asyncExec, so the launch
 * dialog for the given group opens on the UI thread.
 */
package com.garrezo.ide.debug;

import com.garrezo.ide.IdeUtil;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The launch dialog opener in UI thread
 */
class LaunchDialogOpener implements Runnable
{
   private final ILaunchConfiguration launchConfiguration;
   private final String groupId;
   
   LaunchDialogOpener(ILaunchConfiguration conf, String groupId)
   {
      this.launchConfiguration = conf;
      this.groupId = groupId;
      }
      
   /**
    * Open the launch dialog
    */
   public void run() 
   {
      // A null configuration gives a null selection, so the dialog opens with nothing preselected.
      StructuredSelection selection = (launchConfiguration != null) ? new StructuredSelection(launchConfiguration) : null;
      DebugUITools.openLaunchConfigurationDialogOnGroup(IdeUtil.getActiveShell(), selection, groupId);
      }
}
