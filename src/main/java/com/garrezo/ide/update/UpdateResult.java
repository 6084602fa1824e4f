package com.garrezo.ide.update;

import com.garrezo.util.StringUtil;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Properties;

import org.osgi.framework.Version;

/**
 * Reflects results of checking the server for IDE upgrades. This contains the information
 * obtained from the <code>version.txt</code> file.
 *
 */
public class UpdateResult {


	/**
	 * Promoted version number (version control file)
	 */
	protected static final String VERSION_KEY = "version"; //$NON-NLS-1$


	/**
	 * MINIMUM oldest version with apt update (version control file)
	 */
	protected static final String VERSION2_KEY = "version2"; //$NON-NLS-1$


	/**
	 * Last update date, (version control file)
	 */
	protected static final String DATE_KEY = "date"; //$NON-NLS-1$


	/**
	 * Sub-folder of the server update folder for update files
	 */
	protected static final String REPO_LABEL_KEY = "repoLabel"; //$NON-NLS-1$


	/**
	 * URL of the download folder for the installer program
	 */
	protected static final String URL_DOWNLOAD_KEY = "urlDownload"; //$NON-NLS-1$


	/**
	 * Message from the website for the user about updates
	 */
	protected static final String MSG_KEY = "msg"; //$NON-NLS-1$


    protected static final String DOWNLOAD_PAGE_URL = "https://www.vendor.example/download.html"; //$NON-NLS-1$





	/**
	 * Raw key/value pairs from version.txt; cleared and reloaded on each fetch.
	 */
	Properties  props;

	/**
	 * Primary result (overall result of the update check)
	 */
	UpdateStatus status;

	/**
	 * Error message when {@link #status} is <code>ERROR</code>
	 */
	String errMsg;


	/**
	 * An URL of a remote file where to get more details on if there is an update
	 */
	String url;

	/**
	 * Local file (to be) downloaded
	 */
	public Path  file;








	private String oldestAptVersion;
	private String dateString;
	private String latestVersion;
	private String repoLabel;
	private String downloadUrl;
	private String msg;

	/**
	 * Flag set if the latest version is newer than our own
	 */
	private boolean latestIsNewer;


	/**
	 * Flag set if a repository label is given and our own version is the same or newer than the
	 * oldest apt version.
	 */
	private boolean isApt;

	final UpdateChecker owner;




	@Override
	public String toString() {
		return MessageFormat.format( "CheckResult [props={0}, status={1}, errMsg={2}, url={3}, file={4}, oldestAptVersion={5}, dateString={6}, " +
				"latestVersion={7}, repoLabel={8}, msg={9}, latestIsNewer={10}, isapt={11}]",
				props, status, errMsg, url, file, oldestAptVersion, dateString, latestVersion, repoLabel, msg, latestIsNewer, isApt );
	}



	UpdateResult(final UpdateChecker owner) {
		this.owner = owner;
		this.props = new Properties();
		// Starts as NOTDONE with empty strings, so getters never return null before a check.
		this.status = UpdateStatus.NOTDONE;
		this.errMsg = ""; //$NON-NLS-1$
		this.url = ""; //$NON-NLS-1$
		this.oldestAptVersion = ""; //$NON-NLS-1$
		this.dateString = ""; //$NON-NLS-1$
		this.latestVersion = ""; //$NON-NLS-1$
		this.repoLabel = ""; //$NON-NLS-1$
		this.downloadUrl = ""; //$NON-NLS-1$
		this.msg = ""; //$NON-NLS-1$
		this.latestIsNewer = false;
		this.isApt = false;
	}




	/**
	 * Set the status and error message simultaneously
	 *
	 * @param s
	 * @param errMsg
	 */
	void setStatus(final UpdateStatus s, final String errMsg) {
		this.status = s;
		this.errMsg = errMsg;
	}



	/**
	 * Set the current {@link #status} from the contents of the version file that
	 * was downloaded
	 */
	void evaluateStatus() {
		// Flags are reset first so values from an earlier evaluation cannot carry over.
		this.isApt = false;
		this.latestIsNewer = false;
		if( props.isEmpty() ) {
			status = UpdateStatus.NOINFO;
		} else {
			// A missing "version" key gives NO_VERSION, which is then reported as NOINFO.
			this.latestVersion  = props.getProperty( VERSION_KEY, UpdateChecker.NO_VERSION );
			this.oldestAptVersion = props.getProperty( VERSION2_KEY, UpdateChecker.NO_VERSION );
			this.dateString     = props.getProperty( DATE_KEY, "" ); //$NON-NLS-1$
			this.repoLabel      = props.getProperty( REPO_LABEL_KEY, "" ); //$NON-NLS-1$
			this.msg            = props.getProperty( MSG_KEY, "" ); //$NON-NLS-1$
			this.downloadUrl    = props.getProperty( URL_DOWNLOAD_KEY, "" ); //$NON-NLS-1$

			if( latestVersion.equals( UpdateChecker.NO_VERSION ) ) {
				status = UpdateStatus.NOINFO;
			} else {
				try {
				    // A version that cannot be parsed leaves the flags false through the empty
				    // catch, so the result reads as CURRENT.
				    final Version our = new Version( owner.params.version );
					this.latestIsNewer   = new Version( latestVersion ).compareTo( our ) > 0;
					final Version i = new Version( oldestAptVersion );
					// Incremental updates need a repo label, and our version must be at least
					// version2; for example, ours 2.1.0 with version2 2.0.0 qualifies.
					this.isApt = StringUtil.isNotEmpty( repoLabel ) && our.compareTo( i ) >= 0;
				} catch( final Exception e ) {}
				if( this.latestIsNewer ) {
				    // A newer version without the incremental path is reported as
				    // NEW_AVAIL_NOT_INCREMENTAL, and the file list is then not downloaded.
				    status =  isApt ? UpdateStatus.NEW_AVAIL: UpdateStatus.NEW_AVAIL_NOT_INCREMENTAL;
				} else {
					status = UpdateStatus.CURRENT;
				}
			}
		}
	}




	/**
	 * @return the props
	 */
	public Properties getProperties() {
		return props;
	}




	/**
	 * @return the status
	 */
	public UpdateStatus getStatus() {
		return status;
	}






	/**
	 * @return the error message (only for error conditions)
	 */
	public String getErrorMessage() {
		return errMsg;
	}





	/**
	 * @return the download URL from the version file
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}





	/**
	 * @return the downloaded properties file
	 */
	public Path getFile() {
		return file;
	}





	/**
	 * @return the oldestAptVersion
	 */
	public String getOldestAptVersion() {
		return oldestAptVersion;
	}





	/**
	 * @return the dateString
	 */
	public String getDateString() {
		return dateString;
	}





	/**
	 * @return the latestVersion
	 */
	public String getLatestVersion() {
		return latestVersion;
	}





	/**
	 * @return the repoLabel
	 */
	public String getRepoLabel() {
		return repoLabel;
	}





	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}





	/**
	 * @return the latestIsNewer
	 */
	public boolean isLatestIsNewer() {
		return latestIsNewer;
	}





	/**
	 * @return the isapt flag
	 */
	public boolean isApt() {
		return isApt;
	}




	/**
	 * Delegates to the owning checker, so this keeps counting after the check ends.
	 */
	public int getElapsedSeconds() {
		return owner.getElapsedSeconds();
	}

}
