/*
 * Resolves an editor or workbench selection to one IEC program in a project, finds or creates a
 * matching launch configuration, and launches it. Both launch entry points go through mylaunch,
 * which checks the target and hands project and file name to dolaunch. dolaunch asks
 * getLaunchConfig, which ranks stored configurations with getCandidates, creates one with
 * createConfiguration when none match, or asks the user through chooseConfiguration when several
 * do. Subclasses only answer isSimulator, which picks the configuration type, the name suffix and
 * which launch dialog opens. When a configuration was found alone or created, the launch dialog
 * opens instead of a direct launch.
 */
package com.garrezo.ide.debug;

import com.garrezo.debug.LaunchParams;
import com.garrezo.ide.ProjectFiles;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.editors.LaunchableInfo;
import com.garrezo.ide.editors.LaunchableTarget;
import com.garrezo.iec61131.compiler.CompilationResult;
import com.garrezo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public abstract class AbstractGebLaunchShortcut implements ILaunchShortcut {
    
    /**
     * Decides the configuration type, the " (sim)" or " (hw)" name suffix and the variant of the
     * launch dialog.
     */
    protected abstract boolean isSimulator();

	public ILaunchConfigurationType 
	getConfigurationType(ILaunchManager manager) {
		// The manager argument is ignored; the type depends only on isSimulator.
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
	 * @see ILaunchShortcut#launch(IEditorPart, String) 
	 */
	public void launch(IEditorPart editor, String mode) {
		this.mylaunch(null, editor, mode);
	}

	/**
	 * @see ILaunchShortcut#launch(ISelection, String)
	 */
	public void launch(ISelection selection, String mode) {
		this.mylaunch(selection, null, mode);
	}

	protected void mylaunch(ISelection selection, IEditorPart part, String mode) {
	    

		// Starts from the null target so each fallback below can be tested with isLaunchableNull.
		LaunchableInfo li=LaunchableTarget.NULL_INSTANCE;
	    
	    
		if (selection != null && (!selection.isEmpty())) {
		    li = LaunchSupport.toLaunchable(selection);
		}
		// The editor input is consulted only when the selection was absent, empty or did not
		// resolve, so a selection takes precedence.
		if (li.isLaunchableNull() && part != null) {
			li = 
				LaunchSupport.toLaunchable(part.getEditorInput());
		}
		if (li.isLaunchableNull()) {
			IdeUtil.showMessageOnUi(
					"Invalid selection",
					"Invalid selection",
					"The selection is not a valid IEC source file (.st .il .ld .fbd) to run");
			return;
		}
		
		if (li.isLaunchableFromMultiple()) {
			IdeUtil.showMessageOnUi(
					"Invalid selection",
					"Invalid selection: multiple selection",
					"You should select a single project or file to launch");
			return;
		}

		// The file name may be null; getCandidates treats null as an empty program name.
		this.dolaunch(li.getProject(),li.getLaunchableFileName(), mode);
	}

	protected void dolaunch(IProject input,String progName, String mode) {
		try {
			ILaunchConfiguration config = 
				this.getLaunchConfig(input,progName, mode, true);
			if (config != null) {
				DebugUITools.launch(config, mode);
			}
		} catch (Exception e) {
			// Any failure, including runtime exceptions from the dialogs, is only logged and the
			// launch is dropped.
			IdeUtil.logErrorWithCause("error launching", e);
		}
	}

	/**
	 * return the config matching the project and progname
	 * 
	 * @param input
	 * @param mode
	 * @param canEdit
	 *            true to let the user choose when several configurations match
	 * @return the selected launch configuration or null if nothing can be
	 *         launched
	 */
	public ILaunchConfiguration 
	getLaunchConfig(IProject input, String progName, 
	        String mode, boolean canEdit) {
	    
		ILaunchConfiguration config = null;
		List matchingConfigurations = 
			this.getCandidates(input,progName, mode);
		
		// Example with canEdit true: three matches open the chooser and the picked configuration
		// is returned for launching; one or zero matches open the launch dialog and null is
		// returned.
		int len = matchingConfigurations.size();
		if (len == 0) {
			config = this.createConfiguration(input,progName, mode);
			canEdit = true;
		} else if (len == 1) {
			config = (ILaunchConfiguration) matchingConfigurations.get(0);
			canEdit = true;
		} else if (canEdit) {
			config = this.chooseConfiguration(matchingConfigurations, mode);
			canEdit = false;
		} else {
			// With several matches and canEdit false, the first match is taken and then edited in
			// the dialog.
			config = (ILaunchConfiguration) matchingConfigurations.get(0);
			canEdit = true;
		}
		if (canEdit && config != null) {
		    
		    LaunchSupport.openLaunchDialog(config, mode, isSimulator());
			// Null tells dolaunch not to launch; the user launches from the dialog.
			config = null;
		}
		return config;
	}

	private ILaunchConfiguration 
	chooseConfiguration(List<ILaunchConfiguration> configList, String mode) {
	    
		IDebugModelPresentation labelProvider =
			DebugUITools.newDebugModelPresentation();
		
		ElementListSelectionDialog elementSelectionDialog;
		elementSelectionDialog =
			new LaunchConfigChooser(this, getShell(), labelProvider);
		
				
		elementSelectionDialog.setElements(configList.toArray());
		elementSelectionDialog.setTitle("Select launch configuration");
		elementSelectionDialog.setMessage("Select a configuration");
		elementSelectionDialog.setMultipleSelection(false);
		int result = elementSelectionDialog.open();
		// The presentation is created for each call, so it is disposed as soon as the modal dialog
		// returns.
		labelProvider.dispose();
		
		if (result == Window.OK) {
			return (ILaunchConfiguration) elementSelectionDialog.getFirstResult();
		} else if (result == IDialogConstants.OPEN_ID) {
			// "Edit configuration settings" pressed
		    LaunchSupport.openLaunchDialog(
		            (ILaunchConfiguration) elementSelectionDialog.getFirstResult(),
		            mode,isSimulator());
		}
		// Cancel and "Edit configuration settings" both yield null, so dolaunch launches nothing.
		return null;
	}

	
	protected Shell getShell() {
		return IdeUtil.getActiveShell();
	}

	/**
	 * Return the list of launch configuration matching a given project
	 * and prog name
	 * 
	 * If no configuration matches the progName, the configurations of
	 * other programs of the project are returned
	 * 
	 * @return a List of ILaunchConfiguration
	 */
	
	protected List<ILaunchConfiguration> 
	getCandidates(IProject input, String progName, String mode) {
	    
		try {
			String myName=input.getName();
			
			if (progName==null) {
			    // Normalized so the comparisons below never see null; a configuration with an
			    // empty program file then counts as an exact match.
			    progName="";
			}
			
			ILaunchManager lm = 
				DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationType ct = getConfigurationType(getLaunchManager());
			ILaunchConfiguration[] configs = lm.getLaunchConfigurations(ct);
			
			List programMatches = new ArrayList(configs.length);
			List emptyProgramMatches = new ArrayList(configs.length);
			List projectMatches = new ArrayList(configs.length);
			
			for (int i = 0; i < configs.length; i++) {
			    
				ILaunchConfiguration config = configs[i];
				
				// Configurations belonging to other projects are skipped; those without the
				// attribute read as "?".
				String attr = 
					config.getAttribute(
					        "com.garrezo.ide.debug.debugModel.ATTR_PROJECT_NAME",
					        "?");
				if (!attr.equals(myName)) {
					continue;
				}
				
				
				attr=config.getAttribute(
				        "com.garrezo.ide.debug.debugModel.ATTR_PROGRAM_FILE","");

				int matchLevel=0;
				
				// Level 2 is an exact program match, level 1 both empty, level 0 same project
				// only.
				if (attr.equals(progName)) {
				    matchLevel=2;
				}
				else if (attr.isEmpty() && progName.isEmpty()) {
				    matchLevel=1;
				}
				else {
				    matchLevel=0;
				}

				if (matchLevel==0) { 
				    projectMatches.add(config);
				}
				else if (matchLevel==1) { 
				    emptyProgramMatches.add(config);
				}
				else if (matchLevel==2) { 
				    programMatches.add(config);
				}
				
					
			}

			// if no full match of progName allow one of other program
			// of the same project
			if (programMatches.isEmpty()) {
			    if (!emptyProgramMatches.isEmpty()) {
			        return emptyProgramMatches;
			    } 
				return projectMatches;
			}
			
			return programMatches;
			
		} catch (CoreException e) {
			Log.error("", e);
			// An empty list makes getLaunchConfig create a new configuration.
			return Collections.emptyList();
		}
	}

	
	protected ILaunchConfiguration 
	createConfiguration(IProject input, String progName, String mode) {
	    
		ILaunchConfiguration config = null;
		ILaunchConfigurationWorkingCopy wc = null;
		try {
			ILaunchConfigurationType configType =
					getConfigurationType(getLaunchManager());
			
			// A null container stores the configuration locally; the generated name is made
			// unique, so repeated creation for one project gives distinct names.
			wc = configType.newInstance(
					null, getLaunchManager()
					.generateLaunchConfigurationName(
					        buildName(input,progName, mode)));
			LaunchParams settings=new LaunchParams();
	         
			settings.projectName=input.getName();
			settings.programFile=progName;
            CompilationResult device=
                ProjectFiles.loadDevice(input);
            
            // The device name is set only when the project's device loads as a valid compilation
            // result.
            if (CompilationResult.isValid(device)) {
                settings.deviceName=
                    device.getName();
            }
			
            LaunchSupport.saveAttributes(settings, 
					wc);
			
			config = wc.doSave();
		} catch (Exception e) {
			IdeUtil.logAndShowError("Error","Could not create launch config ", e);
			// Null makes getLaunchConfig skip the dialog and dolaunch launch nothing.
			config = null;
		}
		return config;
	}

	/**
	 * Build the name for a new launch configuration
	 */
	
	protected String buildName(IProject input, String progName, String mode) {
	    
		String name=null;
		try {
			String projectName = input.getName();
			
			// The name uses only the project name and the simulator flag; project "Plant" gives
			// "Plant (sim)".
			if (isSimulator()) {
			    name = projectName + " (sim)";
			}
			else {
			    name = projectName + " (hw)";
			}
			return name;
		} catch (Exception e) {
		    IdeUtil.logError("error creating launch name "+e.getMessage());
			// Fallback name when building the name throws.
			return "X";
		}
	}

	
}
