/*
 * Builds the selected project and, if the build succeeds, creates a PoProjectExporter over the
 * project's scope and runs its process step; this export reruns each time the page is shown. A
 * read-only text area shows the progress log. The target path comes from the text field, either
 * typed or set by BrowseButtonListener. isPageComplete parses that path into targetFile, and the
 * wizard reads getTargetFile and getExporter when finishing. Finish stays disabled until the build
 * has succeeded and the field is non-empty.
 */
package com.garrezo.ide.wizards;

import com.garrezo.ide.GebPlugin;
import com.garrezo.iec61131.scopes.Scope;
import com.garrezo.plcopen.PoProjectExporter;
import com.garrezo.util.StringUtil;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExportPlcopenWizardPage extends WizardPage {
	private final IProject project;
	private boolean exported = false;
	private Text logText;
	/**
	 * Package-visible so that BrowseButtonListener can write the chosen path into it.
	 */
	Text targetFileText;
	/**
	 * Set only as a side effect of isPageComplete; it is null while the field is empty.
	 */
	private File targetFile;

	private StringBuilder progressLog;
	private PoProjectExporter exporter;

	public ExportPlcopenWizardPage(IProject project) {
		super(Messages.ExportPlcopenWizardPage_Exp);
		this.project = project;
		setDescription(Messages.ExportPlcopenWizardPage_ExpProj);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, true));
		container.setLayoutData(new GridData(GridData.CENTER, SWT.BEGINNING, true, false));

		Label wizExpl = new Label(container, SWT.NONE);
		wizExpl.setText(Messages.ExportPlcopenWizardPage_WizExpl);

		GridData explData = new GridData();
		explData.horizontalSpan = 2;
		explData.grabExcessHorizontalSpace = true;
		explData.horizontalAlignment = GridData.CENTER;
		wizExpl.setLayoutData(explData);

		logText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.heightHint = 150;
		logText.setLayoutData(data);

		// Empty label.
		new Label(container, SWT.NONE).setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));

		Label label = new Label(container, SWT.NONE);
		label.setText(Messages.ExportPlcopenWizardPage_SelTgt);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));

		targetFileText = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData fileTextLData = new GridData();
		fileTextLData.horizontalAlignment = SWT.FILL;
		targetFileText.setLayoutData(fileTextLData);
		// Finish follows a typed target file too.
		targetFileText.addModifyListener(e -> getContainer().updateButtons());

		Button browseBtn = new Button(container, SWT.NONE);
		browseBtn.setText(Messages.ExportPlcopenWizardPage_Browse);
		browseBtn.addSelectionListener(new BrowseButtonListener(this, browseBtn));

		setControl(container);
	}

	@Override
	public void setVisible(boolean visible) {
		// Showing the page again, for example after going back, rebuilds the project and replaces
		// the previous exporter.
		super.setVisible(visible);
		if(visible) {
			startExport();
		}
	}

	private void startExport() {
		// Reset first, so that a missing project or a failed build leaves no exporter from an
		// earlier visit and keeps Finish disabled.
		exporter = null;
		exported = false;
		logText.setText(""); //$NON-NLS-1$

		if(project == null) {
			logText.setText(Messages.ExportPlcopenWizardPage_SelProj);
			return;
		}

		progressLog = new StringBuilder();
		progressLog.append(Messages.ExportPlcopenWizardPage_Exporting + project.getName() + "'\n"); //$NON-NLS-1$


		// The build result alone decides success: only then is the scope fetched and the exporter
		// run, otherwise the log gets the cannot-export text.
		if(GebPlugin.getIdeManager().buildProject(project.getName(), false, false, false)) {
			exported = true;
			Scope sc = GebPlugin.getIdeManager().getScope(project.getName());

			exporter = new PoProjectExporter(sc, project.getName());
			exporter.process();

		} else {
			progressLog.append(Messages.ExportPlcopenWizardPage_CantExport);
		}

		logText.setText(progressLog.toString());
		logText.getParent().layout();
	}

	@Override
	public boolean isPageComplete() {
		// Recomputed on every call, so getTargetFile returns what the latest check saw. For
		// example, a field holding out.xml yields new File("out.xml"), and the page is complete
		// only if exported is also true.
		targetFile = StringUtil.isEmpty(targetFileText.getText()) ? null : new File(targetFileText.getText());
		if(!exported || targetFile == null) {
			return false;
		}

		return true;
	}

	public File getTargetFile() {
		return targetFile;
	}

	/** The exporter of the last successful compile; null before one. */
	public PoProjectExporter getExporter() {
		return exporter;
	}
}
