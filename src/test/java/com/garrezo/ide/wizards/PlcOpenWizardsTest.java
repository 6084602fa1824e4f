/*
 * Tests the PLCopen XML import and export wizards by opening them in the running workbench and
 * filling their pages. Import is fed a temporary XML file. The result page's texts and three
 * labels are read back, and Finish must create a project that builds. Export writes the XML of a
 * project made from ST source. Importing that XML into a second project must give the same sorted
 * POUs and variables. Further tests cover a project that stops compiling and a truncated file,
 * where Finish must stay disabled. Every project a test asks for is deleted after it.
 */
package com.garrezo.ide.wizards;

import static com.garrezo.ide.Ui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.garrezo.ide.GebPlugin;
import com.garrezo.ide.Ui;
import com.garrezo.ide.testing.PlatformRunner;
import com.garrezo.iec61131.dataType.FunctionType;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.iec61131.variable.Variable;

/**
 * File > Import and File > Export > IEC 61131-3 > PLCopen XML.
 */
@RunWith(PlatformRunner.class)
public class PlcOpenWizardsTest {
	/**
	 * One ST program, Lamp, with an input at an address and an initialised local. One function
	 * block, Ladder, whose LD body the import reports as not converted. One global, lamp, in the
	 * configuration. The content header name is the project name the import page is expected to
	 * propose.
	 */
	private static final String TC6 = """
			<?xml version="1.0" encoding="UTF-8"?>
			<project xmlns="http://www.plcopen.org/xml/tc6_0200" xmlns:xhtml="http://www.w3.org/1999/xhtml">
			  <fileHeader companyName="test" productName="test" productVersion="1" creationDateTime="2026-01-01T00:00:00"/>
			  <contentHeader name="plc7_lamp"/>
			  <types><dataTypes/><pous>
			    <pou name="Lamp" pouType="program">
			      <interface>
			        <inputVars><variable name="button" address="%IX0.0"><type><BOOL/></type></variable></inputVars>
			        <localVars><variable name="count"><type><INT/></type><initialValue><simpleValue value="3"/></initialValue></variable></localVars>
			      </interface>
			      <body><ST><xhtml:p><![CDATA[IF button THEN count := count + 1; END_IF; lamp := count > 3;]]></xhtml:p></ST></body>
			    </pou>
			    <pou name="Ladder" pouType="functionBlock"><interface/><body><LD/></body></pou>
			  </pous></types>
			  <instances><configurations><configuration name="c">
			    <globalVars><variable name="lamp"><type><BOOL/></type></variable></globalVars>
			  </configuration></configurations></instances>
			</project>
			""";
	/**
	 * Covers a global with an address, a function, a function block with input and output, and a
	 * program with a block instance, an array and a string with an initial value. The export round
	 * trip therefore compares each of these kinds.
	 */
	private static final String SOURCE = "VAR_GLOBAL\n\tgCount : INT := 0;\n\tgLamp AT %QX0.0 : BOOL;\nEND_VAR\n"
			+ "FUNCTION Twice : INT\nVAR_INPUT x : INT; END_VAR\nTwice := x * 2;\nEND_FUNCTION\n"
			+ "FUNCTION_BLOCK Blink\nVAR_INPUT en : BOOL; END_VAR\nVAR_OUTPUT q : BOOL; END_VAR\n"
			+ "IF en AND (q OR NOT en) THEN q := NOT q; ELSE q := FALSE; END_IF;\nEND_FUNCTION_BLOCK\n"
			+ "PROGRAM Main\nVAR b : Blink; n : ARRAY[1..3] OF INT; s : STRING[20] := 'hi'; END_VAR\n"
			+ "b(en := TRUE);\ngLamp := b.q;\nn[1] := Twice(gCount);\nEND_PROGRAM\n";
	/**
	 * Filled by project(), one list per test instance, and emptied of projects by deleteProjects
	 * after each test.
	 */
	private final List<IProject> created = new ArrayList<IProject>();

