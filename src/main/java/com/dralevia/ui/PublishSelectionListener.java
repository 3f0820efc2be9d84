/*
 * Handles the publish toggle button. With no active cloud account it offers to create one and
 * stops there; otherwise it sets the button's tooltip to match the button's new selected state.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.cloudsync.DialogMode;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

public class PublishSelectionListener extends SelectionAdapter {
	
	
	public void widgetSelected(SelectionEvent e) {
			
		  SyncService syncService = ServiceFactory.getInstance().getSyncService();
		  
		  CloudAccount account =  syncService.findActiveCloudAccount();
		  // With no active account, a question dialog is shown; choosing the first button requests
		  // a sync lease and opens the sync dialog in create mode with that lease. The tooltip is
		  // not updated on this path.
		  if( account == null) {
				MessageDialog dialog = new CreateAccountDialog(this, ((Button)e.getSource()).getShell(), 
					AppMessages.getMessage("create.cloud.account.title"), null,
					AppMessages.getMessage("create.cloud.account.msg"), MessageDialog.QUESTION, new String[] {ButtonMessages.getMessage("create.account"), ButtonMessages.getMessage("cancel") }, 0); 
			 
				int code = dialog.open();
				if (code == 0  ) {
                   //register and get lease
                  SyncLease lease = syncService.requestSyncLease();
				  EditorManager.getInstance().showSyncDialog(DialogMode.CREATE, null, lease, false, null);	
				}
			 return;
		  }
	      // The event source must be a Button, or this cast fails.
	      Button button = (Button)e.getSource();
	      boolean selected = button.getSelection();
	      // A selected button gets the publish message as its tooltip, and an unselected one gets
	      // the remove message.
	      String msg = selected?AppMessages.getMessage("publish.to.my.website"):AppMessages.getMessage("remove.from.my.website"); 
	      button.setToolTipText(msg);
		}	

}
