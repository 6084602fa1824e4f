package com.garrezo.ide.debug.ui;

import static com.garrezo.ide.Ui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.actions.IRunToLineTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.garrezo.debug.LaunchParams;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.Ui;
import com.garrezo.ide.debug.GebLaunchShortcut;
import com.garrezo.ide.debug.GebSourceLookupDirector;
import com.garrezo.ide.debug.LaunchSupport;
import com.garrezo.ide.debug.Messages;
import com.garrezo.ide.editors.StEditor;
import com.garrezo.ide.testing.PlatformRunner;
import com.garrezo.util.Log;

/** Run and debug a PROGRAM in the simulator, as the menus, the launch dialog and the debug views do. */
@RunWith(PlatformRunner.class)
public class RunDebugTest {
	/**
	 * Lines: 9 increments counter, 10 tests start AND counter > 2, 15 sets high. high is TRUE once
	 * level * 2 > 10, for example level 6 gives 12.
	 */
	private static final String PROGRAM = "PROGRAM Main\nVAR\n  counter : INT := 0;\n  start AT %IX0.0 : BOOL;\n"
			+ "  lamp AT %QX0.0 : BOOL;\n  level AT %IW1 : INT;\n  high AT %QX0.1 : BOOL;\nEND_VAR\n"
			+ "counter := counter + 1;\nIF start AND counter > 2 THEN\n  lamp := TRUE;\nELSE\n  lamp := FALSE;\nEND_IF;\n"
			+ "high := level * 2 > 10;\nEND_PROGRAM\n";
	private static final ILaunchManager launches = DebugPlugin.getDefault().getLaunchManager();
	private IProject project;
	private IFile file;

	@BeforeClass
	public static void neverAskToSwitchPerspectivesOrStopOnErrors() {
		// These preferences are answered in advance so that no prompt opens during a launch and
		// blocks the test.
		DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.switch_to_perspective", "never");
		DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.switch_perspective_on_suspend", "never");
		DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.cancel_launch_with_compile_errors", "always");
	}

	@Before
	public void buildProject() throws Exception {
		project = Ui.iecProject("iec8_sim");
		file = Ui.write(project, "main.st", PROGRAM);
		// Built before the test, because launches refuse a program with compile errors.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
	}

	@After
	public void cleanUp() throws Exception {
		Ui.removeLaunchesAndBreakpoints();
		project.delete(true, true, null);
		// the debug views show the source of the last suspension a little later; then the editors and views have put
		// the workbench's own title on the window, and it gets the IDE's again
		Log.sleep(500);
		ui(() -> {
			// false: open editors are closed without saving.
			page().closeAllEditors(false);
			IdeUtil.showLicenseInfo();
			return null;
		});
	}

	/** Run As on the source opens the launch dialog on a new configuration; its Run prints the values of each cycle. */
	@Test
	public void runAsPrintsTheValuesOfEachCycle() throws Exception {
		// Not awaited: the shortcut opens the launch dialog, which blocks until the test closes
		// it.
		Ui.run(() -> new GebLaunchShortcut().launch(new StructuredSelection(file), "run"));
		Shell dialog = Ui.shell("Run Configurations");
		ui(() -> {
			GebLaunchMainTab tab = (GebLaunchMainTab) ((ILaunchConfigurationDialog) dialog.getData()).getActiveTab();
			assertEquals("main.st", tab.fileText.getText());
			tab.runCountText.setText("3");
			tab.cycleText.setText("10");
			tab.showVarsButton.setSelection(true);
			// setSelection sends no event, so Selection is sent by hand for the tab to notice the
			// change. The same applies below.
			tab.showVarsButton.notifyListeners(SWT.Selection, null);
			return null;
		});
		Ui.press(dialog, "Run");
		// a launch that waits for a build stands in for the real one until the build is over
		assertTrue(Log.waitUntil(() -> launches.getLaunches().length > 0 && launches.getLaunches()[0].getProcesses().length > 0, 10_000));
		// The launch is expected to be the only one.
		String console = console(launches.getLaunches()[0], "ran 3 cycles");
		// Variables appear in name order with addresses first. start is never set, so lamp stays
		// FALSE in every cycle.
		assertTrue(console, console.contains("cycle 1: %IW1=0 %IX0.0=FALSE %QX0.0=FALSE %QX0.1=FALSE Main.counter=1 Main.high=FALSE"
				+ " Main.lamp=FALSE Main.level=0 Main.start=FALSE\ncycle 2: "));
		assertTrue(console, console.contains("Main.counter=3 ") && console.endsWith("PROGRAM Main ran 3 cycles\n"));
	}

