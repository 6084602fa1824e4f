/*
 * Supplies the parameters table's rows as the keys of the Map given as viewer input, so each
 * parameter name is one row and an empty map shows no rows.
 */
package com.garrezo.ide.debug.ui;

import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class ParametersContentProvider implements IStructuredContentProvider {
	final LaunchParametersTab tab;

	ParametersContentProvider( final LaunchParametersTab tab ) {
		super();
		this.tab = tab;
	}

	public void dispose() {
	}

	public Object[] getElements(Object obj) {
		Map input = (Map) obj;
		return input.keySet().toArray();
	}

	public void inputChanged( Viewer viewer, Object oldInput, Object newInput ) {
	}
}
