/*
 * Workbench tests of IEC projects: the new-project and import wizards, the builder's markers and
 * error paths, IdeManager's build events, Generate C, and the property and preference pages.
 * Wizards are created through WizardDialog.create and finished directly, without opening the
 * dialog. Modal dialogs are answered by answer(), which must be called before the action that
 * opens the dialog: its display timer then finds the new shell while the dialog runs its own event
 * loop. Projects from project() or track() land in created, and deleteProjects removes them after
 * each test.
 */
package com.garrezo.ide;

import static com.garrezo.ide.Ui.controls;
import static com.garrezo.ide.Ui.ui;
import static com.garrezo.ide.Ui.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.garrezo.core.GebCorePreferences;
import com.garrezo.iec61131.scopes.ProgramScope;
import com.garrezo.ide.compiler.GebBuilderWithDeps;
import com.garrezo.ide.compiler.IecProjectBuilder;
import com.garrezo.ide.preferences.GebIdePreferences;
import com.garrezo.ide.testing.PlatformRunner;

@RunWith(PlatformRunner.class)
public class IecProjectTest {
	private static final String PROGRAM = "PROGRAM Main\nVAR\n  counter : INT;\n  timer : TON;\nEND_VAR\n"
			+ "counter := counter + 1;\nEND_PROGRAM\n";
	/**
	 * Filled by track(); deleteProjects removes these projects after each test, including one that
	 * failed.
	 */
	private final List<IProject> created = new ArrayList<IProject>();

	/**
	 * File > New > IEC 61131-3 Project makes a project with the nature, its builder and the default device; where a file
	 * takes the project's folder, it shows the failure and keeps the wizard open.
	 */
	@Test
	public void newProjectWizardMakesAnIecProject() throws Exception {
		// A plain file with the project's name takes the place of the project's folder in the
		// workspace directory, so the wizard cannot create the project there.
		File taken = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("iec5_taken").toFile();
		Files.writeString(taken.toPath(), "");
		String[][] failure = new String[1][];
		// answer is armed before newProject, so its timer finds the failure dialog that opens
		// inside performFinish; the false result means the wizard stays open.
		assertFalse(ui(() -> {
			failure[0] = answer(false);
			return newProject("iec5_taken");
		}));
		// Removed at once so that the file blocks nothing after this check.
		taken.delete();
		assertEquals("Problem Occurred", failure[0][0]);

		// Tracked before it is created, so it is deleted even if an assertion below fails; a
		// leftover of an earlier run is removed first.
		IProject p = track(ResourcesPlugin.getWorkspace().getRoot().getProject("iec5_wizard"));
		if (p.exists())
			p.delete(true, true, null);
		ui(() -> newProject("iec5_wizard"));
		assertTrue(p.hasNature("com.garrezo.ide.IecNature"));
		// The IEC builder is expected as the first command of the build spec.
		assertEquals(IecProjectBuilder.ID, p.getDescription().getBuildSpec()[0].getBuilderName());
		assertEquals("Simulator", ProjectPropertiesPage.getSelectedDeviceFromProject(p, false));
	}

	/**
	 * A build puts a marker on the line of the error, and IdeManager.buildProject fails, in a progress dialog that cannot
	 * be cancelled, telling its listeners first that it starts; a fixed source builds clean, unheard by a disposed
	 * IdeManager, and the first build after a restart compiles it again.
	 */
	@Test
	public void buildMarksAnErrorOnItsLineUntilFixed() throws Exception {
		IProject p = project("markers");
		IFile f = write(p, "main.st", PROGRAM.replace("counter + 1", "countr + 1"));
		List<String> events = new ArrayList<String>();
		// Records the state of a visible Cancel button at each pre and post event.
		// Display.getCurrent is null off the UI thread, so a call there finds no shells and
		// records nothing.
		BuildListener progress = new BuildListener() {
			public void prePostBuildEvent(String projectName, boolean pre) {
				Boolean cancel = null;
				for (Shell s : Display.getCurrent() == null ? new Shell[0] : Display.getCurrent().getShells())
					for (Button b : controls(s, Button.class))
						if (s.isVisible() && b.getText().equals("Cancel"))
							cancel = b.isEnabled();
				if (cancel != null)
					events.add((pre ? "pre" : "post") + " cancel " + cancel);
			}

			public void projectCompiled(String projectName) {
			}
		};
		GebPlugin.getIdeManager().addBuildListener(progress);
		// The source holds the undeclared countr, so the build reports failure; the listener is
		// removed right after, so later builds add no events.
		assertFalse(GebPlugin.getIdeManager().buildProject(p.getName(), false, false, false));
		GebPlugin.getIdeManager().removeBuildListener(progress);
		// Both events saw a disabled Cancel button: the progress dialog was already open at the
		// pre event.
		assertEquals(List.of("pre cancel false", "post cancel false"), events);
		IMarker[] markers = f.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		// Exactly one problem on the file itself, found with subtypes included and depth zero.
		assertEquals(1, markers.length);
		assertEquals(6, markers[0].getAttribute(IMarker.LINE_NUMBER, 0));
		assertEquals("Undeclared variable 'countr'", markers[0].getAttribute(IMarker.MESSAGE));

		// A second IdeManager is given a listener and disposed before the build below; the empty
		// list at the end shows it heard nothing.
		IdeManager disposed = new IdeManager();
		List<String> heard = new ArrayList<String>();
		disposed.addBuildListener(new BuildListener() {
			public void prePostBuildEvent(String projectName, boolean pre) {
				heard.add(projectName);
			}

			public void projectCompiled(String projectName) {
				heard.add(projectName);
			}
		});
		disposed.dispose();
		// Restores the statement to counter + 1; true forces the write even if the file is out of
		// sync with the disk.
		f.setContents(new ByteArrayInputStream(PROGRAM.getBytes()), true, false, null);
		p.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertEquals(0, f.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO).length);
		assertEquals(List.of(), heard);

