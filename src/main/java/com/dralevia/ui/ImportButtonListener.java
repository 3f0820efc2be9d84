/*
 * Handles both OK and Cancel of IngredientImportDialog, reading and writing the dialog's
 * package-private fields directly. On OK it splits the typed text into lines, normalizes each one,
 * parses them together through the dialog's parsing service, turns each result into a model
 * ingredient appended to the recipe, then disposes the shell; Cancel sets the return code to -1
 * and disposes it.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.support2.RecipeHelper;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

public class ImportButtonListener extends SelectionAdapter{
	private IngredientImportDialog dialog;
    
    public ImportButtonListener(IngredientImportDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        Button selectedButton = (Button) e.getSource();
        String buttonText = selectedButton.getText();
                
        // The button is identified by its label, so the labels must come from the same
        // ButtonMessages keys; a button with any other text does nothing.
        if (buttonText.equals(ButtonMessages.getMessage("ok"))) {
        	// When the editor holds scanned ingredients, the recipe's list is replaced with an
        	// empty one, so the import replaces them instead of adding to them.
        	if (dialog.recipeEditor.hasScannedIngredients()) {
        		dialog.recipe.setIngredients(new ArrayList<Ingredient>());
        		dialog.recipeEditor.getIngredientViewer().refresh();
            }
        	
        	IngredientImportDialog.removeEmptyIngredients(dialog.recipe.getIngredients());
        	
		    // Get the text area stuff and append it to the recipe, but break
		    // it up if it contains new line.
		    String rawContent = dialog.textEditor.getTextWidget().getText();
		    if (rawContent != null && !rawContent.isEmpty()) {
		    	// Only "\n" splits lines; a trailing "\r" becomes a space through the whitespace
		    	// collapse below, e.g. "1 cup\t\tflour\r" turns into "1 cup flour ".
		    	String[] stepString = rawContent.split("[\n]");
		    	if (stepString != null && stepString.length > 0) {
		    		com.taldelin.cloud.model.capture.Recipe cloudRecipe = new com.taldelin.cloud.model.capture.Recipe();
		    		
		    		for (String line : stepString) {
		    			if (!line.trim().isEmpty() && !StringUtils.isBlank(line)) {
		    				com.taldelin.cloud.model.capture.Ingredient ingredinet = new com.taldelin.cloud.model.capture.Ingredient();
		    				String fixedLine = line.replaceAll("\\s+", " ");
		    				ingredinet.setIngredientFulltext(IngredientImportDialog.normalizeMeasurements(fixedLine));
		    				cloudRecipe.addIngredient(ingredinet);
	    				}
		    		}
		    		
				    // Display orders continue from the viewer's row count: with 3 rows, the new
				    // ingredients get 3, 4, 5.
				    int index = dialog.ingredientsViewer.getTable().getItemCount();
				    dialog.parsingService.parseIngredients(cloudRecipe);
				    
				    if (cloudRecipe.getIngredients() != null) {
				    	int validIngredientsFound = 0;

				    	for (com.taldelin.cloud.model.capture.Ingredient ing : cloudRecipe.getIngredients()) {
				    		// Convert to a model ingredient.
				    		Ingredient modelIngredient = IngredientImportDialog.toModelIngredient(ing);
				    		
				    		// Skip empty ingredients until the first non-empty one is found.
				    		boolean isIngredientEmpty = RecipeHelper.getInstance().isIngredientEmpty(modelIngredient);
				    		// Leading empty results are dropped and later ones kept: for [empty,
				    		// "2 eggs", empty, "salt"] three ingredients are added, including the
				    		// middle empty one.
				    		if (isIngredientEmpty) {
				    			if (validIngredientsFound == 0) {
				    				continue;
				    			}
				    		} else {
				    			validIngredientsFound++;
				    		}
				    		
				    		modelIngredient.setDisplayOrder(index);
							index++;
							if (dialog.recipe.getIngredients() == null) {
								dialog.recipe.setIngredients(new ArrayList<Ingredient>());
							}
							
							dialog.recipe.getIngredients().add(modelIngredient);
				    	}
				    	
				    	dialog.ingredientsViewer.refresh();
						dialog.recipeEditor.setModified(true);
				    }
	    		}
		    }

            dialog.dialogShell.dispose();
        } else if (buttonText.equals(ButtonMessages.getMessage("cancel"))) {
        	dialog.returnCode = -1;
        	dialog.dialogShell.dispose();
        }
    }
}
