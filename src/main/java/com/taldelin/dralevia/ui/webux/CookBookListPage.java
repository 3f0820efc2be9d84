/*
 * Puts the result of findAllCookBooks into the model as "books", using an empty list when the
 * service returns null so templates always receive a collection.
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletRequest;

public final class CookBookListPage implements PageModelFiller {

	@Override
	public final void populateModel(Map<String, Object> model, ServletRequest req) {
		final CookBookService service = ServiceFactory.getInstance().getCookBookService();
		Object books = service.findAllCookBooks();
		if (books == null)
			books = Collections.emptyList();

		model.put("books", books);
	}
}
