/*
 * Feeds the outline tree from the IEC 61131 symbol model. The single root is a SourceFile built
 * from the edited file's path and project, and each symbol's children come from its scope.
 * Children are copied, stripped of hidden variables and sorted, and every child returned is
 * recorded in parentMap so getParent can walk back up. refreshTree drops the root and the map
 * before asking the viewer to rebuild.
 */
package com.garrezo.ide.outline;

import com.garrezo.iec61131.SourceFile;
import com.garrezo.iec61131.Symbol;
import com.garrezo.iec61131.dataType.FunctionBlockType;
import com.garrezo.iec61131.dataType.FunctionType;
import com.garrezo.iec61131.dataType.ProgramType;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.iec61131.variable.Variable;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.part.FileEditorInput;

class OutlineContentProvider implements IContentProvider, ITreeContentProvider {
	/**
	 * Both are set in inputChanged from the FileEditorInput, and both are null when there is no
	 * input.
	 */
	String filePath;
	String projectName;

	SourceFile rootNode;

	Symbol[] rootElements;

	protected TreeViewer viewer;

	/**
	 * Maps each child to the element whose getChildren last returned it. The map is cleared only
	 * by refreshTree, so entries from an earlier input stay until then.
	 */
	HashMap<Symbol, Symbol> parentMap;

	final StOutlinePage outline;

	public OutlineContentProvider(final StOutlinePage outline) {
		this.outline = outline;
		rootNode = null;
		parentMap = new HashMap<>();
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		Object[] children = StOutlinePage.emptyArray;
		List<Symbol> ch = null;
		if (parentElement instanceof SourceFile) {
			ch = new LinkedList<>();
			// Copied into a new list so the removal below leaves the file's own symbol list
			// unchanged.
			ch.addAll(((SourceFile) parentElement).getSymbols());
		} else if (parentElement instanceof Symbol) {
			final Symbol parentSymbol = (Symbol) parentElement;
			final Scope scope = parentSymbol.getScope();
			if (scope != null) {
				// Copied as well, so the removals and sort below leave the scope's list unchanged.
				ch = new LinkedList<>(scope.getSymbols());
			}
		}

		if (ch != null) {

			// Remove some HW and restr vars.
			for (final Symbol iSymbol : new LinkedList<>(ch)) {
				// The loop walks a copy so that ch.remove cannot cause a
				// ConcurrentModificationException; only Variables flagged hidden are dropped.
				if (iSymbol instanceof Variable) {
					final Variable variable = (Variable) iSymbol;
					if (variable.isHidden()) {
						ch.remove(iSymbol);
					}
				}
			}

			Collections.sort(ch);

			for (final Symbol iSymbol : ch) {
				// A symbol listed under two parents keeps only the last one, because each later
				// put replaces the earlier one.
				parentMap.put(iSymbol, (Symbol) parentElement);
			}
			children = ch.toArray();
		}

		return children;
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		// The root is built from the path and project known at that moment, again after each input
		// change and refresh, so that it reads the latest build.
		if (rootNode == null) {
			rootNode = new SourceFile(filePath, projectName);
			rootElements = new Symbol[1];
			rootElements[0] = rootNode;
		}
		return rootElements;
	}

	@Override
	public Object getParent(final Object element) {

		Object parent = null;
		if (element instanceof Symbol) {
			final Symbol item = (Symbol) element;
			parent = parentMap.get(item);
		}
		return parent;
	}

	@Override
	public boolean hasChildren(final Object element) {
		if (element == null)
			return false;
		final Class<?> thisClass = element.getClass();
		// Compares exact classes, so a subclass of these types reports no children, and so does
		// any Symbol of another class, even one with a scope.
		if (thisClass == SourceFile.class || thisClass == FunctionType.class || thisClass == FunctionBlockType.class
				|| thisClass == ProgramType.class) {
			return true;
		}
		return false;
	}

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		this.viewer = (TreeViewer) viewer;
		rootNode = null;
		// The input must be a FileEditorInput or null; any other type fails this cast.
		final FileEditorInput input = (FileEditorInput) newInput;
		if (input != null) {
			filePath = input.getFile().getLocation().toOSString();
			projectName = input.getFile().getProject().getName();
		} else {
			projectName = null;
			filePath = null;
		}

	}

	public void refreshTree() {
		parentMap = new HashMap<>();
		rootNode = null;
		// viewer is set by inputChanged, so an input is needed first. Passing false rebuilds the
		// structure without relabelling elements that are kept.
		viewer.refresh(false);
	}
}
