/*
 * Builds a menu page: the menu with the given "mid" from the editor as "obj", the editor's menu
 * tree as "items", and the bundled menu template as ftl_filename.
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.ui.support2.EditorManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class MenuPage implements PageModelFiller {

	@Override
	public final void populateModel(Map<String, Object> model, ServletRequest req) {
		final String mid = req.getParameter("mid");

		// Spaces and commas are removed, so "1, 234" parses as 1234; mid must be present, as a
		// request without it throws here.
		String s = mid;
		if (s.contains(" "))
			s = mid.replace(" ", "");
		if (s.contains(","))
			s = s.replace(",", "");
		long id = Long.parseLong(s);

		final Object menu = EditorManager.getInstance().getMenu(id);
		model.put("obj", menu);

		List<?> items;
		items = EditorManager.getInstance().getMenuTree();

		// A null tree becomes an empty list, so "items" is always set.
		if (items != null)
			model.put("items", items);
		else
			model.put("items", new ArrayList<>());

		Bundle bundle = Platform.getBundle("com.taldelin.dralevia.extension");
		URL entry = bundle.getEntry("startpage/menu-12.0.1.ftl");
		File file;
		try {
			file = new File(FileLocator.toFileURL(entry).getPath());
			model.put("ftl_filename", file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
