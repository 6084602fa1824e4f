package com.garrezo.ide.handlers;

import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.update.Updater;
import com.garrezo.ide.update.UpdateConfig;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background job that downloads update files only when the updater reports no state error.
 */
class CheckForUpdatesJob extends Job {
	/* Performs the download of the update files. */
	private final Updater downloader;

	/**
	 * Creates a new async job that downloads the update files.
	 *
	 * @param name       name for the job
	 * @param downloader the updater that performs the download
	 */
	CheckForUpdatesJob(final String name, final Updater downloader) {
		super(name);
		this.downloader = downloader;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.
	 * IProgressMonitor)
	 */
	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		// A null error message means the updater is ready; any text means the download is skipped.
		final String errMsg = this.downloader.getOnlineBlockReason();
		if (errMsg == null) {
			UpdateConfig.log(Messages.CheckForUpdatesHandler_StartingDownload);
			return this.downloader.updateOnline(monitor);
		} else {
			// The monitor is closed here because download, which would otherwise finish it, is not
			// run.
			if (monitor != null) {
				monitor.done();
			}
			return IdeUtil.createErrorStatus(MessageFormat.format(Messages.CheckForUpdatesHandler_BadState, errMsg));
		}
	}
}
