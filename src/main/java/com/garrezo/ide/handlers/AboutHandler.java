/*
 * Handles the help-about command: a LicenceChecker on the active shell rechecks the shared
 * LicenceManager's licence, and execute always returns null.
 */
package com.garrezo.ide.handlers;

import com.garrezo.ide.IdeUtil;
import com.garrezo.ide.LicenceChecker;
import com.garrezo.util.LicenceManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;

/**
 * Handler for help->about 
 */
public class AboutHandler extends AbstractHandler implements IHandler
{

	@Override
	public Object execute(ExecutionEvent event)
	{
		new LicenceChecker(IdeUtil.getActiveShell(), LicenceManager.getInstance()).recheckLicence();
		return null;
	}
}