	/** The tab's values are saved by Apply and shown again when the configuration is opened again. */
	@Test
	public void tabValuesSurviveApplyAndReopen() throws Exception {
		ILaunchConfiguration config = config(1, 50, false);
		// First pass sets and applies the values; the second, with null, only reads what the
		// reopened dialog shows. Expected: [1, 50, 0, false] from config(1, 50, false), then [7,
		// 20, 2, true].
		for (String value : new String[] { "7", null }) {
			LaunchSupport.openLaunchDialog(config, "debug", true);
			Shell dialog = Ui.shell("Debug Configurations");
			String[] shown = ui(() -> {
				GebLaunchMainTab tab = (GebLaunchMainTab) ((ILaunchConfigurationDialog) dialog.getData()).getActiveTab();
				String[] before = { tab.runCountText.getText(), tab.cycleText.getText(), tab.verbosityText.getText(),
						String.valueOf(tab.startPausedButton.getSelection()) };
				if (value != null) {
					tab.runCountText.setText(value);
					tab.cycleText.setText("20");
					tab.verbosityText.setText("2");
					tab.startPausedButton.setSelection(true);
					tab.startPausedButton.notifyListeners(SWT.Selection, null);
				}
				return before;
			});
			if (value != null)
				Ui.press(dialog, "Apply");
			Ui.press(dialog, "Close");
			assertEquals(value != null ? "[1, 50, 0, false]" : "[7, 20, 2, true]", java.util.Arrays.toString(shown));
		}
		LaunchParams saved = new LaunchParams();
		LaunchSupport.loadAttributes(saved, config);
		assertEquals(7, saved.timesToRun);
		assertEquals(20, saved.cycleMsecs);
	}

	/** The parameters tab shows again the parameters that its Apply saved. */
	@Test
	@SuppressWarnings("unchecked")
	public void parametersSurviveApplyAndReopen() throws Exception {
		ILaunchConfigurationWorkingCopy wc = config(1, 50, false).getWorkingCopy();
		assertEquals("{speed=3}", ui(() -> {
			// The tab is built in a throwaway shell on the UI thread, outside any dialog, and
			// disposed before returning.
			Shell shell = new Shell();
			LaunchParametersTab tab = new LaunchParametersTab();
			tab.createControl(shell);
			tab.initializeFrom(wc);
			((java.util.Map<String, String>) tab.parametersViewer.getInput()).put("speed", "3");
			tab.performApply(wc);
			// Loaded again from the working copy, so the text shown is what performApply saved.
			tab.initializeFrom(wc);
			String shown = tab.parametersViewer.getInput().toString();
			shell.dispose();
			return shown;
		}));
	}

	/**
	 * A breakpoint toggled in the ST editor: Debug stops before its line runs, with the values so far, and shows the line
	 * in the editor; resume, step, and on to the end.
	 */
	@Test
	public void debugStopsOnABreakpointThenStepsAndResumes() throws Exception {
		ui(() -> {
			ITextEditor editor = (ITextEditor) IDE.openEditor(page(), file);
			editor.getAdapter(IToggleBreakpointsTarget.class).toggleLineBreakpoints(editor, line(editor, "counter := counter + 1"));
			return page().closeAllEditors(false);
		});
		ILaunch launch = config(3, 10, false).launch("debug", null);
		IThread thread = suspendedOn(launch, 9);
		// The debug views reopen the editor on the suspended line.
		assertTrue(Log.waitUntil(() -> currentLine() == 9, 10_000));
		assertEquals("counter=0 start=FALSE lamp=FALSE level=0 high=FALSE", variables(thread));
		resume(thread, false);
		assertEquals("counter=1", variables(suspendedOn(launch, 9)).substring(0, 9));
		resume(thread, true);
		assertEquals("counter=2", variables(suspendedOn(launch, 10)).substring(0, 9));
		// Removed so the last cycle runs through to the end.
		IdeUtil.getBreakpointManager().removeBreakpoints(IdeUtil.getBreakpointManager().getBreakpoints(), true);
		thread.resume();
		assertTrue(console(launch, "ran 3 cycles\n").endsWith("PROGRAM Main ran 3 cycles\n"));
	}

