/*
 * Lets Gson recover the List<ShoppingListItem> element type at runtime; GetListItemsFunction
 * passes itself in as owner.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.google.gson.reflect.TypeToken;

import java.util.List;

final class ListItemTypeToken extends TypeToken<List<ShoppingListItem>> {
	
	private GetListItemsFunction owner;
	
	ListItemTypeToken(GetListItemsFunction owner) {
		super();
		this.owner = owner;
	}
}
