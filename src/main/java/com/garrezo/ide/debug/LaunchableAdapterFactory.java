package com.garrezo.ide.debug;

import com.garrezo.ide.editors.LaunchableInfo;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.ILaunchable;

/**
 * Adapts the IEC sources and projects of the explorer to ILaunchable, which the Run As and Debug As menus ask for.
 */
public class LaunchableAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		LaunchableInfo info = LaunchSupport.toLaunchable(adaptableObject);
		// Null for anything not launchable; otherwise the info itself is returned as the requested
		// type, which getAdapterList limits to ILaunchable.
		return info.isLaunchableNull() ? null : adapterType.cast(info);
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class[] { ILaunchable.class };
	}
}
