package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;

/**
 * IngredientsFormEditorInput is implementation of <code>FormEditorInput</code>
 * for the ingredients editor; it can supply an initialized ingredients service.
 *
 */
public class IngredientsFormEditorInput extends FormEditorInput {

	public IngredientsFormEditorInput(String name) {
		super(name);
	}

	/**
	 * Initializes the shared ingredients service each call before handing it back.
	 */
	public static IngredientService initIngredientService() {
		ServiceFactory sf = ServiceFactory.getInstance();
		IngredientService service = sf.getIngredientService();
		service.initialize();
		return service;
	}

	@Override
	public boolean equals(Object anObject) {
		// All ingredients inputs are equal, so only one ingredients editor stays open.
		if ( anObject instanceof IngredientsFormEditorInput) {
			return true;
		}
		return false;
	}

}
