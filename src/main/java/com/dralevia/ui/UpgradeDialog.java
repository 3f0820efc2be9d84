/*
 * Builds a modal upgrade prompt with a message and two buttons, and opens it without waiting. open
 * assembles its own shell instead of the JFace dialog contents. It sizes the shell by the system
 * font height, centres it over the parent and returns at once. The button listeners dismiss the
 * prompt by disposing the package-visible shell.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UpgradeDialog extends Dialog {

    /**
     * the shell of the upgrade dialog.
     */
    Shell dialogShell;

    /**
     * result code
     */
    private int resultCode;

    // controls
    private Button upgradeNowButton;
    private Button upgradeLaterButton;

    /**
     * Constructor
     * 
     * @param parentShell
     */
    public UpgradeDialog(Shell parentShell) {
        super(parentShell);
    }

    public boolean close() {
        return super.close();
    }

    /**
     * opens the upgrade dialog.
     * 
     * @return
     */
    public int open() {
        resultCode = Dialog.OK;

        final Shell parentShell = getParentShell();
        dialogShell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);
        dialogShell.setText(LabelMessages.getMessage("upgrade.to.version11"));

        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.numColumns = 1;
        dialogShell.setLayout(gl);
        dialogShell.setLayout(new GridLayout());

        // shellArea
        Composite shellArea = new Composite(dialogShell, SWT.NONE);
        gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.numColumns = 1;
        shellArea.setLayout(gl);
        GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
        gridData.grabExcessVerticalSpace = true;
        shellArea.setLayoutData(gridData);

        dialogShell.setLayoutData(gridData);

        // label
        Label l = new Label(shellArea, SWT.WRAP);
        l.setText(LabelMessages.getMessage("upgrade.to.version11.msg"));
        gridData = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_CENTER);
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        l.setLayoutData(gridData);

        // buttons
        Composite buttons = new Composite(dialogShell, SWT.NONE);
        gl = new GridLayout();
        gl.numColumns = 2;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        buttons.setLayout(gl);
        // The button row is centred and not stretched, and its two columns put both buttons side
        // by side.
        buttons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));

        upgradeNowButton = new Button(buttons, SWT.PUSH);
        upgradeNowButton.setText(ButtonMessages.getMessage("upgrade.now"));
        gridData = new GridData();
        // Both buttons get the same 90 pixel width hint, so they match in width whatever their
        // labels.
        gridData.widthHint = 90;
        upgradeNowButton.setLayoutData(gridData);
        upgradeNowButton.addSelectionListener(new UpgradeNowListener(this));
        upgradeLaterButton = new Button(buttons, SWT.PUSH);
        upgradeLaterButton.setText(ButtonMessages.getMessage("upgrade.later"));
        gridData = new GridData();
        gridData.widthHint = 90;
        upgradeLaterButton.setLayoutData(gridData);
        upgradeLaterButton.addSelectionListener(new UpgradeLaterListener(this));

        // Default size of 420 by 125 pixels, kept for fonts up to 15 pixels high.
        int w = 420;
        int h = 125;
        dialogShell.setBackground(shellArea.getBackground());

        // The GC is created only to read the font height and is disposed right after.
        GC gc = new GC(Display.getCurrent());
        FontMetrics fontMetrics = gc.getFontMetrics();
        int fontHeight = fontMetrics.getHeight();
        gc.dispose();

        // size the dialog according to the system font height
        if (fontHeight >= 30) {
            h = 300;
            w = 650;
        } else if (fontHeight > 15) {
            h = 125;
            w = 440;
        } else {
            if (PlatformSupport.isMac()) {
                h = 125;
            }
        }

        dialogShell.setSize(w, h);

        Rectangle parentBounds = parentShell.getBounds();
        Point dialogSize = dialogShell.getSize();

        // Centres on the parent using integer halving: a parent at x 100 and 1000 wide, with a 420
        // wide dialog, gives x = 100 + 580 / 2 = 390; a parent narrower than the dialog puts x
        // left of the parent's edge.
        dialogShell.setLocation(parentBounds.x + (parentBounds.width - dialogSize.x) / 2,
                parentBounds.y + (parentBounds.height - dialogSize.y) / 2);

        // Shell.open shows the window and returns without running an event loop, so resultCode is
        // returned while the prompt is still open.
        dialogShell.open();

        return resultCode;
    }
}
