/*
 * Handles the licence information command the same way as the about command: a LicenceChecker on
 * the active shell rechecks the shared LicenceManager's licence, and execute returns null.
 */
package com.garrezo.ide.handlers;

import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.LicenceChecker;
import com.garrezo.util.LicenceManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;

/**
 * Menu->Help->Licence information 
 */
public class LicenceInfoHandler extends AbstractHandler implements IHandler {

    public LicenceInfoHandler() {

    }

    @Override
    public Object execute(ExecutionEvent event) {
        
        new LicenceChecker(IdeUtil.getActiveShell(), LicenceManager.getInstance()).recheckLicence();
        return null;
    }
}
