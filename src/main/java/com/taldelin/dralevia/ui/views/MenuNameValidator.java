/*
 * Validates names typed into the add-menu dialog. It returns an error message for empty text or
 * for a name an existing menu already has, and returns null when the name is acceptable.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.jface.dialogs.IInputValidator;

class MenuNameValidator implements IInputValidator
{
	private AddMenuSelectionAdapter adapter;

	MenuNameValidator(AddMenuSelectionAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public String isValid(String newText)
	{

		if (newText == null || newText.isEmpty())
			return AppMessages.getMessage("name.cannot.be.empty");

		ServiceFactory serviceFactory = ServiceFactory.getInstance();
		MenuPlannerService service = serviceFactory.getMenuPlannerService();
		// The dialog runs this lookup on each edit, so text that exactly matches any stored menu
		// name makes the input invalid.
		Menu menu = service.findMenuByName(newText);
		if (menu != null)
			return AppMessages.getMessage("menu.duplicate.name");
		
		return null;
	}

}
