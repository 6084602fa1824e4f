package com.garrezo.ide;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.IControlContentAdapter2;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/**
 * Attaches a content-proposal popup to one control. A single listener handles key, traverse,
 * modify and focus events, and at most one popup exists at a time, tracked in the popup field.
 */
public class BaseProposalAdapter {
  
  public static final boolean LEGACY_MODE = false;

  /**
   * the delay (in milliseconds) after which the auto-activation of the content
   * assist will be executed. Values of 0 or less open the popup without
   * waiting.
   */
  private int autoActivationDelay = 0;

  /**
   * Cleared whenever a proposal's text is inserted or replaced.
   */
  boolean keyBackspaced = false;

  /**
   * Flag that indicates whether auto-activated content assist has been
   * cancelled.
   */
  boolean activationCancelled;
  
  /**
   * Constant indicating that proposal acceptance results in the proposal
   * being inserted at the current cursor position.
   */
  public static final int ACCEPT_INSERT = 1;
  
  /**
   * Constant indicating that proposal acceptance results in the proposal
   * replacing the entire field.
   */
  public static final int ACCEPT_REPLACE = 2;
  
  /**
   * Constant indicating that proposals are not fulfilled automatically. The
   * application writer assumes the responsibility for fulfilling them.
   */
  public static final int ACCEPT_IGNORE = 3;
  
  
   /**
    * Shares the value 3 with ACCEPT_IGNORE; popup styles and acceptance modes are separate
    * settings, so equal numbers do not clash.
    */
   @Deprecated
   public static final int POPUP_SHOW_NEVER = 3;

  /**
   * Default popup style.
   */
  public static final int POPUP_SHOW_ON_INSERT = 1;

  public static final int POPUP_SHOW_ON_FILTER = 2;
  
  /**
   * Content assist counts as off under the Motif windowing system.
   */
  static final boolean CONTENT_ASSIST_ENABLED = !Util.isMotif();
  
  private static final int DEFAULT_AUTO_ACTIVATION_DELAY = 750;

  static final int MAX_VISIBLE_PROPOSALS = 10;

  static final int DEFAULT_POPUP_WIDTH = 300;

  private static final int MIN_FILTER_LENGTH = 3;

  private static final String NO_FILTER = ""; //$NON-NLS-1$

  private IContentProposalProvider proposalProvider;

  /**
   * This adapter's label provider, which may be null.
   */
  ILabelProvider labelProvider;

  /**
   * This adapter's control.
   */
  Control control;
  
  
  /**
   * The content adapter that is used to access the control's contents.
   */
  IControlContentAdapter contentAdapter;
  
  /**
   * The popup used to show proposals.
   */
  ProposalPopup popup;

  /**
   * The optional keystroke given at creation.
   */
  KeyStroke keyStroke;

  /**
   * Set of characters that trigger auto-activation.
   */
  String filterChars;

  /**
   * The current proposal acceptance style.
   */
  private int acceptanceMode = ACCEPT_INSERT;

  /**
   * The current auto activation setting.
   */
  boolean autoActivated = true;

  /**
   * Style bits for how the popup shows itself.
   */
  int popupStyle = POPUP_SHOW_ON_INSERT;

  /**
   * The popup's location, or <code>null</code> if none is set.
   */
  Point popupLocation;

  /**
   * Listener attached to the control.
   */
  private Listener controlListener;

  /**
   * The list of proposal listeners.
   */
  private ListenerList proposalListeners = new ListenerList();

  /**
   * The list of popup listeners.
   */
  private ListenerList popupListeners = new ListenerList();

  /**
   * The enabled state of this content proposal adapter.
   */
  boolean enabled = true;

  /**
   * The cursor position.
   */
  private int cursorPosition = -1;

  /**
   * The selection range.
   */
  private Point selectionRange = new Point(-1, -1);

