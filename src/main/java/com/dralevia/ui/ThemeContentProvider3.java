package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Theme;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the theme list in the export dialog
 *
 * 
 */
public class ThemeContentProvider3 implements IStructuredContentProvider
{
	private ThemeDialog2 dialog;
	
	public ThemeContentProvider3(ThemeDialog2 theDlg)
	{
		this.dialog = theDlg;
	}
	
	/**
	 * The array type is Theme[], so every list element must be a Theme. Any input that is not a
	 * List gives null.
	 */
	public Object[] getElements(Object inputElement)
	{
		if(inputElement instanceof List<?>)
		{
			List<?> themeList = (List<?>) inputElement;
			return themeList.toArray(new Theme[]{});
		}
		
		return null;
	}

	public void dispose() 
	{
		// Nothing to do here.
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		// Nothing to do here.
	}
}
