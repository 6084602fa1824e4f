/*
 * Listener that does nothing: modifyText is empty, and the selection methods come unchanged from
 * SelectionAdapter.
 */
package com.garrezo.ide;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;

public class TextModifyListener  extends SelectionAdapter implements ModifyListener {

	public TextModifyListener() {}


	@Override
	public void modifyText(ModifyEvent ev) {
	}

}
