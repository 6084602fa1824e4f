package com.garrezo.ide.update;

/**
 * Parameters driving the update process (mostly come from {@link UpdateConfig}).
 *
 */
public class UpdateParams {

	String repoUrl;
	String checkUrl;
	String oem;
	String os;
	String version;
	/**
	 * The UpdateChecker these parameters belong to.
	 */
	final UpdateChecker owner;


	public UpdateParams(final UpdateChecker owner, final UpdateConfig config) {
		this.owner = owner;
		this.repoUrl = config.updateRepoUrl;
		this.checkUrl = config.updateCheckUrl;
		this.oem = config.oem;
		this.os = config.os;
		this.version = config.version;
	}




}
