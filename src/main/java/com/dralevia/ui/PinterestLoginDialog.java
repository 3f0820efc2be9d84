package com.dralevia.ui;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.callback.DialogCallback;
import com.taldelin.dralevia.ui.editors.PinterestEditor;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.webux.browser.CloseWindowBrowserFunction;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * PinterestLoginDialog shows the Pinterest login page in a browser.
 */
public class PinterestLoginDialog extends Dialog {

    /**
     * This shell is used to open the dialog.
     */
    private Shell dialogShell;

    /**
     * Result code of the dialog.
     */
    private final int resultCode = OK;

    /**
     * Package-visible so the location, window and dispose listeners can reach it.
     */
    Browser browser = null;

    private Boolean opened = false;

    private PinterestEditor editor = null;

    boolean autoClose = false;

    DialogCallback callback = null;

    /**
     * Constructor.
     */
    public PinterestLoginDialog(Shell parentShell) {
        super(parentShell);

        // Overwritten by the shell created in open().
        this.dialogShell = parentShell;
    }

    /**
     * Constructor.
     */
    public PinterestLoginDialog(Shell parentShell, boolean closeAutomatically) {
        super(parentShell);

        this.dialogShell = parentShell;
        // Always true regardless of the argument.
        this.autoClose = true;
    }

    protected boolean isResizable() {
        return true;
    }

    /**
     * Opens the Pinterest login dialog.
     * <p>
     */
    public int open() {
        final Shell parentShell = getParentShell();
        // A separate modal shell replaces the JFace-managed one; getShell() returns this shell.
        dialogShell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);
        dialogShell.setText(LabelMessages.getMessage("login.to.pinterest"));

        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.numColumns = 1;
        dialogShell.setLayout(gl);

        // create a new grid data object
        GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);

        // create the top composite
        Composite topComposite = new Composite(dialogShell, SWT.NONE);
        gl = new GridLayout();
        gl.numColumns = 1;
        topComposite.setLayout(gl);
        topComposite.setLayoutData(data);

        // create the browser
        browser = new Browser(topComposite, (PlatformSupport.isWin()) ? SWT.MOZILLA : SWT.NONE);
        browser.setLayoutData(data);

        // The function is registered with the browser at construction, so no reference is kept.
        new CloseWindowBrowserFunction(browser, dialogShell);

        // add a location listener
        browser.addLocationListener(new PinterestLocationListener(this));

        // add listener to open new windows
        browser.addOpenWindowListener(new PinterestOpenWindowListener(this));

        dialogShell.setBackground(topComposite.getBackground());
        // Fixed 475x700 with no font scaling. It is centred on the parent below.
        dialogShell.setSize(475, 700);

        // set the bounds
        Rectangle parentBounds = parentShell.getBounds();
        Point dialogSize = dialogShell.getSize();

        dialogShell.setLocation((parentBounds.x + ((parentBounds.width - dialogSize.x) / 2)),
                (parentBounds.y + ((parentBounds.height - dialogSize.y) / 2)));

        // add dispose listener
        dialogShell.addDisposeListener(new PinterestDisposeListener(this));

        // open the dialog
        dialogShell.open();

        // mark the Pinterest wizard as seen for the active cloud account
        new PinterestWizardCheckThread(this).start();

        // set the flag
        opened = true;

        return resultCode;
    }

    /**
     * close the dialog.
     * 
     * @see org.eclipse.jface.dialogs.Dialog#close()
     */
    public boolean close() {

        // Disposes only after open() has run. Exceptions are swallowed and true is always
        // returned.
        try {
            if (opened) {
                dialogShell.dispose();
            }
        }
        catch (Exception e) {
        }

        return true;
    }

    public final Browser getBrowser() {
        return browser;
    }

    public final void disableAutoClose(boolean autoClose) {
        // Always sets false; the argument is not used.
        this.autoClose = false;
    }

    public final void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public Shell getShell() {
        return dialogShell;
    }
}
