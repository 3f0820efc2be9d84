package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

/**
 * FoodGroupModel contains a list of grocery or food groups.
 */
public class FoodGroupModel {

	private List<Group> groups;
	private static ILog log = PluginActivator.getDefault().getLog();

	public FoodGroupModel() {
		// Inside the constructor the field is always null, so a new list is always made.
		if ( groups == null ) {
			groups = new ArrayList<Group>();
		}
		else {
			groups.clear();
		}
		ServiceFactory factory = ServiceFactory.getInstance();
		BrandService service = factory.getBrandService();
		try {
			// Loads every group at construction; a lookup failure is logged and leaves the list
			// empty.
			List<Group> l = service.findAllGroups();
			Group[] g = l.toArray(new Group[]{});
			// Nothing to add when no groups are stored.
			if ( g.length == 0 ) return;
			addGroups(g);
		} 
		catch ( Exception ex ) {
			Status status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", ex.getMessage(), ex);
			log.log(status);
		}
	}

	private void addGroups(Group[] array) {
		for ( int i = 0; i < array.length; i++ ) {
			groups.add(array[i]);
		}
	}

}
