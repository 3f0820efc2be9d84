/*
 * Renders account table rows as icons only, reading them from the entries themselves.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class AccountLabelProvider extends LabelProvider implements ITableLabelProvider { 
	private AccountSetupDialog dialog;
	
	public AccountLabelProvider(AccountSetupDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public String getColumnText(Object arg0, int arg1) { 
		// Every column's text is empty, so only the entry icon is visible.
		return "";
	}
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) { 
		// Each element is assumed to be an AccountEntry, as the content provider supplies; any
		// other type fails the cast.
		AccountEntry entry = (AccountEntry)element;
		return entry.icon;	
	} 
}
