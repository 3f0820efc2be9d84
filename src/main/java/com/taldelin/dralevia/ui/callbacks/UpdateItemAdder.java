/*
 * Adds an "Update" push button, bound to the aboutDvoHandler command, to the library toolbar in
 * the first window's main trim bar, unless an item with that id is already there. It finds the
 * toolbar model element by id, asks the renderer factory for that element's renderer to reach the
 * toolbar's JFace manager, adds a command contribution item, then updates the workbench window's
 * cool bar so the button shows. It touches SWT widgets, so it has to run on the UI thread.
 */
package com.taldelin.dralevia.ui.callbacks;

import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.ToolbarController;

import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.renderers.swt.ToolBarManagerRenderer;
import org.eclipse.e4.ui.workbench.swt.factories.IRendererFactory;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

final class UpdateItemAdder implements Runnable {
@Override
public final void run() {
IWorkbench     workbench       = PlatformUI.getWorkbench().getService(IWorkbench.class);
IEclipseContext appContext     = workbench.getApplication().getContext();
IRendererFactory rendererFactory = appContext.get(IRendererFactory.class);
	
	List<MWindow> elements = workbench.getApplication().getChildren();
	// With no application windows there is no trim bar to add to, so it returns without changing
	// anything.
	if (elements == null || elements.size() == 0) {
		return;
	}
	
	MWindow win = elements.get(0);
	
	ToolbarController controller = ToolbarController.getInstance();
	// The first window is cast to MTrimmedWindow; a window of another kind would throw
	// ClassCastException here.
	MTrimBar bar = controller.findMainTrimBar((MTrimmedWindow)win);
	
	List<MTrimElement> trimElements = bar.getChildren();
	for (MTrimElement trimElement:trimElements) {
		if (trimElement.getElementId().equals("com.taldelin.dralevia.ui.toolbars.libraryToolbar")) {
			// An element with the right id that is not a toolbar is skipped, and the search goes
			// on.
			if (!(trimElement instanceof MToolBar)) continue;

			// The renderer holds the JFace manager behind the model toolbar, and the factory used
			// to find it came from the application context.
			ToolBarManagerRenderer renderer = (ToolBarManagerRenderer) rendererFactory.getRenderer(trimElement, null);
			ToolBarManager manager = renderer.getManager((MToolBar)trimElement);
			
			// check if the item already exists on the bar
			// if it does, don't add anyitems but return
			IContributionItem items[] = manager.getItems();
			for (IContributionItem item: items) {
				// Returning here makes repeated runs add no duplicate button.
				if (item.getId().equals("com.taldelin.dralevia.ui.commands.aboutDvoHandler")) return;
			}
			
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			CommandContributionItemParameter p1 = new CommandContributionItemParameter(
					activeWorkbenchWindow,
					"com.taldelin.dralevia.ui.commands.aboutDvoHandler",
					"com.taldelin.dralevia.ui.commands.aboutDvoHandler",
					CommandContributionItem.STYLE_PUSH);
			p1.label = "Update";
			p1.icon = PluginActivator.getImageDescriptor("resources/images/icons/icon_update.png");
			p1.style = CommandContributionItem.STYLE_PUSH;
			
			CommandContributionItem item = new CommandContributionItem(p1);
			// The cool bar update that follows pushes the new item out to the widgets.
			manager.add(item);
			((WorkbenchWindow) activeWorkbenchWindow).getCoolBarManager2().update(true);
			
			// Only the first matching toolbar gets the button.
			break;	
		}
	}
	

}
}