  /**
   * Creates an adapter that assists the user with completing content for the
   * control.
   * 
   * @param control
   *            the control for which the adapter is providing content assist.
   *            May not be <code>null</code>.
   * @param contentAdapter
   *            the <code>IControlContentAdapter</code> used to obtain and
   *            update the control's contents as proposals are accepted. May not
   *            be <code>null</code>.
   * @param proposalProvider
   *            the <code>IContentProposalProvider</code> used to obtain
   *            content proposals for this control, or <code>null</code> if no
   *            content proposal is available.
   * @param keyStroke
   *            the keystroke that requests content proposal assistance, or
   *            <code>null</code>.
   * @param autoActivationCharacters
   *            An array of characters that trigger auto-activation of content
   *            proposal, or <code>null</code>.
   */
  public BaseProposalAdapter(Control control, IControlContentAdapter contentAdapter,
			IContentProposalProvider proposalProvider, KeyStroke keyStroke,
      char[] autoActivationCharacters) {
    super();
    // Both fail with an assertion on null; the provider, keystroke and activation characters may
    // be null.
    Assert.isNotNull(control);
    Assert.isNotNull(contentAdapter);
    this.control = control;
    this.contentAdapter = contentAdapter;
    this.proposalProvider = proposalProvider;
    this.keyStroke = keyStroke;

    // Kept as a String copy, so later changes to the caller's array have no effect.
    if (autoActivationCharacters != null)
      filterChars = new String(autoActivationCharacters);

    // Add content adapter and control listeners.
    installControlListeners(control);
  }

  /**
   * Return the control for which this adapter provides content proposals.
   * 
   * @return the control for which this adapter provides content proposals.
   */
  public Control getControl() {
    return control;
  }

  /**
   * Return the {@link ILabelProvider} that is being used to provide labels for
   * the proposals, or <code>null</code> if a label provider has not been set.
   * 
   * @return the label provider.
   */
  public ILabelProvider getLabelProvider() {
    return this.labelProvider;
  }

  /**
   * Returns whether or not this adapter is enabled.
   * 
   * @return <code>true</code> if the adapter is enabled,
   * <code>false</code> otherwise
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Set the {@link ILabelProvider} to be used to provide labels for the
   * proposals.
   * 
   * @param labelProvider
   *            the label provider.
   */
  public void setLabelProvider(ILabelProvider labelProvider) {
    this.labelProvider = labelProvider;
  }

  /**
   * Return the {@link IContentProposalProvider} that supplies proposals.
   * 
   * @return the proposal provider.
   */
  public IContentProposalProvider getProposalProvider() {
    return proposalProvider;
  }

  /**
   * Set the {@link IContentProposalProvider} to be used to provide content
   * proposals.
   * 
   * @param proposalProvider
   *            the content proposal provider.
   */
  public void setProposalProvider(IContentProposalProvider proposalProvider) {
    this.proposalProvider = proposalProvider;
  }

    /**
   * Get the set of characters that are used to autoactivate the proposal popup.
   * 
   * @return an array of characters that autoactivate the proposal popup, or
   *         <code>null</code> if there are no autoactivating characters.
   */
  public char[] getFilterChars() {
    // Returns a fresh array each time; editing it does not change the adapter.
    return filterChars == null ? null : filterChars.toCharArray();
  }

  /**
   * Set the array of characters that will cause auto-activation of the content
   * proposal popup.
   * 
   * @param autoActivationCharacters
   *            an array of characters that trigger auto-activation of content
   *            proposal, or <code>null</code>.
   */
  public void setFilterChars(char[] autoActivationCharacters) {
    filterChars = autoActivationCharacters == null ? null : new String(
        autoActivationCharacters);
  }

  /**
   * Return the delay in milliseconds used to auto-activate the proposal popup.
   * A delay of 0 or less opens the popup without waiting. The default is 0.
   * 
   * @return the delay in milliseconds.
   */
  public int getAutoActivationDelay() {
    return autoActivationDelay;
  }

  /**
   * Set the delay in milliseconds used to auto-activate the proposal popup. A
   * delay of 0 or less opens the popup without waiting.
   * 
   * @param delay
   *            the delay in milliseconds.
   */
  public void setAutoActivationDelay(int delay) {
    autoActivationDelay = delay;
  }

