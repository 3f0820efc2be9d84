/*
 * Selection handler for the share toggle button of a recipe, chapter or cookbook editor. Without
 * an active cloud account it offers to create one and, if the user accepts, opens the sync dialog
 * in create mode; no share state changes in that case. With an account it reads the state that
 * updateShareButton stored as the button's data, flips it, and passes the new state to the editor
 * according to its concrete type.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.cloudsync.DialogMode;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.EditorPart;

public class ShareToggleListener extends SelectionAdapter {

	private EditorPart editor;
	
	public ShareToggleListener(EditorPart editor) {
		this.editor = editor;
	}
	
	public void widgetSelected(SelectionEvent event) {
        SyncService ls = ServiceFactory.getInstance().getSyncService();
        CloudAccount account = ls.findActiveCloudAccount();
        // If not logged in need to create a login or create a new account.
        if (account == null) {
        	event.getSource();
        	// The first button creates an account and the second cancels; MessageDialog.open
        	// returns the index of the button pressed.
        	String[] dialogButtonLabels = {
        			ButtonMessages.getMessage("create.account"),  //$NON-NLS-1$
        			ButtonMessages.getMessage("cancel") //$NON-NLS-1$
                  };
        	Shell theShell = editor.getSite().getShell();
        	
        	MessageDialog dialog = new CreateAccountDialog3(this, theShell, AppMessages.getMessage("create.cloud.account.title"), null, //$NON-NLS-1$
						AppMessages.getMessage("create.cloud.account.msg"), //$NON-NLS-1$
						MessageDialog.QUESTION,
                        dialogButtonLabels, MessageDialog.OK);

            int result = dialog.open();
            // Window.OK is 0, the index of the create-account button, so only that choice requests
            // a sync lease and opens the sync dialog.
            if (result == Window.OK) {
            	SyncLease syncLease = ls.requestSyncLease();
                EditorManager.getInstance().showSyncDialog(DialogMode.CREATE, null, syncLease, false, null);
            }
        	// Returns without toggling, so the share state is unchanged until the next click.
        	return;
        }

        Button btn = (Button) event.getSource();
        // The data holds the state last set by updateShareButton. A null value falls to the else
        // branch and becomes PRIVATE. Example: PARTIAL becomes SHARED, and SHARED becomes PRIVATE.
        ShareState target = (ShareState) btn.getData();
        // Inverse the current state
        if (target == ShareState.PARTIAL || target == ShareState.PRIVATE){            	
        	target = ShareState.SHARED;
        } else 
        	target = ShareState.PRIVATE;

        // Each editor type has its own setter; an editor of any other type gets no update.
        if (this.editor instanceof RecipeEditor) {
            RecipeEditor recipeEditor = (RecipeEditor) this.editor;
            recipeEditor.applyShareState(target);
        } else 
            if (this.editor instanceof ChapterEditor){
            ChapterEditor chapterEditor = (ChapterEditor) this.editor;
            chapterEditor.setShareState(target);
        } else 
            if (this.editor instanceof CookBookEditor){
            CookBookEditor cookBookEditor = (CookBookEditor) this.editor;
            cookBookEditor.setShareState2(target);
        }
	}
	
}
