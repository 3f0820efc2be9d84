/*
 * A bordered Text field that changes Tab-forward traversal. It commits any pending content
 * proposal and forces focus onto the editor's focusTarget instead of following the normal tab
 * order.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

class EditorTextField extends Text {

    private RecipeDoubleClickListener editor;

    public EditorTextField(RecipeDoubleClickListener editor, Composite parent,
            int style) {
        // The style argument is not passed on; the field is always created with SWT.BORDER.
        super(parent, SWT.BORDER);
        this.editor = editor;
    }

    @Override
    public boolean traverse(int detail) {
        if (detail == SWT.TRAVERSE_TAB_NEXT) {
            if (editor.proposalHelper != null) {
                editor.proposalHelper.commitProposal();
            }
            editor.focusTarget.forceFocus();
            // Returning true reports the traversal as handled.
            return true;
        }
        return super.traverse(detail);
    }

    /**
     * SWT refuses subclasses of Text unless checkSubclass is overridden; the empty body allows
     * this one.
     */
    protected void checkSubclass() {
        // allow subclass
    }

}
