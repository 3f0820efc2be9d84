/*
 * Subclassing Gson's TypeToken keeps the generic type List of ShoppingListItem at runtime. This
 * gives the grouping function a Type for both fromJson and toJson.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Type Parameter Token for Group Shopping List Service Call
 */
final class ShoppingListItemTypeToken extends TypeToken<List<ShoppingListItem>> {

    @SuppressWarnings("unused")
    private GroupItemsFunction owner;

    ShoppingListItemTypeToken(GroupItemsFunction owner) {
        super();
        this.owner = owner;
    }
}
