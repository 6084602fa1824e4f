package com.garrezo.ide;

/**
 * gets called if things happen in the builder...
 */
public interface BuildListener {
	/** starts a build. if true, is pre; else, post */
	void prePostBuildEvent(String projectName, boolean pre);

	/** gets called if a project is compiled */
	void projectCompiled(String projectName);
}
