/*
 * Gives each bookshelf tree node its label and icon. Model descriptors show their title, and root
 * label strings show themselves. Icons come from the plugin's image registry by key name: root
 * labels are matched by text, ignoring case, and other nodes are matched by model type. Anything
 * unmatched falls back to a workbench shared image.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

class BookshelfLabelProvider extends LabelProvider
{

	private BookshelfView view = null;
	
	/**
	 * Contructor - setup with bookshelf view
	 * @param bookshelfView
	 */
	BookshelfLabelProvider(BookshelfView bookshelfView)
	{
		super();
		this.view = bookshelfView;
	}

	/**
	 * Helper method to return the text for a given object.
	 */
	public String getText(Object element)
	{
		if ( element instanceof Descriptor )
		{
			return ((Descriptor) element).getTitle();
		}
		else
		{
			// Root labels are plain strings, so toString yields the label text itself.
			return element.toString();
		}
	}

	/**
	 * Helper method to return the image for a given object.
	 */
	public Image getImage(Object element)
	{
		// The default is the generic element image. Only root strings that match none of the known
		// labels switch it to the folder image.
		String imageId = ISharedImages.IMG_OBJ_ELEMENT;
		//root items
		if ( element instanceof String )
		{
			if (element.toString().equalsIgnoreCase("Cookbook Library"))
			{
				return com.taldelin.dralevia.ui.plugin.PluginActivator.getDefault().getImage("library");
			}
			//menu - default
			else if (element.toString().equalsIgnoreCase("Menus"))
			{
				return PluginActivator.getDefault().getImage("menu");
			}
			//search - default
			else if (element.toString().equalsIgnoreCase("Search"))
			{
				return PluginActivator.getDefault().getImage("search");
			}
			//categories
			else if (element.toString().equalsIgnoreCase("Categories"))
			{
				return PluginActivator.getDefault().getImage("category");
			}
			//smart folder
			else if (element.toString().equalsIgnoreCase("Smart Folders"))
			{
				return PluginActivator.getDefault().getImage("smart_folder_root");
			}
			// Reached only by a root string outside the five known labels. Such a string falls
			// past the instanceof checks below to the shared folder image.
			imageId = ISharedImages.IMG_OBJ_FOLDER;
		}
		//category
		if ( element instanceof Category )
		{
			// Smart folders are Category objects too, so the descriptor type selects between the
			// two category icons.
			if (((Category)element).getDescriptorType() == DescriptorType.SMART_FOLDER)
			{
				return PluginActivator.getDefault().getImage("smart_folder");
			}
			else
			{
				return PluginActivator.getDefault().getImage("category");
			}
		}
		// cookbook - default
		else if ( element instanceof CookBook )
		{
			return PluginActivator.getDefault().getImage("cookbook");
		}
		// menu - default
		else if ( element instanceof Menu )
		{
			return PluginActivator.getDefault().getImage("menu");
		}
		// recipe
		else if ( element instanceof RecipeDescriptor )
		{
			return PluginActivator.getDefault().getImage("recipe");
		}
		// chapter
		else if (element instanceof Folder)
		{
			// Folder is tested last, so any object matching an earlier type keeps that type's icon
			// even if it is also a Folder.
			return PluginActivator.getDefault().getImage("chapter");
		}
		
		// Used for non-string objects of none of the listed types, and for unknown root strings.
		return PlatformUI.getWorkbench().getSharedImages().getImage(imageId);
	}
}
