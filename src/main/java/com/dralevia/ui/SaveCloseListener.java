/*
 * Handles a details page's Save and Close buttons, telling them apart by their localized label
 * text. Save calls the page's save; Close on a dirty page first asks whether to save, naming the
 * food when editing an existing one, or else the trimmed name field, or "[New Food]" when that is
 * blank. It then closes the active editor.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

class SaveCloseListener extends SelectionAdapter {
	
	private IngredientsDetailsPage page;
	
	SaveCloseListener(IngredientsDetailsPage page) {
		this.page = page;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Button b = ((Button) e.getSource());
		if (b.getText().equalsIgnoreCase(ButtonMessages.getString("save"))) {
			page.save();
			return;
		}
		// "Close" button
		if (b.getText().equalsIgnoreCase(ButtonMessages.getString("close"))) {
			Image foodImg = PluginActivator.getDefault().getImage("food");
			if (page.dirty) {
				int choice = 0;
				if (page.editingExisting) {
					choice = NotificationService.getInstance().askSaveChanges(EditorManager.saveIngredientTitle, page.food.getName(), foodImg);
				} else {
					String newDesc = page.nameText.getText().trim();
					if (newDesc.isEmpty()) {
						newDesc = "[New Food]";
					}
					choice = NotificationService.getInstance().askSaveChanges(EditorManager.saveIngredientTitle, newDesc, foodImg);
				}
				// 0 = save, 2 = cancel
				if (choice == 0) {
					page.save();
					if (page.dirty){
						return;
					}
				} else if (choice == 2) {
					return;
				}
			}
									
			page.dirty = false;
			IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();						
			// Passing false closes the active editor without saving, after page.dirty has been
			// cleared just above.
			workbenchPage.closeEditor(workbenchPage.getActiveEditor(), false);
		}
	}

}
