/*
 * Reads the unit of every ingredient's amount and passes it to resolveUnit, returning at once for
 * a null or empty list.
 */
package com.taldelin.dralevia.ui.capture;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Unit;

import java.util.List;

public class CaptureRecipeSupport {
	
	public static void verifyIngredients(List<Ingredient> list) {
		
		if(list == null || list.isEmpty())
			return;
		
		for(Ingredient i : list) {
			
			Unit u = i.getAmount().getUnit();
			resolveUnit(u);
			
		}
		
	}
	
	private static void resolveUnit(Unit u) {
		
		
	}

}
