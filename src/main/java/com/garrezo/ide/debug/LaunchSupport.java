package com.garrezo.ide.debug;

import com.garrezo.debug.DebugProcesses;
import com.garrezo.debug.LaunchParams;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.ProjectFiles;
import com.garrezo.ide.editors.LaunchableInfo;
import com.garrezo.ide.editors.LaunchableTarget;
import com.garrezo.iec61131.compiler.CompilationResult;
import com.garrezo.iec61131.compiler.CompiledOutput;
import com.garrezo.iec61131.compiler.DeviceRegistry;
import com.garrezo.iec61131.compiler.MessageText;
import com.garrezo.util.LicenceManager;
import com.garrezo.util.Log;
import com.garrezo.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchMode;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;

/**
 * Assorted functionality to support launching, launch parameters and so on
 */
public class LaunchSupport {

    /**
     * Launch configuration type ids; LAUNCHHW_ID is a separate type from LAUNCH_ID.
     */
    public static final String LAUNCH_ID = "com.garrezo.ide.debug.launch";
    public static final String LAUNCHHW_ID = "com.garrezo.ide.debug.launchhw";

    /**
     * The simulator's launch configuration type, LAUNCH_ID, or the hardware's, LAUNCHHW_ID; the launch shortcuts and
     * the launch delegates both ask here.
     */
    public static ILaunchConfigurationType getConfigurationType(boolean simulator) {
        return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(simulator ? LAUNCH_ID : LAUNCHHW_ID);
    }

    /**
     * Attribute keys under which LaunchParams fields are stored in a launch configuration.
     * Renaming a key makes existing saved configurations fall back to the defaults in
     * loadAttributes.
     */
    public static final String ATTR_PROJECT_NAME = "com.garrezo.ide.debug.debugModel.ATTR_PROJECT_NAME";
    public static final String ATTR_PROGRAM_FILE = "com.garrezo.ide.debug.debugModel.ATTR_PROGRAM_FILE";
    private static final String ATTR_POUNAME = "com.garrezo.ide.debug.debugModel.ATTR_POUNAME";
    private static final String ATTR_DEBUG_BUILD = "com.garrezo.ide.debug.debugModel.ATTR_DEBUG_BUILD";
    private static final String ATTR_DEVICE_NAME = "com.garrezo.ide.debug.debugModel.ATTR_DEVICE_NAME";
    private static final String ATTR_TARGET_ADDRESS = "com.garrezo.ide.debug.debugModel.ATTR_TARGET_ADDRESS";
    private static final String ATTR_TIMES_TO_RUN = "com.garrezo.ide.debug.debugModel.ATTR_TIMES_TO_RUN";
    private static final String ATTR_CYCLE_MSECS = "com.garrezo.ide.debug.debugModel.ATTR_CYCLE_MSECS";
    private static final String ATTR_VERBOSE_LEVEL = "com.garrezo.ide.debug.debugModel.ATTR_VERBOSE_LEVEL";
    private static final String ATTR_SHOW_VARIABLES = "com.garrezo.ide.debug.debugModel.ATTR_SHOW_VARIABLES";

    private static final String ATTR_START_PAUSED = "com.garrezo.ide.debug.debugModel.ATTR_START_PAUSED";
    private static final String ATTR_COLD_REBOOT = "com.garrezo.ide.debug.debugModel.ATTR_COLD_REBOOT";


    private static final String DEFAULT_TARGET_ADDRESS = "127.0.0.1";

    /**
     * Update a live launchConfigurationWorkingCopy from the given launch parameters
     *
     * @param lp
     * @param wc
     * @return the textual error, if any.
     */
    public static String saveAttributes(LaunchParams lp, ILaunchConfigurationWorkingCopy wc) {
        // Stays empty on success, so callers test for an empty string rather than null. The
        // message of a failure may itself be null.
        String err = "";
        try {
            // A failure on any setAttribute stops the sequence, so the attributes before it are
            // written and those after it are not.
            wc.setAttribute(ATTR_PROJECT_NAME, lp.projectName);
            wc.setAttribute(ATTR_PROGRAM_FILE, lp.programFile);
            wc.setAttribute(ATTR_POUNAME, lp.pouName);

            wc.setAttribute(ATTR_TIMES_TO_RUN, lp.timesToRun);
            wc.setAttribute(ATTR_CYCLE_MSECS, lp.cycleMsecs);
            wc.setAttribute(ATTR_VERBOSE_LEVEL, lp.verboseLevel);
            wc.setAttribute(ATTR_SHOW_VARIABLES, lp.showVariables);

            wc.setAttribute(ATTR_COLD_REBOOT, lp.coldReboot);
            wc.setAttribute(ATTR_START_PAUSED, lp.startPaused);


            wc.setAttribute(ATTR_DEVICE_NAME, lp.deviceName);
            // The target address goes through the accessor pair on both save and load, so
            // LaunchParams may normalise it.
            wc.setAttribute(ATTR_TARGET_ADDRESS, lp.getTargetAddress());
            wc.setAttribute(ATTR_DEBUG_BUILD, lp.debugBuild);
        } catch (Exception e) {
            err = e.getMessage();
        }
        return err;
    }

