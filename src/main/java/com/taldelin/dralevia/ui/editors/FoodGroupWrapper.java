/*
 * Builds an in-memory tree of GroupParent nodes, each holding DisplayGroup children, from the
 * names of all groups known to the brand service, and keeps that tree in step with the database.
 * The tree is built once, in the constructor. Each instance mutator first writes through the
 * service with SYNC and then patches the cached parents list instead of rebuilding it. The static
 * helpers assign missing orders and check names against the service without touching any tree.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Takes the groups, arranged under their parents, and manages them, adding, removing, and updating
 * with database.
 * 
 */
public class FoodGroupWrapper {

	/**
	 * Cached tree; only the constructor and buildParents replace the list, and the mutators edit
	 * it in place.
	 */
	private List<GroupParent> parents = null;
	
	/****************************************
	 * Constructor
	 */

	public FoodGroupWrapper() {
		this.parents = buildParents();
	}	
	
	/***** CREATE *****/
	private List<GroupParent> buildParents() {
		
		BrandService service = ServiceFactory.getInstance().getBrandService();
		// Each group becomes one DisplayGroup, grouped under a parent label taken from its name.
		List<Group> groups = service.findAllGroups();

		Map<String, List<DisplayGroup>> groupMap = new HashMap<String, List<DisplayGroup>>();
		for ( Group group : groups ) {
			String label = group.getName();			
			
			/* The parent label is the text between [ and ], or the whole name */
			String parentLabel = label;
			// For example, "Cheese [Dairy]" gives the parent label "Dairy".
			if (parentLabel.contains("[") && parentLabel.contains("]"))
				parentLabel = parentLabel.substring((parentLabel.indexOf('[') + 1), parentLabel.indexOf(']'));
			

			/* strip out the parent label from the group label */
			int start = label.equals(parentLabel) ? 0 : label.indexOf('[') + 1;
			// Continuing the example, start=8, so the label becomes "Cheese [" plus "]", and after
			// the brackets are removed and the text trimmed it is "Cheese". For "Seafood", start=0
			// and the label becomes empty.
			label = label.substring(0, start) + label.substring(start + parentLabel.length());
			// Only the parent label at its own position is cut, so the same text inside the child
			// text stays.
			label = label.replace("[", "").replace("]", "");
			label = label.trim();

			DisplayGroup dg = new DisplayGroup(group);
			dg.setLabel(label);
	
			List<DisplayGroup> displayGroups = null;
			// Several groups can share one parent label, so they end up in the same child list.
			if ( groupMap.containsKey(parentLabel) ) { 
				displayGroups = groupMap.get(parentLabel);
			}
			else {
				displayGroups = new ArrayList<DisplayGroup>();
			}
			
			/* note: parent names with no child names are allowed (ex: Seafood) */
			if (!label.isEmpty())
				displayGroups.add(dg);
			
			// The key is stored even when no child was added, which is how an empty parent such as
			// "Seafood" comes about.
			groupMap.put(parentLabel, displayGroups);
		}
		parents = new ArrayList<GroupParent>();
		// HashMap gives no defined key order, so parents are not sorted by name or by group order.
		Iterator<String> iterator = groupMap.keySet().iterator();
		while ( iterator.hasNext() ) {
			String key = iterator.next();
			GroupParent parent = new GroupParent();
			parent.setName(key);
	        Iterator<DisplayGroup> it3 = (groupMap.get(key)).iterator(); 
	        while(it3.hasNext()) {
	        	DisplayGroup dg = it3.next();
	        	// Each child is pointed back at the GroupParent object that will hold it.
	        	dg.setParent(parent);
	  	   		}  
			parent.setChildren(groupMap.get(key));
			parents.add(parent);
		}
		return parents;
	}

