/*
 * Serializes the current shopping list's named items to JSON for page script via _getListItems.
 * Items with a null or empty name are dropped, and each kept item has its processed flag reset
 * before serialization. The list comes from the EditorManager singleton, and ListItemTypeToken
 * supplies the generic list type to Gson.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Join to _getListItems bind point.
 */

public final class GetListItemsFunction extends BrowserFunction {
	
	public GetListItemsFunction(Browser browser) {
		super(browser, "_getListItems");
	}
	
	@Override
	public Object function(Object[] arguments) {
		String json = "";
		List<ShoppingListItem> items = new ArrayList<ShoppingListItem>();
		try {
			ShoppingList list = EditorManager.getInstance().getShoppingList();
			if (list.getItems() != null && !list.getItems().isEmpty()) {

				for (ShoppingListItem listItem : list.getItems()) {
					if (listItem.getItemName() != null && !listItem.getItemName().isEmpty()) {
						// This resets the flag on the list's own item objects, which are added
						// as-is, so the change is visible to anything else holding the list.
						listItem.setProcessed(false);
						items.add(listItem);
					}
				}
				
				// The TypeToken subclass carries List<ShoppingListItem>, so Gson serializes
				// elements by their declared type.
				Type listType = new ListItemTypeToken(this).getType();
				Gson gson = new Gson();
				json = gson.toJson(items, listType);
				
			} else {

				Gson gson = new Gson();	

				// An empty or null item list serializes to "[]".
				json = gson.toJson(items);
			}
		} catch (Exception e) {
			// If the list lookup or serialization throws, the initial empty string is returned
			// instead of "[]".
			e.printStackTrace();
		}
		return json;
	}
}
