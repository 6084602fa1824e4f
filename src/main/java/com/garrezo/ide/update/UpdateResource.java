package com.garrezo.ide.update;

import com.garrezo.util.Checksum;
import com.garrezo.util.Log;
import com.garrezo.util.StringUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

/** A single downloadable resource */
public class UpdateResource
{
	final String name;
	final String hash; // checksum; empty if unknown
	final long size; // in bytes; -1 if unknown yet
	final boolean isPlugin; // e.g. true for ide/plugins/*
	final boolean isZip; // true for .zip files other than oemdata.zip
	final String pathNoZip; // path without trailing ".zip" if applicable
	final Path tmpZipDest; // download target
	final Path tmpDest; // downloaded to during download phase (localDownloadPath)
	final Path finalDest; // replaced during installation phase (localMainPath)
	final boolean keepCurrent;
	final UpdateProcess owner;

	/**
	 * create resource that compares existing localmainpath with parameters to see if it is up todate (ignores
	 * timestamps)
	 * @param path relative to root directory (ide/plugins/...)
	 * @param sizeInBytes in bytes, may be -1
	 * @param hash for download verification (If not in datafile, pass "")
	 */
	public UpdateResource(UpdateProcess owner, String path, long sizeInBytes, String hash)
	{
		this.owner = owner;
		this.name = path;
		this.size = sizeInBytes;
		this.hash = hash;
		this.isPlugin = name.startsWith("ide/plugins/"); //$NON-NLS-1$
		// oemdata.zip is placed as a file and never unpacked.
		this.isZip = name.endsWith(".zip") && !name.endsWith("oemdata.zip"); //$NON-NLS-1$ //$NON-NLS-2$
		this.pathNoZip = isZip?name.replaceAll("\\.zip$", ""):name;
		this.tmpZipDest = owner.downloadDir.resolve(name);
		this.tmpDest = owner.downloadDir.resolve(pathNoZip);
		// For plugins, the "ide/plugins/" prefix is dropped: ide/plugins/a.jar becomes
		// pluginsPath/a.jar.
		this.finalDest = isPlugin?owner.updater.paths.pluginsPath.resolve(pathNoZip.replaceFirst("ide/plugins/", ""))
		:owner.updater.paths.mainPath.resolve(pathNoZip);
		// Computed once here, so it reflects the disk as it was when the list was loaded.
		this.keepCurrent = isUpToDate();
	}

	/** @return true if the file is up to date. Uses the checksum only for non-plugins */
	private boolean isUpToDate()
	{
		try
		{
			if (!Files.exists(finalDest))
			{
				return false;
			}
			else if (Files.isDirectory(finalDest)) // in plugins we may have directories instead of jars if dev expanded
			{
				// An existing directory counts as up to date only for plugins.
				if (isPlugin) return true;
				else return false;
			}
			if (Files.size(finalDest) != size)
			{
				return false;
			}
			else if (size == 0)
			{
				return true;
			}

			// same length. For plugins, or without a known checksum, we stop the check here
			if (isPlugin || !StringUtil.isNotEmpty(hash))
			{
				return true;
			}
			else
			{
				String localHash = Checksum.toHex(Checksum.digest(finalDest.toFile()));
				if (hash.equals(localHash))
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
			// Any error counts as out of date, so the resource is downloaded.
			Log.error("error checking update resource ("+name+") :" + e.getMessage(), e);
			return false;
		}
		return false;
	}

	@Override
	public String toString()
	{
		return MessageFormat.format("Resource [path={0}, hash1={1}, size={2}, isPlugin={3}, forUnzip={4}, pathNoZip={5}, tmpDestZ={6}, tmpDest={7}, finalDest={8}, keepCurrent={9}]",
		name, hash, size, isPlugin, isZip, pathNoZip, tmpZipDest, tmpDest, finalDest, keepCurrent);
	}

	boolean isGebstartScript()
	{
		// Plain Path.equals is used, so scriptPath must have the same form as finalDest to match.
		return owner.updater.scriptPath != null && owner.updater.scriptPath.equals(finalDest);
	}
}
