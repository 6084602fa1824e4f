/*
 * Runs a build operation inside a modal, non-cancelable progress dialog titled with the given task
 * name; exceptions are printed and swallowed, so the caller sees no failure.
 */
package com.garrezo.ide;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

class BuildDialogRunner implements Runnable {
    final IdeManager manager;
    private final String title;
    private final IRunnableWithProgress progressRunnable;

    BuildDialogRunner(IdeManager manager, String title, IRunnableWithProgress progressRunnable) {
        this.manager = manager;
        this.title = title;
        this.progressRunnable = progressRunnable;
    }
    @Override
    public void run() {
        try {
            ProgressMonitorDialog dlg = new ProgressMonitorDialog(
                    IdeUtil.getActiveShell());
            dlg.getProgressMonitor().setTaskName(title);
            dlg.setCancelable(false);
            // With fork false the operation runs on this thread, which must therefore be the SWT
            // display thread that owns the dialog.
            dlg.run(false, false, progressRunnable);
        } catch (Exception x) {
            x.printStackTrace();
        }

    }

}
