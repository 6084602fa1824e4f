package com.garrezo.ide;

/**
 * Listener told when a BaseProposalAdapter editor is opened or closed.
 */
public interface EditorEventListener
{
    // notifications about the editor
    public void notifyOpened(BaseProposalAdapter editor);

    public void notifyClosed(BaseProposalAdapter editor);
}
