/*
 * Generates C code for the selected project through buildAndGenerateC, with a user preference
 * deciding whether a success dialog appears. Every failure is logged and shown on the UI instead
 * of being thrown.
 */
package com.garrezo.ide.handlers;

import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.preferences.GebIdePreferences;
import com.garrezo.util.Log;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;

/**
 * Menu command for generating C code.
 */
public class GenerateCHandler extends ProjectCommandHandler {

    @Override
    public Object execute(ExecutionEvent event) {

        IProject project;

        try {
            project = getSelectedProject(true);
            if (project == null) {
                return null;
            }

            GebIdePreferences pr = new GebIdePreferences();
            // Read afresh on each run through a new GebIdePreferences instance.
            boolean showSuccessDialog = pr.getPrefOkMessageForGenerateC();
            buildAndGenerateC(project, showSuccessDialog);

        } catch (Exception e) {
            Log.error(Messages.GenerateCHandler_ErrorGenC, e);
            IdeUtil.showMessageOnUi(Messages.GenerateCHandler_ErrorGenC, Messages.GenerateCHandler_ErrorGenC, e.getMessage());

        }
        return null;
    }

    @Override
    protected String getLauncherMode() {
        return ""; //$NON-NLS-1$
    }

}
