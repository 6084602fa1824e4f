/*
 * UI tests of the ST editor, its ruler hover and outline, the Geb perspectives, WildcardMatcher
 * and the proposal adapter, all driven through the running workbench. Each test writes its sources
 * into fresh IEC projects through project() and Ui.write, does its widget work inside Ui.ui and
 * asserts on the values that call returns. Work that finishes later, such as the outline's refresh
 * after a build or the proposal popup's auto-activation, is polled every 100 ms for up to 10 s.
 * cleanUp closes the editors without saving and deletes every project recorded in created, so each
 * test starts from an empty workbench page.
 */
package com.garrezo.ide;

import static com.garrezo.ide.Ui.ui;
import static com.garrezo.ide.Ui.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.text.StringMatcher.Position;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.jface.text.ITextOperationTarget;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.garrezo.ide.editors.StEditor;
import com.garrezo.ide.testing.PlatformRunner;
import com.garrezo.ide.util.WildcardMatcher;

@RunWith(PlatformRunner.class)
public class EditorTest {
	private static final String PROGRAM = "PROGRAM Main\nVAR\n  counter : INT;\n  timer : TON;\nEND_VAR\n"
			+ "counter := counter + 1;\nEND_PROGRAM\n";
	/**
	 * Filled by project(); cleanUp deletes these projects after every test, including a test that
	 * failed.
	 */
	private final List<IProject> created = new ArrayList<IProject>();

	/**
	 * A .st file opens in the ST editor, with keywords and operators coloured, also right after a name; no part of a
	 * name longer than every keyword is coloured.
	 */
	@Test
	public void editorColoursKeywordsAndOperators() throws Exception {
		// The replacement gives the source a name longer than every keyword. indexOf("S :") later
		// finds that name's last letter, just before its colon.
		String program = PROGRAM.replace("timer", "TEMPERATURE_SENSORS");
		IFile f = write(project("colour"), "main.st", program);
		RGB[] colours = ui(() -> {
			IEditorPart editor = IDE.openEditor(page(), f);
			assertEquals(StEditor.ID, editor.getSite().getId());
			StyledText text = (StyledText) editor.getAdapter(Control.class);
			return new RGB[] { colour(text, program.indexOf("PROGRAM")), colour(text, program.indexOf("1;") + 1),
					colour(text, program.indexOf("counter")), colour(text, program.indexOf("S :")) };
		});
		// Keywords and operators are expected in two different colours; null means the character
		// has no foreground of its own and is drawn in the text's default colour.
		assertEquals(new RGB(127, 0, 85), colours[0]);
		assertEquals(new RGB(0, 0, 255), colours[1]);
		assertEquals(null, colours[2]);
		assertEquals(null, colours[3]);
	}

	/** The ruler hover of a line gives the message of the build's marker on it, beside a marker that has no line. */
	@Test
	public void rulerHoverShowsTheMarkerMessage() throws Exception {
		// The misspelled countr is never declared, so the full build below leaves a problem marker
		// on the statement line.
		IFile f = write(project("hover"), "main.st", PROGRAM.replace("counter + 1", "countr + 1"));
		f.getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
		// This marker has a message and a character range but no LINE_NUMBER, so the hover has to
		// cope with a marker that belongs to no line.
		f.createMarker(IMarker.PROBLEM).setAttributes(new String[] { IMarker.MESSAGE, IMarker.CHAR_START, IMarker.CHAR_END },
				new Object[] { "no line", 0, 7 });
		String[] hover = ui(() -> {
			IEditorPart editor = IDE.openEditor(page(), f);
			ISourceViewer viewer = (ISourceViewer) editor.getAdapter(ITextOperationTarget.class);
			// getSourceViewerConfiguration is protected in AbstractTextEditor, so reflection is
			// needed to reach the configuration the editor actually uses, along with the hover it
			// hands out.
			Method own = AbstractTextEditor.class.getDeclaredMethod("getSourceViewerConfiguration");
			own.setAccessible(true);
			IAnnotationHover rulerHover = ((SourceViewerConfiguration) own.invoke(editor)).getAnnotationHover(viewer);
			// Lines are counted from 0: index 5 is the statement holding countr, and index 4 is
			// END_VAR, which carries no marker.
			return new String[] { rulerHover.getHoverInfo(viewer, 5), rulerHover.getHoverInfo(viewer, 4) };
		});
		assertEquals("Undeclared variable 'countr'", hover[0]);
		assertEquals(null, hover[1]);
	}

