/*
 * Checks typed licence text with Licence.validate; InputDialog treats a null result as valid.
 */
package com.garrezo.ide.dialogs;

import com.garrezo.util.Licence;

import org.eclipse.jface.dialogs.IInputValidator;

class LicenceInputValidator implements IInputValidator {
	@Override
	public String isValid(String newText) {
		return Licence.validate(newText, false, true);
	}
}
