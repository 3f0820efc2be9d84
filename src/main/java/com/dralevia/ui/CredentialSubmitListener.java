package com.dralevia.ui;

import com.taldelin.dralevia.ui.importer.ListAction;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Text;

/**
 * Submits the entered values to the form, joined with a separator character.
 */
class CredentialSubmitListener implements SelectionListener
{
	/**
	 * Form associated with listener.
	 */
	private IngredientEditorPanel form;
	
	private final Text nameText;
	
	private final Text codeText;
	
	private final Text hintText;
	
	/**
	 * Create the listener.
	 * 
	 * @param form form wired up to the listener
	 */
	CredentialSubmitListener(IngredientEditorPanel form, Text nameText, Text codeText, Text hintText) 
	{
		this.form = form;
		this.nameText = nameText;
		this.codeText = codeText;
		this.hintText = hintText;
	}
	
	/**
	 * Pass the entered values to the form when the button is activated.
	 * 
	 * @param e event calling the method
	 */
	public void widgetSelected(SelectionEvent e) 
	{	
		String user = nameText.getText();
		String pass = codeText.getText();
		String key = hintText.getText();
		
		// Each field is guarded so the joined value never contains the word null.
		if (user == null)
		{
			user = "";
		}
		
		if (pass == null)
		{
			pass = "";
		}
		
		if (key == null)
		{
			key = "";
		}
		
		// Null fields become empty strings, so the value always has exactly two separators, e.g.
		// "a" + sep + "" + sep + "c".
		form.handleAction(ListAction.AUTOMATICALLY_USE_MEMORIZED, user + "\u03d0" + pass + "\u03d0" + key);
	}
	
	/**
	 * Default selection does nothing.
	 * 
	 * @param e event calling the method
	 */
	public void widgetDefaultSelected (SelectionEvent e) 
	{		
	}
}
