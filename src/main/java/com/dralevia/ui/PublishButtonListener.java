/*
 * Handles clicks on an editor's publish button. Without an active cloud account it offers to
 * create one and, on acceptance, opens the sync dialog in CREATE mode with a new sync lease. With
 * an account it reads the current state stored on the button, flips it between SHARED and PRIVATE,
 * and hands the result to the recipe, chapter or cookbook editor.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.cloudsync.DialogMode;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.EditorPart;

public class PublishButtonListener extends SelectionAdapter {
	private EditorPart editor;

	public PublishButtonListener(EditorPart editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		SyncService syncService = ServiceFactory.getInstance().getSyncService();
		CloudAccount account = syncService.findActiveCloudAccount();

		// No account means publishing cannot happen yet, so the button state is not touched and
		// the method returns after the dialog.
		if (account == null) {
			event.getSource();

			String buttonLabels[] =
					{ButtonMessages.getString("create.account"),
							ButtonMessages.getString("cancel")};

			// Create CloudAccount Dialog
			Shell shell = editor.getSite().getShell();
			MessageDialog dialog =
					new CreateAccountDialog4(this, shell,
							AppMessages.getString("create.cloud.account.title"),
							null, AppMessages.getString("create.cloud.account.msg"),
							MessageDialog.QUESTION, buttonLabels, 0);

			int result = dialog.open();

			// Index 0 is the create-account button; Cancel or closing the dialog returns another
			// code and does nothing.
			if (result == 0) {
				SyncLease syncLease = syncService.requestSyncLease();
				EditorManager.getInstance().showSyncDialog(DialogMode.CREATE, null, syncLease, false, null);
			}

			return;
		}

		Button button = (Button) event.getSource();
		// The state was stored by InputValidator.updatePublishButton; the event source is assumed
		// to be that Button.
		PublishState currentState = (PublishState) button.getData();

		PublishState desiredState = PublishState.PRIVATE;
		// PRIVATE and PARTIAL become SHARED; SHARED and a null state become PRIVATE.
		if ((currentState == PublishState.PARTIAL) || (currentState == PublishState.PRIVATE)) {
			desiredState = PublishState.SHARED;
		} else {
			desiredState = PublishState.PRIVATE;
		}

		// Editors of any other type ignore the click.
		if (editor instanceof RecipeEditor) {
			((RecipeEditor) editor).applyPublishState(desiredState);
		}

		else if (editor instanceof ChapterEditor) {
			((ChapterEditor) editor).setPublishState(desiredState);
		}
		else if (editor instanceof CookBookEditor) {
			((CookBookEditor) editor).setPublishState(desiredState);
		}
	}
}
