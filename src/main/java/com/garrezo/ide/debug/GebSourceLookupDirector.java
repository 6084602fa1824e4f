/*
 * Source lookup director whose only participant is created here. Lookups pass through to the base
 * class, and findSourceElements first logs each request together with the director's description.
 * toString formats the base description, the source containers and the participants through a
 * message bundle pattern.
 */
package com.garrezo.ide.debug;

import com.garrezo.util.Log;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

/** Holds the single source lookup participant */
@SuppressWarnings("nls")
public class GebSourceLookupDirector extends AbstractSourceLookupDirector {

	@Override
	public void initializeParticipants() {
		// The base class calls this to populate participants, and exactly one is added.
		GebSourceLookupParticipant p = new GebSourceLookupParticipant();
		addParticipants(new ISourceLookupParticipant[] { p });
	}

	@Override
	public Object getSourceElement(Object element) {
		return super.getSourceElement(element);
	}
	
	

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Lists every source container, none while none are set.
		return MessageFormat.format(
				Messages.GebSourceLookupDirector_participants, 
				super.toString(), Arrays.toString(getSourceContainers()),
				getParticipants().length, Arrays.toString(getParticipants()));
	}

	@Override
	protected List<Object> doSourceLookup(Object element) {
		return super.doSourceLookup(element);
	}

	@Override
	public Object[] findSourceElements(Object object) throws CoreException {
		// toString is called on every lookup, so each log line shows the current containers and
		// participants.
		Log.log(Messages.GebSourceLookupDirector_sourcelemen + object + " this=" + toString());
		return super.findSourceElements(object);
	}

}
