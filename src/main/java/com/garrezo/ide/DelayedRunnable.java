/*
 * Progress job for the licence check dialog: it marks the manager's licence details busy, then
 * sleeps out whatever remains of a delay counted from the moment run started.
 */
package com.garrezo.ide;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class DelayedRunnable implements IRunnableWithProgress{
	private final long delayMillis;

	final LicenceChecker owner;

	DelayedRunnable(LicenceChecker owner , long delayMillis) {
		this.owner = owner;
		this.delayMillis = delayMillis;
	}

	@Override
	public void run(IProgressMonitor progressMonitor) throws InterruptedException {
		long end = System.currentTimeMillis() + this.delayMillis;
		owner.manager.getDetails().setBusy(true);
		// Time spent in setBusy counts toward the delay, so the sleep covers only the rest, and
		// there is no sleep at all if setBusy took the whole delay.
		long delay = end-System.currentTimeMillis();
		if (delay>0) {
			Thread.sleep(delay);
		}
	}
}
