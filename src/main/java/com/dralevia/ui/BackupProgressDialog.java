/*
 * A JFace progress dialog for BackupManager.runBackup with a fixed title, the library image and a
 * fixed size.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/** 
 * Progress dialog shown while data is automatically backed up.
 */ 
public class BackupProgressDialog extends ProgressMonitorDialog
{ 
	public BackupProgressDialog(Shell parent) { 
		super(parent); 
	} 

	@Override
	public int open() {
		int result = super.open();
		// The shell only exists once super.open() has created it, so the title is set afterwards.
		getShell().setText("Automatically Backing Up Data");
		return result;
	}
	
	@Override
	protected Image getImage() {
		return PluginActivator.getDefault().getImage("library");
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#isResizable()
	 */
	protected boolean isResizable() {
		return false;
	}
}
