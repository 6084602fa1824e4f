package com.garrezo.ide.update;

import com.garrezo.util.FileUtil;
import com.garrezo.util.Log;
import com.garrezo.util.StringUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

import lombok.SneakyThrows;

/**
 * Checker that queries the Updates server to see if there is a new IDE version available,
 * as well as details about the latest version.
 *
 */
public class UpdateChecker {




	/**
	 * details
	 */
	protected UpdateParams params;

	/**
	 * (output)
	 */
	protected UpdateResult result = new UpdateResult( this );

	/**
	 * Set on construction and used as the reference point for elapsed time.
	 */
	private final long startTime;

	/**
	 * Origin flag given at creation
	 */
	public final boolean dynamicCheck;

	/**
	 * default value for version
	 */
	protected static final String NO_VERSION = "0.0.0.0"; //$NON-NLS-1$


	/**
	 * @return the result of the update check
	 */
	public UpdateResult getResult() {
		return result;
	}


	/**
	 * @param origin origin flag of the request
	 * @param config
	 * @return an instance after checking for updates
	 */
	public static UpdateChecker create(final boolean origin, final UpdateConfig config) {

		// Order matters: params must exist before the check builds URLs, and directories are
		// cleaned before files are downloaded into them.
		final UpdateChecker updateChecker = new UpdateChecker( origin );
		updateChecker.params = new UpdateParams( updateChecker, config );
		updateChecker.prepareDirectories( config );
        updateChecker.check( config.downloadPath );
		return updateChecker;

	}



	private UpdateChecker(final boolean origin) {
		dynamicCheck = origin;
		startTime = System.currentTimeMillis();
	}


	/**
	 * @return the approximate time (millisecs since 1970)
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * @return the elapsed time (seconds) since the check initiated
	 */
	public int getElapsedSeconds() {
		int e = (int)( (System.currentTimeMillis() - startTime) / 1000 );
		// A negative difference, for example when the clock moves backwards, is reported as
		// Integer.MAX_VALUE instead of a negative age.
		return e>=0 ? e : Integer.MAX_VALUE;
	}





	/**
	 * Main driver: fetches the version file and, if a new version is available, the file list (from {@link #create})
	 *
	 * @param path path to files for temporary purposes (if needed)
	 */
	public void check( final Path path ) {
		// The dynamic check URL is tried first; the static file in the repository is only a
		// fallback when that gives no information or an error.
		boolean dyn = true;
		fetchVersionFile( path, dyn );
		// ERROR_NORETRY is not counted by isError(), so it does not trigger the static fallback.
		if( result.status==UpdateStatus.NOINFO || result.status.isError() ) {
			dyn = false;
			fetchVersionFile( path, dyn );
		}

		UpdateConfig.log( MessageFormat.format( "checkingIfUpdateIsAvailable result:{0}", result ) ); //$NON-NLS-1$
		if( result.status == UpdateStatus.NEW_AVAIL ) {
			downloadFileList( path );
		}
	}



	/**
	 * Obtains version file from remote and updates <code>result</code>
	 *
	 * @param path path to files for temporary purposes (if needed)
	 * @param dynamic (<code>true</code> for the dynamic check URL, <code>false</code> for the static file
	 *               in the repository)
	 */
	private void fetchVersionFile(final Path path, final boolean dynamic) {

		final String refName = "version.txt"; //$NON-NLS-1$

		result.file = path.resolve( refName );
		// Any earlier copy is removed so a failed download cannot leave stale content to be
		// parsed.
		result.file.toFile().delete();

		// Dots in the version become underscores in the query string, for example 1.2.3 becomes
		// 1_2_3.
		final String dyn = params.checkUrl + "?v=" + params.version.replace( '.', '_' ) + "&oem=" + params.oem + "&os=" + params.os; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		final String st  = UpdateConfig.buildUpdateUrl( params.repoUrl, params.oem, "lastversion", params.os, refName ); //$NON-NLS-1$
		result.url = dynamic ? dyn : st;


		// Return code 0 means downloaded and 2 means not found; any other code is treated as a
		// network error.
		final int rc = UpdateConfig.downloadAndVerify( result.url, result.file, 10, 15, -1 /*unknown*/, null );

		if( rc == 0 ) { // downloaded
			// Clearing the props keeps the second attempt from mixing keys left over from the
			// first.
			result.props.clear();   // clear existing properties (previous attempt)
			FileUtil.loadProperties( result.file.toFile(), result.props );
			StringUtil.trimValues( result.props );
			result.evaluateStatus();
		} else if( rc == 2 ) { // not found
			result.setStatus( UpdateStatus.NOINFO, Messages.CheckForUpdates_VersFileNotFound );
		}  else {
			result.setStatus( UpdateStatus.ERROR_NETWORK, Messages.CheckForUpdates_ConnFail+rc );
		}

		UpdateConfig.log( MessageFormat.format( Messages.CheckForUpdates_Attempting, dynamic?"dyn":"stat", rc, result.url, result.status ) ); //$NON-NLS-1$

	}




	/**
	 * Download the <code>list2.txt</code> control file from the update files tree
	 *
	 * @param path path to files for temporary purposes (if needed)
	 */
	private void downloadFileList(final Path path) {
		// Only valid after a successful NEW_AVAIL check, because the repo label is needed to build
		// the URL.
		if( result.status != UpdateStatus.NEW_AVAIL ) {
			throw new RuntimeException( "bad result " + result.status ); //$NON-NLS-1$
		}
		try {
			UpdateConfig.log( Messages.CheckForUpdates_Preparing );

			final String name = "list2.txt"; //$NON-NLS-1$
			final Path file = path.resolve( name );
			final String url = params.repoUrl + '/' + result.getRepoLabel() + '/' + name;
			final int rc = UpdateConfig.downloadAndVerify( url, file, 10, 10, -1 /*unknown*/, null );
			if( rc!=0 ) {
				result.setStatus( UpdateStatus.ERROR_NETWORK, Messages.CheckForUpdates_ErrorDown + rc );
			}
			// Files under 60 bytes are taken as broken, which also catches a failed download that
			// left an empty or missing file.
			if( file.toFile().length()<60 ) {
				result.setStatus( UpdateStatus.ERROR_NETWORK, MessageFormat.format( Messages.CheckForUpdates_ErrorDownTooSmall,
						file.toFile().length() ) );
			}

			UpdateConfig.log( MessageFormat.format( Messages.CheckForUpdates_FilesDown, name, file, file.toFile().length(), getResult() ) );
		}
		catch( final Exception ex ) {
			Log.error( MessageFormat.format( Messages.CheckForUpdates_ErrDownList, ex.getMessage() ), ex );
			result.setStatus( UpdateStatus.ERROR_OTHER, MessageFormat.format( Messages.CheckForUpdates_ErrDownFilesList, ex.getMessage() ) );
		}
	}









    ///////////////////
    // INIT
    ///////////////////




    /**
     * Prepare directories for the temporary files.
     */
    @SneakyThrows
    protected void prepareDirectories( final UpdateConfig config ) {
        try {
            // The zip and script files from an earlier run are removed before the temp directory
            // is cleaned.
            Files.deleteIfExists( config.getZipFile() );
            Files.deleteIfExists( config.getScriptFile() );
            FileUtil.clearDirectory( config.downloadPath.toFile(), true, false );
            Files.createDirectories( config.unzipDir );
        }
        catch( final Exception e ) {
            // @SneakyThrows lets this checked UpdateException propagate without a throws clause.
            throw new UpdateException( Messages.CheckForUpdates_ErrCleanup + e.getMessage(), e );
        }
    }


}