	/** A typed path gives the summary and the proposed name; Finish makes a project of the ST POU, the globals and the log that builds. */
	@Test
	public void importMakesAProjectThatBuilds() throws Exception {
		IProject p = project("plc7_lamp");
		WizardDialog dialog = importFile(xml(TC6));
		// Indices follow page(): 0 file, 1 errors, 2 information, 3 project name, 4 error count, 5
		// warning count, 6 name status. The single warning here is the Ladder LD body.
		List<String> shown = ui(() -> page(dialog));
		assertTrue(shown.get(2), shown.get(2).contains("Imported POUs: 1 graphical, 1 textual"));
		assertEquals("1", shown.get(5));
		assertTrue(shown.get(1), shown.get(1).contains("POU Ladder: its LD body is not converted"));
		assertEquals("plc7_lamp", shown.get(3));
		finish(dialog);
		assertTrue(p.hasNature("com.garrezo.ide.IecNature"));
		// The import is expected to write the ST POU, the globals file and the import log into the
		// new project.
		assertTrue(p.getFile("Lamp.st").exists() && p.getFile("aaa_globals.st").exists() && p.getFile("plcopenimport.log").exists());
		assertTrue(GebPlugin.getIdeManager().buildProject(p.getName(), false, false, false));
	}

	/** Export writes the built project's XML; imported under another name, it builds with the same POUs and variables. */
	@Test
	public void exportImportsBackTheSamePousAndVariables() throws Exception {
		IProject p = project("plc7_export"), back = project("plc7_back");
		Ui.iecProject(p.getName());
		Ui.write(p, "main.st", SOURCE);
		File xml = File.createTempFile("plc7", ".xml");
		WizardDialog dialog = ui(() -> open(wizard(PlatformUI.getWorkbench().getExportWizardRegistry()
				.findWizard("com.garrezo.ide.wizards.exportPlcopen"), new StructuredSelection(p))));
		ui(() -> {
			// The export page's second text takes the output file path.
			texts(dialog.getCurrentPage().getControl()).get(1).setText(xml.getPath());
			return null;
		});
		finish(dialog);

		WizardDialog imported = importFile(xml);
		// Index 6 is the name status. Before the name is changed, it must show the description for
		// a name that already exists.
		assertEquals(Messages.ImportPlcopenWizardPage_ExistsDescr, ui(() -> page(imported)).get(6));
		ui(() -> {
			// The import page's fourth text is the project name, here set to the second project.
			texts(imported.getCurrentPage().getControl()).get(3).setText(back.getName());
			return null;
		});
		finish(imported);
		assertTrue(GebPlugin.getIdeManager().buildProject(back.getName(), false, false, false));
		// Sets sorted as text compare equal regardless of the order the import creates POUs and
		// variables in.
		assertEquals(describe(GebPlugin.getIdeManager().getScope(p.getName())), describe(GebPlugin.getIdeManager().getScope(back.getName())));
	}

	/** Shown again after the project stopped compiling, the export page keeps Finish disabled. */
	@Test
	public void exportAfterAFailedCompileKeepsFinishDisabled() throws Exception {
		IProject p = project("plc7_broken");
		Ui.iecProject(p.getName());
		Ui.write(p, "main.st", SOURCE);
		WizardDialog dialog = ui(() -> open(wizard(PlatformUI.getWorkbench().getExportWizardRegistry()
				.findWizard("com.garrezo.ide.wizards.exportPlcopen"), new StructuredSelection(p))));
		// A program with no END_PROGRAM stops the project from compiling after the wizard was
		// opened.
		Ui.write(p, "broken.st", "PROGRAM Broken\n");
		ui(() -> {
			texts(dialog.getCurrentPage().getControl()).get(1).setText(File.createTempFile("plc7", ".xml").getPath());
			// Hiding and showing the page again, then updateButtons, makes the dialog ask the page
			// afresh whether it can finish.
			dialog.getCurrentPage().setVisible(false);
			dialog.getCurrentPage().setVisible(true);
			dialog.updateButtons();
			assertFalse(finishButton(dialog).isEnabled());
			return dialog.close();
		});
	}

	/** A malformed file shows its error and keeps Finish disabled. */
	@Test
	public void malformedFileShowsItsError() throws Exception {
		// The first 300 characters cut the XML inside the file header, which makes it malformed.
		WizardDialog dialog = importFile(xml(TC6.substring(0, 300)));
		List<String> shown = ui(() -> page(dialog));
		// Index 4 is the error count.
		assertEquals("1", shown.get(4));
		assertTrue(shown.get(1), shown.get(1).contains("malformed XML"));
		assertEquals(Messages.ImportPlcopenWizardPage_FailedSee, shown.get(6));
		ui(() -> {
			assertFalse(finishButton(dialog).isEnabled());
			return dialog.close();
		});
	}

