package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Label;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.model.MenuTreeObject;
import com.taldelin.dralevia.ui.model.MenuTreeParent;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.IEditorPart;

/**
 * The Class MenuDropAdapter.
 */
class MenuDropAdapter extends ViewerDropAdapter {

	/** The view. */
	private MenuPlanningView view;

	/** The nested parent count. */
	private int nestedParentCount = 0;

	/**
	 * Instantiates a new menu drop adapter.
	 * 
	 * @param view
	 *            the view
	 * @param viewer
	 *            the viewer
	 */
	MenuDropAdapter(MenuPlanningView view, Viewer viewer) {
		// The adapter keeps the owning view so drop handling can reach its tree, viewer and dirty
		// state.
		super(viewer);
		this.view = view;
	}

	/**
	 * validate drop
	 * 
	 * @param arg0
	 *            the arg0
	 * @param arg1
	 *            the arg1
	 * @param arg2
	 *            the arg2
	 * @return true, if validate drop
	 */
	public boolean validateDrop(Object arg0, int arg1, TransferData arg2) {
		RecipeView recipeView = null;
		PerspectiveManager.getBookshelfView();

		recipeView = PerspectiveManager.getRecipeView();
		if (recipeView != null) {
			recipeView.markChanged(true);
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ViewerDropAdapter#performDrop(java.lang.
	 * Object)
	 */
	public boolean performDrop(Object data) {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ViewerDropAdapter#drop(org.eclipse.swt.dnd.
	 * DropTargetEvent)
	 */
	public void drop(DropTargetEvent event) {
		Ingredient ingredient = null;
		MenuTreeParent dropSourceNode = null;

		// A drop below the last row has no item, so it lands on the view's root node.
		final MenuTreeParent target = (event.item == null) ? view.treeRoot : (MenuTreeParent) event.item.getData();

		// The busy flag marks a move of a node already in the tree; it is cleared before any early
		// return so the next drop is treated as new content.
		if (view.busy) {
			view.busy = false;
			/* Drag and Drop in the middle of a Tree */

			MenuTreeParent currentSelection = (MenuTreeParent) getSelectedObject();// current selection
			MenuTreeParent currentParent = currentSelection.getParent();
			currentParent.getName().trim().isEmpty();
			if (target == currentSelection) {
				return;

			}

			MenuTreeParent currentPosition = (MenuTreeParent) getCurrentTarget();
			if (currentPosition == null) {
				return;
			}

			// A node named "Menu" takes drops only onto itself, never before or after it.
			if (getCurrentLocation() == MenuDropAdapter.LOCATION_BEFORE
					&& currentPosition.getName().trim().equals("Menu")) {
				return;

			}
			if (getCurrentLocation() == MenuDropAdapter.LOCATION_AFTER
					&& currentPosition.getName().trim().equals("Menu")) {
				return;

			}

			boolean dragAndDrop = true;
			MenuTreeParent tgt = target;

			MenuTreeParent parent = currentSelection;

			MenuTreeParent parent2 = currentParent;

			// For a before or after drop the new parent is the target's parent, so all checks
			// below run against that node.
			if ((getCurrentLocation() == MenuDropAdapter.LOCATION_BEFORE)
					|| (getCurrentLocation() == MenuDropAdapter.LOCATION_AFTER)) {
				// user trying to position item before or after target
				tgt = tgt.getParent();
			}

			if ((tgt.equals(parent))) {
				// user trying to drop parent on child
				dragAndDrop = false;
			} else if (isAncestor(tgt, parent)) {
				dragAndDrop = false;
			} else if (tgt.getIngredient() != null
					&& ((tgt.getIngredient().getRecipeDescriptor() != null)
							|| (tgt.getIngredient().getFood() != null))) {
				// user trying to place item on recipe
				dragAndDrop = false;
			} else {
				// count depth
				if (tgt.getName().equals("")) {
					// if tgt is root
					if (parent.getChildren().length != 0) {
						for (MenuTreeObject mto : parent.getChildren()) {
							// The count restarts for each child, so it measures one branch, not
							// the whole subtree; over 2 under root is rejected.
							nestedParentCount = 0;

							if (mto instanceof MenuTreeParent) {
								nestedParentCount = nestedParentCount + 1;
								countNestedParents((MenuTreeParent) mto);

								if (nestedParentCount > 2) {
									dragAndDrop = false;
									break;
								}
							}
						}

					}
				} else if (tgt.getParent().getName().equals("")) {
					// tgt is day level
					if (parent.getChildren().length != 0) {
						for (MenuTreeObject mto : parent.getChildren()) {
							// One level deeper, so only one nested parent level is allowed below a
							// day.
							nestedParentCount = 0;

							if (mto instanceof MenuTreeParent) {
								nestedParentCount = nestedParentCount + 1;
								countNestedParents((MenuTreeParent) mto);

								if (nestedParentCount > 1) {
									dragAndDrop = false;
									break;
								}
							}
						}

					}

				} else if (tgt.getParent().getParent().getName().equals("")) {
					// tgt is meal level

					if ((parent.getIngredient().getRecipeDescriptor() == null)
							&& (parent.getIngredient().getFood() == null)) {
						dragAndDrop = false;
					} else if (parent.getChildren().length != 0) {
						// don't allow to get more than 3 menu levels.
						dragAndDrop = false;
					}

				}
			}

			if (dragAndDrop == false) {

				return;
			}

			// The node is detached from model and viewer before reinsertion, so it is never listed
			// under two parents.
			parent2.removeChild(parent);
			view.menuViewer.remove(parent);

			if (this.getCurrentLocation() == MenuDropAdapter.LOCATION_ON) {
				target.addChild(parent);
				parent.setParent(target);
				view.menuViewer.add(target, parent);
				view.menuViewer.reveal(parent);
			} else {

				view.insertItem(getCurrentTarget(), getCurrentLocation(), parent);
			}
			view.menuViewer.refresh();
			if (parent != null) {
				view.selectObject(parent);
			}
			view.setDirty(true);

			// Tells the workbench the editor is dirty so save is offered.
			view.markDirty();
			return;
		}
		// From here on this is new content dragged in from another view.
		dropSourceNode = target;

		// Recipes and foods are leaves; dropping on one adds to its parent instead.
		if ((dropSourceNode.getIngredient() != null) && (dropSourceNode.getIngredient().getRecipeDescriptor() != null)) {
			// user cannot drop onto the recipe
			// drop onto the parent
			ingredient = dropSourceNode.getIngredient();

			dropSourceNode = dropSourceNode.getParent();
		} else if ((dropSourceNode.getIngredient() != null) && (dropSourceNode.getIngredient().getFood() != null)) {
			// if the user tries to drop onto a food item
			// drop on the parent
			dropSourceNode = dropSourceNode.getParent();
		}

		/* don't allow user to drop a menu into itself */
		if (event.data instanceof Menu) {
			Menu potentialDrop = (Menu) event.data;

			// A menu with no id has not been saved yet and cannot match a dropped one.
			if ((view.currentMenu.getId() != null)
					&& (potentialDrop.getId().longValue() == view.currentMenu.getId().longValue())) {
				// disallow
				Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
						AppMessages.getMessage("menu.self.embed.warn"), view.menuImage);
				return;
			}

		}

		if (event.data instanceof Label) {
			// A dropped label stands for the whole ingredient viewer selection, so every selected
			// item is added.
			List<?> sel = ((StructuredSelection) view.ingredientViewer.getSelection()).toList();
			for (Object obj : sel) {
				view.addItemToTree(view.menuViewer, dropSourceNode, obj);
			}

		} else if (!(event.data instanceof RecipeDescriptor) && event.data instanceof List<?>) {
			List list = (List) event.data;

			for (Object obj : list) {
				if (obj instanceof Descriptor) {

					Descriptor descriptor = (Descriptor) obj;
					// Descriptors of other content types are skipped.
					if (descriptor.getContentType() == DescriptorType.MENU) {
						MenuPlannerService menuService = ServiceFactory.getInstance().getMenuPlannerService();

						view.addItemToTree(view.menuViewer, dropSourceNode, menuService.getMenu(descriptor.getId()));
					} else if (descriptor.getContentType() == DescriptorType.RECIPE) {
						RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

						view.addItemToTree(view.menuViewer, dropSourceNode, recipeService.findRecipe(descriptor.getId()));
					}
				}

			}

		} else {
			// any other dragged object is added as is
			view.addItemToTree(view.menuViewer, dropSourceNode, event.data);
		}

		// if this was a move in mid placement on tree
		MenuTreeParent selectedNode = null;
		// After a before or after drop onto a named node, the item just added, if it is a recipe
		// or food, is moved to the exact drop position.
		if (getCurrentTarget() != null) {
			MenuTreeParent parent = (MenuTreeParent) getCurrentTarget();
			if (!parent.getName().equals("")) {
				if (getCurrentLocation() != MenuDropAdapter.LOCATION_ON) {
					selectedNode = (MenuTreeParent) ((StructuredSelection) view.menuViewer.getSelection())
							.getFirstElement();

					if (selectedNode != null) {
						if ((selectedNode.getIngredient() != null)
								&& ((selectedNode.getIngredient().getFood() != null)
										|| (selectedNode.getIngredient().getRecipeDescriptor() != null))) {
							dropSourceNode.removeChild(selectedNode);
							view.menuViewer.remove(selectedNode);

							view.insertItem(getCurrentTarget(), getCurrentLocation(), selectedNode);
							view.menuViewer.refresh();
						}

					}

				}
			}
		}

		view.setDirty(true);

		view.markDirty();

	}

	/**
	 * Checks if is ancestor.
	 * 
	 * @param current
	 *            the current
	 * @param parent
	 *            the parent
	 * @return true, if is ancestor
	 */
	private boolean isAncestor(MenuTreeParent current, MenuTreeParent parent) {
		/* This method determines if a user tries to move a parent to one of its children */
		while (current.getParent() != null) {
			if (current.getParent().equals(parent)) {
				return true;
			} else {
				current = current.getParent();
			}
		}

		return false;
	}

	/**
	 * Count nested parents.
	 * 
	 * @param parent
	 *            the parent
	 */
	private void countNestedParents(MenuTreeParent parent) {
		// Adds one for every MenuTreeParent at any depth below parent, into the shared
		// nestedParentCount field.
		if (parent.getChildren().length != 0) {
			for (MenuTreeObject mto1 : parent.getChildren()) {
				if (mto1 instanceof MenuTreeParent) {
					nestedParentCount = nestedParentCount + 1;
					countNestedParents((MenuTreeParent) mto1);
				}

			}

		}
		return;

	}
}
