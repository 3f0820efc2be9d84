package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ChapterEditor$RecipeTableContentProvider implements IStructuredContentProvider 
{
    public ChapterEditor$RecipeTableContentProvider(ChapterEditor chapterEditor)
    {
        this.editor = chapterEditor;
    }
    
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {}
    public void dispose() {}
    
    /**
     * Returns the recipe descriptors whose parent is the given folder.
     */
    public Object[] getElements(Object parent) 
    {
       // only a saved folder has recipes to show
       if((parent instanceof Folder) && ((Folder)parent).getId() != null)
       {
          RecipeService rs = ServiceFactory.getInstance().getRecipeService();
          List recipes = rs.findAllRecipeDescsWithParent(((Folder)parent).getId());
          return (RecipeDescriptor[]) recipes.toArray(new RecipeDescriptor[0]);
       }
       else
       {
          return new Object[0];
       }
    }
    
    private ChapterEditor editor;

}