	/** Run to Line in the editor goes on from where the program stands to that line; Terminate ends it. */
	@Test
	public void runToLineStopsOnThatLine() throws Exception {
		ILaunch launch = config(0, 10, true).launch("debug", null);
		IThread thread = suspendedOn(launch, 9);
		ui(() -> {
			ITextEditor editor = (ITextEditor) IDE.openEditor(page(), file);
			editor.getAdapter(IRunToLineTarget.class).runToLine(editor, line(editor, "high :="), thread);
			return null;
		});
		assertEquals("counter=1", variables(suspendedOn(launch, 15)).substring(0, 9));
		launch.terminate();
		assertTrue(console(launch, "terminated in cycle 1\n").endsWith("PROGRAM Main terminated in cycle 1\n"));
	}

	/**
	 * Pressing a digital input or entering an analog one in the I/O view changes the outputs the program computes; a
	 * value the simulator cannot read is reported and the program runs on.
	 */
	@Test
	public void ioViewInputsChangeTheOutputs() throws Exception {
		ILaunch launch = config(0, 20, false).launch("debug", null);
		IOVariablesView view = ui(() -> (IOVariablesView) page().showView(IOVariablesView.ID));
		assertEquals("FALSE", valueOf(view, "%QX0.0"));
		ui(() -> {
			// The digital input is toggled by a Selection on its value control.
			control(view, "%IX0.0").notifyListeners(SWT.Selection, null);
			return null;
		});
		// lamp also needs counter > 2, so this waits for the third cycle.
		assertTrue(Log.waitUntil(() -> "TRUE".equals(valueOf(view, "%QX0.0")), 10_000));
		// Three values that cannot be read, then 6, which makes high TRUE (6 * 2 = 12 > 10).
		// DefaultSelection is the Enter key.
		for (String typed : new String[] { "abc", "50x", "'abc'", "6" })
			ui(() -> {
				Text level = (Text) control(view, "%IW1");
				level.setText(typed);
				level.notifyListeners(SWT.DefaultSelection, null);
				return null;
			});
		for (String typed : new String[] { "abc", "50x", "'abc'" })
			console(launch, "Cannot read '" + typed + "' for input %IW1: ");
		assertTrue(Log.waitUntil(() -> "TRUE".equals(valueOf(view, "%QX0.1")), 10_000));
		// closing the view, here and in the debug perspective that holds it too, releases the lamps' images
		assertTrue(ui(() -> {
			// The image is taken before the views close, so its disposal can be checked
			// afterwards.
			org.eclipse.swt.graphics.Image lamp = ((CLabel) control(view, "%QX0.0")).getImage();
			page().closePerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("com.garrezo.ide.perspectivedebug"), false, false);
			page().hideView(view);
			return lamp.isDisposed();
		}));
	}

	/** A program with compile errors is refused with the delegate's message. */
	@Test
	public void programWithErrorsIsRefused() throws Exception {
		// "countr" is undeclared, which gives exactly one compile error.
		file.setContents(new ByteArrayInputStream(PROGRAM.replace("counter + 1", "countr + 1").getBytes()), true, false, null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		try {
			config(1, 10, false).launch("run", null);
			throw new AssertionError("launched");
		} catch (CoreException e) {
			assertEquals(java.text.MessageFormat.format(Messages.GebLaunchConfigurationDelegate_CompileErrors, "1"), e.getMessage());
		}
	}

	/** A program file that is not in the project is refused. */
	@Test
	public void missingProgramFileIsRefused() throws Exception {
		LaunchParams lp = new LaunchParams();
		lp.projectName = project.getName();
		lp.programFile = "other.st";
		assertEquals("File not found: other.st", LaunchSupport.validateLaunch(lp, project, "run", true).getMessage());
	}

	/** A source lookup before the launch has set the source containers finds nothing, and fails not. */
	@Test
	public void sourceLookupWithoutContainersFindsNothing() throws Exception {
		// No source containers are set before a launch.
		assertEquals(0, new GebSourceLookupDirector().findSourceElements(file).length);
	}

	private ILaunchConfiguration config(int cycles, int msecs, boolean startPaused) throws CoreException {
		ILaunchConfigurationWorkingCopy wc = launches.getLaunchConfigurationType(LaunchSupport.LAUNCH_ID).newInstance(null, "iec8 sim");
		LaunchParams lp = new LaunchParams();
		lp.projectName = project.getName();
		lp.programFile = file.getName();
		lp.timesToRun = cycles;
		lp.cycleMsecs = msecs;
		lp.startPaused = startPaused;
		LaunchSupport.saveAttributes(lp, wc);
		return wc.doSave();
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** The cursor at the start of the text in the editor. */
	private static TextSelection line(ITextEditor editor, String text) {
		// PROGRAM's offsets are used on the editor's document; this holds only while that text
		// equals PROGRAM. A length of 0 means a cursor, not a selection.
		return new TextSelection(editor.getDocumentProvider().getDocument(editor.getEditorInput()), PROGRAM.indexOf(text), 0);
	}

	/** The line the ST editor marks as where the program stands; 0 without one. */
	private int currentLine() {
		int[] line = new int[1];
		Ui.display().syncExec(() -> {
			ITextEditor editor = (ITextEditor) page().findEditor(new FileEditorInput(file));
			// The file open in another kind of editor counts as no marked line.
			if (editor == null || !editor.getSite().getId().equals(StEditor.ID))
				return;
			IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
			for (Iterator<Annotation> i = model.getAnnotationIterator(); i.hasNext();) {
				Annotation a = i.next();
				if (a.getType().equals(IDebugUIConstants.ANNOTATION_TYPE_INSTRUCTION_POINTER_CURRENT))
					line[0] = PROGRAM.substring(0, model.getPosition(a).getOffset()).split("\n", -1).length;
			}
		});
		return line[0];
	}

	/** Resumes or steps, and waits until the thread has left where it stood. */
	private static void resume(IThread thread, boolean step) throws Exception {
		// Left means the top frame is no longer the same object. While the thread runs the call
		// may throw, which counts as not yet.
		IStackFrame frame = thread.getTopStackFrame();
		if (step)
			thread.stepOver();
		else
			thread.resume();
		assertTrue(Log.waitUntil(() -> {
			try {
				return thread.getTopStackFrame() != frame;
			} catch (Exception e) {
				return false;
			}
		}, 10_000));
	}

	/** The thread, once it stands before the line. */
	private static IThread suspendedOn(ILaunch launch, int line) throws Exception {
		IThread[] thread = new IThread[1];
		assertTrue("not suspended on " + line, Log.waitUntil(() -> {
			try {
				thread[0] = launch.getDebugTarget().getThreads()[0];
				return thread[0].isSuspended() && thread[0].getTopStackFrame().getLineNumber() == line;
			} catch (Exception e) {
				return false;
			}
		}, 10_000));
		return thread[0];
	}

	private static String variables(IThread thread) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (IVariable v : thread.getTopStackFrame().getVariables())
			sb.append(sb.length() == 0 ? "" : " ").append(v.getName()).append('=').append(v.getValue().getValueString());
		return sb.toString();
	}

	/** The process console's text, once it holds the end of the run. */
	private static String console(ILaunch launch, String end) throws Exception {
		String[] text = new String[1];
		assertTrue(text[0], Log.waitUntil(() -> {
			if (launch.getProcesses().length == 0)
				return false;
			// The console may not exist yet; then the wait goes on.
			TextConsole console = (TextConsole) DebugUITools.getConsole(launch.getProcesses()[0]);
			text[0] = console == null ? null : console.getDocument().get();
			return text[0] != null && text[0].contains(end);
		}, 10_000));
		return text[0];
	}

	/** The value control of the address in the I/O view: the one after its name. */
	private static Control control(IOVariablesView view, String address) {
		// The view's children come in pairs: a name control holding the address as data, then its
		// value control. The last child cannot start a pair.
		Control[] children = view.debugIoVarsControl.getChildren();
		for (int i = 0; i < children.length - 1; i++)
			if (address.equals(children[i].getData()))
				return children[i + 1];
		return null;
	}

	/** The value the I/O view's lamp shows, once the view has it. */
	private static String valueOf(IOVariablesView view, String address) {
		String[] value = new String[1];
		Log.waitUntil(() -> {
			Ui.display().syncExec(() -> {
				Control lamp = control(view, address);
				// A value control that is not a CLabel, such as an analog input's Text, keeps the
				// wait going. After 10 s the result is null.
				value[0] = lamp instanceof CLabel ? ((CLabel) lamp).getText() : null;
			});
			return value[0] != null;
		}, 10_000);
		return value[0];
	}
}
