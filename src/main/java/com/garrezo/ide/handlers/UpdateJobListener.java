/*
 * Job listener that reports how an update download ended. It logs the job result first, then shows
 * one dialog for success, cancellation or failure.
 */
package com.garrezo.ide.handlers;

import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.update.UpdateConfig;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/*
 * It tells the user when the download is complete.
 */
class UpdateJobListener extends JobChangeAdapter {

	/**
	 * Appended to the failure message as the place to fetch the update by hand.
	 */
	private final String downloadUrl;

	UpdateJobListener(final String downloadUrl) {
		super();
		this.downloadUrl = downloadUrl;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.runtime.jobs.JobChangeAdapter#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	@Override
	public void done(final IJobChangeEvent event) {
		// message the user of the results
		UpdateConfig.log(Messages.CheckForUpdatesHandler_JobDone + event.getResult());

		// Only OK, CANCEL and ERROR severities get a dialog; a WARNING or INFO result is logged
		// and nothing is shown.
		if (event.getResult().isOK()) {
			IdeUtil.showError(Messages.CheckForUpdatesHandler_ReadyToInstall,
					MessageFormat.format(Messages.CheckForUpdatesHandler_FilesDownloaded, IdeUtil.getAppPath()));
		} else if (event.getResult().getSeverity() == IStatus.CANCEL) {
			IdeUtil.showError(Messages.CheckForUpdatesHandler_Cancelled, Messages.CheckForUpdatesHandler_NotDownloaded);
		} else if (event.getResult().getSeverity() == IStatus.ERROR) {
			IdeUtil.showError(Messages.CheckForUpdatesHandler_Failed,
					Messages.CheckForUpdatesHandler_HasFailed + "\n" + event.getResult().getMessage() + "\n"//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ Messages.CheckForUpdatesHandler_RetryOrDownload + downloadUrl);
		}
	}
}
