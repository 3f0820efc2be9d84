package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

/**
 * Handles tab and shift-tab in the name, description and instructions text
 * fields, and clears the example title when the user starts typing a name.
 */
class TabOrderVerifyListener implements VerifyKeyListener{

    TabOrderVerifyListener(RecipeEditor editor) {
        super();
        this.editor = editor;
    }

    private RecipeEditor editor;
    
    public void verifyKey(VerifyEvent e) {
        // The field is identified by the string stored as the StyledText's data, so each field
        // must carry "description", "instructions" or "name".
        if (e.keyCode == SWT.TAB) { // discover the field that has fired the event.
            if(e.stateMask == 0){
            	String fieldName = ((StyledText)e.getSource()).getData().toString();
                if(fieldName.equalsIgnoreCase("description")){
                	editor.servingsButton.forceFocus();
                    e.doit = false;
                }
                else if(fieldName.equalsIgnoreCase("instructions")){
                	editor.addButton.forceFocus();
                    e.doit = false;
                }
                else if(fieldName.equalsIgnoreCase("name")){
                	editor.descriptionField.getTextWidget().forceFocus();
                    e.doit = false;
                }
            }
            else{ // modifier held, e.g. shift
                // With any modifier held, for instance shift, the default tab handling is
                // suppressed and focus moves backwards.
                e.doit = false;
                String fieldName = ((StyledText)e.getSource()).getData().toString();
                if(fieldName.equalsIgnoreCase("description")){
                	editor.titleField.getTextWidget().forceFocus();
                    e.doit = false;
                }
                else if(fieldName.equalsIgnoreCase("instructions")){
                	editor.deleteIngredientButton.forceFocus();
                    e.doit = false;
                }
                else if(fieldName.equalsIgnoreCase("name")){
                    e.doit = false;
                	editor.chapterNameText.forceFocus();
                }
            }
        } // [shift] tab key
        else if(((StyledText)e.getSource()).getData().toString().equalsIgnoreCase("name")){ // clear the default text
            // the example title is shown in a non-black color until replaced
            if(editor.titleField.getTextWidget().getForeground().getRed() != 0 && editor.titleField.getTextWidget().getForeground().getBlue() != 0 && editor.titleField.getTextWidget().getForeground().getGreen() != 0
                    && editor.titleField.getTextWidget().getText() != null && editor.titleField.getTextWidget().getText().equals("Creamy Chicken Stew")){
            	// The example title is cleared only while it is shown in a colour whose red, green
            	// and blue parts are all nonzero, and the editor is marked modified.
            	editor.titleField.getTextWidget().setText("");
            	editor.setModified(true);
            }
        }
    }
}
