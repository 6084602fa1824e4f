package com.garrezo.ide.update;

import com.garrezo.ide.IdeUtil;
import com.garrezo.util.Log;
import com.garrezo.util.OemInfo;
import com.garrezo.util.StringUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Client for checking for and executing online updates, and for the markers of updates already done, as per
 * localMainPath.
 */
public class Updater
{
	protected final UpdateConfig paths;
	protected UpdaterState state = UpdaterState.STARTING;
	/**
	 * Reset to null at the start of every checkForUpdates. It is only set again when a new update
	 * is available.
	 */
	UpdateProcess pending; // set on success
	/** last error message, empty if none */
	private String lastError = ""; //$NON-NLS-1$
	Path scriptPath = null; // optional gebstart script, replaced directly by the update
	/** true if should try to check for updates and load pending updates */
	private boolean enabled = true;

	/** creates the updater and calls {@link #init()} */
	public Updater()
	{
		this(new UpdateConfig(UpdateConfig.getInstallRoot(), OemInfo.getInstance()));
	}

	/** creates the updater on the given settings and calls {@link #init()} */
	Updater(UpdateConfig paths)
	{
		state = UpdaterState.STARTING;
		this.paths = paths;
		init();
	}

	public boolean init()
	{
		try
		{
			Files.createDirectories(paths.downloadPath);
			Files.createDirectories(paths.trashPath);
			// IDLE is set before the path check. A bad mainPath then overrides it with
			// FATAL_ERROR.
			state = UpdaterState.IDLE;
			// mainPath must not be a filesystem root and must contain an "ide" folder. Otherwise
			// the updater is disabled.
			if (paths.mainPath.getParent() == null || !Files.isDirectory(paths.mainPath.resolve("ide")))
			{
				setFatalError("Bad localMainPath for updater: " + paths.mainPath);
				logMessage(lastError);
				return false;
			}
			enabled = true;
			return true;
		}
		catch (Exception e)
		{
			setFatalError(Messages.Updater_CouldntInit + e.getMessage());
			Log.error(lastError, e);
			return false;
		}
	}

	private void setFatalError(String err)
	{
		lastError = err;
		state = UpdaterState.FATAL_ERROR;
		enabled = false;
	}


	/** @return null if updater is ready to check for updates or update, or else an explanation why not */
	public String getDisabledReason()
	{
		if (!paths.hasUpdateUrls())
		{
			return Messages.Updater_NotEnabled;
		}
		if (!enabled)
		{
			return Messages.Updater_NotEnabled2;
		}
		if (!isIdle())
		{
			return state.isUpdating() ? Messages.Updater_CurWorking : Messages.Updater_CannotCheck;
		}
		return null;
	}


	/** @throws UpdateException if updater is disabled or locked */
	public UpdateChecker checkForUpdates(boolean doUpdate)
	throws UpdateException
	{
		String blocked = getDisabledReason();
		if (blocked != null) throw new UpdateException(blocked);
		// Cleared first so that a failed or empty check leaves no stale pending update.
		pending = null;
		transitionTo(UpdaterState.CHECKING_FOR_UPDATES);
		try
		{
			final UpdateChecker checker = UpdateChecker.create(doUpdate, paths);
			if (checker.result.status == UpdateStatus.NEW_AVAIL && isConfigured())
			{
				// the constructor loads the downloaded resource list
				pending = new UpdateProcess(this, checker.result, paths.getDownloadedListFile());
			}
			return checker;
		}
		finally
		{
			// Returns to IDLE even when the check throws.
			transitionTo(UpdaterState.IDLE);
		}
	}

	/**
	 * @return null if updater is ready to install some already downloaded fetched updateable or else an explanation of
	 *         why not
	 */
	public String getOnlineBlockReason()
	{
		String blocked = null;
		// The order of the checks sets which reason is reported when several apply.
		if (!isConfigured()) blocked = Messages.Updater_NotConfig;
		else if (!isIdle()) blocked = state.isUpdating() ? Messages.Updater_CurWorkRetr : Messages.Updater_CannotCheckOnline;
		else if (pending == null) blocked = Messages.Updater_NoAvail;
		else if (pending.getState() == UpdateState.DOWNLOADING) blocked = Messages.Updater_CurUpdating;
		else if (pending.getState() == UpdateState.DONE) blocked = Messages.Updater_JustDone;
		else if (isAlreadyUpdated()) blocked = Messages.Updater_AlreadyUpd;
		return blocked;
	}


