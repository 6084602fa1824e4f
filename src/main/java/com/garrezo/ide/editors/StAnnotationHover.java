package com.garrezo.ide.editors;

import com.garrezo.ide.ErrorReporter;

import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class StAnnotationHover implements IAnnotationHover {

	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
		Iterator annIterator = null;
		LinkedList markerList = null;
		IMarker m = null;
		// Marker line numbers are one-based while the viewer passes zero-based lines, so line 0 in
		// the viewer matches marker line 1.
		lineNumber++;

		try {
			annIterator = sourceViewer.getAnnotationModel().getAnnotationIterator();
			while (annIterator.hasNext()) {
				Annotation annotation = (Annotation) annIterator.next();
				if (annotation instanceof MarkerAnnotation) {
					m = ((MarkerAnnotation) annotation).getMarker();
					// A marker without a lineNumber attribute belongs to no line.
					if (m.getAttribute("lineNumber", -1) == lineNumber) {
						// we found a marker for this line
						if (markerList == null)
							markerList = new LinkedList();
						markerList.add(m);
					}
				}
			}

			if (markerList == null)
				return null; // we didn't find any markers

			// With several markers on one line, the header text from the bundle is followed by one
			// indented bullet per message.
			if (markerList.size() > 1) {
				// we have to concatenate (all) markers that belong to this line
				StringBuilder messageBuffer = new StringBuilder();
				messageBuffer.append(Messages.StAnnotationHover_0);
				Iterator it = markerList.iterator();
				while (it.hasNext()) {
					m = (IMarker) it.next();
					messageBuffer.append("\n  - " + m.getAttribute("message")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return messageBuffer.toString();
			} else
				return (String) ((IMarker) markerList.getFirst()).getAttribute("message"); //$NON-NLS-1$

		} catch (CoreException e) {
			ErrorReporter.report(e);
		}
		return null;
	}

}
