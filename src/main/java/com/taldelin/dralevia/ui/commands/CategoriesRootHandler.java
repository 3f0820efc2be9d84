/*
 * Opens the category home view. If the home-page perspective is active, it first switches to the
 * recipe browser perspective, then shows the category home editor and navigates it to a new
 * `CategoryHomeEditorInput`. `updateElement` picks the toolbar icon by version.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.CategoryHomeEditorInput;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

public class CategoriesRootHandler extends AbstractHandler implements IElementUpdater {

	public CategoriesRootHandler() {		
	}
	
	@Override
	public Object execute(ExecutionEvent event) {
		
		final IWorkbenchPage page = HandlerUtil.getActiveWorkbenchWindow(event).getActivePage();
		
		IPerspectiveDescriptor descriptor = page.getPerspective();
		// Switching away from the home-page perspective first means the category editor opens in
		// the recipe browser layout.
		if(descriptor.getId().equals("com.taldelin.dralevia.ui.application.homePagePerspective")){
			PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
		}
		
		try {
			// A `PartInitException` is only printed, so a failed open leaves the user with no
			// message.
			final AbstractCookBookEditor editor = EditorManager.getInstance().showCategoryHome(page, false);
			final CategoryHomeEditorInput editorInput = new CategoryHomeEditorInput();
			editor.navigateTo(editorInput);
		} catch (PartInitException e1) {
			e1.printStackTrace();
		}
			
		return null;
	}
	
    @Override
    public void updateElement(UIElement element, @SuppressWarnings("rawtypes") Map parameters) { 
        // Version 11 uses its own categories icon; other versions reuse the favorites icon.
        if(Version.isVersion11()){
        	ImageDescriptor iconDescriptorLarge = PluginActivator.getImageDescriptor("resources/images/icons/icon_catagories_32_11.png");
        	element.setIcon(iconDescriptorLarge);
        }else{
        	ImageDescriptor iconDescriptorLarge = PluginActivator.getImageDescriptor("resources/images/icons/icon_favorites_32.png");
        	element.setIcon(iconDescriptorLarge);
        }
    }		

}
