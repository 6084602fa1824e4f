/*
 * Extends the standard new-file page with a source file picker placed above its other controls.
 * FileNameModifyListener pre-fills the new file's name from the picked path, and
 * getInitialContents reads the picked file to become the new file's contents. validatePage adds a
 * check that the picked path is an existing regular file. Linked resources are disabled:
 * createLinkTarget does nothing and validateLinkedResource reports OK.
 */
package com.garrezo.ide.wizards;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Wizard page for GebImportFileWizard.
 */
public class GebImportFileWizardPage extends WizardNewFileCreationPage {

    /**
     * Null until createAdvancedControls runs, which is why validatePage checks it.
     */
    protected FileFieldEditor fileEditor;

    public GebImportFileWizardPage(String pageName, IStructuredSelection selection) {
        super(pageName, selection);
        setTitle(pageName);
        setDescription(Messages.GebImportFileWizardPage_Import);
    }

    @Override
    protected void createAdvancedControls(Composite parent) {
        Composite fileSelectionArea = new Composite(parent, SWT.NONE);
        fileSelectionArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridLayout fileSelectionLayout = new GridLayout();
        fileSelectionLayout.numColumns = 3;
        fileSelectionLayout.makeColumnsEqualWidth = false;
        fileSelectionLayout.marginWidth = 0;
        fileSelectionLayout.marginHeight = 0;
        fileSelectionArea.setLayout(fileSelectionLayout);

        fileEditor = new FileFieldEditor("fileSelect", Messages.GebImportFileWizardPage_SelectFile, //$NON-NLS-1$
                fileSelectionArea);
        fileEditor.getTextControl(fileSelectionArea).addModifyListener(new FileNameModifyListener(this));
        // A single filter entry with semicolon-separated patterns, so the dialog offers all five
        // extensions as one choice.
        String[] extensions = new String[] {"*.st;*.ld;*.il;*.gd;*.fbd" }; //$NON-NLS-1$
        fileEditor.setFileExtensions(extensions);
        // moveAbove(null) moves the area to the top of its parent's child order, so the picker
        // comes before the sibling controls.
        fileSelectionArea.moveAbove(null);
    }

    @Override
    protected void createLinkTarget() {
    }

    @Override
    protected InputStream getInitialContents() {
        try {
            return new FileInputStream(new File(fileEditor.getStringValue()));
        } catch (FileNotFoundException e) {
            // A path that cannot be opened gives null instead of an exception.
            return null;
        }
    }

    @Override
    protected boolean validatePage() {
        if (!super.validatePage()) {
            return false;
        }
        // A source that is no file would be imported as an empty file.
        if (fileEditor != null && !new File(fileEditor.getStringValue()).isFile()) {
            // Shows the field editor's own message rather than one specific to this page.
            setErrorMessage(fileEditor.getErrorMessage());
            return false;
        }
        return true;
    }

    @Override
    protected String getNewFileLabel() {
        return Messages.GebImportFileWizardPage_newFilename;
    }

    @Override
    protected IStatus validateLinkedResource() {
        return new Status(IStatus.OK, "com.garrezo.ide", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
