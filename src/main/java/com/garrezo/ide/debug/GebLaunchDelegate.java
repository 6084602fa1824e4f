package com.garrezo.ide.debug;

import com.garrezo.debug.LaunchParams;
import com.garrezo.ide.GebPlugin;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.editors.LaunchableInfo;
import com.garrezo.ide.editors.LaunchableTarget;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public abstract class GebLaunchDelegate extends LaunchConfigurationDelegate {

	public GebLaunchDelegate() {
	}
	
	
    protected abstract boolean isSimulator();

	/**
	 * The simulator maps to the "launch" type and hardware to "launchhw", the same mapping the shortcuts use;
	 * both are matched as Geb launches in hasActiveLaunchRunning.
	 */
	public ILaunchConfigurationType 
	getConfigurationType(ILaunchManager manager) {
		return LaunchSupport.getConfigurationType(isSimulator());
	}
	
	/**
	 * Returns the launch manager of the debug plugin.
	 * 
	 * @return launch manager
	 */
	protected ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	/**
	 * Performs this delegates launch.
	 * @param configuration the configuration to launch
	 * @param mode the mode to launch in: run or debug
	 * @param launch the launch to contribute to
	 */
	@Override public abstract void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException;
	
	/**
	 * Throws a core exception with an error status object built from the given
	 * message and lower level exception.
	 * 
	 * @param message the status message
	 * @param exception lower level exception associated with the error, or
	 *  <code>null</code> if none
	 */
	
	protected 
	boolean abort(String message, 
	        Throwable exception) throws CoreException {
	    // Always throws; the boolean return type is never reached, callers can write "return
	    // abort(...)".
	    throw new CoreException(
				new Status(IStatus.ERROR, "com.garrezo.ide", 
				        0, message, exception));
	}

	public static LaunchableInfo createGebLaunchable(IProject project,String progName) {
		return new LaunchableTarget(progName, project);
	}



	/**
	 * Loads the launch settings from the configuration and checks them.
	 * @throws CoreException
	 */
	protected void prepareLaunch(LaunchContext ctx) throws CoreException {
	    
		// The console is cleared first so the settings line printed below starts the new output.
		GebPlugin.getInstance().clearConsole();
		
		// Settings must be loaded before the project lookup, which reads projectName from them.
		LaunchSupport.loadAttributes(ctx.settings, ctx.configuration);		
		ctx.project = IdeUtil.getProjectByName(ctx.settings.projectName);
		
		ctx.scope=GebPlugin.getIdeManager().getScopes();
		
		IdeUtil.printMsgLine("project:" + ctx.settings.projectName +
		        "  action:'" + 
		        LaunchSupport.launchModeLabel(ctx.mode) + 
		        "' simulation:"+isSimulator() + 
		        " config:'"+ctx.configuration.getName()+"'");

		// Checked in this order, run mode wins when both tests hold; if neither holds the loaded
		// debug flag stays.
		if (LaunchSupport.isDebugMode(ctx.mode)) {
			ctx.settings.debug = true;
		}
		if (LaunchSupport.isRunMode(ctx.mode)) {
			ctx.settings.debug = false;
		}
        
        // check the settings
        if (ctx.settings.hasErrors()) {
            abort("error in launch configuration - "+ctx.settings.getErrors(),null);
        }
	}

	


	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		return super.getLaunch(configuration, mode);
	}
	
	/**
	 * @return true if there are unterminated Geb launches or processes,
	 *  restricted to the given project when it is not null
	 */
	public static boolean hasActiveLaunchRunning(String prjName) {
	    
		int nActiveDebug = 0;
		int nActiveRuns = 0;
		
		// Every launch in the workspace is scanned; only the two Geb configuration types are
		// counted.
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		for (ILaunch launch : launches) {
		    
		    try {
    		    ILaunchConfiguration cfg=launch.getLaunchConfiguration();
    		    
    			String cfgId=cfg.getType().getIdentifier();
    			
    			if (cfgId.equals(LaunchSupport.LAUNCH_ID) || 
    			        cfgId.equals(LaunchSupport.LAUNCHHW_ID)) {
    			    
    			    // check projectName
    			    if (prjName!=null) {
    			        // "X" is the default when the attribute is missing, so such launches only
    			        // match a project named "X".
    			        String curPrjName=cfg.getAttribute("com.garrezo.ide.debug.debugModel.ATTR_PROJECT_NAME", "X");
    			        if (!prjName.equals(curPrjName)) {
    			            continue;
    			        }
    			    }
    			    
    				// A launch counts once if not terminated, and each live process counts
    				// separately; the result only needs any count above zero.
    				if (!launch.isTerminated()) {
    					nActiveRuns++;
    				}
    				IProcess[] processes = launch.getProcesses();
    				for (IProcess process : processes) {
    					if (!process.isTerminated()) {
    						nActiveDebug++;
    					}
    				}
    			}
		    }
		    catch(Exception e) {
		        e.printStackTrace();
		    }
		    
		}
		if (nActiveRuns > 0 || nActiveDebug > 0) {
			return true;
		}
		
		return false;
	}
	
	
	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration,
			String mode, IProgressMonitor monitor) throws CoreException {
	    
	    // Editors are saved before validation so checks see the current files.
	    IdeUtil.saveAllEditors();
	    
		boolean b=super.preLaunchCheck(configuration, mode, monitor);
        if (!b) {
            return false;
        }
		
		LaunchParams lp=new LaunchParams();
		LaunchSupport.loadAttributes(lp, configuration);
		// Settings are loaded into a fresh LaunchParams, so this check does not touch any launch
		// context.
		IStatus status=LaunchSupport.validateLaunch(lp,null,mode,isSimulator());
		if (!status.isOK()) {
		    IdeUtil.showMessage("Cannot launch", 
		            "Bad launching config : "+status.getMessage());
		    LaunchSupport.openLaunchDialog(configuration, 
		            mode, isSimulator());
		    return false;
		}
		
		// Only one launch at a time is allowed; any active one blocks this launch.
		if (LaunchSupport.countActiveLaunches()>0) {  
		    
		    String msg="There is another process running (see the Debug perspective), terminate it or wait it for end";
		    IdeUtil.showMessage("Cannot launch",
                    msg);
		    
            return false;
		}
		
		return b; 
	}
	
	@Override
	public boolean finalLaunchCheck(ILaunchConfiguration configuration,
		    String mode, IProgressMonitor monitor) throws CoreException {
	    
		    boolean b = super.finalLaunchCheck(configuration, mode, monitor);
		    
		     if (!b) {
		         return false;
		     }
		     
		     return true;
		     
		}
	 

	
	@Override
	protected boolean saveBeforeLaunch(ILaunchConfiguration configuration,
	            String mode, IProgressMonitor monitor) throws CoreException {
	    return super.saveBeforeLaunch(configuration, mode, monitor);
	    
	}
	
    protected void abort(String string) throws CoreException {
        this.abort(string,null);
        
    }
	
	
}
