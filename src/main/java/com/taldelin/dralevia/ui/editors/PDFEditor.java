/*
 * Editor part that hosts an embedded SWT browser in a one-column grid filling the editor area.
 * init only records the site and input and sets the part name; createPartControl then builds the
 * composite and the browser. Saving does nothing and isDirty always returns false, so the editor
 * never asks to be saved.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

public class PDFEditor extends EditorPart {

    private Browser browser;
    String          hint        = "";
    private String  description = "";
    /** Location the browser last navigated to. */
    String          location    = null;

    static {
        PluginActivator.getDefault().getLog();
        Platform.getInstallLocation().getURL().getPath();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) {
        this.setSite(site);
        this.setInput(input);
        // Same message key as PDFEditorInput.getName, so the tab title matches the input's name.
        this.setPartName(AppMessages.getMessage("Print.pdf.msg"));
    }

    @Override
    public boolean isDirty() {

        // With no dirty state, the empty doSave and doSaveAs are never triggered by close prompts.
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {

        return false;
    }

    @Override
    public void createPartControl(Composite parent) {
        Composite root = new Composite(parent, 4);
        GridLayout gl = new GridLayout();
        GridData rootData;
        gl.numColumns = 1;
        rootData = new GridData(GridData.FILL_BOTH);
        root.setLayout(gl);
        root.setLayoutData(rootData);

        GridData gd = new GridData(GridData.FILL_BOTH);

        // On Windows the Mozilla engine is requested explicitly; other platforms get the default
        // browser engine.
        if (PlatformSupport.isWin()) {
            this.browser = new Browser(root, SWT.MOZILLA);
        } else {
            this.browser = new Browser(root, SWT.NONE);
        }
        this.browser.setLayout(gl);
        this.browser.setLayoutData(gd);
    }

    @Override
    public void setFocus() {
    }

}
