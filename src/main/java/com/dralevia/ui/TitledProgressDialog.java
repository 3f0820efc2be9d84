/*
 * Progress monitor dialog with a fixed size, the plugin's "app" image and a title supplied by the
 * caller.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class TitledProgressDialog extends ProgressMonitorDialog {
    private String title = "";

    public TitledProgressDialog(Shell parent, String title) {
        super(parent);
        this.title = title;
    }

    public int open() {
        // The title is set after super.open() because the shell exists only once open has run. The
        // return code is passed back unchanged.
        int rc = super.open();
        getShell().setText(title);
        return rc;
    }

    @Override
    protected Image getImage() {
        return PluginActivator.getDefault().getImage("app");
    }

    protected boolean isResizable() {
        return false;
    }
}
