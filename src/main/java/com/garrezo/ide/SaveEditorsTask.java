/*
 * Runnable run through syncExec by IdeUtil.saveDirtyEditors to save all editors, prompting when
 * confirm is true.
 */
package com.garrezo.ide;

import org.eclipse.ui.PlatformUI;

class SaveEditorsTask implements Runnable {

	private final boolean confirm;

	SaveEditorsTask(boolean confirm) {
		this.confirm = confirm;
	}

	@Override
	public void run() {
		PlatformUI.getWorkbench().saveAllEditors(confirm);
	}

}
