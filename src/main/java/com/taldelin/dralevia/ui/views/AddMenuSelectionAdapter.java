/*
 * Asks for a new menu name when the add-menu control is selected, then saves the current menu
 * under that name. The dialog's MenuNameValidator rejects empty or already-used names while the
 * user types. On OK, the view's saveMenuAs runs under a wait cursor, which is cleared afterwards
 * even if saving throws.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class AddMenuSelectionAdapter extends SelectionAdapter
{

	private MenuPlanningView view;

	AddMenuSelectionAdapter(MenuPlanningView view)
	{
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// No dialog is shown when no menu is loaded or when the loaded menu has no id yet.
		if (view.currentMenu == null || view.currentMenu.getId() == null)
			return;

		InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(),
				AppMessages.getMessage("entity.name", "Menu"),
				AppMessages.getMessage("enter.entity.name", "Menu"), "",
				new MenuNameValidator(this));

		int result = dlg.open();
		if (result == Window.OK)
		{
			String text = dlg.getValue();
			// The validator already blocks empty input, so this mainly guards a null value from
			// the dialog.
			if (text == null || text.isEmpty())
				return;

			Shell shell = view.getSite().getShell();

			try
			{

				Cursor waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);

				shell.setCursor(waitCursor);

				view.saveMenuAs(text);				

			} finally
			{
				// This runs in finally, so the shell's normal cursor comes back even when
				// saveMenuAs throws.
				shell.setCursor(null);
			}
		}

	}
}
