/*
 * Editor input that carries a menu or recipe model and a flag choosing between the shopping-list
 * page and the nutrition page. getName builds a tab title from the model's type. getUrl picks a
 * local page address from the flag, the model's type and two preference values. equals compares
 * only the flag, so the model plays no part in matching inputs.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.RecipeDescriptor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

/** ShoppingEditorInput: Contains input for the shopping list and nutrition pages. */
public class ShoppingEditorInput implements IEditorInput {
	
    private Object model = null;
    public final Object getModel() { return model; }
    public ShoppingEditorInput( Object model, boolean shoppingList ) {
	this.model = model;
	this.shoppingList = shoppingList;
    }
	
    @Override public boolean exists() { return false; }
    @Override public ImageDescriptor getImageDescriptor() { return null; }
    @Override public String getName() { 
	// A Menu with a null title becomes "[New Menu]", a RecipeDescriptor's title is returned as is
	// (even null), and any other model, including null, gives an empty name.
	if ( model instanceof Menu ) 
	    return ((Menu)model).getTitle()!=null?((Menu)model).getTitle():"[New Menu]";
	else if ( model instanceof RecipeDescriptor )
	    return ((RecipeDescriptor)model).getTitle();   
	else return "";
    }
    @Override public IPersistableElement getPersistable() { return null; }
    @Override public String getToolTipText() { return "Shopping List Editor"; }
    @SuppressWarnings("rawtypes") public Object getAdapter(Class arg0) { return null; }

    /**
     * Two shopping-list inputs over different menus compare equal, and so do two nutrition inputs,
     * because only shoppingList is checked.
     */
    @Override public boolean equals( Object o ) {
	if ( o instanceof ShoppingEditorInput && ((ShoppingEditorInput)o).shoppingList == shoppingList )
	    return true;
	else return false;
    }
	
    private final boolean shoppingList;
    public final boolean isShoppingList() { return shoppingList; }
    /**
     * For a shopping list, the "delivery_service" preference picks the page. "activate_mygofer"
     * needs a non-empty "mygofer_zip" to get its own list and otherwise falls back to the plain
     * shop list. Any unrecognised value also gives the plain shop list. A nutrition page is chosen
     * by model type alone: a Menu gets the menu variant, everything else gets the generic one.
     */
    public final String getUrl() {
	if ( shoppingList ) {
		IPreferenceStore preferences = PlatformUI.getPreferenceStore();
		// IPreferenceStore.getString returns the store's default string rather than null for an
		// unset key, so the equals calls below do not see null.
		String delivery_service = preferences.getString("delivery_service");
		if (delivery_service.equals("activate_mygofer"))
		{
		    String zip_code = preferences.getString("mygofer_zip");
		    if ( zip_code != null && !zip_code.isEmpty() )
		    	return "http://localhost:5918/mygofer-shop-list";
		    else return "http://localhost:5918/shop-list";
		}
		else if (delivery_service.equals("activate_gpdb"))
			return "http://localhost:5918/gpdb-shop-list";
		else
			return "http://localhost:5918/shop-list";
	}
	else if ( model instanceof Menu ) return "http://localhost:5918/nutrition-menu";
	else return "http://localhost:5918/nutrition";	
    }
    
}
