package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.SyncOption;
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

	/**
	 * @return every group in display order, read again from the service so that changes made
	 *         through another model show up
	 */
	public Object[] getContents() {
		reload();
		return groups.toArray();
	}

	/**
	 * @return true if a group with the name of the given group already exists
	 */
	public boolean isDuplicateGroup(Group group) {
		List<Group> found = ServiceFactory.getInstance().getBrandService().findGroupByName(group.getName());
		return found != null && !found.isEmpty();
	}

	/**
	 * @return true if a group other than the given one (compared by id) already has its name
	 */
	public boolean isDuplicateUpdateGroup(Group group) {
		List<Group> found = ServiceFactory.getInstance().getBrandService().findGroupByName(group.getName());
		if (found != null) {
			for (Group g : found) {
				if (g.getId() != null && !g.getId().equals(group.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Stores a group: an update keeps its id and order, a new group goes to the end of the list.
	 *
	 * @param group the group to store
	 * @param update true to update an existing group, false to add a new one
	 */
	public void upsert(Group group, boolean update) {
		BrandService service = ServiceFactory.getInstance().getBrandService();
		if (update) {
			service.storeGroup(group, SyncOption.SYNC);
		} else {
			if (group.getOrder() == null) {
				group.setOrder(Integer.valueOf(service.findMaxOrder() + 1));
			}
			service.createGroup(group, SyncOption.SYNC);
		}
		reload();
	}

	/**
	 * Deletes the given groups.
	 */
	public void remove(Group[] toRemove) {
		BrandService service = ServiceFactory.getInstance().getBrandService();
		for (Group g : toRemove) {
			service.removeGroup(g, SyncOption.SYNC);
		}
		reload();
	}

	/**
	 * Moves the group at the given position one place up.
	 */
	public void moveUp(int pos) {
		reload();
		move(pos, pos - 1);
	}

	/**
	 * Moves the group at the given position one place down.
	 */
	public void moveDown(int pos) {
		reload();
		move(pos, pos + 1);
	}

	/**
	 * Moves a group to the position of another group (a drop onto that group).
	 */
	public void moveGroup(Group fromGroup, Group toGroup) {
		if (fromGroup == null || toGroup == null) {
			return;
		}
		reload();
		move(groups.indexOf(fromGroup), groups.indexOf(toGroup));
	}

	/**
	 * Moves a group within the list and stores the new positions as the group orders.
	 */
	private void move(int from, int to) {
		if (from < 0 || to < 0 || from >= groups.size() || to >= groups.size() || from == to) {
			return;
		}
		groups.add(to, groups.remove(from));
		BrandService service = ServiceFactory.getInstance().getBrandService();
		for (int i = 0; i < groups.size(); i++) {
			Group g = groups.get(i);
			if (g.getOrder() == null || g.getOrder().intValue() != i) {
				g.setOrder(Integer.valueOf(i));
				service.storeGroup(g, SyncOption.SYNC);
			}
		}
	}

	/**
	 * Reads the groups again from the service; a failure is logged and leaves the list empty.
	 */
	private void reload() {
		groups.clear();
		try {
			addGroups(ServiceFactory.getInstance().getBrandService().findAllGroups().toArray(new Group[]{}));
		}
		catch ( Exception ex ) {
			log.log(new Status(Status.ERROR, "com.taldelin.dralevia.ui", ex.getMessage(), ex));
		}
	}
}
