/*
 * Builds a wizard page with an explanation label, a path text box and a browse button in a
 * two-column grid. Typing in the box, or choosing a file through FileBrowseListener, hands a File
 * to the owning wizard and asks the container to re-evaluate its buttons. The page counts as
 * complete once the box holds non-empty text; whether the file exists is not checked here.
 */
package com.garrezo.ide.wizards;

import com.garrezo.util.StringUtil;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SelectPlcopenFileWizardPage extends WizardPage {

	Text fileText;
	PlcOpenImportWizard wizard;
	
	public SelectPlcopenFileWizardPage(String label, PlcOpenImportWizard wizard) {
		super(label);
		this.wizard = wizard;
		this.setTitle(label); 
       
		setDescription(Messages.SelectPlcopenFileWizardPage_SelFile); 
	}
	
	@Override
	public void createControl(Composite parent) {
		 // Composite
		Composite top = new Composite(parent, SWT.NULL);
        // The two columns are of equal width: the label spans both, and the text box and browse
        // button share the next row.
        top.setLayout(new GridLayout(2,true));
        GridData topLayoutData = new GridData(GridData.CENTER, GridData.BEGINNING, true, false);
        top.setLayoutData(topLayoutData);
        
        //wizard explanation
        Label wizardExpl = new Label(top, SWT.NULL);
        wizardExpl.setText(Messages.SelectPlcopenFileWizardPage_WizExpl);
        GridData wizardExplGD = new GridData();
        wizardExplGD.horizontalSpan=2;
        wizardExplGD.grabExcessHorizontalSpace = true;
        wizardExplGD.horizontalAlignment = GridData.CENTER;
        wizardExpl.setLayoutData(wizardExplGD);
 
        
        // File path text box
        fileText = new Text(top, SWT.SINGLE | SWT.BORDER);
        GridData fileTextLayoutData = new GridData();
        fileTextLayoutData.horizontalAlignment = GridData.FILL;
        fileText.setLayoutData(fileTextLayoutData);
        // A typed or browsed path reaches the wizard, and Next follows the box.
        fileText.addModifyListener(e -> {
        	// This runs on every change, so the wizard's file tracks each partial path while the
        	// user types.
        	wizard.setFile(new File(fileText.getText()));
        	// Refreshing the buttons re-queries isPageComplete, so Next enables as soon as the box
        	// is non-empty.
        	getContainer().updateButtons();
        });
        
        // Browse button
        Button browseButton = new Button(top, SWT.NULL); 
        browseButton.setText(Messages.SelectPlcopenFileWizardPage_Browse); 
        
        // The listener reads fileText and wizard directly, which is why those fields are
        // package-private.
        browseButton.addSelectionListener(new FileBrowseListener(this, browseButton));
     
     
		setControl(top);
	}
	
	/**
	 * Before createControl runs fileText is null, so the page reports incomplete.
	 */
	public boolean isPageComplete()
	{
		if(null != fileText && StringUtil.isNotEmpty(fileText.getText()))
		{
			return true;  
		}
		return false;
	}
	
	@Override
	public boolean canFlipToNextPage(){
		// WizardPage's version also requires isPageComplete to be true and a next page to exist.
		return super.canFlipToNextPage();
	}
}
