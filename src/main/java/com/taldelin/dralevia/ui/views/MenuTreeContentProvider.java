/*
 * Feeds the menu tree viewer with MenuTreeParent and MenuTreeObject nodes, reading parents and
 * children straight from the nodes; objects of any other type get no parent and no children.
 * getElements also stores its input as the view's treeRoot, which the drop handling uses as the
 * target when nothing lies under the cursor. For a null input it instead builds a sample tree from
 * four fixed ingredients: a day, a meal, a food and a recipe.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.model.MenuTreeObject;
import com.taldelin.dralevia.ui.model.MenuTreeParent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The Class MenuTreeContentProvider.
 */
class MenuTreeContentProvider implements ITreeContentProvider {

	/** The view. */
	private MenuPlanningView view;

	/**
	 * Instantiates a new menu tree content provider.
	 * 
	 * @param view
	 *            the view
	 */
	MenuTreeContentProvider(MenuPlanningView view) {
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object
	 * )
	 */
	public Object getParent(Object object) {
		if (object instanceof MenuTreeObject) {
			return ((MenuTreeObject) object).getParent();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.
	 * Object)
	 */
	public Object[] getChildren(Object object) {
		// Anything but a MenuTreeParent gets an empty array rather than null.
		if (object instanceof MenuTreeParent) {
			return ((MenuTreeParent) object).getChildren();
		}
		return new Object[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.
	 * Object)
	 */
	public boolean hasChildren(Object object) {
		if (object instanceof MenuTreeParent) {
			return ((MenuTreeParent) object).hasChildren();
		}
		return false;
	}

	/**
	 * Gets the elements.
	 * 
	 * @param object
	 *            the object
	 * @return the elements
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object object) {
		// A null input yields the sample tree Monday > BreakFast > {Apple Juice, Idly Sambar}
		// under an unnamed root.
		if (object == null) {

			List<Ingredient> ingredients = new ArrayList<Ingredient>();
			Ingredient monday = new Ingredient();
			monday.setPreQualifier("Monday");
			monday.setDisplayOrder(0);
			ingredients.add(monday);

			Ingredient breakfast = new Ingredient();
			breakfast.setPostQualifier("BreakFast");
			breakfast.setDisplayOrder(1);
			ingredients.add(breakfast);

			Ingredient someFood = new Ingredient();
			Food food = new Food();
			food.setName("Apple Juice");
			someFood.setFood(food);
			someFood.setDisplayOrder(2);
			ingredients.add(someFood);

			Ingredient someRecipe = new Ingredient();
			Recipe recipe = new Recipe();
			recipe.setTitle("Idly Sambar");
			recipe.setIngredients(new ArrayList<Ingredient>());
			someRecipe.setRecipeDescriptor(recipe);
			someRecipe.setDisplayOrder(3);
			ingredients.add(someRecipe);

			List<MenuTreeParent> parents = new ArrayList<MenuTreeParent>();

			MenuTreeParent currentParent = null;
			MenuTreeParent currentChild = null;

			// Each ingredient is placed by what it holds. A pre-qualifier alone opens a new
			// top-level node, a post-qualifier alone opens a meal node under the latest top-level
			// node, and a food or recipe becomes a leaf under the latest meal node. So the list
			// must put every day before its meals and every meal before its items, or
			// currentParent or currentChild is still null when used.
			for (Ingredient currentIngredient : ingredients) {
				// get root. if prequalifier isn't null, then should be root
				if ((currentIngredient.getFood() == null) && (currentIngredient.getRecipeDescriptor() == null)
						&& (currentIngredient.getPreQualifier() != null)) {
					currentParent = new MenuTreeParent(currentIngredient.getPreQualifier());
					currentParent.setIngredient(currentIngredient);
					parents.add(currentParent);
				} else if ((currentIngredient.getFood() == null) && (currentIngredient.getRecipeDescriptor() == null)
						&& (currentIngredient.getPostQualifier() != null)) {
					// parent should have already been instantiated
					currentChild = new MenuTreeParent(currentIngredient.getPostQualifier());
					currentChild.setIngredient(currentIngredient);
					currentParent.addChild(currentChild);
				} else if (currentIngredient.getFood() != null) {
					Food f = currentIngredient.getFood();
					MenuTreeObject foodItem = new MenuTreeObject(f.getName());
					foodItem.setIngredient(currentIngredient);
					currentChild.addChild(foodItem);

				} else if (currentIngredient.getRecipeDescriptor() != null) {
					RecipeDescriptor descriptor = currentIngredient.getRecipeDescriptor();
					MenuTreeObject itemToAdd = new MenuTreeObject(descriptor.getTitle());
					itemToAdd.setIngredient(currentIngredient);
					currentChild.addChild(itemToAdd);

				}

			}

			// The root gets the empty string as its name, which the drop adapter checks to
			// recognise the root level.
			view.treeRoot = new MenuTreeParent("");
			for (MenuTreeParent parent : parents) {
				view.treeRoot.addChild(parent);
			}

		} else {
			view.treeRoot = (MenuTreeParent) object;

		}

		// For a null input this returns an empty array, since null is no MenuTreeParent; the built
		// tree is kept in view.treeRoot.
		return getChildren(object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface
	 * .viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldObj, Object newObj) {
	}

}
