/*
 * Gathers diagnostic information about the running installation and shows it in a dialog.
 * getDiagnostics writes a report into one StringBuilder while collecting warnings and exceptions
 * in separate lists. It then appends those lists as trailing sections and returns both, so execute
 * can show the problems as a summary and the report as detail. A failed root directory check skips
 * the checks that depend on it. An unexpected exception is caught and reported rather than thrown.
 * getPluginsInfo and getLicence are separate static helpers that execute does not call.
 */
package com.garrezo.ide.handlers;

import com.garrezo.core.AppInfo;
import com.garrezo.ide.GebPlugin;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.update.Updater;
import com.garrezo.iec61131.compiler.CompilationResult;
import com.garrezo.iec61131.compiler.DeviceRegistry;
import com.garrezo.plcopen.TestJAXB;
import com.garrezo.util.DiagnosticsResult;
import com.garrezo.util.FileUtil;
import com.garrezo.util.Licence;
import com.garrezo.util.LicenceManager;
import com.garrezo.util.LicenceType;
import com.garrezo.util.Log;
import com.garrezo.util.StringUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.osgi.framework.Bundle;

/**
 * Menu->Diagnose handler and diagnostic info 
 */
public class Diagnose extends AbstractHandler implements IHandler {

    @Override
    public Object execute(ExecutionEvent event) {
        
        // problems are the collected warning and error lines; text is the full report, which
        // repeats those lines at its end.
        DiagnosticsResult<List<String>, ? extends CharSequence> result = getDiagnostics();
        List<String> warnings = result.problems;
        CharSequence text = result.text;
        
        // MessageFormat formats the count with the locale's number format: 3 gives "3
        // errors/warnings", and 1500 may give "1,500 errors/warnings".
        String msgTitle = warnings.isEmpty() ? "No errors/warnings"
                : MessageFormat.format("{0} errors/warnings", warnings.size()); //$NON-NLS-1$;
                
        StringBuilder outputTextSb = new StringBuilder(msgTitle).append("\n\n"); //$NON-NLS-1$

        for (String w : warnings) {
            outputTextSb.append(w).append("\n"); //$NON-NLS-1$
        }

        // The summary is the dialog's main text and the full report its third argument; the title
        // repeats the count.
        IdeUtil.showTextDialog(MessageFormat.format("Diagnostics: {0} errors/warnings", warnings.size()), //$NON-NLS-1$
                outputTextSb.toString(), text);

        return null;
    }