	@After
	public void deleteProjects() throws Exception {
		for (IProject p : created)
			p.delete(true, true, null);
	}

	private IProject project(String name) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// A project left by an earlier run is removed first, so each test starts from no project
		// of that name.
		if (p.exists())
			p.delete(true, true, null);
		created.add(p);
		return p;
	}

	private static File xml(String text) throws Exception {
		// Each call gives a new temporary file, so tests do not share inputs.
		File f = File.createTempFile("plc7", ".xml");
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** Opens the import wizard, types the file's path on its first page and presses Next. */
	private static WizardDialog importFile(File xml) throws Exception {
		return ui(() -> {
			WizardDialog dialog = open(wizard(PlatformUI.getWorkbench().getImportWizardRegistry()
					.findWizard("com.garrezo.ide.wizards.importPlcopen"), StructuredSelection.EMPTY));
			texts(dialog.getCurrentPage().getControl()).get(0).setText(xml.getPath());
			// The result page read by page() is the one shown after Next.
			Ui.press(dialog.getShell(), IDialogConstants.NEXT_LABEL);
			return dialog;
		});
	}

	private static IWorkbenchWizard wizard(IWizardDescriptor descriptor, StructuredSelection selection) throws Exception {
		IWorkbenchWizard wizard = descriptor.createWizard();
		// The wizard gets the selection before its pages are built. The export wizard takes its
		// project from it.
		wizard.init(PlatformUI.getWorkbench(), selection);
		return wizard;
	}

	private static WizardDialog open(IWorkbenchWizard wizard) {
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// Without this, open would run the dialog's modal loop and not return until the dialog
		// closed, so the test could not drive it.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** The import result page: file, errors, information, project name, error count, warning count, name status. */
	private static List<String> page(WizardDialog dialog) {
		// The Text controls come first, in tree order. The labels at child positions 3, 5 and 10
		// follow, so any control added to or removed from the page shifts these indices.
		Composite page = (Composite) dialog.getCurrentPage().getControl();
		List<String> shown = new ArrayList<String>();
		texts(page).forEach(t -> shown.add(t.getText()));
		for (int i : new int[] { 3, 5, 10 })
			shown.add(((Label) page.getChildren()[i]).getText());
		return shown;
	}

	private static void finish(WizardDialog dialog) throws Exception {
		ui(() -> {
			// Finish must already be enabled, so a page that refuses fails here instead of
			// silently doing nothing.
			assertTrue(finishButton(dialog).isEnabled());
			// a failed export shows its error in a dialog: close it, so the test fails instead of hanging
			Ui.display().timerExec(10_000, () -> {
				for (Shell s : Ui.display().getShells())
					if (s.isVisible() && s.getText().equals(Messages.PlcOpenExportWizard_Error))
						s.close();
			});
			Ui.press(dialog.getShell(), IDialogConstants.FINISH_LABEL);
			return null;
		});
	}

	private static Button finishButton(WizardDialog dialog) {
		// Found by its label text, the same label that finish() presses.
		return Ui.find(dialog.getShell(), Button.class, b -> b.getText().equals(IDialogConstants.FINISH_LABEL));
	}

	/** The POUs with their return types and variables, and the global variables, sorted. */
	private static TreeSet<String> describe(Scope scope) {
		// A sorted set also merges identical lines, so the comparison is by distinct lines.
		TreeSet<String> lines = new TreeSet<String>();
		for (FunctionType f : scope.getPous()) {
			lines.add(f.getClass().getSimpleName() + " " + f.getName() + " : " + f.getReturnType());
			for (Variable v : f.getVariables())
				lines.add(f.getName() + " " + variable(v));
		}
		for (Variable v : scope.getGlobals())
			lines.add(variable(v));
		return lines;
	}

	private static String variable(Variable v) {
		// String concatenation prints an absent address or initial value as "null", the same way
		// in both projects.
		return v.getKind() + " " + v.getName() + " AT " + v.getAddress() + " : " + v.getType() + " := " + v.getInit();
	}

	private static List<Text> texts(Control root) {
		return Ui.controls(root, Text.class);
	}
}