    /**
     * Load launch parameters values from config
     *
     * @param lp The target, reset before being filled.
     * @param config
     */
    public static void loadAttributes(LaunchParams lp, ILaunchConfiguration config) {
        // The reset runs first, so fields not read below, and fields not reached when a read
        // throws, keep reset values rather than stale ones.
        try {
            // Reset
            lp.reset();
            // Fill new values
            lp.projectName = config.getAttribute(ATTR_PROJECT_NAME, "");
            // Programs are compiled and run by project, so the program goes by the project's name.
            lp.programName = lp.projectName;
            lp.programFile = config.getAttribute(ATTR_PROGRAM_FILE, "");
            lp.pouName = config.getAttribute(ATTR_POUNAME, "");

            // Defaults apply when the key is absent: one run, a 50 ms cycle, verbose level 0, and
            // all flags off.
            lp.timesToRun = config.getAttribute(ATTR_TIMES_TO_RUN, 1);
            lp.cycleMsecs = config.getAttribute(ATTR_CYCLE_MSECS, 50);
            lp.verboseLevel = config.getAttribute(ATTR_VERBOSE_LEVEL, 0);
            lp.showVariables = config.getAttribute(ATTR_SHOW_VARIABLES, false);

            lp.coldReboot = config.getAttribute(ATTR_COLD_REBOOT, false);
            lp.startPaused = config.getAttribute(ATTR_START_PAUSED, false);

            lp.deviceName = config.getAttribute(ATTR_DEVICE_NAME, "");
            // A configuration without a stored address targets the local host.
            lp.setTargetAddress(config.getAttribute(ATTR_TARGET_ADDRESS, DEFAULT_TARGET_ADDRESS));
            lp.debugBuild = config.getAttribute(ATTR_DEBUG_BUILD, false);
        } catch (Exception e) {
            // Errors are reported through lp rather than thrown, leaving lp partially filled.
            lp.reportError("error filling from config: " + e.getMessage());
        }
    }

    /**
     * Default conversions from selections, objects, collections, resources and more
     *
     * @return a valid launchable or a null-launchable on non-acceptable inputs
     */
    public static LaunchableInfo toLaunchable(Object sel) {
        // Never returns null. Unacceptable input yields NULL_INSTANCE, which callers test with
        // isLaunchableNull.
        if (sel == null) {
            return LaunchableTarget.NULL_INSTANCE;
        }
        if (sel instanceof LaunchableInfo) {
            return (LaunchableInfo) sel;
        }
        // Each element is converted recursively and null launchables are dropped, so a selection
        // with one usable item behaves like a single selection.
        List<LaunchableInfo> li = new ArrayList<>();
        // Iteration options: 1) if list - iterate
        if (sel instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) sel;
            List<?> list = ssel.toList();
            for (Object object : list) {
                LaunchableInfo launchable = toLaunchable(object);
                if (!launchable.isLaunchableNull()) {
                    li.add(launchable);
                }
            }
        } else if (sel instanceof Collection) {
            for (Object object : (Collection<?>) sel) {
                LaunchableInfo launchable = toLaunchable(object);
                if (!launchable.isLaunchableNull()) {
                    li.add(launchable);
                }
            }
        }
        if (!li.isEmpty()) {
            // Unless it was a singleton selection, it's built as as launchable within multiple selection
            LaunchableInfo lInfo = li.get(0);
            // For two or more usable items, the result takes the file name and project of the
            // first one and is flagged as coming from a multiple selection.
            if (li.size() > 1) {
                LaunchableTarget multiple = new LaunchableTarget(lInfo.getLaunchableFileName(), lInfo.getProject());
                multiple.setFromMultiple(true);
                return multiple;
            }
            return lInfo;
        }
        // Then, no acceptable selection there
        if (sel instanceof org.eclipse.ui.IEditorPart) {
            org.eclipse.ui.IEditorPart ep = (org.eclipse.ui.IEditorPart) sel;
            return toLaunchable(ep.getEditorInput());
        }
        if (sel instanceof org.eclipse.ui.IFileEditorInput) {
            org.eclipse.ui.IFileEditorInput fie = (org.eclipse.ui.IFileEditorInput) sel;
            IFile file = fie.getFile();
            return toLaunchable(file);
        }
        if (sel instanceof IResource) {
            IResource res = (IResource) sel;
            if (res.isAccessible()) {
                // Only a source file placed directly under a project is launchable. Files in
                // subfolders and non-source files give NULL_INSTANCE.
                if (res.getType() == IResource.FILE && res.getParent().getType() == IResource.PROJECT) {
                    if (ProjectFiles.isSourceFileName(res.getName())) {
                        return GebLaunchDelegate.createGebLaunchable((IProject) res.getParent(), res.getName());
                    }
                    return LaunchableTarget.NULL_INSTANCE;
                }

                // A project is launchable only with the IEC nature, and then with no program file.
                // A CoreException is logged and ends in NULL_INSTANCE.
                if (res.getType() == IResource.PROJECT) {
                    try {
                        IProject project = res.getProject();
                        if (project.hasNature("com.garrezo.ide.IecNature")) {
                            return GebLaunchDelegate.createGebLaunchable((IProject) res, null);
                        }
                    } catch (CoreException e) {
                        Log.error("adapting resource ForLaunchable", e);
                    }
                }
            }
        }

