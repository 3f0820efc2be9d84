/*
 * Adds or removes an editable row in the editor's row container, depending on the data string
 * attached to the clicked button: "Add" or "Delete", matched ignoring case. Both branches first
 * mark the editor dirty and refresh the section. They then change the rows and lay out from the
 * row container outward to the scroller, and finally call the editor's relayout.
 */
package com.dralevia.ui;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

class ButtonRowListener extends SelectionAdapter {

    private Composite container;
    private ScrolledComposite scroller;
    private FormToolkit toolkit;
    private RecipeDoubleClickListener editor;

    ButtonRowListener(RecipeDoubleClickListener editor, Composite container, FormToolkit toolkit,
            ScrolledComposite scroller) {
        super();
        this.editor = editor;
        this.container = container;
        this.toolkit = toolkit;
        this.scroller = scroller;
    }

    public void widgetSelected(SelectionEvent event) {

        Button button;
        String data;
        // Any other data value leaves the rows unchanged.
        if ((data = (button = ((Button) event.getSource())).getData().toString()).equalsIgnoreCase("Add")) {
            editor.dirty = true;
            editor.sectionRefresher.refresh();
            RecipeDoubleClickListener.createRow(editor, toolkit, scroller, container, null, true);
            // Layouts run innermost first, so each parent is sized against its children's new
            // sizes.
            editor.rowContainer.layout(); // lay out row
            container.layout();
            container.getParent().layout();
            scroller.layout();
            editor.relayout();

        } else if (data.equalsIgnoreCase("Delete")) {
            editor.dirty = true;
            editor.sectionRefresher.refresh();
            Control[] children;
            // ensure cannot delete last row
            if ((children = editor.rowContainer.getChildren()).length == 1) {
                return;
            }
            // The button's parent is the row composite, so disposing it removes the whole row,
            // this button included.
            button.getParent().dispose();
            editor.rowContainer.layout(); // lay out row
            container.layout();
            container.getParent().layout();
            scroller.layout();
            editor.relayout();

        }

    }

}
