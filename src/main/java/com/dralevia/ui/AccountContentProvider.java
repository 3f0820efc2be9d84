/*
 * Supplies the fixed list of mail account choices for the account setup table. Each call to
 * getElements builds a new array of seven entries through the dialog's createAccountEntry, pairing
 * a label with a plugin image, an SMTP host and a port.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class AccountContentProvider implements IStructuredContentProvider {
	private AccountSetupDialog dialog;
	
	public AccountContentProvider(AccountSetupDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public Object[] getElements(Object arg0) {
		// The input argument is never read, so any input set on the viewer yields the same seven
		// entries in this order.
		List<AccountEntry> list = new ArrayList<AccountEntry>();
		list.add(dialog.createAccountEntry("ICLOUD", PluginActivator.getDefault().getImage("icon_icloud"), "smtp.mail.me.com",587, true));
		// Entries with an empty host and port 0 carry no preset server, yet they appear in the
		// table like the others.
		list.add(dialog.createAccountEntry("ME", PluginActivator.getDefault().getImage("icon_me"), "",0,true));
		list.add(dialog.createAccountEntry("GMAIL", PluginActivator.getDefault().getImage("icon_gmail"), "smtp.gmail.com",465,true));
		list.add(dialog.createAccountEntry("YAHOO", PluginActivator.getDefault().getImage("icon_yahoo"), "smtp.mail.yahoo.com",465,true));
		list.add(dialog.createAccountEntry("AOL", PluginActivator.getDefault().getImage("icon_aol"), "smtp.aol.com",587,true));
		list.add(dialog.createAccountEntry("HOTMAIL", PluginActivator.getDefault().getImage("icon_hotmail"), "smtp.live.com",587,true));
		list.add(dialog.createAccountEntry("OTHER", PluginActivator.getDefault().getImage("icon_other"), "",0,true));		
		
		return list.toArray(new AccountEntry[0]);
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
		
	}	
}
