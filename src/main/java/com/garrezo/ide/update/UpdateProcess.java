/*
 * Turns a tab-separated resource list into UpdateResource entries, downloads the ones not kept
 * current into a per-repo download folder, and then writes a shell or batch script that installs
 * them. The constructor loads the list. run then calls downloadAll, and prepareScript only if the
 * download succeeded. prepareScript unzips archives and emits moves that send replaced or obsolete
 * files to trash and new files into place. The state goes from NOT_STARTED to DOWNLOADING to DONE
 * and never back, so only the first call to run can do any work.
 */
package com.garrezo.ide.update;

import com.garrezo.util.FileUtil;
import com.garrezo.util.Log;
import com.garrezo.util.Stopwatch;
import com.garrezo.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class UpdateProcess
{
	final Updater updater;
	final UpdateResult info; // server status updates
	final Path downloadDir; // each instance of an updater for a repo has its own subdir
	/**
	 * Filled once by the constructor in file order; that order is also the order of the script's
	 * moves.
	 */
	private ArrayList<UpdateResource> resources;

	/**
	 * Changed only through transitionState, except that run's finally block forces DONE.
	 */
	private UpdateState state = UpdateState.NOT_STARTED;
	private long startTime;
	private long endTime;

	public UpdateProcess(Updater updater, UpdateResult info, Path resListFile)
	{
		this.updater = updater;
		this.info = info;
		// Must be set before loadResourceList, because each UpdateResource resolves its temporary
		// paths against downloadDir. For example, downloadPath /x/dl with repo label "stable"
		// gives /x/dl/stable.
		this.downloadDir = updater.paths.downloadPath.resolve(info.getRepoLabel());
		loadResourceList(resListFile);
	}

	/** @throws if mismatch */
	private synchronized void transitionState(UpdateState expectedOldState, UpdateState newState)
	{
		// A RuntimeException rather than an UpdateException; run's generic catch turns it into an
		// ERROR status.
		if (state != expectedOldState) throw new RuntimeException("Bad udpate process state ");
		state = newState;
	}


	/**
	 * Pending means not kept current, i.e. resources that downloadAll will fetch.
	 */
	public int countPending()
	{
		int res = 0;
		for (UpdateResource r:resources)
		{
			if (!r.keepCurrent) res++;
		}
		return res;
	}

	public long totalPendingBytes()
	{
		long res=0;
		for (UpdateResource r:resources)
		{
			if (!r.keepCurrent) res+= r.size;
		}
		return res;
	}

	/**
	 * read resource list file and fill resources (does not download)
	 * 
	 * @throws UpdateException on error
	 */
	@SneakyThrows
	void loadResourceList(Path resListFile)
	{
		UpdateConfig.log(Messages.UpdateProcess_ReadingRes + resListFile);
		// Only IOException is wrapped below; a short line or a non-numeric size escapes as
		// IndexOutOfBoundsException or NumberFormatException, rethrown through @SneakyThrows.
		if (!resListFile.toFile().exists()) throw new UpdateException(MessageFormat.format(Messages.UpdateProcess_FileNotFound, resListFile));
		resources = new ArrayList<>();
		try (BufferedReader r = FileUtil.openReader(resListFile.toFile()))
		{
			String line;
			List<String> tokens;
			while ((line = r.readLine()) != null)
			{
				tokens = StringUtil.split(line, '\t');
				String path = tokens.get(0);
				long size = Long.parseLong(tokens.get(1));
				String hash = tokens.get(2);
				// An empty hash with size -1 makes isUpToDate fail its size comparison, because no
				// existing file has length -1, so version.txt is always downloaded.
				if (path.equals("version.txt"))
				{
					hash = ""; // force download
					size = -1L;
				}
				UpdateResource res = new UpdateResource(this, path, size, hash);
				// All three destinations must lie strictly below their base folder. For example,
				// with downloadDir /d/stable, the name "../other/a.jar" normalizes to
				// /d/other/a.jar and is rejected with an UpdateException.
				checkInside(res.tmpZipDest, downloadDir, path);
				checkInside(res.tmpDest, downloadDir, path);
				checkInside(res.finalDest, res.isPlugin ? updater.paths.pluginsPath : updater.paths.mainPath, path);
				resources.add(res);
			}
		}
		catch (IOException e)
		{
			throw new UpdateException(MessageFormat.format(Messages.UpdateProcess_ErrReadingResList, resListFile, e.getMessage()), e);
		}
		UpdateConfig.log(MessageFormat.format(Messages.UpdateProcess_ResFilled, totalPendingBytes(), countPending()));
	}

	/** @throws UpdateException if the given path is not below the base folder */
	private static void checkInside(Path p, Path base, String name)
	throws UpdateException
	{
		// normalize removes "." and ".." lexically without touching the file system. The equals
		// test also rejects a name that resolves to the base folder itself.
		final Path n = p.normalize();
		final Path b = base.normalize();
		if (!n.startsWith(b) || n.equals(b)) throw new UpdateException("Invalid resource path: " + name);
	}

	/** @return the text in single quotes for the sh shell */
	private static String shQuote(Object s)
	{
		// Each embedded quote becomes close-quote, escaped quote, reopen. For example, it's
		// becomes 'it'\''s'.
		return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
	}

	private void clearDownloadDirs()
	{
		// The trash is emptied before each run; prepareScript relies on this when it copies the
		// script there without a replace option.
		FileUtil.clearDirectory(updater.paths.trashPath.toFile(), true, false);
		FileUtil.writeFile(updater.paths.trashPath.toString() + "/update_trash_readme.txt", Messages.UpdateProcess_WillBeDeleted, StringUtil.TEXT_CHARSET); //$NON-NLS-1$
		FileUtil.clearDirectory(downloadDir.toFile(), true, false);
	}

	/** blocking - downloads the resources and prepares the update script */
	public IStatus run(IProgressMonitor m)
	{
		IStatus status = null;
		this.startTime = System.currentTimeMillis();
		try
		{
			// A second call to run throws here, and the catch returns an ERROR status without
			// downloading.
			transitionState(UpdateState.NOT_STARTED, UpdateState.DOWNLOADING);
			
			UpdateConfig.log(Messages.UpdateProcess_StartDown);

			status = downloadAll(m);
			
			UpdateConfig.log(MessageFormat.format(Messages.UpdateProcess_EndDown, status.isOK()?Messages.UpdateProcess_Unzipping:Messages.UpdateProcess_Error + status.toString()));
			// A failed or cancelled download skips script preparation, but the state still reaches
			// DONE.
			if (status.isOK()) status = prepareScript(m);
			transitionState(UpdateState.DOWNLOADING, UpdateState.DONE);
		}
		catch(Exception e)
		{
			Log.error(MessageFormat.format(Messages.UpdateProcess_ErrorDown, e.getMessage()), e);
			status = new Status(IStatus.ERROR, "com.garrezo.ide", e.getMessage());
		}
		finally
		{
			// Forced even after an exception, so the updater reports this process as just done
			// instead of offering to run it again.
			this.state = UpdateState.DONE;
			this.endTime = System.currentTimeMillis();
		}
		UpdateConfig.log(MessageFormat.format(Messages.UpdateProcess_DownPrepEnded, getElapsedSeconds()));
		return status;
	}

	/** downloads all resources */
	private IStatus downloadAll(IProgressMonitor m)
	{
		if (m != null) m.subTask(Messages.UpdateProcess_Downloading);
		if (m != null && m.isCanceled()) return Status.CANCEL_STATUS;
		try
		{
			// download to temp folder
			clearDownloadDirs();

			Stopwatch downloadTime = new Stopwatch();
			long totalSize = totalPendingBytes();
			for (UpdateResource r:resources)
			{
				if (r.keepCurrent) // already up to date
				{
					continue;
				}
				// The three-hour limit of 10800 seconds is checked only between resources, never
				// during a single download.
				if (downloadTime.elapsedSeconds() > 3 * 3600) throw new UpdateException(Messages.UpdateProcess_Timeout); // catch excessive download times

				// retry on failure
				int retries = 5;
				int waitSeconds = 4;
				int wRetcode;
				do
				{
					if (m != null && m.isCanceled()) return Status.CANCEL_STATUS;
					wRetcode = UpdateConfig.downloadAndVerify(updater.paths.updateRepoUrl + "/" + info.getRepoLabel() + "/" + r.name, //$NON-NLS-1$ //$NON-NLS-2$
					r.tmpZipDest, 20, 30,
					r.size, r.hash);
					if (wRetcode == 0)
					{
						break; // success
					}

					if (wRetcode == 2 || wRetcode == 3)
					{
						retries = Math.max(1, retries);
					}
					if (retries > 0)
					{
						updater.logMessage(MessageFormat.format(Messages.UpdateProcess_FailedRetr, r.name));
						Log.waitUntil(() -> m != null && m.isCanceled(), 1000 * waitSeconds); // wait a bit
						waitSeconds = Math.min(waitSeconds*3, 300);
					}
				}
				while (retries-- > 0);

				if (wRetcode != 0)
				{
					throw new UpdateException(Messages.UpdateProcess_CouldnDown + r.name + " Retcode: " + wRetcode);
				}
				// Progress units are proportional to bytes and add up to about 1000. For example,
				// a 250-byte file out of 1000 pending bytes adds 250. Together with the 20 and 10
				// in prepareScript, this makes up the 1030 that Updater passes to beginTask.
				if (m != null) m.worked((int) (1000.0 * r.size / totalSize + .5));
			}
			updater.logMessage("Update: downloaded " + countPending() + "files (" + totalSize + " bytes) " + downloadTime.toString()); //$NON-NLS-1$
		}
		catch(Exception e)
		{
			// Timeouts and exhausted retries arrive here as UpdateExceptions and become an ERROR
			// status.
			e.printStackTrace();
			return new Status(IStatus.ERROR, "com.garrezo.ide", e.getMessage());
		}

		return Status.OK_STATUS;
	}

	/**
	 * Unzip resources, then do the following:
	 * write A script, simplifying/grouping moves into main dir
	 * write to updatescript file (overwrite if exists)
	 */
	private IStatus prepareScript(IProgressMonitor m)
	{
		if (m != null) m.subTask(Messages.UpdateProcess_DoneDownPrep);
		if (m != null && m.isCanceled()) return Status.CANCEL_STATUS;

		try
		{
			// unzip downloaded resources, remove unzipped sources
			for (UpdateResource r:resources)
			{
				if (r.keepCurrent) // already up to date
				{
					continue;
				}
				// Kept-current and non-zip resources are already in their final downloaded form.
				if (!r.isZip) continue;
				// ///////////////////
				// unzip
				FileUtil.unzip(r.tmpZipDest, r.tmpZipDest.getParent());
				// The archive must unpack to a directory named like the zip without its suffix.
				// For example, ide/plugins/foo.zip must yield ide/plugins/foo.
				if (!Files.isDirectory(r.tmpDest)) throw new UpdateException(MessageFormat.format(Messages.UpdateProcess_UnzipNoDir,
						r.name, r.tmpDest));
				// delete zip from downloaded path
				Files.delete(r.tmpZipDest);
				continue;
			}

			if (m != null) m.worked(20); // unzipping done

			if (m != null && m.isCanceled()) return Status.CANCEL_STATUS;

			// ///////////////////////////////////////////////////////////////////////////
			// build the update script
			//

			UpdateConfig.log(Messages.UpdateProcess_PrepScript);
			// Collects every entry in the plugins folder by file name. Each plugin named in the
			// list, kept or not, is then removed, and the entries left over are moved to trash at
			// the end of the script.
			HashMap<String, File> obsoletePluginJars = new HashMap<>(); // key is filename
			for (File j:updater.paths.pluginsPath.toFile().listFiles())
			{
				obsoletePluginJars.put(j.getName(), j);
			}
			for (UpdateResource r:resources)
			{
				if (r.isPlugin)
				{
					// remove from obsolete list if present in update
					obsoletePluginJars.remove(r.finalDest.getFileName().toString());
				}
			}

			StringBuilder script = new StringBuilder();
			appendHeader(script);
			for (UpdateResource r:resources)
			{
				if (r.keepCurrent)
				{
					// already up to date
					appendComment(script, "=K "+r.name+Messages.UpdateProcess_IsKept); //$NON-NLS-1$
					continue;
				}

				// The gebstart script is swapped in immediately instead of by the generated
				// script. Its old copy goes to the mirrored trash path, which clears the way for
				// the move without a replace option.
				if (r.isGebstartScript())
				{
					// the gebstart script is replaced right away, its old version goes to trash
					final Path targetPath = toTrashPath(r.finalDest);
					Files.createDirectories(targetPath.getParent());
					Files.move(r.finalDest, targetPath, StandardCopyOption.REPLACE_EXISTING);
					Files.move(r.tmpDest, r.finalDest);
					appendComment(script,"=S " + MessageFormat.format(Messages.UpdateProcess_ReplacedScript, r.name)); //$NON-NLS-1$
					continue;
				}
				
				// An existing target is moved to trash first, so the move of the new file never
				// overwrites it.
				if (Files.exists(r.finalDest))
				{
					// move anything to be replaced
					appendComment(script, "=R "+MessageFormat.format(Messages.UpdateProcess_ReplacedToTrash, r.name)); //$NON-NLS-1$ //$NON-NLS-2$
					appendBackup(script, r.finalDest);
					appendMove(script, r.tmpDest, r.finalDest);
				}
				else
				{
					appendComment(script, "=N "+MessageFormat.format(Messages.UpdateProcess_IsNew, r.name)); //$NON-NLS-1$
					appendMove(script, r.tmpDest, r.finalDest);
				}
			}

			// /////////////////////////////////////////////////////////////////
			// clean up: move dangling plugin jars to trash
			appendComment(script, Messages.UpdateProcess_RemObsolete);
			for (File j:obsoletePluginJars.values())
			{
				appendBackup(script, j.toPath());
			}

			// leave a marker file announcing the update
			appendComment(script, Messages.UpdateProcess_DoneMarker);
			// The done marker is echoed last. isAlreadyUpdated treats an existing script without
			// this marker as an update that has not been applied yet.
			appendEcho(script, updater.paths.getUpdateDoneFile(), Messages.UpdateProcess_Update + info.getRepoLabel() + Messages.UpdateProcess_Done);

			appendComment(script, Messages.UpdateProcess_DoneDashes);
			appendFooter(script);

			// we're done with loading the script into memory, now write to disk
			if (m != null) m.worked(10);
			if (m != null && m.isCanceled()) return Status.CANCEL_STATUS;
			
			// Overwrites any earlier script.
			Files.write(updater.paths.getUpdateScript(), script.toString().getBytes(StringUtil.DEFAULT_CHARSET));
			// The copy into trash cannot collide because clearDownloadDirs emptied the trash
			// before the download.
			Files.copy(updater.paths.getUpdateScript(), updater.paths.trashPath.resolve(updater.paths.getUpdateScript().getFileName().toString())); // leave a copy

			UpdateConfig.log(Messages.UpdateProcess_PreparedScript);
			return Status.OK_STATUS;
		}
		catch (Exception e)
		{
			return new Status(IStatus.ERROR, "com.garrezo.ide", e.getMessage());
		}
	}

	/** echo 'text' > file - for win platform use echo text > file */
	private void appendEcho(StringBuilder script, Path targFile, String txt)
	{
		// An empty text is replaced by X so that echo still writes a non-empty marker.
		if (StringUtil.isEmpty(txt)) txt = "X";
		if (updater.paths.isWin)
		{
			script.append("echo " + txt + " > \"" + targFile + "\"").append(updater.paths.newline);
		}
		else 
		{
			script.append("echo " + shQuote(txt) + " > " + shQuote(targFile)).append(updater.paths.newline);
		}
	}
	
	private void appendMove(Appendable script, Path from, Path to)
	throws IOException
	{
		if (updater.paths.isWin)
		{
			// On failure, the batch script jumps to the errorexit label that appendFooter defines.
			script.append("move /y \""+from.toString()+"\" \""+to+"\""). // quote paths with spaces
			append(" || GOTO errorexit").append(updater.paths.newline);
		}
		else
		{
			script.append("mv -f "+shQuote(from)+" "+shQuote(to)).append(updater.paths.newline);
		}
	}
	
	/** @return a path in trash that mirrors the given path which must be in the main folder */
	Path toTrashPath(Path p)
	{
		// For example, with mainPath /app and trashPath /app/trash, /app/ide/x.jar maps to
		// /app/trash/ide/x.jar.
		return updater.paths.trashPath.resolve(updater.paths.mainPath.relativize(p));
	}

	private void appendBackup(Appendable script, Path path)
	throws IOException
	{
		// Nothing is emitted for a missing file, so a file that has never been installed gets no
		// backup step.
		if (!Files.exists(path)) return;
		final Path targetPath = toTrashPath(path);
		// Requires the trash folder to lie inside mainPath. Otherwise the RuntimeException ends
		// prepareScript with an ERROR status.
		if (!targetPath.isAbsolute() || !targetPath.startsWith(updater.paths.mainPath)) throw new RuntimeException(targetPath + " is invalid");
		final Path targetDir = targetPath.getParent();
		if (updater.paths.isWin)
		{
			
			script.append("if not exist \""+targetDir.toString()+"\" mkdir \"" + targetDir.toString() + "\"").append(updater.paths.newline); 
			script.append("move /y \""+path.toString()+"\" \""+targetPath+"\"").append(" || GOTO errorexit").append(updater.paths.newline);
		}
		else
		{
			script.append("mkdir -p "+shQuote(targetDir)).append(updater.paths.newline); 
			script.append("mv -f "+shQuote(path)+" "+shQuote(targetPath)).append(updater.paths.newline);
		}
	}

	/** add beginning of update script */
	@SneakyThrows
	void appendHeader(Appendable sb)
	{
		// @echo off or the shebang must be the script's first line, so the header is appended
		// before anything else.
		if (updater.paths.isWin)
		sb.append("@echo off").append(updater.paths.newline);
		else
		sb.append("#!/bin/sh").append(updater.paths.newline);
		appendComment(sb, Messages.UpdateProcess_Comment + info.getRepoLabel() + " at " + Log.timestamp()); //$NON-NLS-1$
	}

	/** at end of update script */
	@SneakyThrows
	void appendFooter(Appendable script)
	{
		if (updater.paths.isWin)
		{
			script.append("rem "+"normal exit").append(updater.paths.newline);
			// The normal exit comes before the errorexit label, so a successful run does not fall
			// through into the error branch. %~nx0 expands to the script's own file name and
			// extension.
			script.append("exit /b 0").append(updater.paths.newline);
			
			script.append(":errorexit").append(updater.paths.newline);
			script.append("echo "+"script %~nx0 ended abnormally 1>&2").append(updater.paths.newline);
			script.append("exit /b 1").append(updater.paths.newline);
		}
		else
		{
			script.append("# end of script").append(updater.paths.newline);
		}
		
		appendComment(script, MessageFormat.format(Messages.UpdateProcess_UpdScriptDyn, info.getRepoLabel(), Log.timestamp()));
	}

	void appendComment(Appendable script, String txt)
	throws IOException
	{
		// The comment prefix follows the platform: REM for batch, # for sh.
		script.append(updater.paths.isWin?"REM ":"# ").append(txt).append(updater.paths.newline);
	}

	public UpdateState getState()
	{
		return state;
	}
	
	public int getSecondsSinceCheck()
	{
		return info.getElapsedSeconds();
	}
	
	public int getElapsedSeconds()
	{
		// Whole seconds, truncated by the integer division.
		return (int)((System.currentTimeMillis() - startTime)/1000);
	}
	
	public int getSecondsSinceDone()
	{
		return (int)((System.currentTimeMillis() - endTime)/1000);
	}

	public UpdateResult getInfo()
	{
		return info;
	}
	
}
