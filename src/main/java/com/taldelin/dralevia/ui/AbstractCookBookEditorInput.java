/*
 * Editor input whose equals() decides which form inputs count as the same cookbook input; it also
 * carries a "new" flag (default false) and an add-new-page flag (default true).
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.editors.BrandsFormEditorInput;
import com.taldelin.dralevia.ui.editors.FoodGroupFormEditorInput;
import com.taldelin.dralevia.ui.editors.FormEditorInput;
import com.taldelin.dralevia.ui.editors.IngredientsFormEditorInput;
import com.taldelin.dralevia.ui.editors.UnitsEditorInput;

public class AbstractCookBookEditorInput extends FormEditorInput  {

	private boolean flag = false;
	private boolean addNewpage = true;
	public AbstractCookBookEditorInput(String label) {
		super(label);
		
	}
	@Override
	public boolean equals(Object obj) {
		// Equality ignores this object's own fields. The four listed input types never match.
		// Another AbstractCookBookEditorInput matches only while it is not new, and any other
		// FormEditorInput matches; so equals on an input marked with setNew(true) returns false.
		if(obj instanceof UnitsEditorInput ||
				obj instanceof BrandsFormEditorInput ||
					obj instanceof FoodGroupFormEditorInput ||
						obj instanceof IngredientsFormEditorInput)
			return false;
		else if(obj instanceof FormEditorInput) {
			if(obj instanceof AbstractCookBookEditorInput) {
				return !((AbstractCookBookEditorInput)obj).isNew();
			}
			return true;
		}else
			return false;
	}
	
	public boolean isNew() {
		return flag;
	}
	public void setNew(boolean flag) {
		this.flag = flag;
	}
	
	public void setAddNewPage(boolean value) {
		addNewpage = value;
	}
	
	public boolean addNewPage() {
		return addNewpage;
	}
}
