package com.garrezo.ide.debug;

import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainerTypeDelegate;

/**
 * The type of GebSourceContainer: it has no settings, so its memento is empty.
 */
public class GebSourceContainerType extends AbstractSourceContainerTypeDelegate {

	@Override
	public ISourceContainer createSourceContainer(String memento) {
		// The memento is ignored; every container of this type is alike.
		return new GebSourceContainer();
	}

	@Override
	public String getMemento(ISourceContainer container) {
		// Empty, matching createSourceContainer, which reads nothing back.
		return "";
	}
}
