/*
 * Builds the model for one category from the "cid" request parameter, taking the category from the
 * editor when it has one and from the category service otherwise. It adds the cleaned id, the
 * title, all categories, the category's recipes, the category itself and an image URL. A missing,
 * empty or "null" cid, or an id that finds no category, leaves the model untouched.
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

public final class CategoryPage implements PageModelFiller {

	@Override
	public final void populateModel(Map<String, Object> model, ServletRequest req) {
		final String cid = req.getParameter("cid");
		final String image = req.getParameter("image");
		req.getParameter("vid");

		if (cid == null || cid.isEmpty() || cid.equals("null"))
			return;

		final CategoryService service = ServiceFactory.getInstance().getCategoryService();

		// Commas and spaces are stripped, so "1, 234" becomes 1234; any other non-digit makes
		// Long.parseLong throw.
		String cid2 = cid.replaceAll("[, ]", "");
		long id = Long.parseLong(cid2);

		Category category = EditorManager.getInstance().getCategory(id);
		if (category == null)
			category = service.findCategory(id);
		if (category == null)
			return;

		Object categories = service.findAllCategories();
		if (categories == null)
			categories = Collections.emptyList();

		List<?> recipes = null;
		if (category != null ) {
			if (category.getId() != null)
				recipes = service.findRecipesForCategory(category.getId());
		}
		if (recipes == null)
			recipes = Collections.emptyList();
		
		final MediaService mediaService = ServiceFactory.getInstance().getMediaService();

		model.put("cid", cid2);
		model.put("title", category.getTitle());
		model.put("categories", categories);
		model.put("recipes", recipes);
		
		// The empty description is set on the category object itself, the same instance that goes
		// into the model as "obj".
		if (category.getDescription() == null) {
			category.setDescription("");
		}
		model.put("obj", category);
		
		// With an id, the image URL reuses the cleaned cid and is empty when findImage returns
		// null.
		if ((category.getId() != null)) {
			Media media = mediaService.findImage(id, 6L);
			if (media != null) {
				String url = "http://localhost:5918/getImage" + "?rid=" + cid2 + "&entity=6";
				model.put("imageurl", url);
			} else {
				model.put("imageurl", "");
			}
		} else {
			if (!((image == null) || image.isEmpty()))
				model.put("imageurl", "http://localhost:5918/getImage"+"?rid="+image+"&entity=4");
		}
	}
}
