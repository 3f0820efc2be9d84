/*
 * Supplies a viewer's rows by turning its input collection of RecipeDescriptor objects into an
 * array. It holds no state beyond the editor reference, so dispose and inputChanged do nothing.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.RecipeDescriptor;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class LibraryContentProvider implements IStructuredContentProvider
{
	private CookBookLibraryEditor editor;

	LibraryContentProvider(CookBookLibraryEditor editor)
	{
		this.editor = editor;
	}

	@Override
	public void dispose()
	{
		// do nothing
	}
	
	@Override
	public Object[] getElements(Object inputElement)
	{
		// A List keeps its order in the array. Any other input is cast to Set, so a non-Set input
		// throws ClassCastException and a null input throws NullPointerException.
		if (inputElement instanceof List)
		{
			@SuppressWarnings("unchecked")
			List<RecipeDescriptor> list = (List<RecipeDescriptor>) inputElement;
			return list.toArray(new RecipeDescriptor[0]);
		}
		@SuppressWarnings("unchecked")
		Set<RecipeDescriptor> set = (Set<RecipeDescriptor>) inputElement;
		return set.toArray(new RecipeDescriptor[0]);
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		// do nothing
	}
}
