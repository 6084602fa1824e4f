/*
 * Runs the manual and the startup update checks against the plugin's shared Updater. The manual
 * path, execute, first turns away a disabled or already-updated updater. It then loops over
 * doCheckForUpdate, whose string result chooses between stopping, retrying and startUpdate, which
 * schedules a background job. doChecksAtStartup records a startup problem before its checks and
 * clears it after them. In between it reports a finished or pending update, or runs a silent check
 * that only prompts when a new version exists. Dialogs go through IdeUtil, and the static paths
 * reach the UI thread with runOnUiThreadSync.
 */
package com.garrezo.ide.handlers;

import com.garrezo.core.AppInfo;
import com.garrezo.ide.GebPlugin;
import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.update.UpdateChecker;
import com.garrezo.ide.update.UpdateConfig;
import com.garrezo.ide.update.UpdateResult;
import com.garrezo.ide.update.UpdateStatus;
import com.garrezo.ide.update.Updater;
import com.garrezo.util.Log;
import com.garrezo.util.StringUtil;

import java.text.MessageFormat;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.jobs.Job;

/**
 * menu command for checking for online updates help->check for updates 
 */
@SuppressWarnings("restriction")
public class CheckForUpdatesHandler extends AbstractHandler implements IHandler {

	/**
	 * Assigned by execute and read by doCheckForUpdate, so doCheckForUpdate only works after
	 * execute has set it; the static methods take the updater as a parameter instead.
	 */
	private Updater updater;

	/**
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		updater = GebPlugin.getInstance().getUpdater();
		if (!updater.isEnabled()) {
			return showErrorMessageAndReturn(Messages.CheckForUpdatesHandler_UpdaterNotEnabled, MessageFormat.format(Messages.CheckForUpdatesHandler_UpdaterDisabled, updater.getDisabledReason()));
		}

		// updater already finished
		if (updater.isAlreadyUpdated()) {
			return showErrorMessageAndReturn(Messages.CheckForUpdatesHandler_CannotCheck, Messages.CheckForUpdatesHandler_AlreadyApplied);
		}

		// Each pass runs one full check with its dialogs; the loop only repeats on "retry", so it
		// ends once the user stops, cancels or starts the update.
		while (true) {
			Object ret = doCheckForUpdate();
			if (ret == null) {
				return null;
			} else if ("doit".equals(ret)) //$NON-NLS-1$
			{
				startUpdate(updater);
				return null;
			} else if ("retry".equals(ret)) //$NON-NLS-1$
			{
				//retry
			} else {
				// Any other value is a result string this loop does not know; it surfaces as an
				// ExecutionException naming that value.
				throw new ExecutionException(MessageFormat.format(Messages.CheckForUpdatesHandler_UnexpectedError, ret));
			}
		}
	}

	/**
	 * Called only after a NEW_AVAIL result; it reads the pending update's download URL before
	 * scheduling, hands it to UpdateJobListener, and schedules CheckForUpdatesJob so the work runs
	 * off the calling thread.
	 */
	private static void startUpdate(Updater updater) {
		UpdateConfig.log(Messages.CheckForUpdatesHandler_StartingUpdate);
		String previousUrl = updater.getPendingUpdate().getInfo().getDownloadUrl();

		//CheckForUpdatesJob will run in background
		Job job = new CheckForUpdatesJob(Messages.CheckForUpdatesHandler_Preparing, updater);
		job.addJobChangeListener(new UpdateJobListener(previousUrl));
		UpdateConfig.log(Messages.CheckForUpdatesHandler_Starting);
		job.schedule();
	}

	/**
	 * Returns null so callers can write return showErrorMessageAndReturn(...), and that null reads
	 * as stop in execute's loop.
	 */
	protected Object showErrorMessageAndReturn(String title, String msg) {
		IdeUtil.showMessage(title, msg);
		return null;
	}

	/**
	 * asks user for update and returns true to start update, false to cancel
	 * @param res
	 * @return
	 */
	protected static boolean showMessageForNew(UpdateResult res) {

		// The pattern gets three arguments in order: latest version, the date legend from
		// releaseDateLegend, and the download URL.
		return IdeUtil.askChoice(Messages.CheckForUpdatesHandler_NewAvail,
				MessageFormat.format(
						Messages.CheckForUpdatesHandler_NewerVersion,
						res.getLatestVersion(), releaseDateLegend(res),
						res.getDownloadUrl()), Messages.CheckForUpdatesHandler_Start,
				Messages.CheckForUpdatesHandler_Cancel);
	}

