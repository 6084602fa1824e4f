package com.garrezo.core;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Stand-in for the maker's com.garrezo.core library (not available): the core settings, network and external
 * command timeouts, kept in the preference node com.garrezo.core of the workspace.
 */
public class GebCorePreferences extends AbstractPreferenceInitializer {
	private static final String NODE = "com.garrezo.core";
	/** The keys with their defaults. */
	private static final Object[][] DEFAULTS = { { "geb.pref.core.NET_TIMEOUT_MSECS_CONN_INIT", 5000 },
			{ "geb.pref.core.NET_TIMEOUT_MSECS_COMM", 2000 }, { "geb.pref.core.EXTERNAL_CMD_TIMEOUT_SECS", 30 } };
	private static IPreferenceStore store;

	/** The one store of the core settings, with their defaults; a page saves what its editors put in it. */
	public IPreferenceStore getStoreCore() {
		synchronized (GebCorePreferences.class) {
			if (store == null) {
				store = new ScopedPreferenceStore(InstanceScope.INSTANCE, NODE);
				for (Object[] d : DEFAULTS)
					store.setDefault((String) d[0], (Integer) d[1]);
			}
			return store;
		}
	}

	@Override
	public void initializeDefaultPreferences() {
		getStoreCore();
	}
}