  /**
   * Return the proposal acceptance style, which indicates the way in which an
   * accepted proposal interacts with the control's existing content.
   * 
   * @return the proposal acceptance style.
   * @see #ACCEPT_INSERT
   * @see #ACCEPT_REPLACE
   */
  public int getAcceptanceMode() {
    return acceptanceMode;
  }

  /**
   * Set the proposal acceptance style, which indicates the way in which an
   * accepted proposal interacts with the control's existing content.
   * 
   * @param acceptance
   *            the proposal acceptance style.
   * @see #ACCEPT_INSERT
   * @see #ACCEPT_REPLACE
   */
  public void setAcceptanceMode(int acceptance) {
    this.acceptanceMode = acceptance;
  }

  /**
   * Return the popup style.
   * 
   * @return the popup style.
   * @see #POPUP_SHOW_ON_INSERT
   */
  public int getPopupStyle() {
    return popupStyle;
  }

  /**
   * Set the popup style.
   * 
   * @param popupStyle
   *            the style of the popup.
   */
  public void setPopupStyle(int popupStyle) {
    this.popupStyle = popupStyle;
  }
  
  /**
   * Return the proposal popup location, or <code>null</code> if none is set.
   * 
   * @return the location of the popup, or <code>null</code>.
   */
  public Point getPopupLocation() {
    return popupLocation;
  }

  /**
   * Set the location of the proposal popup.
   * 
   * @param popupLocation
   *            the location of the popup, or <code>null</code>.
   */
  public void setPopupLocation(Point popupLocation) {
    this.popupLocation = popupLocation;
  }

  /**
   * Return <code>true</code> if the proposal popup is automatically activated
   * on key events. The default is <code>true</code>.
   * 
   * @return <code>true</code> if the proposal popup is automatically
   *         activated on key events.
   */
  public boolean isAutoActivated() {
    return autoActivated;
  }

  /**
   * Set whether this adapter's proposal popup is automatically activated on key
   * events.
   * 
   * @param autoActivated
   *            <code>true</code> if the proposal popup is automatically
   *            activated on key events.
   */
  public void setAutoActivated(boolean autoActivated) {
    this.autoActivated = autoActivated;
  }

  /**
   * Return the {@link IControlContentAdapter} used by this content proposal
   * adapter.
   * 
   * @return the content adapter.
   */
  public IControlContentAdapter getControlContentAdapter() {
    return contentAdapter;
  }

  /**
   * Set the enabled state of this adapter. Disabling it closes an open popup.
   */
  public void setEnabled(boolean enabled) {
    // The popup is closed only on a change from enabled to disabled; enabling, or disabling twice,
    // leaves it alone.
    if (this.enabled && !enabled && popup != null) {
      popup.close();
    }
    this.enabled = enabled;
  }
  
  /**
   * Add the specified listener to the list of content proposal listeners. Has
   * no effect if this listener is already registered. The listener will be
   * notified of content proposal acceptances.
   * 
   * @param listener
   *            the <code>IContentProposalListener</code> to add
   */
  public void addContentProposalListener(IContentProposalListener listener) {
    proposalListeners.add(listener);
  }

  /**
   * Remove the specified listener from the list of content proposal listeners,
   * or do nothing if this listener is not registered to be notified of
   * content proposal acceptances.
   * 
   * @param listener
   *            the <code>IContentProposalListener</code> to remove.
   */
  public void removeContentProposalListener(IContentProposalListener listener) {
    proposalListeners.remove(listener);
  }

  /**
   * Add the specified listener to the list of popup listeners. Has no effect if
   * this listener is already registered. The listener will be notified of popup
   * opening and closing.
   * 
   * @param listener
   *            the <code>ProposalPopupListener</code> to add
   */
  public void addPopupListener(ProposalPopupListener listener) {
    popupListeners.add(listener);
  }

