/*
 * Runnable that IdeUtil.showTextDialogOnUi hands to syncExec; it opens a TextMessageDialog on the
 * active shell with the stored title, label, text and error flag.
 */
package com.garrezo.ide;

class OpenTextDialogTask implements Runnable {
    private final String title;
    private final String message;
    private final CharSequence text;
    private final boolean error;

    OpenTextDialogTask(String title, String message, CharSequence text, boolean error) {
        this.title = title;
        this.message = message;
        this.text = text;
        this.error = error;
    }

    @Override
    public void run() {
        new TextMessageDialog(IdeUtil.getActiveShell(), title, message, text, error).open();
    }

}
