/*
 * Puts the category service's findAllCategories result into the model as "categories", using an
 * empty list when that result is null so the template never receives a missing value.
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletRequest;

public final class CategoryListPage implements PageModelFiller {

	@Override
	public final void populateModel(Map<String, Object> model, ServletRequest req) {
		final CategoryService service = ServiceFactory.getInstance().getCategoryService();
		Object categories = service.findAllCategories();
		if (categories == null)
			categories = Collections.emptyList();

		model.put("categories", categories);
	}
}
