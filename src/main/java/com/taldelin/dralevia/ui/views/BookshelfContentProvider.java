/*
 * Supplies the bookshelf tree's shape from static lists held on BookshelfView. Fixed label strings
 * from rootItems form the top level. Each label maps to one list (cookbooks, categories, menus or
 * smart folders), and a cookbook's children are the folders from its content. getParent reverses
 * that mapping, and hasChildren checks the same lists for emptiness so that expand arrows agree
 * with what getChildren returns. The provider keeps no state of its own beyond the view reference,
 * and inputChanged and dispose do nothing.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Chapter;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class BookshelfContentProvider implements IStructuredContentProvider, ITreeContentProvider
{

	private BookshelfView view = null;
	
	/**
	 * Constructor - setup - Bookshelf View
	 * @param bookshelfView
	 */
	BookshelfContentProvider(BookshelfView bookshelfView)
	{
		this.view = bookshelfView;
	}
	
	/**
	 * Helper method to inputChanged.
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput)
	{
		//do nothing
	}

	/**
	 * Helper method to handle dispose.
	 */
	public void dispose()
	{
		//do nothing
	}

	/**
	 * Helper method to return list of elements
	 */
	public Object[] getElements(Object parent)
	{
		// The parent argument is ignored, so the root level is always the view's rootItems list.
		// The typed String array means every root item must be a String, or toArray throws an
		// ArrayStoreException.
		return BookshelfView.rootItems.toArray(new String[0]);
	}

	/**
	 * Helper method to set getParent
	 */
	public Object getParent(Object child)
	{
		// Root labels have no parent, which marks them as top-level nodes for the viewer.
		if ( child instanceof String )
		{
			return null;
		}
		else if ( child instanceof CookBook )
		{
			return "Cookbook Library";
		}
		else if (child instanceof Category)
		{
			// Smart folders and plain categories share the Category type, so the descriptor type
			// decides which root label they sit under, matching the choice made in getChildren.
			if (((Category)child).getDescriptorType() == DescriptorType.SMART_FOLDER)
			{
				return "Smart Folders";
			}
			else
			{
				return "Categories";
			}
		}
		else if (child instanceof Menu)
		{
			return "Menus";
		}
		else if ( child instanceof Chapter )
		{
			Chapter chapter = (Chapter)child;
			// The owning cookbook is found by linear search of the static cookbook list, comparing
			// numeric id values rather than Long references. If no cookbook has the chapter's
			// parent id, the loop ends and null is returned below.
			for (Iterator<CookBook> iterator = BookshelfView.cookbooks.iterator(); iterator.hasNext();)
			{
				CookBook cookbook = iterator.next();
				if (cookbook.getId().longValue() == chapter.getParentId().longValue())
				{
					return cookbook;
				}
			}
		}
		// Any other type, and a chapter with no matching cookbook, has no known parent.
		return null;
	}

	/**
	 * Helper method to return children
	 */
	public Object[] getChildren(Object parent)
	{
		//root folders
		if ( parent instanceof String )
		{
			if (parent.equals("Cookbook Library"))
			{
				List cookbooks = BookshelfView.cookbooks;
				CookBook[] rootArray = new CookBook[cookbooks.size()];
				return cookbooks.toArray(rootArray);
			}
			else if (parent.equals("Search"))
			{
				// "Search" is a leaf root, which is consistent with hasChildren returning false
				// for it.
				return null;
			}
			else if (parent.equals("Categories"))
			{
				List categories = BookshelfView.categories;
				Category[] ingredientsArray = new Category[categories.size()];
				return categories.toArray(ingredientsArray);
			}
			else if (parent.equals("Menus"))
			{
				List menus = BookshelfView.menus;
				Menu[] menusArray = new Menu[menus.size()];
				return menus.toArray(menusArray);
			}
			else if (parent.equals("Smart Folders"))
			{
				List smartfolders = BookshelfView.smartFolders;
				Category[] smartFoldersArray = new Category[smartfolders.size()];
				return smartfolders.toArray(smartFoldersArray);
			}
		}
		//cookbook folders
		else if (parent instanceof CookBook)
		{
			CookBook cookbook = (CookBook)parent;
			List folders = cookbook.getContent();
			Folder[] folderArray = new Folder[folders.size()];
			// The typed toArray returns a Folder[], so the cast holds as long as the cookbook's
			// content holds only Folder instances.
			folderArray = (Folder[])folders.toArray(folderArray);
			return folderArray;
		}
		// Unknown labels and any model types other than CookBook get no children. Categories,
		// menus and folders are therefore leaves in this tree.
		return null;
	}

	/**
	 * Helper method to check whether given object has children.
	 */
	public boolean hasChildren(Object parent)
	{
		//root folders
		if ( parent instanceof String )
		{
			if (parent.equals("Cookbook Library"))
			{
				// Each root label reports children only while its backing list is non-empty. For
				// example, an empty menus list gives "Menus" no expand arrow.
				if (BookshelfView.cookbooks.size() > 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (parent.equals("Search"))
			{
				return false;
			}
			else if (parent.equals("Categories"))
			{
				if (BookshelfView.categories.size() > 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (parent.equals("Menus"))
			{
				if (BookshelfView.menus.size() > 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (parent.equals("Smart Folders"))
			{
				if (BookshelfView.smartFolders.size() > 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		//cookbook folders
		else if (parent instanceof CookBook)
		{
			CookBook cookbook = (CookBook)parent;
			List folders = cookbook.getContent();
			if (folders.size() > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		// The fallback mirrors the null returned by getChildren for every unhandled element.
		return false;
	}
}
