/*
 * Builds and shows its own modal shell where ingredients are pasted as text, and supplies the
 * helpers that turn that text into model ingredients. The constructor takes the ingredient viewer
 * and recipe from the given RecipeEditor and gets the parsing service from a Guice injector for
 * which the dialog itself is the module. open lays out a label, help button, spell-checking text
 * area and OK/Cancel buttons. Their ImportButtonListener does the import through the
 * package-private fields, applying normalizeMeasurements to each line, toModelIngredient to each
 * parsed result and removeEmptyIngredients to the recipe's list.
 */
package com.dralevia.ui;

import com.taldelin.cloud.persistence.capture.CapturePersistenceService;
import com.taldelin.cloud.services.capture.parser.DefaultIngredientParsingService;
import com.taldelin.cloud.services.capture.parser.IngredientParsingService;
import com.taldelin.dralevia.core.capture.CapturePersistenceServiceImpl;
import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.help.HelpTopic;
import com.taldelin.dralevia.ui.ingredients.TutorialVideoListener;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.RecipeHelper;
import com.google.inject.Binder;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Implementing Module lets the constructor pass the dialog to Guice.createInjector, which then
 * calls configure.
 */
public class IngredientImportDialog extends Dialog implements Module {
	
	private Button okButton;
	private Button cancelButton;
	private Button helpButton = null;
    /**
     * Created by open and disposed by ImportButtonListener on OK or Cancel.
     */
    Shell dialogShell;
    /**
     * Set to 0 by open and to -1 by ImportButtonListener on Cancel.
     */
    int returnCode;
    SpellCheckTextEditor textEditor;
    IngredientParsingService parsingService = null;
    final TableViewer ingredientsViewer;
    /**
     * Taken from the editor at construction; the listener adds imported ingredients to this
     * object.
     */
    Recipe recipe = null;
    final RecipeEditor recipeEditor;
    
    public IngredientImportDialog(Shell parentShell, RecipeEditor editor) {
        super(parentShell);
        recipeEditor = editor;
        ingredientsViewer = recipeEditor.getIngredientViewer();
        this.recipe = recipeEditor.getRecipe();
        
        // A new injector is built for each dialog; during createInjector Guice calls configure, so
        // any CapturePersistenceService it injects resolves to CapturePersistenceServiceImpl.
        Injector injector = Guice.createInjector(this);
        parsingService = injector.getInstance(DefaultIngredientParsingService.class);
    }
    
    @Override
	public boolean close() {
    	return super.close();
	}
    
    /**
	 * Display the ingredient import dialog.
	 * 
	 * @return the dialog's return code
	 */
	public int open() {
		returnCode = 0;
		Shell parentShell = getParentShell();
		
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		dialogShell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);
		dialogShell.setText(LabelMessages.getMessage("snag.it.title"));
		
		GridLayout dialogShellLayout = new GridLayout();
		dialogShellLayout.marginHeight = 0;
		dialogShellLayout.marginWidth = 0;
		dialogShellLayout.numColumns = 1;
		dialogShell.setLayout(dialogShellLayout);
		
		ThemedFormToolkit toolkit = new ThemedFormToolkit(dialogShell.getDisplay());
		
