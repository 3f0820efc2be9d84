/*
 * Progress dialog shown while ingredient information is compiled, with no details button, a fixed
 * shop image, a fixed size and its own title.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog;

public class ShoppingListProgressMonitorDialog extends ProgressMonitorJobsDialog {

    public ShoppingListProgressMonitorDialog(Shell parent) {
        super(parent);
    }

    @Override
    public int open() {
        int result = super.open();
        // The title is set after super.open because the shell exists by then.
        getShell().setText("Compiling Ingredient Information ..");
        return result;
    }

    /**
     * Left empty so that no details button is created.
     */
    protected void createDetailsButton(Composite parent) {
    }

    protected Image getImage() {
        return PluginActivator.getDefault().getImage("shop_big");
    }

    protected boolean isResizable() {
        return false;
    }
}
