/*
 * Gives the parameters table its cell texts: the first column shows the element itself, which is
 * the parameter name, and the second looks that name up in the map the viewer currently holds. No
 * images are shown and label listeners are ignored.
 */
package com.garrezo.ide.debug.ui;

import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

class ParametersLabelProvider implements ITableLabelProvider {
	final LaunchParametersTab tab;

	ParametersLabelProvider( final LaunchParametersTab tab ) {
		super();
		this.tab = tab;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener( ILabelProviderListener listener ) {
	}

	public Image getColumnImage( Object element, int columnIndex ) {
		return null;
	}

	public String getColumnText( Object element, int columnIndex ) {
		if (columnIndex == 0) {
			return element.toString();
		}
		String name = (String) element;
		Object value = ((Map) tab.parametersViewer.getInput()).get(name);
		if (value != null) {
			return value.toString();
		}
		// A name missing from the map, or mapped to null, gets a null cell text.
		return null;
	}
}
