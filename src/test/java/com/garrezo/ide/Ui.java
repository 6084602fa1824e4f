package com.garrezo.ide;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.handlers.IHandlerService;

import com.garrezo.ide.wizards.GebNewProjectWizard;
import com.garrezo.util.Log;

/**
 * Runs commands as the menus do and answers the dialogs they open, from the test thread; makes the
 * IEC projects the tests work on.
 */
public class Ui {

	/** Starts the command on the UI thread; the latch opens when it returns. */
	public static CountDownLatch run(String commandId) {
		// A failure becomes an unchecked exception thrown on the UI thread. The latch still opens,
		// but the exception is not rethrown on the test thread.
		return run(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Starts the code on the UI thread; the latch opens when it returns. */
	public static CountDownLatch run(Runnable code) {
		// asyncExec rather than syncExec: the code may open a modal dialog that the test thread
		// has to answer, and syncExec would block the test thread until it closed.
		CountDownLatch done = new CountDownLatch(1);
		display().asyncExec(() -> {
			try {
				code.run();
			} finally {
				// In finally, so code that throws still opens the latch and await fails by its own
				// message, not by hanging.
				done.countDown();
			}
		});
		return done;
	}

	public static void await(CountDownLatch done) throws InterruptedException {
		assertTrue("the command did not return", done.await(30, TimeUnit.SECONDS));
	}

	/** Waits for an open shell whose title passes the test. */
	public static Shell shell(Predicate<String> title) throws InterruptedException {
		Shell[] found = new Shell[1];
		// Polls every 100 ms for up to 30 s. The sleep comes before each look, so even a shell
		// that is already open costs 100 ms.
		long end = System.currentTimeMillis() + 30_000;
		while (found[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			display().syncExec(() -> {
				// Only visible shells count. If several match, the last one in getShells order
				// wins.
				for (Shell s : display().getShells())
					if (s.isVisible() && title.test(s.getText()))
						found[0] = s;
			});
		}
		assertTrue("no dialog came up", found[0] != null);
		return found[0];
	}

	public static Shell shell(String title) throws InterruptedException {
		return shell(title::equals);
	}

	/** Presses the button with that label, mnemonics aside. */
	public static void press(Shell shell, String label) {
		// Ampersands are stripped on both sides, so "&Close" and "Close" match. The Selection
		// event is sent without checking whether the button is enabled.
		display().syncExec(() -> find(shell, Button.class, b -> b.getText().replace("&", "").equals(label.replace("&", "")))
				.notifyListeners(SWT.Selection, null));
	}

	/** The first control of that type in the shell that passes the test, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		// Pre-order search: each child is tested before its own subtree, then the next sibling.
		// The parent itself is never tested, unlike in controls.
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && test.test((T) c))
				return (T) c;
			T inner = c instanceof Composite ? find((Composite) c, type, test) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	/** Runs the task on the UI thread and gives its result or throws what it threw. */
	public static <T> T ui(Callable<T> task) throws Exception {
		// Slot 0 holds the result and slot 1 what was thrown. Throwable is caught so that
		// assertion errors also reach the test thread.
		Object[] result = new Object[2];
		display().syncExec(() -> {
			try {
				result[0] = task.call();
			} catch (Throwable t) {
				result[1] = t;
			}
		});
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] instanceof Error)
			throw (Error) result[1];
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** A new open project of that name with the IEC nature, in place of any old one. */
	public static IProject iecProject(String name) throws Exception {
		// Deletes the contents and forces the delete, so files from an earlier run cannot show up
		// in the new project.
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (p.exists())
			p.delete(true, true, null);
		// The nature is added only after the project is open.
		p.create(null);
		p.open(null);
		GebNewProjectWizard.addIecNatureToProject(p);
		return p;
	}

	/** Creates the file in the project with that text. */
	public static IFile write(IProject p, String name, String text) throws Exception {
		IFile f = p.getFile(name);
		// Uses the platform's default charset. The file must not exist yet.
		f.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return f;
	}

	/** Every control of that type in the tree below root, root included, in tree order. */
	public static <T extends Control> List<T> controls(Control root, Class<T> type) {
		// Unlike find, this includes root and collects every match.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Composite)
			for (Control c : ((Composite) root).getChildren())
				found.addAll(controls(c, type));
		return found;
	}

	/** Ends and removes every launch, and removes the launch configurations and breakpoints. */
	public static void removeLaunchesAndBreakpoints() throws Exception {
		ILaunchManager launches = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunch l : launches.getLaunches()) {
			// Waits up to 10 s for the end before removing the launch, and fails the test
			// otherwise.
			l.terminate();
			assertTrue(Log.waitUntil(l::isTerminated, 10_000));
			launches.removeLaunch(l);
		}
		for (ILaunchConfiguration c : launches.getLaunchConfigurations())
			c.delete();
		IdeUtil.getBreakpointManager().removeBreakpoints(IdeUtil.getBreakpointManager().getBreakpoints(), true);
	}

	/** The Geb console's text from the offset on, once it holds the expected text (10 s at most). */
	public static String gebConsole(int from, String expected) {
		String[] text = new String[1];
		boolean found = Log.waitUntil(() -> {
			// With no Geb console the text is "". substring throws while the text is shorter than
			// from.
			text[0] = Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
					.filter(c -> c.getName().equals(Messages.GebPlugin_GebConsole)).map(c -> ((TextConsole) c).getDocument().get())
					.findFirst().orElse("").substring(from);
			return text[0].contains(expected);
		}, 10_000);
		// The last text read becomes the failure message.
		assertTrue(text[0], found);
		return text[0];
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}
}
