/*
 * Static helpers that let plugin code show dialogs, find the current project and workspace files,
 * log, cache SWT colors, images and cursors, save dirty editors and work out install locations. UI
 * work is wrapped in small Runnable tasks and handed to the SWT Display. With syncExec the caller
 * blocks until the task has run, and with asyncExec the task is only queued. The three caches are
 * static maps shared by every caller and filled lazily, and disposeCachedResources disposes and
 * empties the color and image maps. Several lookups of the active window, selection or editor
 * catch failures and answer null instead.
 */
package com.garrezo.ide;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.navigator.CommonNavigator;

import com.garrezo.core.AppInfo;
import com.garrezo.core.IdeLocations;
import com.garrezo.util.FileUtil;
import com.garrezo.util.LicenceManager;
import com.garrezo.util.LicenceState;
import com.garrezo.util.Log;
import com.garrezo.util.OemInfo;
import com.garrezo.util.StringUtil;

/**
 * static methods for ui & resources
 */
public class IdeUtil
{
    public static final String diagramEditorId = "com.garrezo.DiagramEditor";
    public static final String ladderVariablesViewId = "com.garrezo.graphiti.laddervariablesview";
    
    /**
     * Set once by getTextFont from the JFace font registry and reused afterwards.
     */
    private static Font textFont;
    // color cache
    private static final HashMap<RGB, Color> colorCache = new HashMap<>();
    /**
     * Images by caller-chosen key; only non-null loader results are stored.
     */
    private static final HashMap<String, Image> imageCache = new HashMap<>();
    
    /**
     * Cursors keyed by SWT cursor constant such as SWT.CURSOR_WAIT; filled by getCachedCursor.
     */
    private static final HashMap<Integer, Cursor> cursorCache = new HashMap<>();
    

    /**
     * Runs the dialog task through Display.getDefault().syncExec, so the calling thread waits
     * until the task has run; on the UI thread syncExec runs it directly. details may be null, as
     * showMessage passes.
     */
    public static void showMessageOnUi(String title, String message, String details) {
        MessageDialogTask task = new MessageDialogTask(title, message, details);
        Display.getDefault().syncExec(task);
    }

    public static void showMessage(String title, String message) {
        showMessageOnUi(title, message, null);
    }

    /**
     * Same as showMessageOnUi, but setKind(MessageDialog.ERROR) is called before syncExec so the
     * task carries the error kind when it runs.
     */
    public static void showErrorOnUi(String title, String message, String details) {
        MessageDialogTask task = new MessageDialogTask(title, message, details);
        task.setKind(MessageDialog.ERROR);
        Display.getDefault().syncExec(task);
    }

    public static void showError(String title, String message) {
        showErrorOnUi(title, message, null);
    }

    /**
     * Opens the dialog directly without switching threads, so SWT needs this call to come from the
     * UI thread; the active shell used as parent may be null.
     */
    public static boolean confirm(String title, String message) {
        Shell shell = getActiveShell();
        return MessageDialog.openConfirm(shell, title, message);
    }
    
    /**
     * Returns true when the first button (acceptMsg) is pressed, since it has index 0. Any other
     * button or closing the dialog returns false.
     */
    public static boolean askChoice(String title, String message, String acceptMsg, String rejectMsg) {
    	String[] buttons = new String[] { acceptMsg, rejectMsg };
    	MessageDialog confirmDlg = new MessageDialog(getActiveShell(), title, null, message,
    			MessageDialog.CONFIRM, buttons, 0);
    	int conf = confirmDlg.open();
    	if (conf == 0) {
    		return true;
    	}
    	return false;
    }

    // Displays the error message and logs the exception
    public static void logAndShowError(String title, String message, Exception e) {
        // Shown as an information dialog, not an error, with the exception text on its own line;
        // e.g. message "Save failed" and an exception with a null message show "Save
        // failed\nnull". The log entry joins title and message with ": ".
        showMessage(title, message + "\n" + e.getMessage());
        Log.logException(title + ": " + message, e);
    }

    /**
     * Null when there is no active workbench window, for example when called off the UI thread, or
     * when the workbench can't be reached; that exception case is logged.
     */
    public static Shell getActiveShell() {
        try {
            IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            return (win == null) ? null : win.getShell();
        } catch (Exception e) {
            Log.logException("exception in get shell ", e);
            return null;
        }
    }

