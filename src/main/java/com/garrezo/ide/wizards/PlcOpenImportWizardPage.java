/*
 * Second page of the PLCopen import wizard. Each time it is shown, it reloads the file chosen on
 * the first page, stores the parsed POProject in the wizard, and fills read-only fields with the
 * error and warning counts, their texts, and the file's properties and info. It then proposes the
 * project name stored in the file and revalidates the name on each edit through
 * ProjectNameModifyListener. Finish is allowed only when the loaded project has no errors and the
 * name passes every check; the wizard then uses the project and the accepted name it holds.
 */
package com.garrezo.ide.wizards;

import com.garrezo.plcopen.POProject;
import com.garrezo.util.FileUtil;
import com.garrezo.util.StringUtil;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This is the final page of the wizard. It loads the selected PLC Open file, shows the errors,
 * warnings and project information found in it, and asks for the name of the new project.
 */

@SuppressWarnings("nls")
public class PlcOpenImportWizardPage extends WizardPage {

    private File            file;

    /**
     * Text collected by loadProject and updateSummary for the info area; it is cleared at the
     * start of each load, so it covers only the latest attempt.
     */
    private StringBuilder   messages   = new StringBuilder();

    private PlcOpenImportWizard wizard;

    /**
     * True only when the file parsed and the result reports no errors. nameValid holds the outcome
     * of the latest validateName, and both must be true for Finish.
     */
    private boolean         projectValid = false;
    private boolean         nameValid  = false;

    private Text    fileText;
    private Text    projectNameText;
    private Label   errorCountLabel;
    private Label   warningCountLabel;
    private Text    errorsText;
    private Text    infoText;
    private Label   nameStatusLabel;

    public PlcOpenImportWizardPage(String pageName, PlcOpenImportWizard wizard) {
        super(pageName);
        this.wizard = wizard;
        setTitle(pageName);
        setDescription(Messages.ImportPlcopenWizardPage_Res);
    }