	/**
	 * The outline shows the built file's POUs with their variables; a click on a variable highlights its line; after
	 * the next build it shows what that build read; closed, it is left alone by edits, and shown again it is whole.
	 */
	@Test
	public void outlineShowsTheBuildAndSelectsTheLine() throws Exception {
		// The outline shows what a build read, so the file is built before the editor opens.
		IFile f = write(project("outline"), "main.st", PROGRAM);
		f.getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
		String[] shown = ui(() -> {
			ITextEditor editor = (ITextEditor) IDE.openEditor(page(), f);
			// The outline's current page belongs to the editor that was just opened, and its
			// control is the Tree that is read below.
			Tree tree = (Tree) ((ContentOutline) page().showView(IPageLayout.ID_OUTLINE)).getCurrentPage().getControl();
			// The editor is activated again after showView, before the click on the outline.
			page().activate(editor);
			// Items nest as file, then POU, then variable: main.st, then Main, then counter, in
			// the order of the expected string.
			TreeItem counter = tree.getItem(0).getItem(0).getItem(0);
			tree.setSelection(counter);
			// Tree.setSelection sends no Selection event, so the click is sent by hand with the
			// item set, as the outline's listener would receive it.
			Event click = new Event();
			click.item = counter;
			tree.notifyListeners(SWT.Selection, click);
			IRegion range = editor.getHighlightRange();
			return new String[] { items(tree.getItem(0)), PROGRAM.substring(range.getOffset(), range.getOffset() + range.getLength()) };
		});
		assertEquals("main.st[Main[counter : INT, timer : TON]]", shown[0]);
		assertEquals("  counter : INT;", shown[1]);

		// Adds the function Half after END_PROGRAM. The contents are forced in and no local
		// history is kept, and the full build makes the outline read the new file.
		f.setContents(new ByteArrayInputStream(PROGRAM.replace("END_PROGRAM", "END_PROGRAM\nFUNCTION Half : INT\nVAR_INPUT x : INT; END_VAR\n"
				+ "Half := x / 2;\nEND_FUNCTION\n").getBytes()), true, false, null);
		f.getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
		// String.valueOf turns the first null into "null", so the contains check works before the
		// first read.
		String after = null;
		for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !String.valueOf(after).contains("Half"); Thread.sleep(100))
			after = ui(() -> items(((Tree) ((ContentOutline) page().findView(IPageLayout.ID_OUTLINE)).getCurrentPage().getControl()).getItem(0)));
		// Half comes before Main here, although it follows Main in the source.
		assertEquals("main.st[Half : INT[x : INT], Main[counter : INT, timer : TON]]", after);

