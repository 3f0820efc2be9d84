package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.BrandsFormEditorInput;
import com.taldelin.dralevia.ui.editors.FoodGroupFormEditorInput;
import com.taldelin.dralevia.ui.editors.FormEditorInput;
import com.taldelin.dralevia.ui.editors.IngredientsFormEditorInput;
import com.taldelin.dralevia.ui.editors.UnitsEditorInput;

/**
 * Basic parent for any EditorInput that allows a single instance of each input
 * to be opened in the UI
 * 
 *
 */
public class ReusableFormEditorInput extends FormEditorInput {

	private boolean locked = false;
	private boolean active = true;

	public ReusableFormEditorInput(String name) {
		super(name);
	}

	/**
	 * The workbench reuses an open editor whose input equals the requested one. Any
	 * FormEditorInput matches except the four excluded types and a locked ReusableFormEditorInput.
	 */
	@Override
	/**
	 * Form editor inputs are equal unless excluded below or locked
	 */
	public boolean equals(Object obj) {
		//we never want to reuse units, brands, food groups, or ingredients
		if(obj instanceof UnitsEditorInput || obj instanceof BrandsFormEditorInput || 
				obj instanceof FoodGroupFormEditorInput || obj instanceof IngredientsFormEditorInput) {
			return false;
		}
		
		if(obj instanceof FormEditorInput) {
			if(obj instanceof ReusableFormEditorInput) {
				if(((ReusableFormEditorInput) obj).locked) {
					return false;
				}
			}
			return true;
		}
		
		return false;
	}

	/**
	 * One-way: once locked, nothing here unlocks it. deactivate is one-way in the same way.
	 */
	public final void lock(boolean value) {
		locked = true;
	}
	
	public final void deactivate(boolean value) {
		active = false;
	}
	
	public final boolean isActive() {
		return active;
	}
}
