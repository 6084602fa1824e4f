/*
 * A text editor for st and il sources that takes syntax coloring, marker hovers and outline
 * reconciling from StSourceViewerConfiguration, set in initializeEditor. When asked for an
 * IContentOutlinePage adapter, it builds an outline page and hands it to the configuration's
 * reconciling strategy, so later reconciles refresh that page. doSetInput then passes each new
 * input file on to the page. Most other overrides only delegate to TextEditor.
 */
package com.garrezo.ide.editors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import com.garrezo.ide.outline.StOutlinePage;

public class StEditor extends TextEditor implements StEditable {

	public static String ID = "com.garrezo.ide.editor"; //$NON-NLS-1$
	private StOutlinePage outlinePage;

	/**
	 * creates st/il editor
	 * 
	 */
	public StEditor() {
		super();
	}

	/**
	 * check file extension
	 * 
	 * @param extension to check
	 * @return true=ok
	 */
	public static boolean checkExtension(String extension) {
		// A null extension, as for a file without one, is rejected.
		if (extension == null)
			return false;
		// The match ignores case, so "ST" or "Il" also pass.
		if (extension.equalsIgnoreCase("st") || extension.equalsIgnoreCase("il"))
			return true;
		return false;
	}

	protected void closeEditor(boolean save) {
		getSite().getPage().closeEditor(this, save);
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#doSetInput(org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void doSetInput(IEditorInput input) throws CoreException {
		super.doSetInput(input);
		// Before an outline page is requested there is nothing to update, and getAdapter gives the
		// page the current input when it creates it.
		if (this.outlinePage != null) {
			// The input must be an IFileEditorInput, or this cast throws ClassCastException.
			IFile file = ((IFileEditorInput) getEditorInput()).getFile();
			this.outlinePage.showContents(file);
			this.outlinePage.setOutlineInput(input);
		}
	}

	@Override
	protected void firePropertyChange(int property) {
		super.firePropertyChange(property);
	}

	@Override
	public <T> T getAdapter(final Class<T> type) {
		if (type == IContentOutlinePage.class) {
			// Each request builds a new page and replaces the stored one, so only the page
			// requested last gets input updates and refreshes.
			this.outlinePage = new StOutlinePage(this, new TreeViewer());
			// The configuration caches its reconciler, so the strategy fetched below is the one
			// that runs. MonoReconciler returns its single strategy for any content type, so the
			// empty string is enough.
			this.outlinePage.setOutlineInput(this.getEditorInput());

			// page will be informed by a reconcile using this strategy
			((OutlineReconcilingStrategy) getSourceViewerConfiguration()
					.getReconciler(getSourceViewer()).getReconcilingStrategy(
							"")).setOutlinePage(this.outlinePage); //$NON-NLS-1$
			return type.cast(this.outlinePage);
		}

		return super.getAdapter(type);
	}

	public String getDocument() {
		// The text comes from the document provider's document for the current input.
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		return document.get();
	}

	@Override
	protected void initializeEditor() {
		super.initializeEditor();
		// Set while the editor is initialized, so the keyword coloring, hover and outline
		// reconciler all come from this configuration.
		setSourceViewerConfiguration(new StSourceViewerConfiguration());
		final IPreferenceStore store = getPreferenceStore();
		// Overwrites the current-line highlight color in the shared preference store each time an
		// editor is initialized.
		PreferenceConverter.setValue(store, "currentLineColor", //$NON-NLS-1$
				new RGB(212, 222, 234));
	}

	@Override
	public IFile getInputFile() {
		// IAdaptable.getAdapter gives null when the input has no workspace resource.
		return (IFile) getEditorInput().getAdapter(IResource.class);
	}

	@Override
	public IEditorInput getEditorInput() {
		return super.getEditorInput();
	}

	@Override
	public int getSelectedLine(ISelection selection) {
		// Text selections count lines from zero.
		if ((selection != null) && (selection instanceof ITextSelection)) {
			final ITextSelection sel = (ITextSelection) selection;
			return sel.getStartLine();
		}
		// -1 stands for no line, used for null and non-text selections.
		return -1;
	}

	@Override
	protected IStatusLineManager getStatusLineManager() {
		return super.getStatusLineManager();
	}

	@Override
	protected String getStatusHeader(IStatus status) {
		return super.getStatusHeader(status);
	}

	@Override
	protected String getStatusBanner(IStatus status) {
		return super.getStatusBanner(status);
	}

	@Override
	protected String getStatusMessage(IStatus status) {
		return super.getStatusMessage(status);
	}

	@Override
	public boolean isSaveAsAllowed() {

		return super.isSaveAsAllowed();
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		super.doSave(progressMonitor);
	}
}