	/**
	 * For groups that do not have an order assigned to them
	 * Assign them an order based on the highest existing order at this moment
	 */
	public static void assignMissingOrders()
	{
		// findMaxOrder is queried again for each group without an order, after the previous such
		// group has been stored.
		BrandService bs = ServiceFactory.getInstance().getBrandService();
		List<Group> groups = bs.findAllGroups();
	
		for (Iterator<Group> iterator = groups.iterator(); iterator.hasNext();) {
			Group g = iterator.next();
			if (g.getOrder() == null)
			{
				g.setOrder(bs.findMaxOrder() + 1);
				bs.storeGroup(g, SyncOption.SYNC);
			}
		}		
	}
	public final List<GroupParent> getParents() {
		return parents;
	}

	/***** REMOVE *****/
	public final void removeGroup2(DisplayGroup dg) { 
		if ( dg != null && dg.getGroup() != null ) {
			// Starts at 1, so a group without an id is removed from the tree with no database
			// call.
			int response = 1;
			if ( dg.getGroup().getId() == null ) {
				// nothing to do on DB
			}
			else {
				BrandService service = ServiceFactory.getInstance().getBrandService();
				response = service.removeGroup(dg.getGroup(), SyncOption.SYNC);
			}
			// If the group has an id, the tree is patched only when removeGroup reports a positive
			// result.
			if ( response > 0 ) {
				DisplayGroup found = null;
				for ( Iterator<GroupParent> iterator = parents.iterator(); iterator.hasNext(); ) {
					GroupParent parent = iterator.next();
					found = null;
					if ( parent.getChildren() != null ) {
						for ( Iterator<DisplayGroup> it = parent.getChildren().iterator(); it.hasNext(); ) {
							DisplayGroup dg2 = it.next();
							// Children are matched by group name, not by id, and only the first
							// match is removed.
							if ( dg2.getGroup().getName().equals(dg.getGroup().getName()) ) {
								found = dg2;
								break;
							}
						}
					}
					// remove group
					if ( found != null ) {
						parent.getChildren().remove(found);
						// A parent left with no children is dropped. The loop stops right after
						// this, so the list is not read again once it has been changed.
						if ( parent.getChildren().isEmpty() ) {
							// remove parent as well
							parents.remove(parent);
						}
						break;
					}
				}
			}
		}		
	}
	
	/***** INSERT *****/
	public final void addGroup(DisplayGroup dg) {
		if ( dg != null && dg.getGroup() != null ) {
			BrandService service = ServiceFactory.getInstance().getBrandService();
			// The id returned by the service is written back to the group before the tree is
			// searched by id.
			long id = service.createGroup(dg.getGroup(), SyncOption.SYNC);
			dg.getGroup().setId(id);
			// find if there is already a matching group child
			boolean found = false;
			// Removes any child that already has this id, taking the first match across all
			// parents.
			for ( Iterator<GroupParent> iter = parents.iterator(); iter.hasNext(); ) {
				if ( found ) {
					break ;
				}
				GroupParent parent = iter.next();
				if ( parent.getChildren() == null ) {
					continue;
				}
				for ( Iterator<DisplayGroup> it = parent.getChildren().iterator(); it.hasNext(); ) {
					DisplayGroup dg2 = it.next();
					if ( dg2.getGroup() != null && dg2.getGroup().getId() != null && dg2.getGroup().getId().longValue() == dg.getGroup().getId().longValue() ) {
						parent.getChildren().remove(dg2);
						found = true;
						break;
					}
				}
			}
			for ( Iterator<GroupParent> iterator = parents.iterator(); iterator.hasNext(); ) {
				GroupParent parent = iterator.next();
				// Parents are matched by the name of dg's parent, so dg.getParent() must be set
				// before the call. Note that dg keeps its own parent reference and is not
				// repointed at this node.
				if ( dg.getParent().getName().equals(parent.getName()) ) {
					parent.getChildren().add(dg);
					return;
				}
			}
			// add new parent 
			GroupParent parent = new GroupParent();
			parent.setName(dg.getParent().getName());
			List<DisplayGroup> rc = new ArrayList<DisplayGroup>();
			rc.add(dg);
			parent.setChildren(rc);
			parents.add(parent);
	}
	}	
	
