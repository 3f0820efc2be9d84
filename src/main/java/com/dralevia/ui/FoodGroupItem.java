package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.Messages;
import com.taldelin.dralevia.ui.editors.DisplayGroup;
import com.taldelin.dralevia.ui.editors.FoodGroupWrapper;
import com.taldelin.dralevia.ui.editors.GroupParent;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;

/**
 * Details page of the food groups editor: the parent (the part of a stored group name in
 * brackets, as in "[Dairy] Milk"), the group's own name and whether it is perishable. Save stores
 * the group through the wrapper of the master block; the tool buttons of the master move groups
 * within their parent, which rewrites the order of the parent's groups.
 */
public class FoodGroupItem extends EntryDetailsPage {

	private TreeViewer viewer;
	private final GroupMasterDetailsBlock block;
	private FoodGroupWrapper foodGroups;

	/** The group shown; its group has no id while it is new. */
	private DisplayGroup current;

	private Combo parentCombo;
	private Button perishableButton;

	public FoodGroupItem(TreeViewer viewer, GroupMasterDetailsBlock block) {
		super("group");
		this.viewer = viewer;
		this.block = block;
		// Taken from the block once; bindFoodGroups replaces it later.
		this.foodGroups = block.getFoodGroups();
	}

	@Override
	public void createContents(Composite parent) {
		Composite client = createClient(parent, Messages.getString("FoodGroupDetailsPage.name"), GridData.FILL_HORIZONTAL);

		toolkit.createLabel(client, LabelMessages.getMessage("food.groups.list") + ":");
		parentCombo = new Combo(client, SWT.DROP_DOWN);
		parentCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		parentCombo.addModifyListener(dirtyListener);

		toolkit.createLabel(client, Messages.getString("FoodGroupDetailsPage.lblGroupName"));
		nameText = toolkit.createText(client, "", SWT.SINGLE);
		// Limits only the group's own name. The stored "[parent] name" can be longer.
		nameText.setTextLimit(80);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText.addModifyListener(dirtyListener);

		toolkit.createLabel(client, Messages.getString("FoodGroupDetailsPage.lblPerishable"));
		perishableButton = toolkit.createButton(client, "", SWT.CHECK);
		perishableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDirty(true);
			}
		});

		finishClient(client, Messages.getString("FoodGroupDetailsPage.btnSave"), new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				save();
			}
		}, Messages.getString("FoodGroupDetailsPage.btnCancel"), new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancel();
			}
		});
		// The fields exist only now, so the group selected earlier is shown here.
		refreshDetails();
	}

	/**
	 * Shows the current group in the fields; the page is clean afterwards.
	 */
	public final void refreshDetails() {
		// Does nothing until createContents has built the fields.
		if (nameText == null || nameText.isDisposed()) {
			return;
		}
		// The setItems and setText calls below fire the modify listeners. loading keeps them from
		// marking the page dirty, and finally resets it even on an exception.
		loading = true;
		try {
			parentCombo.setItems(block.getGroupNames());
			Group group = current == null ? null : current.getGroup();
			GroupParent parent = current == null ? null : current.getParent();
			parentCombo.setText(parent == null || parent.getName() == null ? "" : parent.getName());
			// The placeholder label "NEW GROUP" shows as an empty name field.
			String label = current == null || current.getLabel() == null || current.getLabel().equals("NEW GROUP")
					? "" : current.getLabel();
			nameText.setText(label);
			// A group without an id always starts unchecked.
			perishableButton.setSelection(group != null && group.getId() != null && group.getPerishable());
		} finally {
			loading = false;
		}
		setDirty(false);
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		IStructuredSelection ssel = (IStructuredSelection) selection;
		Object selected = ssel.getFirstElement();
		// Reselecting the shown group keeps its edits without asking.
		if (!(selected instanceof DisplayGroup) || selected == current) {
			return;
		}
		// On cancel or a refused save the page keeps showing the old group.
		if (!askSavePending(EditorManager.saveGroupTitle, "[New Group]")) {
			return;
		}
		current = (DisplayGroup) selected;
		refreshDetails();
		// Runs after refreshDetails, which clears the dirty flag.
		if (current.getGroup() != null && current.getGroup().getId() == null) {
			// A group just added is set up right away.
			setDirty(true);
		}
	}

	/** A new group that is not stored leaves the tree when its edit is given up. */
	@Override
	void discardChanges() {
		// Only a group that was never stored is removed from its parent's children.
		if (current != null && current.getGroup() != null && current.getGroup().getId() == null
				&& current.getParent() != null && current.getParent().getChildren() != null) {
			current.getParent().getChildren().remove(current);
			viewer.refresh();
		}
	}

	private void cancel() {
		discardChanges();
		// The unstored group has left the tree, so it is no longer shown or selected.
		if (current != null && current.getGroup() != null && current.getGroup().getId() == null) {
			current = null;
			block.selectGroup(null);
		}
		refreshDetails();
	}

	/**
	 * Uses the given wrapper of the groups for storing.
	 */
	public final void bindFoodGroups(FoodGroupWrapper wrapper) {
		this.foodGroups = wrapper;
	}

	/**
	 * Uses the given tree of the master block.
	 */
	public final void bindViewer(TreeViewer treeViewer) {
		this.viewer = treeViewer;
	}

	/**
	 * Sets up the new group the master block just added and selected (or, when noSelection is set,
	 * a group under the first parent).
	 */
	public final void beginNewGroup(boolean noSelection) {
		if (noSelection || current == null) {
			block.selectGroup(null);
		}
		refreshDetails();
		// Dirty only when the group shown is new, so a new group must be saved or discarded.
		setDirty(current != null && current.getGroup() != null && current.getGroup().getId() == null);
		nameText.setFocus();
	}

	/**
	 * Puts the cursor into the name of the selected group.
	 */
	public final void editGroup() {
		// Loads the selected group when it differs from the one shown.
		Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		if (selected instanceof DisplayGroup && selected != current) {
			current = (DisplayGroup) selected;
			refreshDetails();
		}
		nameText.setFocus();
		nameText.selectAll();
	}

	/**
	 * Stores the pending changes (the "new" button does this before it adds a group).
	 */
	public final void commit() {
		save();
	}

	/**
	 * Stores the group: its name is "[parent] name" (or only the name when the parent is empty);
	 * an empty or duplicate name is refused and the page stays dirty.
	 */
	public final void save() {
		// Nothing to store without a group or before the fields exist.
		if (current == null || current.getGroup() == null || nameText == null || nameText.isDisposed()) {
			return;
		}
		String parentName = parentCombo.getText().trim();
		String label = nameText.getText().trim();
		if (label.isEmpty()) {
			Dialogs.getInstance().showInfo(EditorManager.saveGroupTitle,
					Messages.getString("FoodGroupDetailsPage.nameEmpty.msg"), image);
			return;
		}
		// An empty parent makes the name itself a top level name. Parent "Dairy" with name "Milk"
		// gives "[Dairy] Milk", while an empty parent with name "Dairy" gives "Dairy".
		if (parentName.isEmpty()) {
			parentName = label;
			label = "";
		}
		String fullName = label.isEmpty() ? parentName : "[" + parentName + "] " + label;
		Group group = current.getGroup();
		BrandService service = ServiceFactory.getInstance().getBrandService();
		// Any other group with the same full name refuses the save. For a new group, any match
		// does.
		for (Group other : service.findGroupByName(fullName)) {
			if (group.getId() == null || !group.getId().equals(other.getId())) {
				Dialogs.getInstance().showInfo(EditorManager.saveGroupTitle,
						Messages.getString("FoodGroupDetailsPage.nameDuplicate.msg"), image);
				return;
			}
		}
		// A group without a parent always counts as moved.
		boolean parentChanged = current.getParent() == null || !parentName.equals(current.getParent().getName());
		group.setName(fullName);
		group.setPerishable(Boolean.valueOf(perishableButton.getSelection()));
		// The tree label is the group's own name, or the parent name for a top level group.
		current.setLabel(label.isEmpty() ? parentName : label);
		if (parentChanged) {
			// The new parent starts without children, and the group leaves its old parent's list.
			GroupParent target = new GroupParent();
			target.setName(parentName);
			target.setChildren(new ArrayList<DisplayGroup>());
			if (current.getParent() != null && current.getParent().getChildren() != null) {
				current.getParent().getChildren().remove(current);
			}
			current.setParent(target);
		}
		if (group.getId() == null) {
			if (current.getParent() != null && current.getParent().getChildren() != null) {
				// addGroup adds it to its parent itself.
				current.getParent().getChildren().remove(current);
			}
			foodGroups.addGroup(current);
		} else {
			foodGroups.saveGroup(current, parentChanged);
		}
		// The dirty flag is cleared only after the wrapper has stored the group.
		setDirty(false);
		viewer.refresh();
		viewer.setSelection(new StructuredSelection(current), true);
	}

	/**
	 * Deletes a group, asking first when it is a single group; the brands of the group lose it.
	 *
	 * @return SWT.YES when the group was deleted, SWT.NO otherwise.
	 */
	public final int deleteGroup(DisplayGroup group, boolean single) {
		if (group == null || group.getGroup() == null) {
			return SWT.NO;
		}
		// Without single no question is asked.
		if (single) {
			// An unnamed group is named by its label in the question.
			String name = group.getGroup().getName() == null || group.getGroup().getName().isEmpty() ? group.getLabel()
					: group.getGroup().getName();
			int answer = Dialogs.showMessageBox(AppMessages.getMessage("delete.group.title"),
					"Do you want to delete the food group " + name + "?", SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			if (answer != SWT.YES) {
				return SWT.NO;
			}
		}
		// A group never stored only leaves the tree. A stored one is removed through the wrapper.
		if (group.getGroup().getId() == null) {
			if (group.getParent() != null && group.getParent().getChildren() != null) {
				group.getParent().getChildren().remove(group);
			}
		} else {
			foodGroups.removeGroup2(group);
		}
		// Deleting the shown group leaves the page empty and clean.
		if (group == current) {
			current = null;
			setDirty(false);
		}
		return SWT.YES;
	}

	/**
	 * Moves a group one place up among the groups of its parent.
	 */
	public final void moveUp(DisplayGroup group, GroupParent parent) {
		move(group, parent, -1);
	}

	/**
	 * Moves a group one place down among the groups of its parent.
	 */
	public final void moveDown(DisplayGroup group, GroupParent parent) {
		move(group, parent, 1);
	}

	private void move(DisplayGroup group, GroupParent parent, int step) {
		List<DisplayGroup> siblings = orderedChildren(parent);
		int index = siblings.indexOf(group);
		int target = index + step;
		// A group not found, or one already first or last, stays where it is.
		if (index < 0 || target < 0 || target >= siblings.size()) {
			return;
		}
		Collections.swap(siblings, index, target);
		storeOrder(siblings);
	}

	/**
	 * Drops a group before, after or onto another group of the same parent.
	 */
	public final void dropGroup(DisplayGroup moved, DisplayGroup target, int location) {
		if (moved == null || target == null || moved == target) {
			return;
		}
		// Both groups must share moved's parent. Otherwise target is not found and nothing
		// changes.
		List<DisplayGroup> siblings = orderedChildren(moved.getParent());
		siblings.remove(moved);
		int index = siblings.indexOf(target);
		if (index < 0) {
			return;
		}
		// Only LOCATION_AFTER inserts after the target; any other location inserts before it.
		// Dropping A after C in [A, B, C] gives [B, C, A].
		if (location == ViewerDropAdapter.LOCATION_AFTER) {
			index++;
		}
		siblings.add(index, moved);
		storeOrder(siblings);
	}

	private List<DisplayGroup> orderedChildren(GroupParent parent) {
		List<DisplayGroup> siblings = new ArrayList<DisplayGroup>();
		if (parent != null && parent.getChildren() != null) {
			siblings.addAll(parent.getChildren());
			// Sorts a copy, so the parent's own children list keeps its order.
			Collections.sort(siblings, new GroupOrderComparator(block));
		}
		return siblings;
	}

	/** Numbers the groups in list order and stores the changed orders. */
	private void storeOrder(List<DisplayGroup> siblings) {
		BrandService service = ServiceFactory.getInstance().getBrandService();
		for (int i = 0; i < siblings.size(); i++) {
			Group g = siblings.get(i).getGroup();
			// Orders become 0 to n-1 in list order. Only changed groups are stored, so swapping
			// the groups ordered 0 and 1 stores two. A group without an id gets its order only in
			// memory.
			if (g.getOrder() == null || g.getOrder().intValue() != i) {
				g.setOrder(Integer.valueOf(i));
				if (g.getId() != null) {
					service.storeGroup(g, SyncOption.SYNC);
				}
			}
		}
	}

	@Override
	void markEditorDirty() {
		block.markDirty();
	}

	@Override
	void loadFields() {
		refreshDetails();
	}
}
