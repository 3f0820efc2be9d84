/*
 * Resolves the template entry to a file before touching the shopping list; an IOException there
 * skips everything, leaving the model without ftl_filename or obj.
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.ui.grocery.MyGoferProvider;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Serves the bundled mygofer shopping-list template, with the editor's current shopping list as
 * "obj", its items matched to the store's products (MyGoferProvider.searchAndMatch).
 */
public final class MygoferShopListPage implements PageModelFiller {

	@Override
	public final void populateModel(Map<String, Object> model, ServletRequest req) {
		Bundle bundle = Platform.getBundle("com.taldelin.dralevia.extension");
		URL entry = bundle.getEntry("startpage/mygofer-shop-list.ftl");
		File file;
		try {
			file = new File(FileLocator.toFileURL(entry).getPath());
			
			ShoppingList list = EditorManager.getInstance().getShoppingList();
			// A null shopping list iterates as empty, so no matching runs but "obj" is still set
			// to null.
			for (ShoppingListItem item : list == null ? Collections.<ShoppingListItem> emptyList() : list.getItems()) {
				// Header and sub-header rows and items without an ingredient are skipped; matching
				// uses the item's name, and its return value is not kept here.
				if (!item.isHeader() && !item.isSubHeader() && item.getIngredient() != null) {
					MyGoferProvider.getInstance().searchAndMatch(item.getItemName());
				}
			}

			model.put("ftl_filename", file);
			model.put("obj", list);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
