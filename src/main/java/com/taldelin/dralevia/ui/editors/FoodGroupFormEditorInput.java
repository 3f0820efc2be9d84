/*
 * Editor input for the food groups editor that carries a group model, loaded when the input is
 * created. It treats any two inputs of this type as equal.
 */
package com.taldelin.dralevia.ui.editors;

public class FoodGroupFormEditorInput extends FormEditorInput {
	private FoodGroupModel model = new FoodGroupModel();

	public FoodGroupFormEditorInput(String name) {
		super(name);
	}

	@Override
	public boolean equals(Object anObject) {
		// The name is ignored: every instance of this type equals every other one.
		if ( anObject instanceof FoodGroupFormEditorInput) {
			return true;
		}
		return false;
	}
	

	/**
	 * @return the food group model of this input
	 */
	public FoodGroupModel getModel() {
		return model;
	}
}