  /**
   * Remove the specified listener from the list of popup listeners, or do
   * nothing if this listener is not registered to be notified of popup
   * opening and closing.
   * 
   * @param listener
   *            the <code>ProposalPopupListener</code> to remove.
   */
  public void removePopupListener(ProposalPopupListener listener) {
    popupListeners.remove(listener);
  }

  /**
   * Add the listeners to the control that will cause the popup to open.
   */
  private void installControlListeners(Control control) { 
    // Make sure we only add the listener once.
    if (controlListener != null)
      return;
    // One handler serves all four event types; the null check above keeps it from being registered
    // twice.
    controlListener = new ControlEventHandler(this);
    control.addListener(SWT.KeyDown, controlListener);
    control.addListener(SWT.Traverse, controlListener);
    control.addListener(SWT.Modify, controlListener);
    control.addListener(SWT.FocusIn, controlListener);
  }

  /**
   * @param autoActivated
   *            true if the popup is opened automatically; then no beep is
   *            given when there are no proposals.
   */
  private void openPopup(boolean autoActivated) {
    // The popup == null check stops a second popup while one is open or opening. Null proposals
    // below mean no provider or an unusable control and return silently.
    if (isControlUsable() && popup == null) {
      // Capture the current cursor state in case 
      // the client changes it in computeProposals.
      saveCursorState();

      // Order is important. We compute the proposals before
      // firing any events, so that they can be legitimately 
      // queried by clients.
      IContentProposal[] proposals = computeProposals();
      // Check if we should return here now (ie.- if no 
      // proposal was found)
      if (proposals == null)
        return;

      // We must ensure that we have found some proposals before we show
      // the popup to avoid flashes.
      if (proposals.length > 0) {
        // Save the cursor state again in case the client changed it in computeProposals.
        saveCursorState();
          // Assigned before open(), so isPopupOpen already reports true while the popup opens.
          popup = new ProposalPopup(this, null, proposals);
        popup.open();
        // Clearing the field on shell disposal is what lets the next openPopup call create a new
        // popup.
        popup.getShell().addDisposeListener(new DisposeListener() {
          @Override
		public void widgetDisposed(DisposeEvent event) {
            popup = null;
          }
        });
        // Leaves only the proposal popup's list visible when the control is a Combo.
        hideComboList();
        notifyPopupOpened();
      } else if (!autoActivated) {
        getControl().getDisplay().beep();
      }
    }
  }

  /**
   * Open and display the proposal popup.
   */
  protected void showProposalPopup() {
    openPopup(false);
  }

  /**
   * Close and dispose the proposal popup. Take no action if the popup is
   * closed or disposed.
   */
  protected void hideProposalPopup() {
    if (popup != null)
      popup.close();
  }

  /**
   * A proposal has been accepted. Do whatever that is required to ensure that
   * the designated content proposal replaces the current content, and notify
   * any listeners about the acceptance.
   */
  void acceptProposal(IContentProposal proposal) {
    // ACCEPT_IGNORE and any unknown mode leave the text untouched; the proposal is still reported
    // to listeners.
    switch (acceptanceMode) {
    case ACCEPT_INSERT:
      insertControlText(proposal.getContent(), proposal
          .getCursorPosition());
      break;
    case ACCEPT_REPLACE:
      replaceControlText(proposal.getContent(), proposal
          .getCursorPosition());
      break;
    default:
    }
    // Always notify, even if our ACCEPTANCE_MODE was ignore.
    notifyProposalAccepted(proposal);
  }

  /**
   * Replace the entire control text with the specified text, placing the cursor
   * at the indicated position within the text.
   */
  private void replaceControlText(String text, int cursorPosition) {
    if (isControlUsable()) {
      keyBackspaced = false;
      contentAdapter.setControlContents(control, text, cursorPosition);
    }
  }

