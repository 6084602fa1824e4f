package com.garrezo.ide.wizards;

import com.garrezo.core.CompileException;
import com.garrezo.plcopen.POProject;
import com.garrezo.plcopen.PlcopenUtils;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This is a wizard that allows importing PLC Open XML files to a new project. It contains two
 * pages.
 */
public class PlcOpenImportWizard extends Wizard implements IImportWizard {

    /**
     * Result page which displays various information including errors and warnings from
     * importing the plc open file, and asks for the new project's name.
     */
    private PlcOpenImportWizardPage   importPage;

    /**
     * First page. Allows the user to select the file to import.
     */
    private SelectPlcopenFileWizardPage selectFilesPage;

    /**
     * The PLC Open project that has been loaded from the file.
     */
    private POProject                 poProject;

    /**
     * The file to import.
     */
    private File                      file;

    /**
     * The name for the new project.
     */
    private String                    projectName;

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    @Override
    public boolean performFinish() {
        return importIntoNewProject();
    }

    private boolean importIntoNewProject() {
        // projectName is set by the import page only once the name has passed validation; this
        // handle does not create anything yet.
        IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        try {
            // First create the project and set the IEC nature for it
            proj.create(null);
            proj.open(null);
            GebNewProjectWizard.addIecNatureToProject(proj);

            // Now we write all the converted files to the project folder
            File rootFile = proj.getLocation().toFile();

            // The converted sources are written straight to the file system under the project
            // location, not through the workspace API.
            PlcopenUtils.saveAll(poProject, rootFile, "aaa_globals.st", //$NON-NLS-1$
                    "plcopenimport.log"); //$NON-NLS-1$

            // Needed because the files were written outside the workspace; without the refresh,
            // Eclipse would not show them.
            proj.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
            // Any workspace failure escapes as an unchecked exception, so performFinish never
            // returns false.
            throw new CompileException(e);
        }

        return true;
    }

    @Override
    public void addPages() {
        setWindowTitle(Messages.PlcOpenImportWizard_ImportPlcOpen);
        // The page order is fixed: the file selection page comes first, and the result page reads
        // the file it chose.
        selectFilesPage = new SelectPlcopenFileWizardPage("", this); //$NON-NLS-1$
        addPage(selectFilesPage);

        importPage = new PlcOpenImportWizardPage("", this); //$NON-NLS-1$
        addPage(importPage);
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;

    }

    public void setPoProject(POProject poProj) {
        this.poProject = poProj;
    }

    public POProject getPoProject() {
        return this.poProject;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String name) {
        this.projectName = name;
    }

}