        // fall
        return LaunchableTarget.NULL_INSTANCE;
    }

    // Creates a new status from a string
    private static Status errorStatus(String msg) {
        return IdeUtil.createErrorStatus(msg);
    }

    // ///// Launchparams validation

    /**
     * Validate contents of the Launch Params. Note: validation on existence of source files involves resources access.
     *
     * @param lp      current launch parameters
     * @param project optional to check against
     * @param mode    one of the launch modes
     * @param partialValidation only check minimally
     * @return an OK status means no problems, o/w error describing it
     */
    public static IStatus validateLaunch(LaunchParams lp, IProject project, String mode, boolean partialValidation) {
        // Checks run cheapest first, and the first failure is returned. Any exception becomes an
        // error status instead of escaping.
        try {
            if (lp.isIncomplete()) {
                return errorStatus("Bad parameters: " + lp.describe());
            }
            // If no project name.. early exit
            if (StringUtil.isEmpty(lp.projectName)) {
                return errorStatus("Bad parameters: " + lp.describe());
            }
            // Should match project, if any supplied.
            if (project != null && !lp.projectName.equals(project.getName())) {
                return errorStatus("Bad project name");
            }
            // Must be an IEC nature
            IProject prj = IdeUtil.getProjectByName(lp.projectName);
            if (prj == null || !prj.isAccessible() || !prj.hasNature("com.garrezo.ide.IecNature")) {
                return errorStatus("Project not accesible, or not GEB nature");
            }

            // Program file, if not empty, is looked up
            if (StringUtil.isNotEmpty(lp.programFile)) {
                IResource resourceFor = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(lp.projectName + "/" + lp.programFile));
                if (resourceFor == null) {
                    return errorStatus(MessageFormat.format("File not found: {0}", lp.programFile));
                }
            }
            // Partial validation skips the device, licence, output support and address checks.
            if (!partialValidation) {
                // Do we have a device?
                if (StringUtil.isEmpty(lp.deviceName)) {
                    return errorStatus("Select a device");
                }
                CompilationResult compRes = DeviceRegistry.getInstance().getDevice(lp.deviceName);
                String licErr = LicenceManager.getInstance().getUnavailableReason(compRes);
                if (licErr != null) {
                    return errorStatus(MessageFormat.format("Cannot use device {0} for this action: {1}", lp.deviceName, MessageText.format(licErr)));
                }
                // Debug is on for debug mode, or when a debug build is requested in any mode other
                // than run. For example, genbin with debugBuild set is true, while run with
                // debugBuild set is false.
                boolean isDebug = mode.equals(DEBUG_MODE) ||
                        (lp.debugBuild && !mode.equals(RUN_MODE));
                // device must support actions requested
                CompiledOutput co = null;
                // Only the four known modes set co, so any other mode reaches co.isUnsupported()
                // with co still null, and the catch reports it as an unexpected error.
                if (mode.equals(RUN_MODE)) {
                    co = compRes.getRunOutput(false);
                } else if (mode.equals(DEBUG_MODE)) {
                    co = compRes.getRunOutput(true);
                } else if (mode.equals(TXBIN_MODE)) {
                    co = compRes.getTxbinOutput(); // does not vary!
                } else if (mode.equals(GENBIN_MODE)) {
                    co = compRes.getBinaryOutput(isDebug);
                }
                String actionText = launchModeLabel(mode);
                if (co.isUnsupported()) {
                    return errorStatus(MessageFormat.format("Device {0} does not support {1} {2}", lp.deviceName, actionText, isDebug ? "in debug mode" : ""));
                }
                // The txbin output is the same for debug and non-debug, so debug support for txbin
                // is checked separately on the debug binary output.
                if (mode.equals(TXBIN_MODE) && isDebug) {
                    // additional check
                    CompiledOutput dboutput = compRes.getBinaryOutput(true);
                    if (dboutput.isUnsupported()) {
                        return errorStatus(MessageFormat.format("Device {0} does not support {1}", lp.deviceName, "debug mode"));
                    }
                }
                // remote address must be supplied if the output requires it
                if (StringUtil.isEmpty(lp.getTargetAddress()) && co.requiresRemoteAddress()) {
                    return errorStatus(MessageFormat.format("Device {0} requires a remote address for this action", lp.deviceName));
                }
            }
        } catch (Exception e) {
            Log.error("error checking pars", e);
            return errorStatus("Unexpected errror testing launching parameters " + e.getMessage());
        }
        return Status.OK_STATUS;
    }

    ////// Dialogs

    /**
     * Open the launch dialog
     * <p>
     * NOTE: <b>It uses the Async UI thread to proceed</b>
     *
     * @param lc      Config to start from, or null
     * @param mode    The mode (debug, run, txbin, genbin
     * @param isEclipseName    If eclipse dialog is to be opened instead GEB one
     */
    public static void openLaunchDialog(ILaunchConfiguration lc, String mode, boolean isEclipseName) {
        // Returns at once. The dialog opens later on the UI thread, so this may be called from any
        // thread.
        String groupId = launchGroupId(mode, isEclipseName);
        Display.getDefault().asyncExec(new LaunchDialogOpener(lc, groupId));
    }

    public static String launchGroupId(String mode, boolean isEclipseName) {
        // Only run and debug can use the generic Eclipse dialogs, and txbin and genbin always use
        // their own groups. An unknown mode gives an empty id. A null mode throws, because switch
        // on a null String throws.
        switch (mode) {
            case RUN_MODE:
                return isEclipseName ? RUN_GROUP_ECLIPSE : RUN_GROUP;
            case DEBUG_MODE:
                return isEclipseName ? DEBUG_GROUP_ECLIPSE : DEBUG_GROUP;
            case TXBIN_MODE:
                return TXBIN_GROUP;
            case GENBIN_MODE:
                return GENBIN_GROUP;
        }
        return "";
    }

    //// running modes

    // The modes
    public static final String TXBIN_MODE = "txbin";
    public static final String GENBIN_MODE = "genbin";
    public static final String RUN_MODE = "run";
    public static final String DEBUG_MODE = "debug";

    // Corresponding launch groups
    public static final String TXBIN_GROUP = "com.garrezo.ide.launchGroup.txbin";
    public static final String GENBIN_GROUP = "com.garrezo.ide.launchGroup.genbin";
    public static final String RUN_GROUP = "com.garrezo.ide.launchGroup.run";
    public static final String DEBUG_GROUP = "com.garrezo.ide.launchGroup.debug";

    // GEB-Eclipse run dialogs analog for debug/run modes
    public static final String RUN_GROUP_ECLIPSE = "org.eclipse.debug.ui.launchGroup.run";
    public static final String DEBUG_GROUP_ECLIPSE = "org.eclipse.debug.ui.launchGroup.debug";

    /**
     * These helpers compare with the constant first, so a null mode gives false instead of
     * throwing.
     */
    public static boolean isRunMode(String mode) {
        return RUN_MODE.equals(mode);
    }

    public static boolean isDebugMode(String mode) {
        return DEBUG_MODE.equals(mode);
    }

    public static boolean isRunOrDebugMode(String mode) {
        return isRunMode(mode) || isDebugMode(mode);
    }

    public static boolean isGenbinMode(String mode) {
        return GENBIN_MODE.equals(mode);
    }

    public static boolean isTxbinMode(String mode) {
        return TXBIN_MODE.equals(mode);
    }

    /**
     * @return the label of the given launch mode, or "?" if unknown
     */
    public static String launchModeLabel(String mode) {
        var lm = DebugPlugin.getDefault().getLaunchManager();
        ILaunchMode launchMode = lm.getLaunchMode(mode);
        // The '&' mnemonic markers of the label are replaced by spaces.
        return launchMode != null ? launchMode.getLabel().replace('&', ' ') : '?' + "";
    }

    /**
     * Answer number of GEB processes that are running at the moment.
     */
    public static int countActiveLaunches() {
        // Count processes that are not terminated and are GEB processes
        int cnt = 0;
        // Counts only live GEB processes among all launches known to the launch manager.
        IProcess[] processes = DebugPlugin.getDefault().getLaunchManager().getProcesses();
        for (IProcess iProcess : processes) {
            if (!iProcess.isTerminated() && DebugProcesses.isGebProcess(iProcess)) {
                cnt++;
            }
        }
        return cnt;
    }

}
