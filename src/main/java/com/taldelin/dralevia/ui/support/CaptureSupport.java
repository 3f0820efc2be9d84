/*
 * Feeds text captured for a recipe into a RecipeEditor, one field per method. Most setters pass
 * their string straight to the editor, but ingredients and servings are parsed first. Ingredient
 * text is split into lines and normalized, then handed as a cloud-model Recipe to an ingredient
 * parsing service. Each parsed result is converted to a core-model Ingredient by matching units,
 * foods and brands against the local services. The class is also a Guice module: its constructor
 * builds an injector from itself, which binds the capture persistence interface, and takes the
 * parsing service from that injector.
 */
package com.taldelin.dralevia.ui.support;

import com.taldelin.cloud.model.capture.Ingredient;
import com.taldelin.cloud.model.capture.Recipe;
import com.taldelin.cloud.persistence.capture.CapturePersistenceService;
import com.taldelin.cloud.services.capture.parser.DefaultIngredientParsingService;
import com.taldelin.cloud.services.capture.parser.IngredientParsingService;
import com.taldelin.dralevia.core.capture.CapturePersistenceServiceImpl;
import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.google.inject.Binder;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.Fraction;

public class CaptureSupport implements Module {
	
	private IngredientParsingService parsingService = null;
	
	public CaptureSupport() {
		Injector injector = Guice.createInjector(this);
		// Guice builds the parser, so any CapturePersistenceService it asks for resolves to
		// CapturePersistenceServiceImpl through configure below.
		parsingService = injector.getInstance(DefaultIngredientParsingService.class);
	}
	
	public void setRecipeTitle(RecipeEditor recipe, String title) {
		recipe.appendTitle(title);
	}
	
	public void setRecipeDescription(RecipeEditor recipeEditor, String desc) {
		recipeEditor.appendDescription(desc);
	}
	
	public void setRecipeIngredients(RecipeEditor recipeEditor, String ingredients) {
		List<com.taldelin.dralevia.core.model.Ingredient> list = new ArrayList<com.taldelin.dralevia.core.model.Ingredient>();

		// Null or empty text skips parsing, but the editor still gets addIngredients, with an
		// empty list.
		if (ingredients != null && !ingredients.isEmpty()) {
			// Splits on line feeds only; a carriage return left at a line end is turned into a
			// single space by the whitespace collapse below.
			String lines[] = ingredients.split("[\n]");
			if (lines != null && lines.length > 0) {
				Recipe recipe = new Recipe();
				
				for (String line: lines) {
					// Empty lines are dropped, though a line holding only spaces is kept.
					if (line.isEmpty()) continue;
					
					String newLine = line;
					// Unicode fraction characters become ASCII fractions with a leading space, so
					// "1½ cups" becomes "1 1/2 cups", and the fraction slash becomes a plain
					// slash, giving text that Fraction.getFraction can parse later.
					newLine = newLine.replace("½", " 1/2");
					newLine = newLine.replace("¼", " 1/4");
					newLine = newLine.replace("¾", " 3/4");
					newLine = newLine.replace("⁄", "/");
					
					Ingredient i = new Ingredient();
					// Runs of whitespace, including any the replacements create, collapse to one
					// space.
					i.setIngredientFulltext(newLine.replaceAll("\\s+", " "));
					recipe.addIngredient(i);
				}
	
				// Parsing fills in the ingredients on this same recipe object, which is read again
				// below.
				parsingService.parseIngredients(recipe);
				
				if (recipe.getIngredients() != null) {
					int order=0;
					for (Ingredient i: recipe.getIngredients()) {
						com.taldelin.dralevia.core.model.Ingredient newIng = convertIngredient(i);
						// Display order follows the order of the parsed list, counting from 0.
						newIng.setDisplayOrder(order++);
						list.add(newIng);
					}
				}
			}
		}
		recipeEditor.addIngredients(list);
	}
	
	public void setRecipeInstructions(RecipeEditor recipeEditor, String instructions) {
		recipeEditor.appendInstructions(instructions);
	}
	
	public void setRecipePhoto(RecipeEditor recipeEditor, String photoUrl) {
		recipeEditor.setImageUrl(photoUrl);
	}
	
	public void setServingSize(RecipeEditor recipeEditor, String servingSize) {
		int value = 0;
		Pattern p = Pattern.compile("\\d+", Pattern.DOTALL);
		Matcher matcher;
		// Takes the first run of digits, so "Serves 4-6" gives 4; null text, text with no digits,
		// or a value of 0 falls back to 1 serving, and a digit run too long for an int makes
		// parseInt throw.
		if (servingSize != null && (matcher = p.matcher(servingSize)).find()) {
			value = Integer.parseInt(matcher.group());		}
		
		if (value <= 0) {
			value = 1;
		}
		recipeEditor.setServings(value);
	}
	
