/*
 * Toggles the kitchen editor's favourite rank from a clicked button. Each button carries a "fav"
 * data word from "one" to "six". Clicking the button that matches the current rank clears rank2 to
 * 0; any other button sets rank2 to its number. The editor is then revalidated, marked dirty and
 * told to fire a dirty property change, so the workbench shows unsaved state.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IEditorPart;

class FavoriteSelectionListener extends SelectionAdapter
{
	private KitchenViewRecipeEditor editor;
	
	FavoriteSelectionListener(KitchenViewRecipeEditor editor)
	{
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		Button b = (Button)e.getSource();
		
		// A button without "fav" data makes toString throw a NullPointerException.
		String fav = b.getData("fav").toString();
		
		if (fav.equalsIgnoreCase("one"))
		{
			// Example: with rank2 at 3, pressing "one" sets it to 1, and pressing "one" again
			// resets it to 0.
			if (editor.rank2!=1)
			{
				editor.rank2 = 1;				
			}
			else
			{
				editor.rank2 = 0;
			}
		}
		else if (fav.equalsIgnoreCase("two"))
		{
			if (editor.rank2!=2)
			{
				editor.rank2 = 2;				
			}
			else
			{
				editor.rank2 = 0;
			}			
		}
		else if (fav.equalsIgnoreCase("three"))
		{
			if (editor.rank2!=3)
			{
				editor.rank2 = 3;				
			}
			else
			{
				editor.rank2 = 0;
			}			
		}
		else if (fav.equalsIgnoreCase("four"))
		{
			if (editor.rank2!=4)
			{
				editor.rank2 = 4;				
			}
			else
			{
				editor.rank2 = 0;
			}			
		}
		else if (fav.equalsIgnoreCase("five"))
		{
			if (editor.rank2!=5)
			{
				editor.rank2 = 5;				
			}
			else
			{
				editor.rank2 = 0;
			}			
		}
		else
		{
			if (fav.equalsIgnoreCase("six"))
			{
				if (editor.rank2!=6)
				{
					editor.rank2 = 6;				
				}
				else
				{
					editor.rank2 = 0;
				}
				
			}
			else
			{
				// Any word outside "one" to "six" resets the rank to 0.
				editor.rank2 = 0;
			}
		}
		
		editor.validateInput();
		
		editor.setDirty(true);
		
		editor.firePropertyChange(IEditorPart.PROP_DIRTY);
	}
}
