/*
 * Shows a resizable, buttonless dialog whose only content is an embedded browser pointed at the
 * Pinterest OAuth authorize page. createDialogArea builds the browser, registers two browser
 * functions (one closes the window through the shell, the other gets a DialogCloseCallback
 * wrapping this dialog), attaches PinterestLoadListener, loads the page and starts a
 * LoginCheckThread that marks the wizard as seen for the active cloud account.
 */
package com.taldelin.dralevia.ui.callback;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.webux.browser.CloseWindowBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * <code>PinterestLoginDialog</code> a dialog with an embedded browser used for
 * authentication against pinterest api.
 * 
 * 
 */
@SuppressWarnings("restriction")
public final class PinterestLoginDialog extends Dialog {
    
    /**
     * The dialog's shell.
     */
    private Shell shell;
    
    /**
     * Package-visible so PinterestLoadListener can read its address and text; stays null until
     * createDialogArea runs.
     */
    Browser browser = null;

    /**
     * Constructor.
     * 
     * @param pShell the parent shell.
     */
    public PinterestLoginDialog(final Shell pShell) {
        
        super(pShell);
        // Holds the parent shell until configureShell swaps in the dialog's own shell, which JFace
        // does before createDialogArea, so the browser functions get the dialog's shell.
        shell = pShell;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#isResizable()
     */
    @Override
    protected boolean isResizable() {
        return true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite dialogComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        dialogComposite.setLayout(gridLayout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 475;
        gd.heightHint = 700;
        dialogComposite.setLayoutData(gd);

        // On Windows the Mozilla engine is requested; elsewhere SWT picks the platform default.
        browser = new Browser(dialogComposite, (PlatformSupport.isWin()) ? SWT.MOZILLA : SWT.NONE);
        // The browser also takes the 475 by 700 pixel size hints and fills the available space.
        browser.setLayoutData(gd);
        
        new CloseWindowBrowserFunction(browser, shell);        
        new PatSaveFunction(browser, new DialogCloseCallback(this, this));
        // Listen for page loads to detect a failed authentication.
        browser.addProgressListener(new PinterestLoadListener(this));
        String url = "https://api.pinterest.com/oauth/?response_type=code&redirect_uri=https://www.vendor.example/pinterest/api.php&client_id=YOUR_CLIENT_ID&scope=read_public,write_public&state=dralevia";
        browser.setUrl(url);
                
        // Runs on its own thread, so the account lookup does not hold up the dialog opening.
        LoginCheckThread watchThread = new LoginCheckThread(this);
        watchThread.start();

        return dialogComposite;
    }

    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(final Shell pShell) {
        
        super.configureShell(pShell);
        shell = pShell;
        shell.setText(AppMessages.getMessage(LabelMessages.getMessage("login.to.pinterest")));

    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#getShellStyle()
     */
    protected int getShellStyle() {
        
        return SWT.APPLICATION_MODAL
                | SWT.DIALOG_TRIM | SWT.MODELESS | SWT.CENTER;
        
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#getShell()
     */
    @Override
    public Shell getShell() {
        
        // Returns the field rather than Window's shell, so before configureShell runs this is the
        // parent shell.
        return shell;
        
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // Don't need any standard dialog buttons, the browser will
        // dispose of the dialog.
    }

}
