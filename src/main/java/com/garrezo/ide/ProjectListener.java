/*
 * Callback interface that receives resource deltas, projects and single lines of build output, one
 * method for each kind of event.
 */
package com.garrezo.ide;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;

/**
 * gets called if things happen...
 */
public interface ProjectListener {
  void handleResourceDelta(IResourceDelta delta);
  void handleProject(IProject project);
  void handleBuildOutput(String line);
}