		// after a restart the project is as built, but its compiled scope is gone: the next build compiles it again
		p.close(null);
		p.open(null);
		// Drops the compiled scope that the close and open left in place, so that the incremental
		// build has to compile again.
		ProgramScope.getInstance().setScope(p.getName(), null);
		p.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		assertTrue(ProgramScope.getInstance().getScope(p.getName()) != null);
	}

	/** Project > Generate C writes output/<project>.c with the program's variables; its dialog's toggle stops the dialog. */
	@Test
	public void generateCWritesTheProgramsVariables() throws Exception {
		IProject p = project("genc");
		write(p, "main.st", PROGRAM);
		// With this preference on, Generate C shows its success dialog. generateC ticks the
		// dialog's check box, which is what turns the preference off, as checked below.
		new GebIdePreferences().setPrefOkMessageForGenerateC(true);
		String[] dialog = generateC(p);
		// Generate C writes output/<project name>.c, here output/iec5_genc.c.
		File c = p.getLocation().append("output/iec5_genc.c").toFile();
		assertEquals("Success", dialog[0]);
		assertEquals("C Code created: '" + c + "'", dialog[1]);
		String code = Files.readString(c.toPath());
		// Main's variables become fields of the struct Main_T, INT as int16_t and TON as TON_T.
		assertTrue(code, code.contains("\tint16_t counter;\n\tTON_T timer;\n} Main_T;"));
		assertTrue(code, code.contains("self->counter = self->counter + 1;"));
		assertFalse(new GebIdePreferences().getPrefOkMessageForGenerateC());
		// Turned back on so that later tests see the success dialog again.
		new GebIdePreferences().setPrefOkMessageForGenerateC(true);

		// A clean build empties the output folder but leaves the folder in place.
		p.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
		assertEquals(0, p.getFolder("output").members().length);
	}

	/** The error paths: a reference loop, a device the install lacks, and Generate C of a source with errors, also in the Geb console. */
	@Test
	public void builderErrorPaths() throws Exception {
		// a refers to b and b refers to a, a loop the builder refuses.
		IProject a = project("loopA"), b = project("loopB");
		refer(a, b);
		refer(b, a);
		a.build(IncrementalProjectBuilder.FULL_BUILD, null);
		// The marker is read from the project itself, without subtypes and at depth zero.
		assertEquals(com.garrezo.ide.compiler.Messages.GebBuilder_CannotBuildCycles,
				a.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO)[0].getAttribute(IMarker.MESSAGE));

		IProject d = project("nodevice");
		write(d, "main.st", PROGRAM);
		// NoSuchPlc names a device the install lacks; null is passed for the libraries.
		ProjectPropertiesPage.saveDeviceAndLibraries(d, "NoSuchPlc", null);
		GebBuilderWithDeps builder = new GebBuilderWithDeps(d);
		// The builder is called directly, so its failure and message can be read without any
		// dialog.
		assertFalse(builder.build(true, null));
		assertTrue(builder.getErrMsg(), builder.getErrMsg().startsWith("Could not find the device 'NoSuchPlc'"));

		IProject e = project("generrors");
		// Without END_PROGRAM the POU is never closed, which is reported at main.st:1.
		write(e, "main.st", PROGRAM.replace("END_PROGRAM", ""));
		// The console's length is taken before Generate C runs, and the second call to
		// Ui.gebConsole is given that offset.
		int before = Ui.gebConsole(0, "").length();
		String[] dialog = generateC(e);
		assertEquals("Errors compiling or generating C code", dialog[0]);
		Ui.gebConsole(before, "Errors in C code generation : ");
		assertTrue(dialog[1], dialog[1].contains("main.st:1: ERROR: PROGRAM Main not closed (END_PROGRAM expected)"));
		// When generation fails, no output folder is created.
		assertFalse(e.getLocation().append("output").toFile().exists());
	}

	/** The device and libraries picked in the project properties are saved, and Generate C compiles with them. */
	@Test
	public void propertyPageDeviceIsReadByTheBuilder() throws Exception {
		IProject p = project("props");
		write(p, "main.st", PROGRAM);
		String[][] confirm = new String[1][];
		ui(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell(), p, "com.garrezo.ide.projectProperties",
					null, null);
			// Not blocking, so the test goes on to work the dialog's controls while it is open.
			dialog.setBlockOnOpen(false);
			dialog.open();
			Combo devices = controls(dialog.getShell(), Combo.class).get(0);
			// Combo.select sends no Selection event, so the event is sent by hand to let the page
			// react to the new device.
			devices.select(List.of(devices.getItems()).indexOf("GebPLC *"));
			devices.notifyListeners(SWT.Selection, new Event());
			for (Button library : controls(dialog.getShell(), Button.class))
				if (library.getText().equals("serial")) {
					// Unticking serial leaves modbus as the only library, as the generated header
					// line shows.
					library.setSelection(false);
					library.notifyListeners(SWT.Selection, new Event());
				}
			// answer is armed before OK, so it answers the question the page asks about the device
			// when the page is saved.
			confirm[0] = answer(false);
			dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
			return null;
		});
		assertEquals(Messages.ProjectPropertiesPage_DeviceNotEnabled, confirm[0][0]);
		assertEquals("GebPLC", ProjectPropertiesPage.getSelectedDeviceFromProject(p, false));
		assertTrue(new GebBuilderWithDeps(p).build(true, null));
		String code = Files.readString(p.getLocation().append("output/iec5_props.c").toFile().toPath());
		// The generated file's header names the device and the libraries that were saved.
		assertTrue(code, code.startsWith("/* iec5_props.c: C code of the IEC 61131-3 project iec5_props for the device GebPLC, libraries: [modbus] */"));
	}

	/** Both preference pages show their defaults and store a changed value. */
	@Test
	public void preferencePagesShowDefaultsAndStoreValues() throws Exception {
		// Reset so that the main page shows the check box's default, true.
		GebPlugin.getDefault().getPreferenceStore().setToDefault(GebIdePreferences.P_OK_MESSAGE_FOR_GENERATEC);
		String[] shown = ui(() -> new String[] {
				preferences("com.garrezo.ide.preferences.main", com.garrezo.ide.preferences.Messages.GebPreferencePage_ShowPopupMsgSuccess, null),
				preferences("com.garrezo.ide.preferences.core", "", "7000") });
		assertEquals("true", shown[0]);
		// 5000 is the value the numeric field showed before 7000 was typed in.
		assertEquals("5000", shown[1]);
		assertFalse(new GebIdePreferences().getPrefOkMessageForGenerateC());
		// The typed value is written to the core plug-in's preference file in the workspace
		// metadata.
		assertTrue(Files.readString(ResourcesPlugin.getWorkspace().getRoot().getLocation()
				.append(".metadata/.plugins/org.eclipse.core.runtime/.settings/com.garrezo.core.prefs").toFile().toPath())
				.contains("geb.pref.core.NET_TIMEOUT_MSECS_CONN_INIT=7000"));
		// Both preferences go back to their defaults, so the next test sees them unchanged.
		GebPlugin.getDefault().getPreferenceStore().setToDefault(GebIdePreferences.P_OK_MESSAGE_FOR_GENERATEC);
		new GebCorePreferences().getStoreCore().setToDefault("geb.pref.core.NET_TIMEOUT_MSECS_CONN_INIT");
	}

	/** File > Import > IEC 61131-3 Source File copies the chosen file into the selected project, and no missing one. */
	@Test
	public void importFileWizardCopiesTheFile() throws Exception {
		IProject p = project("import");
		// A temporary .st file outside the workspace, as a user would import.
		File source = File.createTempFile("lamp", ".st");
		Files.writeString(source.toPath(), PROGRAM);
		ui(() -> {
			IWizard wizard = newWizard(PlatformUI.getWorkbench().getImportWizardRegistry().findWizard("com.garrezo.ide.wizards.importFile")
					.createWizard(), new StructuredSelection(p));
			Text sourceText = controls(wizard.getStartingPage().getControl(), Text.class).get(0);
			// A path under a missing directory names no file, so the wizard must not be able to
			// finish.
			sourceText.setText(source.getParent() + "/missing/" + source.getName());
			assertFalse(wizard.canFinish());
			sourceText.setText(source.getPath());
			assertTrue(wizard.canFinish());
			return wizard.performFinish();
		});
		// The file keeps its name inside the project, and its contents are copied unchanged.
		assertEquals(PROGRAM, new String(p.getFile(source.getName()).getContents().readAllBytes()));
		source.delete();
	}

	@After
	public void deleteProjects() throws Exception {
		for (IProject p : created)
			p.delete(true, true, null);
	}

	private IProject project(String name) throws Exception {
		// The iec5_ prefix keeps these names apart from the iec6_ projects of EditorTest.
		return track(Ui.iecProject("iec5_" + name));
	}

	private IProject track(IProject p) {
		created.add(p);
		return p;
	}

	private static void refer(IProject from, IProject to) throws Exception {
		IProjectDescription description = from.getDescription();
		// Replaces every earlier reference of the project with this single one.
		description.setReferencedProjects(new IProject[] { to });
		from.setDescription(description, null);
	}

	/** Runs Project > Generate C on the project selected in the Project Explorer; the title and message of its dialog. */
	private static String[] generateC(IProject p) throws Exception {
		String[][] dialog = new String[1][];
		ui(() -> {
			ISetSelectionTarget explorer = (ISetSelectionTarget) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
			// The command acts on the selection, so the project is selected in the Project
			// Explorer first.
			explorer.selectReveal(new StructuredSelection(p));
			// Armed with tick set to true, so the success dialog's check box is ticked before OK
			// is pressed.
			dialog[0] = answer(true);
			return PlatformUI.getWorkbench().getService(IHandlerService.class)
					.executeCommand("com.garrezo.ide.commands.generateCcc", null);
		});
		return dialog[0];
	}

	/** Opens a preference page; ticks off the check box of the label or types the value, then presses OK; what it showed. */
	private static String preferences(String page, String checkBox, String value) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell(), page, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		String shown;
		if (value == null) {
			// The first button whose label equals checkBox; get() throws if the page has none.
			Button b = controls(dialog.getShell(), Button.class).stream().filter(c -> c.getText().equals(checkBox)).findFirst().get();
			shown = String.valueOf(b.getSelection());
			b.setSelection(false);
			b.notifyListeners(SWT.Selection, new Event());
		} else {
			// The first text field whose contents are all digits; get() throws if there is none.
			Text t = controls(dialog.getShell(), Text.class).stream().filter(c -> c.getText().matches("\\d+")).findFirst().get();
			shown = t.getText();
			t.setText(value);
		}
		// The default button is OK, and pressing it stores what the page shows.
		dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
		return shown;
	}

	private static boolean newProject(String name) throws Exception {
		IWizard wizard = newWizard(PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("com.garrezo.ide.wizard.Iecproject")
				.createWizard(), StructuredSelection.EMPTY);
		// The first text field of the start page is taken as the project name.
		controls(wizard.getStartingPage().getControl(), Text.class).get(0).setText(name);
		return wizard.performFinish();
	}

	private static IWizard newWizard(IWorkbenchWizard wizard, StructuredSelection selection) {
		wizard.init(PlatformUI.getWorkbench(), selection);
		// create builds the pages' controls without opening the dialog, so the test can fill them
		// and call performFinish itself.
		new WizardDialog(shell(), wizard).create();
		return wizard;
	}

	/**
	 * Answers the next dialog that opens within 10 s, whichever it is: ticks its check box when asked, keeps its title and
	 * message, and presses its default button.
	 */
	private static String[] answer(boolean tick) {
		String[] titleAndMessage = new String[2];
		Display display = Display.getDefault();
		// Taken when answer is called, so any shell opened later counts as the dialog to answer.
		List<Shell> before = List.of(display.getShells());
		display.timerExec(100, new Runnable() {
			int tries;

			@Override
			public void run() {
				for (Shell s : display.getShells())
					if (s.isVisible() && !before.contains(s) && s.getDefaultButton() != null) {
						for (Button b : controls(s, Button.class))
							if (tick && (b.getStyle() & SWT.CHECK) != 0) {
								b.setSelection(true);
								b.notifyListeners(SWT.Selection, new Event());
							}
						titleAndMessage[0] = s.getText();
						// The message is the last non-empty label of the shell, or "" when it has
						// none.
						titleAndMessage[1] = controls(s, Label.class).stream().map(Label::getText).filter(t -> t.length() > 0)
								.reduce((x, y) -> y).orElse("");
						s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						return;
					}
				// Tries again every 100 ms, up to 100 times, about 10 s in all; if no dialog
				// comes, the array stays null.
				if (++tries < 100)
					display.timerExec(100, this);
			}
		});
		// Filled in later by the timer, so the caller reads it only after the action that opens
		// the dialog has returned.
		return titleAndMessage;
	}

	private static Shell shell() {
		// The active workbench window's shell, the parent of the dialogs opened here; it has to
		// run on the UI thread.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}
}
