package com.garrezo.ide;

/**
 * Listener told when the proposal popup of a BaseProposalAdapter is opened or closed.
 */
public interface ProposalPopupListener
{
    // notifications about the popup
    public void notifyOpened(BaseProposalAdapter adapter);

    public void notifyClosed(BaseProposalAdapter adapter);
}