	public void setYield(RecipeEditor recipeEditor, String yield) {
		recipeEditor.appendYield(yield);
	}
	
	public void setPrepTime(RecipeEditor recipeEditor, String prepTime) {
		recipeEditor.appendPrepTime(prepTime);
	}
	
	public void setCookTime(RecipeEditor recipeEditor, String cookTime) {
		recipeEditor.appendCookTime(cookTime);
	}
	
	/**
	 * Maps a parsed cloud Ingredient to a new core Ingredient. Each lookup takes the first match,
	 * and a failed unit or brand lookup leaves that field unset instead of failing.
	 */
	public static com.taldelin.dralevia.core.model.Ingredient convertIngredient(Ingredient i) {
		UnitsService unitService = ServiceFactory.getInstance().getUnitsService();
		IngredientService ingredientService = ServiceFactory.getInstance().getIngredientService();
		BrandService brandService = ServiceFactory.getInstance().getBrandService();
		
		com.taldelin.dralevia.core.model.Ingredient ingredient = new com.taldelin.dralevia.core.model.Ingredient();

		// An amount is built when either quantity or units is present; otherwise the ingredient
		// gets an empty Amount with an empty Unit, so in that case neither the amount nor its unit
		// is null.
		if ((i.getQuantity() != null && !i.getQuantity().isEmpty()) ||
			(i.getUnits() != null && !i.getUnits().isEmpty())) {
			Amount a = new Amount();
			if (i.getQuantity() != null && !i.getQuantity().isEmpty()) {
				// The raw text is stored first so that an unparsable quantity such as "a pinch"
				// still shows; on success it is replaced by the fraction's proper form, for
				// example "3/2" becomes "1 1/2".
				a.setQuantityString(i.getQuantity());
				try {
					a.setQuantity(Fraction.getFraction(i.getQuantity()));
					a.setQuantityString(Fraction.getFraction(i.getQuantity()).toProperString());
				} catch (Exception e) {
					// ignore
				}
			}
			
			if (i.getUnits() != null && !i.getUnits().isEmpty()) {
				// Units are tried by name, then plural name, then abbreviation, and the first
				// non-empty result's first element is used.
				List<Unit> units = unitService.findUnitByName(i.getUnits());
				if (units != null && units.size() > 0) {
					a.setUnit(units.get(0));
				} else {
					// no such unit found
					units = unitService.findUnitByPluralName(i.getUnits());
					if (units != null && units.size() > 0) {
						a.setUnit(units.get(0));
					} else {
						units = unitService.findUnitByAbbrvName(i.getUnits());
						if (units != null && units.size() > 0) {
							a.setUnit(units.get(0));
						}
					}
				}
			}
			ingredient.setAmount(a);
		} else {
			ingredient.setAmount(new Amount());
			ingredient.getAmount().setUnit(new Unit());
		}
	
		ingredient.setPreQualifier(i.getIngredientPrefix());
		
		if (i.getIngredient() != null && !i.getIngredient().isEmpty()) {
			// could be food
			List<Food> foods = ingredientService.findFoodByName(i.getIngredient());
			if (foods != null && foods.size() > 0) {
				ingredient.setFood(foods.get(0));
			} else {
				foods = ingredientService.findFoodByPluralName(i.getIngredient());
				if (foods != null && foods.size() > 0) {
					ingredient.setFood(foods.get(0));
				} else {
					// a food not in the list yet keeps its name, as one typed into the editor does
					Food food = new Food();
					food.setName(i.getIngredient());
					ingredient.setFood(food);
				}
			}
		}
		ingredient.setPostQualifier(i.getIngredientSuffix());
		
		if (i.getBrand()!= null && !i.getBrand().isEmpty()) {
			// Brands come back as a Set, so when several brands share a name, the one taken
			// depends on the set's iteration order.
			Set<Brand> brands = brandService.findAllBrandsByName(i.getBrand());
			if (brands != null && brands.size() > 0) {
				ingredient.setBrand(brands.iterator().next());
			}
		}
		return ingredient;
	}

	@Override
	public void configure(Binder binder) {
		// Binding read by the injector that the constructor builds.
		binder.bind(CapturePersistenceService.class).to(CapturePersistenceServiceImpl.class);
		}
}
