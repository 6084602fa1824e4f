/*
 * Carries out one full build of a project with the builder identified by IecProjectBuilder.ID,
 * passing the requested code-generation level as a builder argument; a CoreException is printed
 * and not rethrown.
 */
package com.garrezo.ide;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.garrezo.ide.compiler.IecProjectBuilder;

class ProjectBuildRunnable implements IRunnableWithProgress {
    final IdeManager manager;

    private final boolean generateBinary;
    private final boolean generateC;
    private final IProject project;

    ProjectBuildRunnable(IdeManager manager, boolean generateBinary, boolean generateC, IProject project) {
        this.manager = manager;
        this.generateBinary = generateBinary;
        this.generateC = generateC;
        this.project = project;
    }

    @Override
    public void run(IProgressMonitor monitor) {
        try {
            Map<String, String> args = new HashMap<String, String>();
            // generateBinary wins: "2" when it is set, "1" for C only, and no entry when neither
            // flag is set, so the builder then gets an empty map.
            if (generateBinary)
                args.put("generatecode", "2");
            else if (generateC)
                args.put("generatecode", "1");
            project.build(IncrementalProjectBuilder.FULL_BUILD, IecProjectBuilder.ID,
                    args, monitor);
        } catch (CoreException x) {
            x.printStackTrace();
        }
    }

}