  /**
   * Insert the specified text into the control, based on the current cursor
   * position. If the text was inserted, place the cursor position at the
   * indicated offset within the inserted text.
   */
  private void insertControlText(String text, int cursorPosition) {
    if (isControlUsable()) {
      keyBackspaced = false;
      // An x of -1 means no selection was saved, so the saved cursor position is used instead.
      if (contentAdapter instanceof IControlContentAdapter2
          && selectionRange.x != -1) {
        // Use only the range set at the time the cursor state was
        // saved. (In particular we want to avoid IControlContentAdapter's that
        // can access the control's selection and change it as a result of
        // the setContents call.)
        ((IControlContentAdapter2) contentAdapter).setSelection(
            control, selectionRange);
      } else if (this.cursorPosition != -1) {
        // Use only the position set at the time the cursor state was
        // saved. (In particular we want to avoid IControlContentAdapter's that
        // can access the control's cursor position and change it as a result of
        // the setContents call.
        contentAdapter.setCursorPosition(control, this.cursorPosition);
      }
      // This argument is the cursor offset inside the inserted text, not the field of the same
      // name.
      contentAdapter.insertControlContents(control, text, cursorPosition);
    }
  }


  /**
   * Return whether the control for this adapter is still usable.
   *
   * @return <code>true</code> if the control exists and is not disposed.
   * <code>false</code> otherwise.
   */
  private boolean isControlUsable() {
    // Both the control and the content adapter are needed, since every text access goes through
    // the adapter.
    if ((control == null) || control.isDisposed() || contentAdapter == null) {
      return false;
    }
    return true;
  }

  /**
   * Save the cursor state for the control. Saves the cursor position
   * and any selection range.
   */
  private void saveCursorState() {
    if (isControlUsable()) {
      IControlContentAdapter adapter = getControlContentAdapter();
      // Once set, computeProposals prefers this saved position over the live one; -1 means none
      // saved. openPopup refreshes it before each computation.
      cursorPosition = adapter.getCursorPosition(control);
      if (adapter instanceof IControlContentAdapter2) {
        selectionRange = ((IControlContentAdapter2) adapter)
            .getSelection(control);
      }
    }
  }

  /**
   * Compute the proposals for the current cursor position and contents of the
   * control. If there is no proposal provider or if the control is not usable,
   * return null.
   *
   * @return the array of proposals, or <code>null</code> if there are no
   *         proposals available.
   */
  final IContentProposal[] computeProposals() {
    // Example: contents "abc" with the cursor saved at 2 asks the provider for ("abc", 2).
    if (proposalProvider != null && isControlUsable()) {
      // If the cursor position has been explicitly set, then use it.
      int position = (cursorPosition != -1) ? cursorPosition : 
          getControlContentAdapter().getCursorPosition(getControl());
      String contents = getControlContentAdapter().getControlContents(
          getControl());
      return proposalProvider.getProposals(contents, position);
    }
    return null;
  }


  /**
   * Cause the proposal popup to be auto-activated. With a positive delay, a
   * thread waits for the delay and then opens the popup unless activation was
   * cancelled meanwhile.
   */
  final void scheduleAutoActivation() {
    // Only wait if the delay is > 0.
    if (autoActivationDelay > 0) {
      // The wait runs on a new thread so the UI thread is not blocked; opening is handed back to
      // the UI thread through syncExec.
      Runnable runnable = new Runnable() {
        @Override
		public void run() {
          // The flag is reset when the thread starts, so only a cancellation made during the sleep
          // stops the popup.
          activationCancelled = false;
          try {
            // An interrupt ends the wait early, and the popup may then open at once.
            Thread.sleep(autoActivationDelay);
          } catch (InterruptedException e) {
          }
          // The control may have been disposed during the wait.
          if (isControlUsable() && !activationCancelled) {
            getControl().getDisplay().syncExec(new Runnable() {
              @Override
			public void run() {
                openPopup(true);
              }
            });
          }
        }
      };
      // Each call starts its own thread; several quick calls can each try to open, but openPopup
      // ignores them while a popup exists.
      new Thread(runnable).start();
    } else {
      // With no delay the popup still opens later, after the current event is handled; usability
      // is checked again because the control may be gone by then.
      getControl().getDisplay().asyncExec(new Runnable() {
        @Override
		public void run() {
          if (isControlUsable()) {
            openPopup(true);
          }
        }
      });
    }
  }

