package com.garrezo.ide;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The popup of a BaseProposalAdapter: the list of its proposals under its control. While it is open the control
 * hands it its keys: the arrows move the selection, Enter accepts the selected proposal and Escape closes the
 * list; the other keys edit the control, after which the list shows the proposals for the new contents.
 */
class ProposalPopup extends PopupDialog {
  private final BaseProposalAdapter adapter;
  private IContentProposal[] proposals;
  private Table table;

  ProposalPopup(BaseProposalAdapter adapter, String infoText, IContentProposal[] proposals) {
    // The popup does not take focus on open, so the control keeps receiving the keys; nothing is
    // persisted, and there is no menu or title.
    super(adapter.getControl().getShell(), SWT.RESIZE | SWT.ON_TOP, false, false, false, false, false, null, infoText);
    this.adapter = adapter;
    this.proposals = proposals;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    table = new Table(parent, SWT.SINGLE | SWT.V_SCROLL);
    // Double-click or Enter inside the table accepts, like Enter in the control.
    table.addListener(SWT.DefaultSelection, e -> accept());
    show(proposals);
    return table;
  }

  /** Lists the proposals, labelled by the adapter's label provider if it has one, the first one selected. */
  private void show(IContentProposal[] shown) {
    proposals = shown;
    table.removeAll();
    for (IContentProposal p : shown) {
      TableItem item = new TableItem(table, SWT.NONE);
      if (adapter.labelProvider != null) {
        item.setText(adapter.labelProvider.getText(p));
        item.setImage(adapter.labelProvider.getImage(p));
      } else {
        item.setText(p.getLabel() != null ? p.getLabel() : p.getContent());
      }
    }
    // On an empty table this selects nothing, since out-of-range indices are ignored.
    table.select(0);
    // Between 1 and MAX_VISIBLE_PROPOSALS rows high, so an empty list still gets one row; e.g. 3
    // proposals give 3 rows.
    int rows = Math.max(1, Math.min(shown.length, BaseProposalAdapter.MAX_VISIBLE_PROPOSALS));
    GridDataFactory.fillDefaults().grab(true, true)
        .hint(BaseProposalAdapter.DEFAULT_POPUP_WIDTH, rows * table.getItemHeight()).applyTo(table);
  }

  /** At the adapter's popup location if it has one, else under the control. */
  @Override
  protected Point getInitialLocation(Point initialSize) {
    Control c = adapter.getControl();
    // Display coordinates of the control's bottom-left corner, so the popup opens just below it.
    return adapter.popupLocation != null ? adapter.popupLocation : c.toDisplay(0, c.getSize().y);
  }

  /** A key the control received while the popup is open. */
  void handleKey(Event e) {
    if (e.type == SWT.Traverse) {
      // Enter and Escape must come as keys to the popup, not press a default button or close a dialog:
      // the traversal is cancelled, so they follow as a KeyDown
      if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE) {
        e.doit = false;
      }
    } else if (e.character == SWT.ESC) {
      e.doit = false;
      close();
    } else if (e.character == SWT.CR) {
      e.doit = false;
      accept();
    } else if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
      e.doit = false;
      // Clamped to the list: Up on the first and Down on the last stay put, and from no selection
      // (-1) either arrow goes to 0.
      int next = table.getSelectionIndex() + (e.keyCode == SWT.ARROW_UP ? -1 : 1);
      table.setSelection(Math.max(0, Math.min(next, proposals.length - 1)));
    }
  }

  /** After the control's contents changed: the proposals for them, or closed when there is none. */
  void refresh() {
    IContentProposal[] now = adapter.computeProposals();
    if (now == null || now.length == 0) {
      close();
    } else {
      show(now);
      // The shell is resized to fit the new number of rows.
      getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }
  }

  private void accept() {
    int selected = table.getSelectionIndex();
    // With no selection nothing is accepted, but the popup still closes.
    IContentProposal proposal = selected < 0 ? null : proposals[selected];
    // The popup is closed and the adapter notified before the proposal is applied.
    close();
    if (proposal != null)
      adapter.acceptProposal(proposal);
  }

  boolean isShowing() {
    // False before open and after close, when the shell is missing or disposed.
    return getShell() != null && !getShell().isDisposed() && getShell().isVisible();
  }

  @Override
  public boolean close() {
    boolean closed = super.close();
    // The adapter is notified even when super.close() reports the popup was not closed.
    adapter.notifyPopupClosed();
    return closed;
  }
}