	/** downloads and prepares the pending update */
	public IStatus updateOnline(IProgressMonitor monitor)
	{
		String blocked = getOnlineBlockReason();
		if (blocked != null) return IdeUtil.createErrorStatus(Messages.Updater_CannotOnline + blocked);
		// 1030 units = 1000 for downloads + 20 for unzipping + 10 for the script, as reported by
		// UpdateProcess.
		if (monitor != null) monitor.beginTask(Messages.Updater_UpdOnline, 1030);
		transitionTo(UpdaterState.UPDATING);
		try
		{
			// start downloading
			return this.pending.run(monitor);
		}
		finally
		{
			// Back to IDLE and the monitor is closed whatever run() returned or threw.
			transitionTo(UpdaterState.IDLE);
			if (monitor != null) monitor.done();
		}
	}


	public String getLastError()
	{
		return lastError;
	}

	/** takes and clears the last error. Returns empty string if nothing. */
	public String takeLastError()
	{
		String result = lastError;
		lastError = "";
		return result;
	}

	/** delete any done markers and scripts */
	public void deleteMarkerFiles()
	{
		try
		{
			Files.deleteIfExists(paths.getUpdateDoneFile());
			Files.deleteIfExists(paths.getUpdateScript());
		}
		catch (IOException e)
		{
			Log.error("Cannot delete the update markers", e);
		}
	}

	/** change to the next state, if we were in the idle state within specified time - else fails */
	private synchronized boolean transitionWhenIdle(UpdaterState newState, int maxWaitMillis)
	{
		// The state is checked again after the wait, because it may have changed between the wait
		// ending and the assignment.
		if (Log.waitUntil(() -> {return isIdle();}, maxWaitMillis) && this.state == UpdaterState.IDLE)
		{
			this.state = newState;
			return true;
		}
		else
		{
			return false; // failed
		}
	}

	public void resetHook()
	{
	}

	/** change to the ending state */
	public void finishState()
	{
		transitionTo(UpdaterState.ENDING);
	}

	/** change to the next state, if supported. returns false if not */
	private boolean transitionTo(UpdaterState newState)
	{
		// Returns false and leaves the state unchanged if UpdaterState forbids the change.
		if (!this.state.canTransitionTo(newState)) return false;
		this.state = newState;
		return true;
	}

	public void enable()
	{
		enabled = true;
	}

	/** disable updater with the given message */
	public void disable(String msg)
	{
		enabled = false;
		lastError = msg;
	}
	
		
	public CharSequence describe()
	{
		return "Updater enabled="+isEnabled()+" state="+state +
				"\n  localMainPath="+paths.mainPath +
				"\n  localDownloadPath="+paths.downloadPath
				+"\n  gebstartScript="+scriptPath +
				"\n  DoUpdateScript="+Files.exists(paths.getUpdateScript())+
				" UpdateDoneMarker="+Files.exists(paths.getUpdateDoneFile());
	}

	protected void logMessage(String s)
	{
		Log.info("Updater: " + s);
	}

	public void setScriptPath(String path)
	{
		if (StringUtil.isEmpty(path))
		{
			this.scriptPath = null;
		}
		else
		{
			this.scriptPath = Paths.get(path);
		}
	}
	public Path getScriptPath()
	{
		return scriptPath;
	}
	
	/**
	 * @return the pending update, or null, e.g. if updater is disabled, not configured, or could not be locked for
	 *         download
	 */
	public UpdateProcess getPendingUpdate()
	{
		return pending;
	}

	/** true if should try to check for updates and load pending updates */
	public boolean isEnabled()
	{
		return enabled;
	}

	/** true if not disabled and if online update url has been configured */
	public boolean isConfigured()
	{
		return paths.hasRepoUrl() && enabled;
	}


	public boolean hasLastError()
	{
		return StringUtil.isNotEmpty(lastError);
	}

	public boolean isFatal()
	{
		return state == UpdaterState.FATAL_ERROR;
	}

	/** true if idle */
	public boolean isIdle()
	{
		return state == UpdaterState.IDLE;
	}

	public boolean isBusy()
	{
		return state.isUpdating();
	}

	/** the problem the last start recorded and did not clear, or null */
	public String getStartupProblem()
	{
		try
		{
			Path f = paths.mainPath.resolve("updates/startproblem.txt");
			return Files.exists(f) ? new String(Files.readAllBytes(f), StringUtil.TEXT_CHARSET) : null;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** records a problem for the next start to find; null clears it */
	public void recordProblem(String problem)
	{
		try
		{
			Path f = paths.mainPath.resolve("updates/startproblem.txt");
			if (problem == null) Files.deleteIfExists(f);
			else Files.write(f, problem.getBytes(StringUtil.TEXT_CHARSET));
		}
		catch (IOException e)
		{
			Log.error("Cannot record the start-up problem", e);
		}
	}

	public boolean hasDoneMarker()
	{
		return Files.exists(paths.getUpdateDoneFile());
	}

	public boolean isAlreadyUpdated()
	{
		// True when an update script exists but no done marker does.
		return !hasDoneMarker() && Files.exists(paths.getUpdateScript());
	}

}