    /**
     * Prefers the calling thread's display; Display.getDefault creates or returns the default
     * display when the thread has none.
     */
    public static Display getDisplay() {
        Display d = Display.getCurrent();
        if (d == null) {
            d = Display.getDefault();
        }
        return d;
    }
    
    /**
     * True only on a thread that owns a display, which in the workbench is the UI thread.
     */
    public static boolean isUiThread() {
    	if (Display.getCurrent() != null) {
    		return true;
    	}
    	return false;
    }

    /**
     * Uses the cached wait cursor so repeated calls don't create new cursors; without an active
     * shell nothing happens.
     */
    public static void showWaitCursor() {
        Shell shell = getActiveShell();
        if (shell != null) {
            shell.setCursor(getCachedCursor(SWT.CURSOR_WAIT));
        }
    }

    /**
     * Setting null restores the shell's default cursor; the cached wait cursor stays in the cache
     * for reuse.
     */
    public static void clearWaitCursor() {
        Shell shell = getActiveShell();
        if (shell != null) {
            shell.setCursor(null);
        }
    }

    /**
     * The dialog is shown first and synchronously so the user sees it before the workbench closes;
     * close failures are ignored because the process then exits with status 0 regardless.
     */
    public static void closeOnFatalError(Exception e) {
        Log.logException("Closing on fatal error", e);
        showMessageOnUi(Messages.GprIde_FatalError, Messages.GprIde_FatalErrorWillClose, e.getMessage());
        try {
            PlatformUI.getWorkbench().close();
        } catch (Exception ex) {
        }
        System.exit(0);
    }

	/**
	 * saveAllEditors(false) saves every dirty editor without asking; each step's failure is
	 * ignored so System.exit is still reached.
	 */
	public static void saveAllAndExit() {
        try {
            PlatformUI.getWorkbench().saveAllEditors(false);
        } catch (Exception e) {
        }
        try {
            PlatformUI.getWorkbench().close();
        } catch (Exception e) {
        }
        System.exit(0);
    }

    /**
     * Always a non-error text dialog; the caller waits like with showMessageOnUi.
     */
    public static void showTextDialog(String title, String label, CharSequence text) {
        showTextDialogOnUi(title, label, text, false);
    }

    public static void showTextDialogOnUi(String title, String label, CharSequence text, boolean error) {
        Display.getDefault().syncExec(new OpenTextDialogTask(title, label, text, error));
    }
    
    /**
     * Returns "NA" outside a running platform. With a file-based configuration location this is a
     * "com.garrezo.ide" subfolder. With no configuration location it is the plugin state
     * location. With a non-file location f stays null.
     */
    public static String getConfigDirectory() {
        if (!isEclipseRunning()) {
        	return "NA";
        }
        
        Location loc = Platform.getConfigurationLocation();
        File f = null;
        if (loc != null) {
            URL url = loc.getURL();
            // Only file URLs map to a directory; url.getFile keeps the path part, so a location of
            // file:/opt/cfg/ gives /opt/cfg/com.garrezo.ide.
            if (url != null && url.getProtocol().startsWith("file")) {
            	f = new File(url.getFile(), "com.garrezo.ide");
            } 
        } else {
            	f = GebPlugin.getInstance().getStateLocation().makeAbsolute().toFile();
        }
    	// Creates only the last folder level; mkdir reports failure by returning false, which is
    	// ignored, and the path is returned anyway.
    	if (f != null && !f.exists()) {
    		try {
    			f.mkdir();
    		}
    		catch (Exception e) {
    		}
    	}
        return FileUtil.getPath(f);
    }

    public static boolean isEclipseRunning() {
        return Platform.isRunning();
    }

    /**
     * Asks the active window's selection first and falls back to the active editor's input; any
     * exception, such as no active window or no open editor, just moves on, so null means neither
     * source gave a project.
     */
    public static IProject getCurrentProject() {
        IProject project = null;
        if (project == null) {
            // from the selection
            try {
                ISelectionService ss = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
                ISelection sel = ss.getSelection();
                project = getProjectFromSelection(sel);
            } catch (Exception e) {
            }
        }
        if (project == null) {
            // from the active editor input
            try {
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                IEditorInput input = page.getActiveEditor().getEditorInput();
                if (input instanceof IFileEditorInput) {
                    IFile file = ((IFileEditorInput)input).getFile();
                    project = file.getProject();
                } else {
                    // Editor inputs that are not file inputs may still adapt to IFile.
                    IFile f = input.getAdapter(IFile.class);
                    if (f != null) {
                        project = f.getProject();
                    }
                }
            } catch (Exception e) {
            }
        }
        return project;
    }

