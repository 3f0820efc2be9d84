/*
 * Adds the menu planner service's getAllMenu result as "menus", falling back to an empty list when
 * it is null so the template can iterate without a null check.
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

public final class MenuListPage implements PageModelFiller {

	@Override
	public final void populateModel(Map<String, Object> model, ServletRequest req) {
		final MenuPlannerService service = ServiceFactory.getInstance().getMenuPlannerService();
		List<?> menus = service.getAllMenu();
		if (menus == null)
			menus = Collections.emptyList();

		model.put("menus", menus);
	}
}