		// Create client composite.
		Composite clientArea = toolkit.createComposite(dialogShell, SWT.NONE);
		GridLayout clientLayout = new GridLayout();
		clientLayout.numColumns = 1;
		clientLayout.marginHeight = 5;
		clientLayout.marginWidth = 10;
		clientArea.setLayout(clientLayout);
		clientArea.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.FILL_VERTICAL));
		
		// Create client composite.
		Composite clientAreaComposite = toolkit.createComposite(clientArea);
		GridLayout clientAreaCompositeLayout = new GridLayout();
		// Two columns: the label on the left, the help button on the right, and the text area
		// spanning both below.
		clientAreaCompositeLayout.numColumns = 2;
		clientAreaCompositeLayout.marginHeight = 10;
		clientAreaCompositeLayout.marginWidth = 0;
		clientAreaComposite.setLayout(clientAreaCompositeLayout);
		
		Composite textLabelComposite = toolkit.createComposite(clientAreaComposite, SWT.NONE);
		GridData textLabelCompositeGridData = new GridData();
		textLabelCompositeGridData.grabExcessHorizontalSpace = true;
		textLabelComposite.setLayoutData(textLabelCompositeGridData);
		GridLayout textLabelCompositeLayout = new GridLayout();
		textLabelCompositeLayout.marginHeight = 0;
		textLabelCompositeLayout.marginWidth = 0;
		textLabelComposite.setLayout(textLabelCompositeLayout);
		
		// Create text input label.
		Label textInputLabel = toolkit.createLabel(textLabelComposite, LabelMessages.getMessage("snag.it.msg"), SWT.LEFT);
		GridData inputLabelGridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		textInputLabel.setLayoutData(inputLabelGridData);
		
		// Help button
		Composite helpButtonComposite = toolkit.createComposite(clientAreaComposite, SWT.NONE);
		GridLayout helpButtonLayout = new GridLayout();
		helpButtonLayout.marginHeight = 0;
		helpButtonLayout.marginWidth = 0;
		helpButtonComposite.setLayout(helpButtonLayout);
		helpButtonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		helpButton = toolkit.createButton (helpButtonComposite, "", 1);
        helpButton.setToolTipText(ButtonMessages.getMessage("help"));
        helpButton.addSelectionListener(new TutorialVideoListener(HelpTopic.SNAG_IT));
        helpButton.setImage(PluginActivator.getDefault().getImage("help"));
        
		// Create text area for the ingredients to import.
        textEditor = new SpellCheckTextEditor(clientAreaComposite, "", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER, false);
        textEditor.getTextWidget().setWordWrap(true);
        textEditor.focusEditor();
        GridData directionTextGriddata = new GridData(GridData.FILL_VERTICAL);
        directionTextGriddata.horizontalSpan = 2;
        directionTextGriddata.heightHint = 250;
        directionTextGriddata.widthHint = 455;
        textEditor.getTextWidget().setLayoutData(directionTextGriddata);
        // Lifts the text widget's character limit so large pastes are not cut off.
        textEditor.getTextWidget().setTextLimit(java.lang.Integer.MAX_VALUE);
		
		// Button composite.
		Composite buttonComposite = toolkit.createComposite(clientArea);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonComposite.setLayout(buttonLayout);
		GridData buttonData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		buttonData.verticalIndent = 5;
		buttonComposite.setLayoutData(buttonData);
		
		// Create ok and cancel buttons.
		okButton = toolkit.createButton(buttonComposite, ButtonMessages.getMessage("ok"), SWT.PUSH);
		GridData okButtonData = new GridData();
		okButtonData.widthHint = 60;
		okButton.setLayoutData(okButtonData);
		okButton.addSelectionListener(new ImportButtonListener(this));
		
		cancelButton = toolkit.createButton(buttonComposite, ButtonMessages.getMessage("cancel"), SWT.PUSH);
		// Cancel reuses the OK button's GridData, so both buttons get the 60-pixel width hint.
		cancelButton.setLayoutData(okButtonData);
		// Each button gets its own listener instance, and the listener tells them apart by label
		// text.
		cancelButton.addSelectionListener(new ImportButtonListener(this));

		// Set the dialog background color to that of the content area.
		dialogShell.setBackground(clientArea.getBackground());

		// Pack the dialog.
		dialogShell.pack();

		// Center the dialog.
		Rectangle parentShellRect = parentShell.getBounds();
		Point dialogSize = dialogShell.getSize();
	    // Centers on the parent: a parent at x=100 and 800 wide with a 500-wide dialog gives xLoc
	    // = 100 + (800 - 500) / 2 = 250; a dialog larger than its parent gets a negative offset
	    // and starts before the parent's edge.
	    int xLoc = parentShellRect.x + (parentShellRect.width - dialogSize.x) / 2;
	    int yLoc =  parentShellRect.y + (parentShellRect.height - dialogSize.y) / 2;
	    dialogShell.setLocation(xLoc, yLoc);

	    // Display the shell.
		dialogShell.open();

	    return returnCode;
	}
	
	/**
	 * Removes any empty ingredients that come before the
	 * first non-empty one.
	 * 
	 * @param ingredients
	 */
	static void removeEmptyIngredients(Collection<Ingredient> ingredients) {
		// Counts the non-empty ingredients seen so far; an empty one is marked for removal only
		// while this is still zero, so [empty, empty, "flour", empty] loses the first two and
		// keeps the last.
		int validIngredients = 0;
		List<Ingredient> removeList = new ArrayList<Ingredient>();
		
		for (Ingredient i : ingredients) {
			if (RecipeHelper.getInstance().isIngredientEmpty(i)) {
				if (validIngredients == 0) {
					removeList.add(i);
				}
			} else {
				validIngredients++;
			}
		}
		
		// Removal happens after the scan, since removing from the collection inside its own
		// for-each loop can throw ConcurrentModificationException for the standard collections.
		for (Ingredient i : removeList) {
			ingredients.remove(i);
		}
	}

	/**
	 * Called by Guice while the constructor builds its injector.
	 */
	@Override
	public void configure(Binder binder) {
		binder.bind(CapturePersistenceService.class).to(CapturePersistenceServiceImpl.class);
	}
	
	/**
	 * Creates a model ingredient object based on the cloud ingredient
	 * object passed in.
	 * 
	 * @param ing cloud ingredient
	 * @return model ingredient
	 */
	public static Ingredient toModelIngredient(com.taldelin.cloud.model.capture.Ingredient ing) {
		UnitsService unitsService = ServiceFactory.getInstance().getUnitsService();
		IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();
		BrandService brandService = ServiceFactory.getInstance().getBrandService();
		
		Ingredient newIng = new Ingredient();
		// An Amount is filled only when quantity or unit text is present; otherwise the ingredient
		// gets an empty Amount holding a blank Unit.
		if ((ing.getQuantity() != null && !ing.getQuantity().isEmpty()) || 
				(ing.getUnits() != null && !ing.getUnits().isEmpty())) {
			Amount amount = new Amount();
			if (ing.getQuantity() != null && !ing.getQuantity().isEmpty()) {
				// The raw text is stored first and kept if Fraction cannot parse it, so "a few"
				// stays as is with no numeric quantity; a parsed value is rewritten in proper
				// form, e.g. "1.5" and "3/2" both become "1 1/2".
				amount.setQuantityString(ing.getQuantity());
				
				try {
					amount.setQuantity(Fraction.getFraction(ing.getQuantity()));
					amount.setQuantityString(Fraction.getFraction(ing.getQuantity()).toProperString());
				} catch (Exception e) {
					// This could be an error if formatted wrong.  Ignore.
				}
			}
			
			if (ing.getUnits() != null && !ing.getUnits().isEmpty()) {
				// The unit is looked up by name, then plural name, then abbreviation, taking the
				// first entry of the first non-empty result; text that matches none leaves the
				// amount without a unit.
				List<Unit> units = unitsService.findUnitByName(ing.getUnits());
				if (units != null && units.size() > 0) {
					amount.setUnit(units.get(0));
				} else {
					// Try plurals
					units = unitsService.findUnitByPluralName(ing.getUnits());
					if (units != null && units.size() > 0) {
						amount.setUnit(units.get(0));
					} else {
						// Try abbreviation.
						units = unitsService.findUnitByAbbrvName(ing.getUnits());
						if (units != null && units.size() > 0) {
							amount.setUnit(units.get(0));
						}
					}
				}
			}

			newIng.setAmount(amount);
		} else {
			newIng.setAmount(new Amount());
			newIng.getAmount().setUnit(new Unit());
		}
				
		newIng.setPreQualifier(ing.getIngredientPrefix());

		// Food lookup tries the name and then the plural name; if neither matches, the text is
		// kept by appending it to the pre-qualifier, so prefix "chopped" with an unmatched
		// "parsley" gives the pre-qualifier "chopped parsley" and no food.
		if (ing.getIngredient() != null && !ing.getIngredient().isEmpty()) {
			List<Food> foods = ingredientService.findFoodByName(ing.getIngredient());
			if (foods != null && foods.size() > 0) {
				newIng.setFood(foods.get(0));
			} else {
				// Try the plural name.
				foods = ingredientService.findFoodByPluralName(ing.getIngredient());
				if (foods != null && foods.size() > 0) {
					newIng.setFood(foods.get(0));
				} else {
					String preQualifier = (newIng.getPreQualifier() != null) ? newIng.getPreQualifier() : "";
					preQualifier = (preQualifier != null && !preQualifier.isEmpty()) ? 
							preQualifier + " " : preQualifier;
					
					newIng.setPreQualifier(preQualifier + ing.getIngredient());
				}
			}
		}		
		
		newIng.setPostQualifier(ing.getIngredientSuffix());
		
		if (ing.getBrand() != null && !ing.getBrand().isEmpty()) {
			// Takes whichever brand the set's iterator yields first when the name matches more
			// than one.
			Set<Brand> brands = brandService.findAllBrandsByName(ing.getBrand());
			if (brands != null && brands.size() > 0) {
				newIng.setBrand(brands.iterator().next());
			}
		}
		
		return newIng;
	}
	
	 /**
	  * Rewrites tablespoon and teaspoon spellings before a line is parsed, then spaces out periods
	  * stuck to letters. The dotted forms are replaced before the bare ones so the period is
	  * consumed: "2 tbsp. oil" and "2 tbsp oil" both become "2 tbs oil". Matching is
	  * case-sensitive apart from the listed capitalized forms, so "TBSP" is left alone.
	  */
	 static String normalizeMeasurements(String input) {
		 String newStr = input;
		
		 if (input.contains("tbsp.")) {
			 newStr = newStr.replace("tbsp.", "tbs");
		 }
		 
		 if (newStr.contains("Tbsp.")) {
			 newStr = newStr.replace("Tbsp.", "tbs");
		 }
		 
		 if (newStr.contains("tbsp")) {
			 newStr = newStr.replace("tbsp", "tbs");
		 }
		 
		 if (newStr.contains("Tbsp")) {
			 newStr = newStr.replace("Tbsp", "tbs");
		 }
		 
		 // " T." maps to tablespoons and " t." to teaspoons here, and the leading space stops matches
		 // inside longer words. For example, "2 T.butter" becomes "2 tbs.butter" and then "2 tbs.
		 // butter" after the loop.
		 if (newStr.contains(" T.")) {
			 newStr = newStr.replace(" T.", " tbs.");
		 }
		 
		 if (newStr.contains(" t.")) {
			 newStr = newStr.replace(" t.", " tsp.");
		 }
		 
		 // Insert a space after a period that is directly followed by a letter.
		 StringBuilder newName = new StringBuilder();
		 for (int i = 0; i < newStr.length(); i++ )  {
			 char c = newStr.charAt(i);
			 newName.append(c);
				 
			 // The bound check keeps the last character from looking past the end; digits are not
			 // letters, so "2.5" stays intact while "tsp.salt" gets a space.
			 if (c == '.' && i < newStr.length() - 1) {
				 char s = newStr.charAt(i + 1);
				 if (Character.isAlphabetic(s) && !Character.isSpaceChar(s)) {
					 newName.append(" ");
				 }
			 }
		 }
		 
		 return newName.toString();
    }
}
