package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.support2.AppMaintenance;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

/**
 * Context menu action that downloads the link given at construction when it is run.
 */
final class SaveLinkAction extends Action {
	
	private String text;
	private Shell shell;
	private SaveLinkAsFunction owner;
	
	/**
	 * Create the save link action.
	 * 
	 * @param owner			the owner
	 * @param href			the href for the link
	 * @param shell			the shell
	 */
	public SaveLinkAction(SaveLinkAsFunction owner, String href, Shell shell) {
		super();
		this.owner = owner;
		this.text = href;
		this.shell = shell;
	}
	
	@Override
	public void run() {
		AppMaintenance.downloadLink(shell, text);
	}
}
