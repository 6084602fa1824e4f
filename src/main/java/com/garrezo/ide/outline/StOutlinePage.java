/*
 * Outline page for the structured text editor. It shows the file's symbols in a JFace tree and
 * highlights a symbol's source line in the editor when that symbol is selected. createControl
 * builds the providers and listeners. The workspace listener refreshes the tree after each build
 * through refreshOutline, which runs the rebuild on the UI thread. dispose unregisters the
 * workspace and editor listeners.
 */
package com.garrezo.ide.outline;

import com.garrezo.ide.editors.StEditor;
import com.garrezo.iec61131.Symbol;
import com.garrezo.util.Log;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class StOutlinePage extends ContentOutlinePage implements ISelectionChangedListener {

	/**
	 * A shared result for elements without children, so no new array is made on each call.
	 */
	static final Object[] emptyArray = new Object[0];

	StEditor editor;

	TreeViewer treeViewer;

	/**
	 * Offsets into the document text, written by highlightLine and read right after by
	 * selectionChanged.
	 */
	int highlightStart;
	int highlightEnd;

	protected IDocumentProvider documentProvider;

	Object input;

	WorkspaceChangeListener resourceListener;

	OutlineTreeEditPart treeEditPart;

	OutlineContentProvider contentProvider;
	OutlineLabelProvider labelProvider;
	EditorPropertyListener propertyListener;
	PartPropertyListener partPropertyListener;

	public StOutlinePage(final StEditor editor, final EditPartViewer editPartViewer) {
		super(editPartViewer);
		this.editor = editor;
		this.documentProvider = editor.getDocumentProvider();

	}

	@Override
	public void addSelectionChangedListener(final ISelectionChangedListener listener) {
		super.addSelectionChangedListener(listener);
	}

	@Override
	public void createControl(final Composite parent) {
		super.createControl(parent);

		contentProvider = new OutlineContentProvider(this);
		labelProvider = new OutlineLabelProvider(this);
		// Constructing the workspace listener also registers it for post-build events; dispose
		// removes it.
		resourceListener = new WorkspaceChangeListener(this);
		propertyListener = new EditorPropertyListener(this);
		partPropertyListener = new PartPropertyListener(this);

		treeViewer = new TreeViewer(parent);
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(labelProvider);
		treeViewer.addSelectionChangedListener(this);

		// set before the input, which it expands
		treeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
		treeViewer.setInput(editor.getEditorInput());

		editor.addPropertyListener(propertyListener);
		editor.addPartPropertyListener(partPropertyListener);

		// The GEF viewer from the base page gets its own edit domain and the leaf edit part
		// factory; showContents fills it.
		getViewer().setEditDomain(new EditDomain());
		getViewer().setEditPartFactory(new OutlineEditPartFactory());

	}

	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
		editor.removePropertyListener(propertyListener);
		editor.removePartPropertyListener(partPropertyListener);
		super.dispose();
	}

	@Override
	public Control getControl() {
		// Returns the JFace tree's control, not the GEF viewer's. Before createControl, treeViewer
		// is null and this throws a NullPointerException.
		return treeViewer.getControl();
	}

	TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * Lines are 1-based. For lines "ab","cde" and line 2: start = 3, end = 3+4-1 = 6. Line 0 or less
	 * gives start 0 and an empty range.
	 */
	public void highlightLine(final int line) {
		final String[] lines = editor.getDocument().split("\n"); //$NON-NLS-1$

		highlightEnd = highlightStart = 0;

		int lineLength = 0;

		// Stops at the last line when line exceeds the count, so a line past the end highlights
		// the final line. split also drops trailing empty lines.
		for (int i = 0; i < line && i < lines.length; i++) {
			highlightStart += lineLength;
			lineLength = lines[i].length() + "\n".length(); //$NON-NLS-1$
		}
		highlightEnd = highlightStart + lineLength - 1;
	}

	public void refreshOutline() {
		final Display display = Display.getDefault();
		// Resource events can arrive off the UI thread, so the refresh is queued on the display
		// thread and runs after this method returns.
		display.asyncExec(new OutlineRefreshRunnable(this));
	}

	@Override
	public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
		super.removeSelectionChangedListener(listener);
	}

	@Override
	public void selectionChanged(final SelectionChangedEvent event) {
		if (event instanceof SelectionChangedEvent) {
			final ITextEditor textEditor = editor;
			final ISelection selection = event.getSelection();
			if (selection.isEmpty()) {
				textEditor.resetHighlightRange();
			} else if (selection instanceof IStructuredSelection) {
				final IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				// The first selected element is cast to Symbol; every tree element, including the
				// SourceFile root, is a Symbol.
				final Symbol st = (Symbol) structuredSelection.getFirstElement();
				// A null symbol falls back to line 0, which highlightLine gives an empty range.
				final int start = st != null ? st.getLine() : 0;
				highlightLine(start);
				try {
					textEditor.setHighlightRange(highlightStart, Math.max(highlightEnd - highlightStart, 0), true);
				} catch (final IllegalArgumentException x) {
					textEditor.resetHighlightRange();
				}
			} else {
				Log.info("Other type of selection!: " + selection);
			}
		} else {
			Log.info("OK : " + event);
		}
	}

	public void showContents(final Object model) {
		Log.info("Set viewer: " + model);
		getViewer().setContents(model);
	}

	public void setOutlineInput(final Object input) {
		this.input = input;
		// Input given before createControl is only stored, because the tree takes
		// editor.getEditorInput when it is built. A null input leaves the tree unchanged.
		if (input != null && this.treeViewer != null) {
			this.treeViewer.setInput(input);
		}
	}

}
