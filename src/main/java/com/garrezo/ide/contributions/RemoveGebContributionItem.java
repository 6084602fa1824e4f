package com.garrezo.ide.contributions;

import com.garrezo.ide.ErrorReporter;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Utility class that provides the "remove"-buttons for views. The item has one
 * button icon and one corresponding menu item. Depending on the current selection, the button is enabled or
 * disabled. If enabled, the given handler is invoked.
 */
@SuppressWarnings("nls")
public class RemoveGebContributionItem extends ContributionItem {

	/**
	 * Either widget may stay null when the item is filled into only a menu or only a toolbar;
	 * refreshItems checks both.
	 */
	private MenuItem menuItem;
	private ToolItem toolItem;
	private final IHandler handler;
	private final IViewSite viewSite;
	/**
	 * Written by RemoveItemSelectionListener; true only while the view's selection is non-empty.
	 */
	boolean selected = false;

	/**
	 * @param handler to be executed in order to remove the selected item.
	 * @param site site for the view which this item is contributed to.
	 */
	public RemoveGebContributionItem(IViewSite site, IHandler handler) {
		this.handler = handler;
		this.viewSite = site;
		// The listener is registered at construction, so the site must already have a selection
		// provider or this throws.
		site.getSelectionProvider().addSelectionChangedListener(new RemoveItemSelectionListener(this));
	}

	@Override
	public void fill(Menu menu, int index) {
		// A fresh MenuItem is made on every fill, and only the last one is kept in menuItem.
		this.menuItem = new MenuItem(menu, SWT.NONE, index);
		this.menuItem.setText(Messages.RemoveGebContributionItem_Remove);
		this.menuItem.addSelectionListener(new RemoveMenuItemListener(this));
		// Syncs the new widget with the current selection state right away instead of waiting for
		// the next selection change.
		refreshItems();
	}

	@Override
	public void fill(ToolBar parent, int index) {
		this.toolItem = new ToolItem(parent, SWT.NONE, index);
		this.toolItem.setToolTipText(Messages.RemoveGebContributionItem_RemoveSelectedFavItems);
		this.toolItem.addSelectionListener(new RemoveToolItemListener(this));
		refreshItems();
	}

	final void refreshItems() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		ISharedImages sharedImages = workbench.getSharedImages();
		// The disabled delete icon is shown with the disabled state so both widgets look alike.
		Image deleteTool = sharedImages.getImage(this.selected ? ISharedImages.IMG_TOOL_DELETE
				: ISharedImages.IMG_TOOL_DELETE_DISABLED);
		if (this.menuItem != null) {
			this.menuItem.setImage(deleteTool);
			this.menuItem.setEnabled(this.selected);
		}
		if (this.toolItem != null) {
			this.toolItem.setImage(deleteTool);
			this.toolItem.setEnabled(this.selected);
		}
	}

	/**
	 * The event carries no command, no trigger and no parameters; the handler only sees the
	 * snapshot of the evaluation context.
	 */
	public void runHandler() {
		IHandlerService service = viewSite.getService(IHandlerService.class);
		// A snapshot taken with true includes the current selection variables, which the handler
		// needs to find what to remove.
		IEvaluationContext evaluationContext = service.createContextSnapshot(true);
		ExecutionEvent event = new ExecutionEvent(null, Collections.EMPTY_MAP, null, evaluationContext);
		try {
			this.handler.execute(event);
		} catch (ExecutionException e) {
			// Errors are reported, not rethrown, because this runs from an SWT selection listener.
			ErrorReporter.report(e);
		}
	}
}
