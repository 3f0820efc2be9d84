/*
 * Lets the page send a shopping list as JSON together with a provider name. The items are
 * deserialized with Gson, rearranged by the matching grocery provider, copied into the editor's
 * current shopping list, and returned to the page as JSON.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.ui.grocery.GreenPolkaDotBoxStore;
import com.taldelin.dralevia.ui.grocery.MyGoferProvider;
import com.taldelin.dralevia.ui.grocery.ProviderType;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Process and return the grouped shopping list.
 */
public final class GroupItemsFunction extends BrowserFunction {
    public GroupItemsFunction(Browser browser) {
        super(browser, "_groupItems");
    }

    @Override
    public final Object function(final Object[] args) {
        String json = args[0].toString();
        String providerType = args[1].toString();

        Type type = new ShoppingListItemTypeToken(this).getType();

        Gson gson = new Gson();
        List<ShoppingListItem> items = gson.fromJson(json, type);
        
        // Provider names are matched against the enum's toString. Any other name leaves the items
        // in the order they were received.
        if (providerType.equals(ProviderType.MYGOFER.toString())) {
            MyGoferProvider.getInstance().arrangeShoppingList(items);
        } else if (providerType.equals(ProviderType.GPDB.toString())) {
            GreenPolkaDotBoxStore.getInstance().arrangeShoppingList(items);
        }
        
        ShoppingList list = EditorManager.getInstance().getShoppingList();
        // The existing list is emptied and refilled in place, so holders of that list object see
        // the new order.
        if (list != null && items != null) {
        	list.getItems().clear();
        	for (ShoppingListItem it : items) list.getItems().add(it);
        }
        
        return gson.toJson(items, type);
    }
}
