/*
 * Runs once at workbench startup. earlyStartup queues initializeIde on the UI thread and keeps the
 * main shell disabled until it ends; the finally block enables the shell again even if
 * initialization throws. initializeIde redirects standard streams in debug builds, sets up the
 * binary service's console streams, logs startup, checks OEM data, removes About from the Help
 * menu, shows the splash screen and runs the startup update checks. removeHelpMenus is a separate
 * utility that is not called here.
 */
package com.garrezo.ide;

import com.garrezo.ide.handlers.CheckForUpdatesHandler;

import java.io.PrintStream;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchWindow;

import com.garrezo.debug.BinaryService;
import com.garrezo.ide.debug.ConsoleOutputStreams;
import com.garrezo.util.FileUtil;
import com.garrezo.util.Log;
import com.garrezo.util.OemInfo;
import com.garrezo.core.AppInfo;

public class GebStartup implements IStartup {
	
	public void earlyStartup() {
		 	// earlyStartup is not called on the UI thread, so the shell and menu work is posted to
		 	// the display.
		 	PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					try{
						IdeUtil.getWorkbenchWindow().getShell().setEnabled( false );
						initializeIde();
					} finally{
						// Enabling the shell again in finally keeps the window usable if any
						// initialization step fails.
						IdeUtil.getWorkbenchWindow().getShell().setEnabled( true );
					}
				}
			});
	}

	private void loadAndCheckOemData() {
		OemInfo oemInfo = OemInfo.getInstance();
		Log.info( "OEM DATA: " + oemInfo );
		// With invalid OEM data, the user sees the listed errors before saveAllAndExit is called.
		if( !oemInfo.isValid() ) {
			IdeUtil.showMessage( Messages.GebStartup_ErrorInOemData,
					Messages.GebStartup_OemDataHasErrors + oemInfo.getErrors()+ "\n\n" + Messages.GebStartup_IdeWillClose);
			IdeUtil.saveAllAndExit();
		}
	}
	
	private BinaryService setupBinaryService(){
		BinaryService binaryService = BinaryService.getInstance();
		binaryService.setConsoleStreams(ConsoleOutputStreams.createConsoleStreams(false));
		return binaryService;
	}

	/**
	 * Do all the necessary initialization at startup
	 */
	final void initializeIde() {

		// Redirection comes first, so all later output, logging included, goes to the debug
		// stream.
		if (AppInfo.isDebugVersion()) { //redirect standard output to the debug print stream
			PrintStream prtstr = FileUtil.createDebugPrintStream();
			System.setErr(prtstr);
			System.setOut(prtstr);
		}

		// The returned service is not used; the call only configures the singleton's console
		// streams.
		setupBinaryService();

		Log.debug("Gpr.debug log started");
		Log.info("Gpr.log log started " );
		Log.info( Messages.GebStartup_StartingIde + AppInfo.getAppName(false) + "  version=" + AppInfo.getVersion() + " wkdir=" + AppInfo.getWorkingDir());

		loadAndCheckOemData();

		removeAboutMenu();

		LicenceChecker.showSplashScreen();
		
		CheckForUpdatesHandler.doChecksAtStartup();
	}
	
	/** Removes the Help menu from the main menu bar
	 *
	 */
	public static void removeHelpMenus()
	{
		IWorkbenchWindow window = Workbench.getInstance().getActiveWorkbenchWindow();
		if (window instanceof WorkbenchWindow)
		{
			MenuManager helpMenu = null;
			MenuManager topMenuManager = ((WorkbenchWindow) window).getMenuManager();
			MenuItem[] items = topMenuManager.getMenu().getItems();
			for ( int i = 0; i < items.length; i++ )
			{
				MenuItem item = items[i];
				// The match is on the exact label, mnemonic marker included; if several items
				// match, the last one wins.
				if ( item.getText().equals("&Help") )
					helpMenu = (MenuManager) item.getData();
			}
			if ( helpMenu != null )
			{
				topMenuManager.remove( helpMenu );
				topMenuManager.update();
			}
		}
	}

	public static void removeAboutMenu() {
		IWorkbenchWindow window = Workbench.getInstance().getActiveWorkbenchWindow();
		if(window instanceof WorkbenchWindow){
			IContributionItem[] items = ((WorkbenchWindow) window).getMenuManager().getItems();
			for (IContributionItem item : items) {
				// Here the Help menu is found by contribution id, not by label text.
				if(item instanceof MenuManager && "help".equals(item.getId())) {
					// found help, look for about: can't modify while iterating
					IContributionItem toRemoveItem = null;
					for (IContributionItem subItem : ((MenuManager) item).getItems()) {
						if("about".equals(subItem.getId())) {
							// mark for removal
							toRemoveItem = subItem;
						}
					}

					// If several items have the id "about", only the last one found is removed.
					if (toRemoveItem != null) {
						((MenuManager) item).remove(toRemoveItem);
					}
				}
			}
		}
	}
	
}