	protected static void showMessageForNewNotIncremental(UpdateResult res) {
		// Only informs; unlike showMessageForNew it offers no start, and its pattern also gets the
		// result's message as the third argument before the URL.
		IdeUtil.showError(
				Messages.CheckForUpdatesHandler_NewVersion,
				MessageFormat.format(
						Messages.CheckForUpdatesHandler_NewVersionReleased,
						res.getLatestVersion(), releaseDateLegend(res),
						res.getMsg(), res.getDownloadUrl()));
	}

	protected static String releaseDateLegend(UpdateResult res) {
		// The leading space lets the legend follow the version directly in the pattern: date
		// string "D" gives " D", while an empty one gives "" so no stray space appears.
		return StringUtil.isEmpty(res.getDateString()) ? "" : " " + res.getDateString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * 
	 * @return null to stop, doit to continue, retry to retry
	 */
	protected Object doCheckForUpdate() {

		// Stays null only on paths that return inside the try; every failure there returns, so
		// checker is set after it.
		UpdateChecker checker = null;
		try {
			// The wait cursor is cleared in finally, so it also goes away on the blocking-reason
			// return and on exceptions.
			IdeUtil.showWaitCursor();
			// Checked again on every pass of execute's loop, not only before the first one.
			String blockingReason = updater.getDisabledReason();
			if (blockingReason != null) {
				return showErrorMessageAndReturn(Messages.CheckForUpdatesHandler_CannotCheck, blockingReason);
			}

			// Passes true, where the silent startup check passes false.
			checker = updater.checkForUpdates(true);
		} catch (Exception e) {
			// Any exception, including one from checkForUpdates, ends the loop with a dialog
			// instead of escaping to the command framework.
			return showErrorMessageAndReturn(Messages.CheckForUpdatesHandler_CannotCheck,
					Messages.CheckForUpdatesHandler_UnexpectedErr + e.getMessage() + "\n"); //$NON-NLS-1$

		} finally {
			IdeUtil.clearWaitCursor();
		}

		UpdateStatus status = checker.getResult().getStatus();
		switch (status) {
		case ERROR_NETWORK: {
			// Network failures let the user retry: yes returns "retry" and execute runs a fresh
			// check, no returns null and stops.
			boolean retVal = IdeUtil.askChoice(Messages.CheckForUpdatesHandler_CouldnConnect, Messages.CheckForUpdatesHandler_ProblemsConn + checker.getResult().getErrorMessage() + "\n" + Messages.CheckForUpdatesHandler_CheckConn,//$NON-NLS-1$
					Messages.CheckForUpdatesHandler_Retry, Messages.CheckForUpdatesHandler_Cancel);
			return retVal ? "retry" : null;
		}
		case NEW_AVAIL:
			// "doit" only when the user accepts; execute then calls startUpdate.
			return showMessageForNew(checker.getResult()) ? "doit" : null;//$NON-NLS-1$
		// A non-incremental release cannot be started from here; the user only sees the message
		// and the loop stops.
		case NEW_AVAIL_NOT_INCREMENTAL:
			showMessageForNewNotIncremental(checker.getResult());
			return null;
		case CURRENT:
			IdeUtil.showError(Messages.CheckForUpdatesHandler_RunningLatest, Messages.CheckForUpdatesHandler_NoNew);
			return null;
		case NOINFO:
			IdeUtil.showError(Messages.CheckForUpdatesHandler_NoVersionAvail, Messages.CheckForUpdatesHandler_NoVersionAvailDetail);
			return null;
		// Any other status gets the same retry-or-cancel choice as a network error.
		default: {// unknown should not happen
			boolean retVal = IdeUtil.askChoice(Messages.CheckForUpdatesHandler_UnexpectedError2, Messages.CheckForUpdatesHandler_ProblemsConnecting + checker.getResult().getErrorMessage() + "\n", //$NON-NLS-1$
					Messages.CheckForUpdatesHandler_Retry, Messages.CheckForUpdatesHandler_Cancel);
			return retVal ? "retry" : null;//$NON-NLS-1$
		}

		}
	}

	/**
	 * Shows no wait cursor and no "nothing new" dialog, and only prompts when a new version
	 * exists. The dialogs run through runOnUiThreadSync, so the calling thread waits for the user.
	 * Exceptions are logged and never shown, so a failed silent check does not interrupt startup.
	 */
	protected static void doCheckForUpdateSilent(final Updater updater) {
		try {
			UpdateConfig.log("starting doCheckForUpdateSilent"); //$NON-NLS-1$
			final UpdateChecker checker = updater.checkForUpdates(false);
			UpdateConfig.log("doCheckForUpdateSilent res: " + checker.getResult()); //$NON-NLS-1$
			Log.info("silent check for updates : " + checker.getResult().getStatus()); //$NON-NLS-1$
			final UpdateResult res = checker.getResult();
			if (checker.getResult().getStatus() == UpdateStatus.NEW_AVAIL) {
				// On NEW_AVAIL the user is asked and, on accept, startUpdate schedules the job
				// from the UI thread.
				IdeUtil.runOnUiThreadSync(() -> {
					if (showMessageForNew(res)) {
						startUpdate(updater);
					}
				});
			} else if (checker.getResult().getStatus() == UpdateStatus.NEW_AVAIL_NOT_INCREMENTAL) {
				IdeUtil.runOnUiThreadSync(() ->{
						showMessageForNewNotIncremental(res);
				});
			}

		} catch (Exception e) {
			// silently ignore
			Log.error("Error in silent check for update: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	//called at startup
	public static void doChecksAtStartup() {

		Updater updater = GebPlugin.getInstance().getUpdater();
		// An unconfigured updater skips every check, including the final recordProblem(null).
		if (!updater.isConfigured()) {
			return;
		}

		//do some startup checks for already started error
		{
			// Read before the record below overwrites it, so previousProblem holds the value from
			// before this start's checks.
			String previousProblem = updater.getStartupProblem();
			// This start's problem is recorded up front and cleared only at the end, so a non-null
			// previousProblem means an earlier record was never cleared.
			updater.recordProblem(Messages.CheckForUpdatesHandler_IdeBadStarted);
			if (previousProblem != null) {
				// Offered only while the updater is not disabled; the user either keeps working
				// with updates disabled or saves everything and exits.
				if (updater.getDisabledReason() == null) {
					String msg = Messages.CheckForUpdatesHandler_IdeBadStartedMsg + Messages.CheckForUpdatesHandler_IdeBadStartedDetail2 + AppInfo.getMainDir()
							+ ")\n"; //$NON-NLS-1$
					IdeUtil.runOnUiThreadSync(() ->{
						if (!IdeUtil.askChoice(Messages.CheckForUpdatesHandler_IdeBadStarted3, msg, Messages.CheckForUpdatesHandler_ContinueWithDis, Messages.CheckForUpdatesHandler_CloseIDE)) {
							IdeUtil.saveAllAndExit();
						} else {
							updater.disable(Messages.CheckForUpdatesHandler_IdeBadStarted);
						}
					});
				}
			}
		}

		// The branches exclude each other: a done marker is reported after its marker files are
		// deleted, a pending update offers to close the IDE, and only otherwise does the silent
		// check run.
		if (updater.hasDoneMarker()) {
			updater.deleteMarkerFiles();
			IdeUtil.runOnUiThreadSync(() -> {
				String msg = "The IDE has been updated to version " + AppInfo.getVersion() + "\n\nOld replaced files (including perhaps devices) are stored in " + " directory updates/trash. " + "This will be overwriten in the next online update."; //$NON-NLS-1$ //$NON-NLS-2$
				IdeUtil.showError(Messages.CheckForUpdatesHandler_NotUpdated, msg);
			});

		} else if (updater.isAlreadyUpdated()) {
			//tell user and offer to close the IDE
			IdeUtil.runOnUiThreadSync(() -> {
				String msg = Messages.CheckForUpdatesHandler_Pending;
				if (IdeUtil.confirm(Messages.CheckForUpdatesHandler_ShouldClose, msg)) {
					IdeUtil.saveAllAndExit();
				}
			});

		} else {
			try {
				String blockingReason = updater.getDisabledReason();
				// A disabled updater only logs its reason instead of checking.
				if (blockingReason == null) {
					doCheckForUpdateSilent(updater);
				} else {
					Log.info("Initial silent check for updates omitted: " + blockingReason); //$NON-NLS-1$
				}

			} catch (Exception e) {
				Log.error("error in initial update check", e); //$NON-NLS-1$
			}
		}
		// the checks are done: this start is no bad one
		updater.recordProblem(null);

	}
}