  /**
   * Notify any proposal listeners that a proposal has been accepted.
   *
   * @param proposal
   */
  private void notifyProposalAccepted(IContentProposal proposal) {
    // getListeners returns a snapshot array, so a listener may remove itself while being notified.
    Object[] listeners = proposalListeners.getListeners();
    for (int i = 0; i < listeners.length; i++) {
      ((IContentProposalListener) listeners[i]).proposalAccepted(proposal);
    }
  }

  /**
   * Notify any popup listeners that a popup has been opened.
   */
  private void notifyPopupOpened() {
    Object[] listeners = popupListeners.getListeners();
    for (int i = 0; i < listeners.length; i++) {
      ((ProposalPopupListener) listeners[i]).notifyOpened(this);
    }
  }

  /**
   * Notify any popup listeners that a popup has been closed.
   */
  final void notifyPopupClosed() {
    Object[] listeners = popupListeners.getListeners();
    for (int i = 0; i < listeners.length; i++) {
      ((ProposalPopupListener) listeners[i]).notifyClosed(this);
    }
  }

  /**
   * Return whether the proposal popup is currently open.
   *
   * @return <code>true</code> if the proposal popup is open,
   *         <code>false</code> otherwise.
   */
  public boolean isPopupShowing() {
    // Unlike isPopupOpen, this also needs the popup to report itself as showing.
    if (popup != null && popup.isShowing()) {
      return true;
    }
    return false;
  }

  /**
   * Return whether the control content is empty.
   *
   * @return <code>true</code> if the control contains no text.
   */
  final boolean isControlEmpty() {
    // Looks at the whole contents, not only the text before the cursor.
    if (getControlContentAdapter().getControlContents(getControl())
        .length() == 0)
      return true;
    return false;
  }

  /**
   * Hide the combo list dropdown. A no-op if the adapter's control is not a
   * Combo.
   */
  private void hideComboList() {
    // If this is a Combo, hide its list.
    if (control instanceof Combo) {
      ((Combo) control).setListVisible(false);
    }
  }

  /**
   * Returns whether the control contents contain one of the filter
   * characters specified at creation of this receiver. If no filter
   * characters were specified, this is always true.
   *
   * @return true if the contents contain any of the filter characters or no
   * filter characters are set, false otherwise.
   */
  final boolean matchesFilterChars() {
	// No filter characters means every input qualifies.
	if (filterChars == null || filterChars.length() == 0)
		return true;
    String contents = getControlContentAdapter().getControlContents(
        getControl());
    for (int i = 0; i < filterChars.length(); i++) {
      // A filter character anywhere in the contents counts, not only at the cursor; filterChars
      // ".:" with contents "a.b" gives true.
      if (contents.indexOf(filterChars.charAt(i)) >= 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Return whether filter characters have been specified, or neither filter
   * characters nor a keystroke are set.
   * 
   * @return <code>true</code> if a filter is active, and
   *         <code>false</code> otherwise.
   */
  final boolean hasActiveFilter() {
    // An empty but non-null filter string with no keystroke gives false, while null for both gives
    // true.
    if ((filterChars != null && filterChars.length() > 0)
        || (filterChars == null && keyStroke == null)) {
      return true;
    }
    return false;
  }
  
  /**
   * Give the focus to the popup shell, if a popup is open.
   */
  public void focusPopupShell() {
    if (isControlUsable() && popup != null) {
    	popup.getShell().setFocus();
    }
  }

  /**
   * Returns whether or not the popup is open or in the process of opening 
   * @return <code>true</code> if the proposal popup is open or about to open,
   *         <code>false</code> otherwise.
   */
  public boolean isPopupOpen() {
    // True from the moment the popup field is set, before its shell is visible.
    if (isControlUsable() && popup != null) {
      return true;
    }
    return false;
  }
    
}
