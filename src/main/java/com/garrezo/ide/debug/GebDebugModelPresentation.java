/*
 * Tells the debug UI how to show this debugger's values and source. Value details come from the
 * value string, editors are chosen by file kind, and the current stack frame is highlighted in
 * editors that can highlight items. Editor ID and editor input are worked out only for files and
 * line breakpoints, and other elements get null. No labels or images are supplied, so getText and
 * getImage return null.
 */
package com.garrezo.ide.debug;

import com.garrezo.debug.FallbackSourceElement;
import com.garrezo.debug.GebSourceElement;
import com.garrezo.debug.HighlightableEditor;
import com.garrezo.ide.editors.StEditor;
import com.garrezo.iec61131.dataType.FileKindInfo;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugEditorPresentation;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

@SuppressWarnings({ "nls"})
public class GebDebugModelPresentation extends LabelProvider implements IDebugEditorPresentation,
		IDebugModelPresentation {

	@Override
	public void computeDetail(IValue value, IValueDetailListener listener) {
		// A DebugException yields an empty detail, so the listener is still notified with a
		// string.
		String detail = "";
		try {
			detail = value.getValueString();
		} catch (DebugException e) {
			detail = "";
		}
		listener.detailComputed(value, detail);
	}

	@Override
	public String getEditorId(IEditorInput input, Object element) {
		String editorId = null;
		if (element instanceof IFile || element instanceof ILineBreakpoint) {
			// For a line breakpoint the file name comes from the resource its marker is attached
			// to.
			String fileName = element instanceof IFile ? ((IFile) element).getName() : ((ILineBreakpoint) element)
					.getMarker().getResource().getName();
			FileKindInfo kind = FileKindInfo.findByFileName(fileName, false);
			// A null kind means the name matched no known file kind, so no editor ID is returned.
			if (kind != null) {
				editorId = kind.isDiagram() ? "com.garrezo.DiagramEditor" : StEditor.ID;
			}
		}
		return editorId;
	}

	@Override
	public IEditorInput getEditorInput(Object element) {
		FileEditorInput file = null;
		if (element instanceof IFile)
			file = new FileEditorInput((IFile) element);
		if (element instanceof ILineBreakpoint) {
			// Assumes the breakpoint's marker is on a file, since the resource is cast to IFile.
			file = new FileEditorInput((IFile) ((ILineBreakpoint) element).getMarker().getResource());
		}
		// Checked last, so a fallback source element gets no editor input even if it also matched
		// a case above.
		if (element instanceof FallbackSourceElement) {
			return null;
		}
		return file;
	}

	@Override
	public Image getImage(Object element) {
		return null;
	}

	@Override
	public String getText(Object element) {
		return null;
	}

	@Override
	public void setAttribute(String attribute, Object value) {

	}

	@Override
	public boolean addAnnotations(IEditorPart editor, IStackFrame element) {

		// Only this pair of types is handled here; returning false leaves the annotations to the
		// debug UI's default behaviour.
		if (editor instanceof HighlightableEditor && element instanceof GebSourceElement) {
			int lineNumber = ((GebSourceElement)element).getLineNumber();
			URI sourceUri = ((GebSourceElement)element).getUri();
			((HighlightableEditor) editor).highlightCurrentItem(lineNumber, sourceUri);
			return true; // override default behavior
		}
		return false;
	}

	@Override
	public void removeAnnotations(IEditorPart editor, IThread thread) {
		// Line -1 with a null URI clears the highlight that addAnnotations set.
		if (editor instanceof HighlightableEditor) {
			((HighlightableEditor) editor).highlightCurrentItem(-1, null);
		}
	}
}
