/*
 * Supplies an icon and a text label for each model element shown in a table, chosen by the
 * element's runtime type. The same result is returned for every column, since columnIndex is never
 * read. Icons for cookbooks, categories, chapters and menus come from the plugin image registry by
 * key. Recipes instead get their own thumbnail from ThumbnailHelper.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Chapter;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.ThumbnailHelper;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * This class provides the labels and icons for cookbooks, categories, chapters,
 * menus and recipes.
 */
public class DescriptorLabelProvider extends LabelProvider implements ITableLabelProvider {

    public DescriptorLabelProvider()
    {
    }

    /**
     *
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) 
    {
        // The checks run in order and the first match wins, so an object that is both a Category
        // and a Folder gets the category icon.
        if (element instanceof CookBook) 
        {
            return  (PluginActivator.getDefault()).getImage
               ("cookbook");
        }
        if (element instanceof Category) 
        {
            return  (PluginActivator.getDefault()).getImage
               ("category");
        }
        if (element instanceof Folder || element instanceof Chapter) 
        {
            return  (PluginActivator.getDefault()).getImage
               ("chapter");
        }
        // Menu here is the model class imported from the core package, not the SWT widget.
        if (element instanceof Menu) 
        {
            return  (PluginActivator.getDefault()).getImage
                     ("menu");
        }
        if (element instanceof RecipeDescriptor || element instanceof Recipe) 
        {
            // Both Recipe and RecipeDescriptor elements are cast to RecipeDescriptor before the
            // thumbnail lookup.
            ThumbnailHelper helper = ThumbnailHelper.getInstance();
            return helper.getRecipeImage((RecipeDescriptor)element);
        }

        else 
        {
            return null;
        }
    }

    /**
     *
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    public String getColumnText(Object element, int columnIndex) 
    {
        if (element instanceof CookBook) 
        {
            CookBook folder = (CookBook) element;
            return folder.getTitle();
        }
        if (element instanceof Category) 
        {
            Category getl = (Category) element;
            return getl.getTitle();
        }
        // Chapter has no text branch of its own. A Chapter that is not also a Folder, Menu or
        // RecipeDescriptor falls through to toString, as does any other unmatched element.
        if (element instanceof Folder) 
        {
            Folder folder = (Folder) element;
            return folder.getTitle();
        }
        if (element instanceof Menu) 
        {
            Menu menu = (Menu) element;
            return menu.getTitle();
        }
        if (element instanceof RecipeDescriptor) 
        {
            RecipeDescriptor recipe = (RecipeDescriptor) element;
            return recipe.getTitle();
        }
        else
        {
            return element.toString();
        }
    }

}
