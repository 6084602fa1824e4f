package com.garrezo.ide.dialogs;

/**
 * Result returned by licence dialogs
 *
 */
public enum DialogResult {
	/**
	 * The values showAndGetAction maps button indices to; NONE means no button result applies.
	 */
	OK, CANCEL, RETRY, EXIT, CONTINUE, REGISTER, BACK, NONE
}
