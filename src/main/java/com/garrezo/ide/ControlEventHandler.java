package com.garrezo.ide;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Listens to the control of a BaseProposalAdapter. While the popup is open, it hands the popup the keys and the
 * changes of the contents; otherwise it opens the popup on the adapter's key stroke, or after a character that
 * activates it: one of its filter characters or, when it has neither those nor a key stroke, any letter or digit.
 */
class ControlEventHandler implements Listener {
  private final BaseProposalAdapter adapter;

  ControlEventHandler(BaseProposalAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void handleEvent(Event e) {
    // A disabled adapter, or assist switched off globally, sees no events at all, so an open popup
    // is not refreshed either.
    if (!adapter.isEnabled() || !BaseProposalAdapter.CONTENT_ASSIST_ENABLED)
      return;
    ProposalPopup popup = adapter.popup;
    if (e.type == SWT.Modify) {
      if (popup != null)
        popup.refresh();
    } else if (popup != null && (e.type == SWT.KeyDown || e.type == SWT.Traverse)) {
      popup.handleKey(e);
    } else if (e.type == SWT.KeyDown) {
      if (adapter.keyStroke != null && adapter.keyStroke.getNaturalKey() == e.keyCode
          && adapter.keyStroke.getModifierKeys() == (e.stateMask & SWT.MODIFIER_MASK)) {
        // Cancelling the key stops the stroke from also reaching the control as typed input.
        e.doit = false;
        adapter.showProposalPopup();
      } else if (adapter.autoActivated && (adapter.filterChars != null ? adapter.filterChars.indexOf(e.character) >= 0
          : adapter.hasActiveFilter() && Character.isLetterOrDigit(e.character))) {
        adapter.scheduleAutoActivation();
      } else {
        // Any other key sets activationCancelled; nothing in this handler clears it again.
        adapter.activationCancelled = true;
      }
    }
  }
}
