package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.RecipeDescriptor;

import java.util.Comparator;
import java.util.List;

/**
 * Orders recipe descriptors by the position of their id in the given id list, so a sort restores a
 * saved order. Ids not in the list get index -1 and sort before all listed ones.
 */
class RecipeIdOrderComparator implements Comparator
{

	//member variables
	private List<Long> ids = null;
	private BookshelfView view = null;
	
	/**
	 * Constructor - setup to restore order
	 * @param bookView - bookshelf(table) view
	 * @param ids - list of recipe ids
	 */
	RecipeIdOrderComparator(BookshelfView bookView, List ids) 
	{
		this.view = bookView;
		this.ids = ids;
	}
	
	/**
	 * Compare two Recipe Documents
	 */
	public int compare(Object objA, Object objB)
	{
		RecipeDescriptor descA = (RecipeDescriptor) objA;
		RecipeDescriptor descB = (RecipeDescriptor) objB;
		
		// indexOf relies on the descriptor id equalling the list element, so ids must be of the
		// same boxed type as the list holds.
		int idxA = ids.indexOf(descA.getId());
		int idxB = ids.indexOf(descB.getId());
		
		//equal
		double diff = idxA - idxB;
		if (diff == 0)
			return 0;
		
		if ( idxA > idxB )
			return 1;
		else 
			return -1;
	}
}