	/***** SAVE *****/
	public final void saveGroup(DisplayGroup dg, boolean bUpdateParent) {
		if ( dg != null && dg.getGroup() != null ) {
			BrandService service = ServiceFactory.getInstance().getBrandService();
			service.storeGroup(dg.getGroup(), SyncOption.SYNC);
			// With bUpdateParent false, only the database is updated and the tree is left as it
			// is.
			if ( !bUpdateParent ) {
				return;
			}
			// find if there is already a matching group child
			boolean found = false;
			// Detaches the old node by id. If this leaves its old parent empty, that parent stays
			// in the list.
			for ( Iterator<GroupParent> iter = parents.iterator(); iter.hasNext(); ) {
				if ( found ) {
					break ;
				}
				GroupParent parent = iter.next();
				if ( parent.getChildren() == null ) {
					continue;
				}
				for ( Iterator<DisplayGroup> it = parent.getChildren().iterator(); it.hasNext(); ) {
					DisplayGroup dg2 = it.next();
					if ( dg2.getGroup() != null && dg2.getGroup().getId() != null && dg2.getGroup().getId().longValue() == dg.getGroup().getId().longValue() ) {
						parent.getChildren().remove(dg2);
						found = true;
						break;
					}
				}
			}
			// find where to re-add
			GroupParent found2 = null;
			for ( Iterator<GroupParent> iterator = parents.iterator(); iterator.hasNext(); ) {
				GroupParent parent = iterator.next();
				if ( parent.getName().equals(dg.getParent().getName()) ) {
					found2 = parent;
					break;
				}
			}
			// Creates the target parent when no parent has that name yet.
			if ( found2 == null ) {
				GroupParent parent = new GroupParent();
				parent.setName(dg.getParent().getName());
				parent.setChildren(new ArrayList<DisplayGroup>());
				parents.add(parent);
				found2 = parent;
			}
			found2.getChildren().add(dg);
			// Repoints dg at the tree's own parent node, unlike addGroup.
			dg.setParent(found2);
		}
	}

	/***** VALIDATION *****/
	public static boolean groupExists(DisplayGroup dg) {
		// True when any stored group has the same name, including the group itself.
		if ( dg != null && dg.getGroup() != null ) {
			BrandService service = ServiceFactory.getInstance().getBrandService();
			List<Group> l = service.findGroupByName(dg.getGroup().getName());
			if ( l.size() > 0 ) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * True only when some group with the same name has a different id. Both ids must be non-null,
	 * because longValue is called on each.
	 */
	public static boolean hasDuplicateName(DisplayGroup dg) {
		if ( dg != null && dg.getGroup() != null) {
			BrandService service = ServiceFactory.getInstance().getBrandService();
			List<Group> l = service.findGroupByName(dg.getGroup().getName());
			for ( Iterator<Group> iter = l.iterator(); iter.hasNext(); ) {
				Group g = iter.next();
				if ( g.getId().longValue() != dg.getGroup().getId().longValue() ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches by id, so g and every child group that has a Group must carry an id.
	 */
	public final DisplayGroup findDisplayGroup(Group g) {
		for ( Iterator<GroupParent> iterator = parents.iterator(); iterator.hasNext(); ) {
			GroupParent parent = iterator.next();
			if ( parent.getChildren() == null ) {
				continue;
			}
				for ( Iterator<DisplayGroup> iter = parent.getChildren().iterator(); iter.hasNext(); ) {
				DisplayGroup dg = iter.next();
				if ( dg.getGroup() == null ) {
					continue;
				}
				if ( dg.getGroup().getId().longValue() == g.getId().longValue() ) {
					return dg;
				}
			}
		}
		return null;		
	}

}