		// Every status logged from here to the removal of the listener is collected; none is
		// expected.
		List<IStatus> logged = new ArrayList<IStatus>();
		ILogListener log = (status, plugin) -> logged.add(status);
		Platform.addLogListener(log);
		ui(() -> {
			// With the outline hidden, the document itself is edited but not saved, so any
			// reaction to the edit happens while no outline is shown.
			page().hideView(page().findView(IPageLayout.ID_OUTLINE));
			ITextEditor editor = (ITextEditor) page().getActiveEditor();
			editor.getDocumentProvider().getDocument(editor.getEditorInput()).replace(0, 0, "(* edited with the outline closed *)\n");
			return null;
		});
		// Waits 2 s so that work set off by the edit can log before the listener is removed.
		Thread.sleep(2000);
		Platform.removeLogListener(log);
		assertEquals(List.of(), logged);
		// When it is shown again, the outline holds the same tree as after the second build: the
		// unsaved comment line is not in it.
		assertEquals(after, ui(() -> items(((Tree) ((ContentOutline) page().showView(IPageLayout.ID_OUTLINE)).getCurrentPage().getControl()).getItem(0))));
	}

	/** Each Geb perspective opens with its views and shortcuts; the Geb perspective turns auto-build off. */
	@Test
	public void perspectivesOpenWithTheirViews() throws Exception {
		// Read before the Geb perspective turns auto-build off, so that the last line can restore
		// it.
		boolean autoBuild = ResourcesPlugin.getWorkspace().isAutoBuilding();
		String[][] opened = ui(() -> {
			IPerspectiveDescriptor before = page().getPerspective();
			String[][] views = new String[2][];
			// Index 0 is the main Geb perspective and index 1 is the debug one; views[i] collects
			// the view ids of perspective i.
			String[] ids = { "com.garrezo.ide.perspective", "com.garrezo.ide.perspectivedebug" };
			for (int i = 0; i < 2; i++) {
				page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(ids[i]));
				views[i] = java.util.Arrays.stream(page().getViewReferences()).map(v -> v.getId()).toArray(String[]::new);
			}
			// The shortcuts are read from the main perspective, after which the page goes back to
			// the perspective it had before the test.
			page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(ids[0]));
			String[] shortcuts = { String.join(",", page().getPerspectiveShortcuts()), String.join(",", page().getNewWizardShortcuts()) };
			page().setPerspective(before);
			return new String[][] { views[0], views[1], shortcuts };
		});
		// containsAll checks only that these views are present; a perspective may hold more.
		assertTrue(List.of(opened[0]).containsAll(List.of("org.eclipse.ui.navigator.ProjectExplorer", IPageLayout.ID_PROBLEM_VIEW,
				"org.eclipse.ui.console.ConsoleView")));
		assertTrue(List.of(opened[1]).containsAll(List.of("org.eclipse.debug.ui.DebugView", "org.eclipse.debug.ui.VariableView",
				"org.eclipse.ui.console.ConsoleView")));
		assertTrue(opened[2][0].contains("com.garrezo.ide.perspective"));
		assertEquals("com.garrezo.ide.wizard.Iecproject", opened[2][1]);
		// Switching to the Geb perspective turned auto-build off; the next line sets it back to
		// the value read at the start.
		assertFalse(ResourcesPlugin.getWorkspace().isAutoBuilding());
		GebPerspectiveFactory.enableAutoBuild(autoBuild);
	}

	/** Wildcards match whole names or find them in a text; a region shorter than the pattern does not match. */
	@Test
	public void wildcardMatcher() {
		// MyMain1.ST matches because case is ignored; main.st fails because ? needs exactly one
		// character between main and .st.
		WildcardMatcher m = new WildcardMatcher("*main?.st", true, false);
		assertTrue(m.matches("MyMain1.ST"));
		assertFalse(m.matches("main.st"));
		// In "x main2.st y", the eight characters of main2.st start at 2, so the end, which is
		// exclusive, is 2 + 8 = 10.
		Position p = new WildcardMatcher("main?.st", false, false).find("x main2.st y", 0, 12);
		assertEquals(2, p.getStart());
		assertEquals(10, p.getEnd());
		// The region from 2 to 3 of "abc" is just "c", one character, shorter than the
		// two-character pattern.
		assertFalse(new WildcardMatcher("cd", false, false).matchesRegion("abc", 2, 3));
	}

	/** Typing in a field opens the proposals that start with its text; Escape closes them, Enter puts the selected one in the field. */
	@Test
	public void proposalAdapterCompletesAField() throws Exception {
		// One-element arrays let the lambdas run by ui set the field and the adapter, which local
		// variables used in a lambda cannot be.
		Text[] text = new Text[1];
		ProposalAdapter[] adapter = new ProposalAdapter[1];
		ui(() -> {
			// A child shell of the workbench window carries the field, so the test does not touch
			// the workbench's own controls.
			Shell shell = new Shell(page().getWorkbenchWindow().getShell());
			shell.setLayout(new FillLayout());
			text[0] = new Text(shell, SWT.SINGLE);
			adapter[0] = new ProposalAdapter(text[0], new String[] { "alpha", "alpine", "beta" });
			shell.open();
			// setText fires Modify before any popup exists, so nothing is refreshed. The KeyDown
			// of 'a' that follows starts the popup's auto-activation, which opens the popup later;
			// that is why the loop below waits for it.
			text[0].setText("a");
			return key(text[0], 'a');
		});
		for (long end = System.currentTimeMillis() + 10_000; !ui(() -> adapter[0].isPopupOpen()) && System.currentTimeMillis() < end;)
			Thread.sleep(100);
		assertFalse(ui(() -> {
			// key sends a Traverse first, which the open popup cancels, so a KeyDown follows and
			// the popup closes at once.
			key(text[0], SWT.ESC);
			return adapter[0].isPopupOpen();
		}));
		// The same letter schedules the auto-activation again.
		ui(() -> key(text[0], 'a'));
		for (long end = System.currentTimeMillis() + 10_000; !ui(() -> adapter[0].isPopupOpen()) && System.currentTimeMillis() < end;)
			Thread.sleep(100);
		String accepted = ui(() -> {
			// setText fires Modify, so the popup recomputes its proposals. Of alpha, alpine and
			// beta, only alpine starts with alpi, and it is selected at index 0, so Enter puts
			// alpine in the field.
			text[0].setText("alpi");
			key(text[0], SWT.CR);
			String field = text[0].getText();
			// The field is read before its shell is closed, since closing the shell disposes the
			// field.
			text[0].getShell().close();
			return field;
		});
		assertEquals("alpine", accepted);
	}

	@After
	public void cleanUp() throws Exception {
		// the workbench titles the window after its editors and perspective; the start-up test expects the Geb title
		ui(() -> {
			// false closes the editors without saving or asking, which drops the unsaved edit left
			// by the outline test.
			page().closeAllEditors(false);
			IdeUtil.showLicenseInfo();
			return null;
		});
		// The first true forces the deletion and the second removes the contents from disk as
		// well.
		for (IProject p : created)
			p.delete(true, true, null);
	}

	private IProject project(String name) throws Exception {
		// The iec6_ prefix keeps these names apart from the iec5_ projects of IecProjectTest.
		IProject p = Ui.iecProject("iec6_" + name);
		created.add(p);
		return p;
	}

	private static RGB colour(StyledText text, int offset) {
		// null when no style range covers the offset or the range sets no foreground, that is,
		// when the text's default colour is used.
		return text.getStyleRangeAtOffset(offset) == null || text.getStyleRangeAtOffset(offset).foreground == null ? null
				: text.getStyleRangeAtOffset(offset).foreground.getRGB();
	}

	/** The item's text, with its children's in brackets. */
	private static String items(TreeItem item) {
		List<String> children = new ArrayList<String>();
		for (TreeItem child : item.getItems())
			children.add(items(child));
		// List.toString gives "[a, b]", so Main with two variables becomes "Main[counter : INT,
		// timer : TON]", and a leaf is only its own text.
		return item.getText() + (children.isEmpty() ? "" : children.toString());
	}

	/** A typed key: Enter and Escape come as a traverse first, and as a KeyDown only if the traverse is cancelled. */
	private static boolean key(Text text, char character) {
		Event e = new Event();
		e.character = character;
		// keyCode takes the character itself; for Escape and Enter these are SWT.ESC and SWT.CR,
		// and for a letter its character.
		e.keyCode = character;
		if (character == SWT.CR || character == SWT.ESC) {
			e.detail = character == SWT.CR ? SWT.TRAVERSE_RETURN : SWT.TRAVERSE_ESCAPE;
			e.doit = true;
			text.notifyListeners(SWT.Traverse, e);
			// A traverse nobody cancelled is where the key ends, and true is returned at once.
			if (e.doit)
				return true;
			// Reset so that the return value tells whether a KeyDown listener cancelled the key.
			e.doit = true;
		}
		text.notifyListeners(SWT.KeyDown, e);
		return e.doit;
	}

	private static IWorkbenchPage page() {
		// Assumes the workbench has an active window with an active page, so it has to run on the
		// UI thread.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}
