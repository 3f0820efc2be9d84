/*
 * Gives the folder picker's tree its labels and icons: model content shows its title, any other
 * element its toString, and icons come from the plugin's image registry or the workbench's shared
 * images.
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

public class FolderTreeLabelProvider extends LabelProvider {

    private FolderPickerDialog dialog;

    public FolderTreeLabelProvider(final FolderPickerDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public String getText(final Object element) {
        if (element instanceof Content) {
            final Content c = (Content) element;
            return c.getTitle();
        } else {
            // Root nodes are plain strings, so toString yields the root's own text.
            return element.toString();
        }
    }

    public Image getImage(final Object element) {
        // The generic element icon is the fallback for any element that no branch below matches.
        String key = ISharedImages.IMG_OBJ_ELEMENT;
        if (element instanceof String) {
            if (element.toString().equalsIgnoreCase("Cookbook Library")) {
                return PluginActivator.getDefault().getImage("library");
            } else if (element.toString().equalsIgnoreCase("Search")) {
                return PluginActivator.getDefault().getImage("search");
            }
            // A string other than the two known roots gets the shared folder icon instead.
            key = ISharedImages.IMG_OBJ_FOLDER;
        }
        // Each of the three descriptor types maps to its own plugin image; a descriptor of none of
        // them falls through to the shared image chosen above.
        if (element instanceof Descriptor) {
            final Descriptor d = (Descriptor) element;
            if (d instanceof CookBook) {
                return PluginActivator.getDefault().getImage("cookbook");
            }
            if (d instanceof Folder) {
                return PluginActivator.getDefault().getImage("chapter");
            }
            if ((d instanceof RecipeDescriptor)) {
                return PluginActivator.getDefault().getImage("recipe");
            }
        }
        return PlatformUI.getWorkbench().getSharedImages().getImage(key);
    }
}
