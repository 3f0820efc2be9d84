/*
 * Shows a modal dialog with no buttons that lists the preset mail accounts as an icon table.
 * configureShell runs before createDialogArea and stores the shell, which the dialog area then
 * uses for the toolkit's display and for sizing and centring. The table gets its rows from
 * AccountContentProvider, which calls back into createAccountEntry, and a selection change closes
 * the dialog through AccountSelectionListener.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AccountSetupDialog extends Dialog {
	
	private Shell shell;
	private TableViewer accountViewer;

	public AccountSetupDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public boolean close() {
		return super.close();
	}

	@Override
	public int open() {
		return super.open();
	}

	/**
	 * The button bar stays empty, so picking a row is the only in-dialog way to close it.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite container) {

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite)super.createDialogArea(parent);	
		ThemedFormToolkit formToolkit = new ThemedFormToolkit(shell.getDisplay());
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;		
		gridLayout.numColumns = 1;		
		container.setLayout( gridLayout );
			
		GridLayout gridLayout2 = new GridLayout();
		container.setLayout(  gridLayout2 );
		
		Composite c1 = formToolkit.createComposite(container);
		GridLayout gridLayout3 = new GridLayout();
		gridLayout3.marginHeight = 0;
		gridLayout3.marginWidth = 0;
		gridLayout3.horizontalSpacing = 0;
		gridLayout3.verticalSpacing = 0;				
		gridLayout3.numColumns = 1;		
		c1.setLayout(gridLayout3);
		
		GridData left = new GridData();
		left.widthHint = 300;
		container.setLayoutData( left );
		
		GridData right = new GridData();
		right.widthHint = 300;
		c1.setLayoutData( right );
		
		accountViewer = new TableViewer(c1, SWT.SINGLE);
		accountViewer.setContentProvider(new AccountContentProvider(this));
		accountViewer.setLabelProvider(new AccountLabelProvider(this));
		// The content provider ignores its input, so this plain object is enough to make the
		// viewer ask for the fixed list.
		accountViewer.setInput(new Object());
		accountViewer.addSelectionChangedListener(new AccountSelectionListener(this));
		
	    GridData data = new GridData();
		data.widthHint=300;
	    accountViewer.getControl().setLayoutData(data); 
	    
	    container.setBackground(c1.getBackground());
	    parent.setBackground(c1.getBackground());
	
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);
		// The fixed size of 315 by 520 pixels must be set before the centring below reads it back.
		shell.setSize(315, 520);	
		
		// center on the parent shell
	    Rectangle bounds = getParentShell().getBounds();
	    Point shellSize = shell.getSize();
	    // Example: a parent at x=100 with width 1000 puts the dialog at 100 + (1000 - 315) / 2 =
	    // 442, using integer division.
	    shell.setLocation(bounds.x + (bounds.width - shellSize.x) / 2, bounds.y +
	                          (bounds.height - shellSize.y) / 2); 
		
		return container;
	}

	@Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        shell = newShell;
        shell.setText(LabelMessages.getMessage("setup.account"));
    }
	
	@Override
	protected void okPressed() {
		// Disposes the shell directly; a selection change reaches this method through
		// AccountSelectionListener.
		shell.dispose();
	}

	/**
	 * Factory called by the content provider for each row; enabled and useSsl are set to true on
	 * every entry it builds.
	 */
	final AccountEntry createAccountEntry(String label, Image icon, String host, int port, boolean useSsl) {
		AccountEntry e = new AccountEntry(this);
		e.label = label;
		e.icon = icon;
		e.host = host;
		e.port = port;
		e.enabled = true;
		e.useSsl = true;
		return e;
	}
}