    /**
     * The report runs: version and licence, directories, JRE, then (if the root directory is
     * usable) tmp, workspace, log and devices. After that come the startup script, updater and
     * JAXB status, the errors/warnings and exceptions sections, and a closing rule.
     */
    public static DiagnosticsResult<List<String>, ? extends CharSequence> getDiagnostics() {

        StringBuilder sb = new StringBuilder();

        // Each entry appears twice: in the returned problem list and in the report's
        // errors/warnings section.
        List<String> errorsWarnings = new ArrayList<>();
        // Caught exceptions, kept for the stack trace section at the end of the report.
        List<Exception> exceptions = new ArrayList<>();

        try {

            LicenceManager licMan = LicenceManager.getInstance();
            String version = AppInfo.getVersion();
            sb.append(MessageFormat.format("Acme Controls - version {0}\n", version)); //$NON-NLS-1$
            sb.append(MessageFormat.format("Licence mode: {0}\n", licMan.getLicenceState())); //$NON-NLS-1$
            if (licMan.hasLicence()) {
                Licence lic = licMan.getLicence(false);

                sb.append(MessageFormat.format("License number: {0}", lic.getKey())).append("\n"); //$NON-NLS-1$
                sb.append(MessageFormat.format("License type: {0}", lic.type)).append("\n"); //$NON-NLS-1$
                // The distributor line appears only for OEM licences with a non-empty distributor.
                if (lic.type == LicenceType.OEM) {
                    String oe = lic.getDistributor();
                    if (StringUtil.isNotEmpty(oe)) {

                        sb.append(MessageFormat.format("License issued by OEM: {0}", oe)).append("\n"); //$NON-NLS-1$
                    }
                }
            } else {
                sb.append("No license\n"); //$NON-NLS-1$
            }

            String rootDirStr = AppInfo.getMainDir().getAbsolutePath();
            sb.append("\n").append(MessageFormat.format("MainDir=[{0}]", rootDirStr)).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

            sb.append(MessageFormat.format("DevicesDir=[{0}]", FileUtil.getPath(AppInfo.getDevicesDir()))) //$NON-NLS-1$
                    .append("\n"); //$NON-NLS-1$

            boolean rootDrOk = true;

            // Only a warning, so the checks go on.
            if (!FileUtil.isPlainAscii(rootDirStr)) {

                errorsWarnings.add(MessageFormat.format("WARNING: bad rootDir (spaces or non-ascii characters?) : [{0}]", //$NON-NLS-1$
                        rootDirStr));

            }

            // A missing or unreadable directory sets rootDrOk to false, which skips the tmp,
            // workspace, log, device and unloadable-class checks below.
            if (!IdeUtil.getAppDirectory().isDirectory() || !IdeUtil.getAppDirectory().canRead()) {
                errorsWarnings.add(MessageFormat.format("ERROR: rootDir not exists or not readable : [{0}]", rootDirStr)); //$NON-NLS-1$
                rootDrOk = false; // futher checks not possible
            }

            String javaHome = System.getProperty("java.home"); //$NON-NLS-1$
            // The bitness goes straight after the java.home path, giving for example
            // "JRE=[<home>(64) <version>]".
            sb.append(MessageFormat.format("JRE=[{0}{1} {2}]", javaHome, AppInfo.isJre64() ? "(64)" : "(32)",  //$NON-NLS-1$ //$NON-NLS-2$
                            AppInfo.getRuntimeVersion())).append("\n"); //$NON-NLS-2$

            if (rootDrOk) {

                File tmpDir = AppInfo.getTmpDir();

                sb.append(MessageFormat.format("TmpDir=[{0}]", tmpDir)).append("\n"); //$NON-NLS-1$
                // Tmp directory problems count as warnings, while a missing device directory is an
                // error.
                if (!tmpDir.isDirectory() || !tmpDir.canRead() || !tmpDir.canWrite()) {

                    errorsWarnings.add(MessageFormat.format("WARNING: tmpDir not exists or not writable : [{0}]", //$NON-NLS-1$
                            tmpDir));

                }

                String devDirStr = AppInfo.getDevicesDir().getAbsolutePath();
                
                sb.append(MessageFormat.format("WorkspaceDir=[{0}]", IdeUtil.getWorkspaceDirectory().toString())) //$NON-NLS-1$
                    .append("\n"); //$NON-NLS-1$
                
                sb.append(MessageFormat.format("LogFile=[{0}]", FileUtil.getLogFilePath())) //$NON-NLS-1$
                        .append("\n"); //$NON-NLS-1$

                if (!AppInfo.getDevicesDir().isDirectory() || !AppInfo.getDevicesDir().canRead()) {

                    errorsWarnings.add(MessageFormat.format("ERROR: deviceDir not exists or not readable : [{0}]", devDirStr)); //$NON-NLS-1$

                } else {

                    // An exception here is contained so the rest of the report still runs; it goes
                    // both into the messages and into the stack trace section.
                    try {
                        DeviceRegistry dr = DeviceRegistry.getInstance();
                        LicenceManager licMan2 = LicenceManager.getInstance();
                        sb.append("Devices: (* = not available)\n"); //$NON-NLS-1$
                        for (String devName : dr.getDeviceNames()) {
                            CompilationResult dev = dr.getDevice(devName);

                            // Devices the licence does not allow are marked.
                            boolean devLicenceNotAvailable = licMan2.getUnavailableReason(dev) != null;
                            String desc = dev.getDescription();
                            // Devices for which getUnavailableReason returns a reason are listed
                            // under CompilationResult.markUnavailable's form of the name instead
                            // of the plain name.
                            String devDisplayName = devLicenceNotAvailable ? CompilationResult.markUnavailable(devName) : devName;
                            sb.append(" [").append(devDisplayName).append("] ").append(desc).append("\n");
                        }

                        sb.append("\n"); //$NON-NLS-1$
                    } catch (Exception e) {

                        errorsWarnings.add(MessageFormat.format("ERROR: exception reading devices : [{0}]", //$NON-NLS-1$
                                e.getMessage()));
                        exceptions.add(e);
                    }

                }

                // A non-empty class name from AppInfo is reported as a load failure.
                String s = AppInfo.getUnloadableClassName();
                if (StringUtil.isNotEmpty(s)) {
                    errorsWarnings.add("Could not load class " + s); //$NON-NLS-1$
                }

            }
            
            // Written whether or not the root directory checks passed.
            sb.append(MessageFormat.format("startupScript: {0}",  //$NON-NLS-1$
                    GebPlugin.getInstance().getStartupArg("gebstartscript") )) //$NON-NLS-1$
            .append("\n");

            Updater updater = GebPlugin.getInstance().getUpdater();
            sb.append(MessageFormat.format("Updater info: {0}", updater.describe())).append("\n"); //$NON-NLS-1$

            // test jaxb classload issues
            String ret = TestJAXB.testForJaxbClassLoadingIssues();
            // The JAXB test passes only when its returned string starts with an XML declaration;
            // anything else is reported verbatim as the error.
            if (!ret.startsWith("<?xml")) { //$NON-NLS-1$
                errorsWarnings.add("Error in JAXB classloading: " + ret); //$NON-NLS-1$
            } else {
                sb.append("JAXB classloading : OK\n"); //$NON-NLS-1$
            }

        } catch (Exception exc) {

            // Anything thrown above ends the remaining checks, but the report built so far is kept
            // and the exception is added to both lists.
            errorsWarnings.add(MessageFormat.format("ERROR: unexpected exception: [{0}]", exc.getMessage())); //$NON-NLS-1$
            exceptions.add(exc);
        }

        // Section headers are written only for non-empty lists, so a clean run ends with just the
        // closing rule.
        if (!errorsWarnings.isEmpty()) {
            sb.append("\n").append("------------------").append("errors/warnings").append("----------------------------").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        for (String s : errorsWarnings) {
            sb.append(s).append("\n"); //$NON-NLS-1$
        }

        if (!exceptions.isEmpty()) {
            sb.append("\n").append("--------------------").append("exceptions").append("-------------------------------").append("\n");
        }

        // exceptions
        for (Exception exc : exceptions) {

            sb.append(Log.stackTrace(exc, 10)).append("\n"); //$NON-NLS-1$
        }

        sb.append("\n").append("==============================================").append("\n");

        // Returns the list and builder themselves, not copies.
        return DiagnosticsResult.of(errorsWarnings, sb);

    }

    // lists all installed bundles
    public static CharSequence getPluginsInfo() {

        StringBuilder sb = new StringBuilder();

        // Bundles come from the plugin bundle's context, and the sort uses String.compareTo on
        // symbolic names, so it is case-sensitive.
        Bundle[] bundles = GebPlugin.getInstance().getBundle().getBundleContext().getBundles();

        // sort by symbolic name
        Arrays.sort(bundles, (b1, b2) -> b1.getSymbolicName().compareTo(b2.getSymbolicName()));

        for (Bundle b : bundles) {
            sb.append(b.getSymbolicName()).append("\t").append(b.getVersion()); //$NON-NLS-1$

            // The state is the numeric OSGi Bundle state constant, for example 32 for ACTIVE.
            sb.append("\t").append("s:").append(b.getState()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return sb;
    }

    public static Licence getLicence() {

        // Parses the raw licence data from AppInfo directly, without going through LicenceManager.
        return Licence.parse(AppInfo.getLicenceData());

    }

}
