/*
 * Property tester for launch enablement expressions. test dispatches on the property name, and
 * every branch ends in isLaunchable. isLaunchable asks LaunchSupport to turn the receiver into a
 * LaunchableInfo and accepts it when that result is non-null and not isLaunchableNull. An unknown
 * property, or "launchable" with an expected value other than run or debug, gives false.
 */
package com.garrezo.ide.propertyTester;

import com.garrezo.ide.debug.GebLaunchConfigurationDelegate;
import com.garrezo.ide.debug.GebLaunchConfigurationDelegateHw;
import com.garrezo.ide.debug.GebLaunchDelegate;
import com.garrezo.ide.debug.LaunchSupport;
import com.garrezo.ide.editors.LaunchableInfo;

import org.eclipse.core.expressions.PropertyTester;

public class GebTester extends PropertyTester {

	private GebLaunchDelegate delegateSim;
	private GebLaunchConfigurationDelegateHw delegatehw;

	public GebTester() {
		delegateSim = new GebLaunchConfigurationDelegate();
		delegatehw = new GebLaunchConfigurationDelegateHw();
	}

	@Override
	public boolean test(final Object receiver, final String property, final Object[] args, final Object expectedValue) {
		boolean result = false;
		if (property.equals("isLaunchableSim")) { //$NON-NLS-1$
			result = isLaunchableSim(receiver);
		} else if (property.equals("isLaunchableHw")) { //$NON-NLS-1$
			result = isLaunchableHw(receiver);
		} else if (property.equals("launchable")) { //$NON-NLS-1$
			// The expected value, not the args, chooses between run and debug.
			if ("run".equals(expectedValue)) { //$NON-NLS-1$
				result = isRunnable(receiver);
			} else if ("debug".equals(expectedValue)) { //$NON-NLS-1$
				result = isDebuggable(receiver);
			}
		}

		return result;
	}

	private boolean isLaunchable(final Object o) {
		final LaunchableInfo info = LaunchSupport.toLaunchable(o);
		// A null info covers receivers that LaunchSupport cannot turn into anything launchable.
		if ((info != null) && !info.isLaunchableNull()) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Tests whether the object can be launched (simulation).
	 * 
	 * @param o
	 *            The object to check
	 */
	public boolean isLaunchableSim(final Object o) {
		// Simulation and hardware use the same check, so both answer the same for a given
		// receiver.
		return isLaunchable(o);
	}
	
	
	/**
	 * Tests whether the object can be launched (hardware).
	 * 
	 * @param o
	 *            The object to check
	 */
	public boolean isLaunchableHw(final Object o) {
		return isLaunchable(o);
	}

	private boolean isDebuggable(final Object o) {

		return isLaunchable(o);

	}

	private boolean isRunnable(final Object o) {

		return isLaunchable(o);

	}
}
