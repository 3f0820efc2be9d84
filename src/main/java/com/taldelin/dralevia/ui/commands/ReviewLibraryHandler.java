/*
 * Opens the library from the toolbar and keeps the toolbar icon consistent with how it opens.
 * execute and updateElement both branch on Version.isVersion11: in that case the library opens as
 * an editor tab and shows the library icon; otherwise it opens in a LibraryDialog and shows the
 * store icon.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.dralevia.ui.LibraryDialog;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

/**
 * Opens the library when clicking on the library button in the toolbar.
 * <p>
 * In 1.1, reviewing the library opens a tab in the editor area. Otherwise the
 * library opens in a dialog.
 */
public class ReviewLibraryHandler extends AbstractHandler implements
IElementUpdater {
	
	/**
	 * Gets a log4j logger when the class loads and discards it, since the result is not stored.
	 */
	static
	{
	    Logger.getLogger(ReviewLibraryHandler.class);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see AbstractHandler#execute(ExecutionEvent)
	 */
	@Override
	public Object execute(final ExecutionEvent event)
	{
	    final IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
	    final IWorkbenchPage page = window.getActivePage();

	    if (Version.isVersion11())
	    {
            EditorManager.openReviewLibrary(page);
	    }
	    else
	    {
            // The dialog uses the active part's shell as its parent, so an active part must exist
            // on the page.
            LibraryDialog dlg = new LibraryDialog(page.getActivePart().getSite().getShell());
            dlg.open();
	    }

	    return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateElement(UIElement element, @SuppressWarnings("rawtypes")
	    Map parameters)
	{
        if (Version.isVersion11())
        {
            // As an IElementUpdater, the handler is asked to refresh its UI element, which sets
            // the toolbar icon on each update.
            element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_library_32_11.png"));
        }
        else
        {
            element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_store_32.png"));
        }
	}
}
