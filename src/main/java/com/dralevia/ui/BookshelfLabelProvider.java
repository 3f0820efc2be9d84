/*
 * Chooses the text and icon for each node in the picker trees. Content elements show their title
 * and all others show their toString. Icons come from the plugin's image registry by key, falling
 * back to a shared workbench image.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

class BookshelfLabelProvider extends LabelProvider {
	
	private RecipeLinkDialog dialog;

	BookshelfLabelProvider(RecipeLinkDialog dialog) {
		this.dialog = dialog;
	}

	public String getText(Object element) {
		if (element instanceof Content) {
			Content c = (Content) element;
			return c.getTitle();
		}
		return element.toString();
	}

	public Image getImage(Object element) {
		// Default icon for anything not matched below, such as a Content that is not a Descriptor.
		String imageKey = ISharedImages.IMG_OBJ_ELEMENT;
		if (element instanceof String) {
			// Label comparisons here ignore case, whereas the content provider matches the same
			// labels exactly.
			if (element.toString().equalsIgnoreCase("Cookbook Library")) {
				return PluginActivator.getDefault().getImage("library");
			}
			else if (element.toString().equalsIgnoreCase("Search")) {
				return PluginActivator.getDefault().getImage("search");
			}
			else {
				// Any other string label gets the shared folder icon.
				imageKey = ISharedImages.IMG_OBJ_FOLDER;
			}
		}
		// A Descriptor that is none of the three subtypes falls through to the element icon.
		if (element instanceof Descriptor) {
			if (element instanceof CookBook) {
				return PluginActivator.getDefault().getImage("cookbook");
			}
			else if (element instanceof Folder) {
				return PluginActivator.getDefault().getImage("chapter");
			}
			else if (element instanceof RecipeDescriptor) {
				return PluginActivator.getDefault().getImage("recipe");
			}
		}
		return PlatformUI.getWorkbench().getSharedImages().getImage(imageKey);
	}
}