    public static IProject getProjectByName(String name) {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }

    /**
     * Only the first element of a non-empty structured selection counts. A package fragment root
     * is swapped for its underlying resource before the type checks, and resources answer their
     * own project. Any exception gives null.
     */
    public static IProject getProjectFromSelection(ISelection sel) {
        try {
            Object o = null;
            if (sel instanceof IStructuredSelection && !sel.isEmpty()) {
                o = ((IStructuredSelection)sel).getFirstElement();
            }
            if (o instanceof IPackageFragmentRoot) {
                o = ((IPackageFragmentRoot)o).getResource();
            }
            if (o instanceof IResource) {
                return ((IResource)o).getProject();
            }
            else if (o instanceof IJavaProject) {
                return ((IJavaProject)o).getProject();
            }
            else if (o instanceof IProject) {
                return (IProject)o;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getAppPath() {
    	return AppInfo.getMainDir().getAbsolutePath();
    }

    /**
     * Converts the project's location URI to a File by way of a URL; any failure is logged and
     * gives null.
     */
    public static File getProjectLocationDir(IProject project) {
        try {
            return FileUtil.urlToFile(project.getLocationURI().toURL());
        } catch (Exception e) {
            Log.logException("Could not find project location: ", e);
            return null;
        }
    }

    public static File getAppDirectory() {
        return AppInfo.getMainDir();
    }
    
	/**
	 * Null outside a running platform; otherwise the file-system path of the workspace root.
	 */
	public static File getWorkspaceDirectory() {
		if (!isEclipseRunning()) {
			return null;
		}
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
	}

    /**
     * Entries go to this plugin's log under the id "com.garrezo.ide"; the WithCause variants
     * attach the exception to the status.
     */
    public static void logError(String message) {
        Status status = new Status(IStatus.ERROR, "com.garrezo.ide", message);
        GebPlugin.getInstance().getLog().log(status);
    }

    public static void logErrorWithCause(String message, Exception cause) {
        Status status = new Status(IStatus.ERROR, "com.garrezo.ide", message, cause);
        GebPlugin.getInstance().getLog().log(status);
    }
    
    public static void logWarning(String message) {
        Status status = new Status(IStatus.WARNING, "com.garrezo.ide", message);
        GebPlugin.getInstance().getLog().log(status);
    }

    public static void logWarningWithCause(String message, Exception cause) {
        Status status = new Status(IStatus.WARNING, "com.garrezo.ide", message, cause);
        GebPlugin.getInstance().getLog().log(status);
    }
    
    /**
     * Always returns false, even after a successful write. The error writer is not flushed here: it flushes itself
     * after each write.
     */
    public static boolean printErrLine(String str) {
    	return printErr(str+"\n");
    }
    
    /**
     * An IOException from the writer is printed to standard error; the return value is false
     * either way.
     */
    public static boolean printErr(String str) {
		try {
   			GebPlugin.getInstance().getConsoleErrWriter().append(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return false;

    }
    
    public static boolean printMsgLine(String str) {
    	return printMsg(str + "\n");
    }
    
    /**
     * Appends, then flushes the message writer so the text shows at once; an IOException is
     * printed to standard error and false is returned in every case.
     */
    public static boolean printMsg(String str) {
		try {
			GebPlugin.getInstance().getConsoleMsgWriter().append(str);
			GebPlugin.getInstance().getConsoleMsgWriter().flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    /**
     * On success the array holds two entries, project then file name; if reading them fails it
     * holds three, two nulls followed by an error text, so callers can tell the cases apart by
     * length.
     */
    public static String[] getProjectAndFileNames(IFile file) {
        try {
            String project = file.getProject().getName();
            String fname = file.getName();
            return new String[] { project, fname };
        } catch (Exception e) {
            return new String[] { null, null, "error: " + file + " is not valid" };
        }
    }

    /**
     * A null type with includeSubtypes true finds markers of every type, and DEPTH_ONE covers the
     * resource and its direct children. Each marker is followed by " | " with nothing between the
     * count and the first one, e.g. two markers give "Markers of R (2)m1 | m2 | ". Any failure
     * returns an error text instead.
     */
    public static String describeMarkers(IResource re) {
        try {
            IMarker[] markers = re.findMarkers(null, true, IResource.DEPTH_ONE);
            StringBuilder builder = new StringBuilder("Markers of " + re + " (" + markers.length + ")");
            for (IMarker m : markers) {
                builder.append(m).append(" | ");
            }
            return builder.toString();
        } catch (Exception e) {
            return "error getting markers " + e.getMessage();
        }
    }

    /**
     * Null when the debug plugin has no default instance.
     */
    public static IBreakpointManager getBreakpointManager() {
        DebugPlugin plugin = DebugPlugin.getDefault();
        return plugin != null ? plugin.getBreakpointManager() : null;
    }

	/**
	 * Colors are keyed by RGB value, so equal RGBs share one Color until disposeCachedResources. A
	 * new Color is created on Display.getCurrent, the calling thread's display, which is null off
	 * the UI thread.
	 */
	public static Color getCachedColor(RGB rgb) {

		if (!colorCache.containsKey(rgb)) {
			Display display = Display.getCurrent();
			Color newColor = new Color(display, rgb);
			colorCache.put(rgb, newColor);
		}
		return colorCache.get(rgb);
	}
	
	/**
	 * loadfunc runs only on a cache miss; its exceptions are printed, and a null or failed load is
	 * not stored, so the next call for the key tries again. Cached images live until
	 * disposeCachedResources disposes them, so callers must not dispose them.
	 */
	public static Image getCachedImage(String key, Supplier<Image> loadfunc) {
		Image img = imageCache.get(key);
		if (img == null) {
			try {
				img = loadfunc.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (img != null) {
				imageCache.put(key, img);
			}
		}
		return img;
	}

	/**
	 * key is an SWT cursor constant. The cursor is built on the active shell's display; without an
	 * active shell the exception is printed, null is returned and nothing is cached, so a later
	 * call tries again.
	 */
	public static Cursor getCachedCursor(Integer key) {
		if (key == null) {
			return null;
		}
		Cursor cursor = cursorCache.get(key);
		if (cursor == null) {
			try {
				cursor = new Cursor(getActiveShell().getDisplay(), key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor != null) {
				cursorCache.put(key, cursor);
			}
		}
		return cursor;
	}
	
	/**
	 * Disposes and forgets every cached color and image; later cache calls create fresh resources.
	 */
	public static void disposeCachedResources() {
		for (Color color : colorCache.values()) {
			color.dispose();
		}
		colorCache.clear();

		for (Image image : imageCache.values()) {
			image.dispose();
		}
		imageCache.clear();
	}

	/**
	 * Each role maps to a fixed SWT system color (green, red, yellow); system colors belong to the
	 * display, so they are neither cached nor disposed here.
	 */
	public static Color getWidgetColorPrimary(Widget widget) {
		return getSystemColorOf(widget, SWT.COLOR_GREEN);
	}
	
	public static Color getWidgetColorSecondary(Widget widget) {
		return getSystemColorOf(widget, SWT.COLOR_RED);
	}
	
	public static Color getWidgetColorTertiary(Widget widget) {
		return getSystemColorOf(widget, SWT.COLOR_YELLOW);
	}
	
	public static Color getSystemColorOf(Widget widget, int swtColorConstant) {
		return widget.getDisplay().getSystemColor(swtColorConstant);
	}
	
	public static void saveAllEditors() {
		saveDirtyEditors(false);
	}

	/**
	 * Returns at once when nothing needs saving on close. On the UI thread it saves directly;
	 * elsewhere it blocks in syncExec until SaveEditorsTask has saved. With confirm true the user
	 * is asked before saving.
	 */
	public static void saveDirtyEditors(boolean confirm) {
		ArrayList<ISaveablePart> dirtyParts = getDirtyParts();
		if (dirtyParts.isEmpty()) {
			return;
		}
		if (Display.getCurrent() != null) {
			PlatformUI.getWorkbench().saveAllEditors(confirm);
		} else {
			Display.getDefault().syncExec(new SaveEditorsTask(confirm));
		}
	}

	/**
	 * collects the dirty parts that need saving on close, one per editor input
	 */
	public static ArrayList<ISaveablePart> getDirtyParts() {
		ArrayList<ISaveablePart> saveableParts = new ArrayList<ISaveablePart>();
		ArrayList<IEditorInput> saveableInputs = new ArrayList<IEditorInput>();
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				// Every page is cast to the internal WorkbenchPage to reach getDirtyParts.
				WorkbenchPage page = (WorkbenchPage)pages[j];
				ISaveablePart[] editors = page.getDirtyParts();
				for (int k = 0; k < editors.length; k++) {
					ISaveablePart editor = editors[k];
					if (editor.isSaveOnCloseNeeded()) {
						if (editor instanceof IEditorPart) {
							IEditorPart part = (IEditorPart)editor;
							// Inputs are compared with equals through contains, so several editors
							// on one input yield only the first part; saveable parts that are not
							// editors are added without this check.
							if (!saveableInputs.contains(part.getEditorInput())) {
								saveableInputs.add(part.getEditorInput());
								saveableParts.add(editor);
							}
						} else {
							saveableParts.add(editor);
						}
					}
				}
			}
		}
		return saveableParts;
	}
	
	public static void disposeResources() {
		disposeCachedResources();
	}
	
	/**
	 * Looks up the Project Explorer view in the active page; findView gives null when the view
	 * isn't open, and any failure, such as no active window, also gives null.
	 */
	public static CommonNavigator getProjectExplorer() {
		try {
			IWorkbenchPage p = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (p != null) {
				Object po = p.findView("org.eclipse.ui.navigator.ProjectExplorer");
				if (po instanceof CommonNavigator) {
					return (CommonNavigator)po;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	
	/**
	 * tries to return a file as well when the uri does not have a project or it is not registered
	 */
	public static IFile getFileFromEmfUri(URI iuri) {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        URI uri = iuri.trimFragment();
        // toPlatformString(true) decodes the path and is non-null only for platform resource URIs,
        // e.g. "platform:/resource/P/a.x#frag" trims to "platform:/resource/P/a.x" and gives
        // "/P/a.x".
        String platformString = uri.toPlatformString(true);

        if (platformString == null) {
            // uri may not be related to any project, try to find the file.

    		IFile fileForLocation = root.getFileForLocation(Path.fromOSString(iuri.toFileString()));
    		// getFileForLocation maps a file-system path to a workspace file and is null when no
    		// project contains it.
    		if (fileForLocation != null) {
    			return fileForLocation;
    		}
    		return null;
        }

        // findMember gives null when nothing exists at that path, and the cast passes null
        // through.
        IResource resource = root.findMember(platformString);
        return (IFile)resource;
	}
	
	/**
	 * Converts the java.net URI to an absolute OS path and maps it to a workspace file by
	 * location, null when no project contains it.
	 */
	public static IFile getFileFromUri(java.net.URI iuri) {
		File file  = FileUtil.uriToFile(iuri);
		IPath ePath = org.eclipse.core.runtime.Path.fromOSString(file.getAbsolutePath());
		return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(ePath);
	}
	
	/**
	 * Fetched lazily from the JFace registry and reused; the registry owns the font, so it isn't
	 * disposed here.
	 */
	public static Font getTextFont() {
		if (textFont == null) {
			textFont = JFaceResources.getFont(JFaceResources.TEXT_FONT);
		}
		return textFont;
	}
	
	/**
	 * Outside a running platform only a warning is printed and the work goes on. A missing
	 * eclipse.ini marks a standalone install, whose install directory becomes the parent of the
	 * platform install location; otherwise the parent of the workspace root is used. E.g. a
	 * standalone install location /a/b gives installDir /a and devicesDir /a/devices, while
	 * eclipse.ini with workspace /w/ws gives /w and /w/devices.
	 */
	public static IdeLocations getInstallInfo() {
		boolean running = isEclipseRunning();
		if (!running) {
			System.err.println("Warning: eclipse not running");
		}
		File installDir = FileUtil.urlToFile(Platform.getInstallLocation().getURL());
		File eclipseIni = new File(installDir, "eclipse.ini");
		boolean standalone = !eclipseIni.exists();
		File ldir = null;
		if (!standalone) {
			ldir = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
			ldir = ldir.getParentFile();
		}
		if (!standalone) {
			installDir = ldir;
		} else {
			installDir = installDir.getParentFile();
		}
		File devicesDir = new File(installDir, "devices");
		return new DefaultIdeLocations(installDir, devicesDir, running, standalone);
	}

	/**
	 * Walks up from control, and each ExpandBar met gets its items resized to their content height
	 * at the bar's current width. The walk stops at the first ScrolledComposite or at the topmost
	 * control, whose parent is null. A ScrolledComposite then gets a new minimum size when it
	 * expands its content, else its content is packed, and the composite where the walk stopped is
	 * laid out. A control with no parent ends the walk at null and nothing more happens.
	 */
	public static void relayoutControl(Control control) {
		 
		Control current = control;
		do {
			if (current instanceof ExpandBar) {
				ExpandBar eb = (ExpandBar) current;
				for (ExpandItem it : eb.getItems()) {
					it.setHeight(it.getControl().computeSize(eb.getSize().x, SWT.DEFAULT, true).y);
				}
			}
			current = current.getParent();
		} while (current != null && current.getParent() != null && !(current instanceof ScrolledComposite));

		if (current instanceof ScrolledComposite) {
			ScrolledComposite scroll = (ScrolledComposite) current;
			if (scroll.getExpandHorizontal() || scroll.getExpandVertical()) {
				scroll.setMinSize(scroll.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
			} else {
				scroll.getContent().pack(true);
			}
		}
		// layout(true, true) drops cached sizes and lays out all descendants, so the changed
		// heights take effect.
		if (current instanceof Composite) {
			((Composite)current).layout(true, true);
		}
	}

	/**
	 * The active workbench window, else the first one; null when the workbench has none.
	 */
	public static IWorkbenchWindow getWorkbenchWindow() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		return window;
	}

	/**
	 * On the UI thread the runnable runs at once; elsewhere syncExec blocks until the UI thread
	 * has run it.
	 */
	public static void runOnUiThreadSync(Runnable runnable) {
		if (Display.getCurrent() == null) {
			PlatformUI.getWorkbench().getDisplay().syncExec(runnable);
		} else {
			runnable.run();
		}
	}

	/**
	 * Defers only when called off the UI thread; on the UI thread the runnable runs before this
	 * method returns.
	 */
	public static void runOnUiThreadAsync(Runnable runnable) {
		if (Display.getCurrent() == null) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(runnable);
		} else {
			runnable.run();
		}
	}
	
	/**
	 * Refreshes the licence state, then appends a label for it to the app title, e.g. "Title - OEM
	 * (name)" for an OEM licence. A state the switch doesn't name leaves the label empty, which is
	 * logged, and the title stays plain; the title is then set asynchronously.
	 */
	public static void showLicenseInfo() {
        LicenceManager licenceManager = LicenceManager.getInstance();
        licenceManager.refresh();

        String title = AppInfo.getAppTitle(false, true);
        String licOrOemInfo = "";
        switch (licenceManager.getLicenceState()) {
	        case STUDENT:
	        	licOrOemInfo = Messages.GprIde_Student;
	        	break;
	        case OEM:
	        	licOrOemInfo = "OEM (" + OemInfo.getInstance().getName() + ")";
	        	break;
	        case VALIDATION_PENDING:
	        	licOrOemInfo = Messages.GprIde_ProfValidationPending;
	        	break;
	        case PROFESSIONAL:
	        	licOrOemInfo =  Messages.GprIde_Professional;
	        	break;
	        case VALIDATION_FAILED:
	        	licOrOemInfo =  Messages.GprIde_ProfValidationFailed;
	        	break;
        }
    	if (StringUtil.isNotEmpty(licOrOemInfo)) {
    	    title = title +  " - " + licOrOemInfo;
    	}
    	else {
    		Log.log("not licOrOemInfo found for " + licenceManager.getLicenceState());
    	}

    	setWindowTitle(title);
	}

	/**
	 * Builds an error Status with this plugin id without logging it.
	 */
	public static Status createErrorStatus(String errmsg) {
		 return new Status(IStatus.ERROR, "com.garrezo.ide", errmsg);
	}

   /**
    * Off the UI thread the title may change after this returns; SetWindowTitleTask uses the window
    * that is active when it runs.
    */
   public  static void setWindowTitle(String title) {
   	runOnUiThreadAsync(new SetWindowTitleTask(title));
   }

}
