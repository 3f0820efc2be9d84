package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.cloudsync.CloudSyncDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.PlatformUI;

/**
 * Action event handler to start the Cloud Sync activity.
 * 
 * @see SyncSettingsHandler
 */
public class SyncHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) {
		// Opens the sync dialog directly, without the account checks or sync lease used by
		// SyncSettingsHandler.
		CloudSyncDialog csd=new CloudSyncDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),null,null,false);
		csd.open();
		return null;
	}
}
