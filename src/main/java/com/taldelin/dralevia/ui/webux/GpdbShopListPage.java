/*
 * Resolves the bundled gpdb-shop-list.ftl from the extension bundle to a file path and supplies it
 * with the editor's current shopping list as "obj". FileLocator.toFileURL may extract the entry to
 * disk; if it throws IOException, the stack trace is printed and neither key is set.
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class GpdbShopListPage implements PageModelFiller {

	@Override
	public final void populateModel(Map<String, Object> model, ServletRequest req) {
		Bundle bundle = Platform.getBundle("com.taldelin.dralevia.extension");
		URL entry = bundle.getEntry("startpage/gpdb-shop-list.ftl");
		File file;
		try {
			file = new File(FileLocator.toFileURL(entry).getPath());

			ShoppingList list = EditorManager.getInstance().getShoppingList();
			
			model.put("ftl_filename", file);
			model.put("obj", list);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