    @Override
    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, true);
        container.setLayout(layout);
        container.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false));

        Label fileLabel = new Label(container, SWT.NONE);
        fileLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        fileLabel.setText(Messages.ImportPlcopenWizardPage_File);
        // Read-only and disabled: the path is only shown here, because the file is chosen on the
        // first page.
        fileText = new Text(container, SWT.READ_ONLY);
        fileText.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        fileText.setEnabled(false);
        fileText.setText(""); //$NON-NLS-1$

        Label errorsLabel = new Label(container, SWT.NONE);
        errorsLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        errorsLabel.setText(Messages.ImportPlcopenWizardPage_Errors);
        errorCountLabel = new Label(container, SWT.NONE);
        errorCountLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        errorCountLabel.setText("    "); //$NON-NLS-1$

        Label warningsLabel = new Label(container, SWT.NONE);
        warningsLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        warningsLabel.setText(Messages.ImportPlcopenWizardPage_Warnings);
        warningCountLabel = new Label(container, SWT.NONE);
        warningCountLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        warningCountLabel.setText(" "); //$NON-NLS-1$

        errorsText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        data.heightHint = 80;
        errorsText.setLayoutData(data);

        infoText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        data.heightHint = 100;
        infoText.setLayoutData(data);

        Label projectNameLabel = new Label(container, SWT.NONE);
        projectNameLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        projectNameLabel.setText(Messages.ImportPlcopenWizardPage_ProjName);
        projectNameText = new Text(container, SWT.BORDER);
        data = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        data.widthHint = 60;
        projectNameText.setLayoutData(data);
        // Each edit reruns validateName, which also refreshes the wizard's buttons.
        projectNameText.addModifyListener(new ProjectNameModifyListener(this));

        nameStatusLabel = new Label(container, SWT.CENTER | SWT.BORDER);
        nameStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        setControl(container);
    }

    /**
     * Reads and parses the wizard's file and stores the result in the wizard. Any RuntimeException
     * from reading or parsing is recorded in messages and leaves the wizard's project null.
     */
    private void loadProject() {
        projectValid = false;
        file = wizard.getFile();
        // We try to load a PLC Open project to inspect the result and details
        try {
            messages.setLength(0);
            // Cleared before loading, so a failed load leaves no project from an earlier visit.
            wizard.setPoProject(null);
            wizard.setPoProject(POProject.load(FileUtil.readFile(file)));
        } catch (RuntimeException e) {
            messages.append(MessageFormat.format(Messages.ImportPlcopenWizardPage_ErrorImporting, file,
                    e.getMessage()));
            wizard.setPoProject(null);
        }

        if (wizard.getPoProject() == null) {
            messages.append(Messages.ImportPlcopenWizardPage_Failed);
        } else {
            // A project that loads but has errors is still summarised, but projectValid stays
            // false, so validateName reports the failure and Finish stays off.
            projectValid = !wizard.getPoProject().hasErrors();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Picking another file and coming back to this page reloads and re-summarises it.
        if (visible) {
            updateSummary();
        }
    }

    private void updateSummary() {
        try {
            // Fields are emptied before loading, so a failed load shows none of the previous
            // file's figures.
            errorsText.setText(""); //$NON-NLS-1$
            errorCountLabel.setText(""); //$NON-NLS-1$
            warningCountLabel.setText(""); //$NON-NLS-1$
            errorsText.setText(""); //$NON-NLS-1$
            infoText.setText(""); //$NON-NLS-1$
            projectNameText.setText(""); //$NON-NLS-1$

            loadProject();
            fileText.setText(file.toString());
            POProject poProject = wizard.getPoProject();

            if (poProject != null) {
                String text = ""; //$NON-NLS-1$

                // Example: when getGraphPous has 3 keys and getTxtPous has 5, the pattern receives
                // 3 as {0} and 5 as {1}.
                messages.append(MessageFormat.format(Messages.ImportPlcopenWizardPage_ImportedPous,
                        poProject.getGraphPous().keySet().size(), poProject.getTxtPous().keySet().size()));
                messages.append("\n");
                messages.append(MessageFormat.format(Messages.ImportPlcopenWizardPage_ErrWarn, poProject
                        .getErrors().size(), poProject.getWarnings().size()));
                messages.append("\n");

                errorCountLabel.setText(String.valueOf(poProject.getErrors().size()));
                warningCountLabel.setText(String.valueOf(poProject.getWarnings().size()));

                // Each non-empty list adds a block headed by a dashed title line, errors before
                // warnings; with neither list, the errors area is left blank.
                if (!poProject.getErrors().isEmpty()) {
                    text += MessageFormat.format("---------- {0} --------------------\n{1}",
                            Messages.ImportPlcopenWizardPage_ERRORS, poProject.getErrorsAsString());
                }
                if (!poProject.getWarnings().isEmpty()) {
                    text += MessageFormat.format("---------- {0} --------------------\n{1}",
                            Messages.ImportPlcopenWizardPage_WARNS, poProject.getWarningsAsString());
                }

                errorsText.setText(text);
                text = ""; //$NON-NLS-1$
                // The collected messages come first in the info area, followed by a blank line,
                // then the properties and the info text.
                if (messages.length() > 0) {
                    text += messages.toString() + "\n\n"; //$NON-NLS-1$
                }
                text += MessageFormat.format(Messages.ImportPlcopenWizardPage_ProjProps,
                        poProject.getMiscProperties().toString())
                        + "\n\n"; //$NON-NLS-1$

                text += Messages.ImportPlcopenWizardPage_InfoMsg + "\n" + poProject.getInfoAsString(); //$NON-NLS-1$

                infoText.setText(text);
            } else {
                // Without a project, the errors area shows only the load failure text gathered in
                // messages.
                errorsText.setText(messages.toString());
            }

            wizard.setProjectName(poProject.getMiscProperties().getProperty("projectName", "")); //$NON-NLS-1$
            // A file without a project name gives an empty name, for the user to fill in.
            projectNameText.setText(wizard.getProjectName());

            validateName();
            infoText.getParent().layout();
        } catch (Exception e) {
            messages.append(new StringBuilder("\nException: ").append(e.getMessage()).toString());
            errorsText.setText(messages.toString());
        }
    }

    /**
     * Checks in order, and the first failure wins: load failed, empty name, then checkGoodName.
     * Only a name that passes these is checked against the workspace. For example, Pump1, with
     * neither a project nor a folder of that name, is stored in the wizard and shows the
     * press-Finish hint; Pump 1 fails checkGoodName because of the space.
     */
    final void validateName() {
        String newName = projectNameText.getText();
        String error = ""; //$NON-NLS-1$
        if(!projectValid) {
            error = Messages.ImportPlcopenWizardPage_FailedSee;
        } else if(StringUtil.isEmpty(newName)) {
            error = Messages.ImportPlcopenWizardPage_FillName;
        } else {
            error = GebNewProjectWizard.checkGoodName(newName);
        }

        if(StringUtil.isEmpty(error)) {
            if (ResourcesPlugin.getWorkspace().getRoot().getProject(newName).exists()) {
                error = Messages.ImportPlcopenWizardPage_AlreadyExists;
            }
            // Runs after the project check, so a folder of that name under the workspace location
            // overrides the already-exists message, and it also blocks names that no workspace
            // project uses.
            if(new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), newName).exists()) {
                error = Messages.ImportPlcopenWizardPage_ExistsDescr;
            }
        }
        if(StringUtil.isEmpty(error)) {
            nameValid = true;
            // Only an accepted name is stored; a rejected one leaves in the wizard the name that
            // was last accepted or proposed from the file.
            wizard.setProjectName(newName);
            nameStatusLabel.setText(Messages.ImportPlcopenWizardPage_PressFinish);
        } else {
            nameValid = false;
            nameStatusLabel.setText(error);
        }
        // The wizard then calls isPageComplete again with the new nameValid.
        getWizard().getContainer().updateButtons();
    }

    @Override
    public boolean isPageComplete() {
        if(projectValid && nameValid) {
            return true;
        } else {
            return false;
        }
    }

}
