/*
 * Supplies the theme viewer's rows by turning a List of Theme into an array. The dialog reference
 * is stored but none of these methods use it.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Theme;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ThemeContentProvider implements IStructuredContentProvider 
{
	private ThemeDialog themeDialog;

	public ThemeContentProvider(ThemeDialog themeDialog)
	{
		this.themeDialog = themeDialog;
	}
	
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) 
	{
		// Any input that is not a List, null included, yields null. The cast is unchecked, so a
		// list holding non-Theme objects fails inside toArray with ArrayStoreException.
		if ( inputElement instanceof List<?> )
		{
			List<Theme> inputList = (List<Theme>)inputElement;
			Theme[] array = inputList.toArray(new Theme[0]);
			return array;
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() 
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
	{
	}
}
