/*
 * Builds the master side of the food group editor and registers one details page for display
 * groups. The master side is a titled section holding a tree of group parents and their display
 * groups, beside move up, move down, add and delete tool buttons. The block is the shared hub for
 * the package's helper classes, which read its viewer, buttons, details part, logger and food
 * group wrapper directly. Selection drives the flow: choosing a tree node makes the details part
 * show the FoodGroupItem page, and the button and drop handlers route edits through that page
 * before refreshing the tree. MasterDetailsBlock calls createMasterPart before registerPages, so
 * the widgets and listeners exist before detailsPart and detailsPage are set.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.ui.editors.DisplayGroup;
import com.taldelin.dralevia.ui.editors.FoodGroupWrapper;
import com.taldelin.dralevia.ui.editors.GroupParent;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.Section;

public class GroupMasterDetailsBlock extends MasterDetailsBlock {
	
	private ThemedFormToolkit toolkit;
	private IManagedForm managedForm = null;
	/**
	 * Tree whose input is the wrapper's list of group parents; the listeners and the drop adapter
	 * read it directly.
	 */
	TreeViewer groupViewer;
	private FormPage formPage;	
	/**
	 * The single details page, created in registerPages and registered for DisplayGroup elements.
	 */
	FoodGroupItem detailsPage = null;
	/** The inherited (protected) details part, visible to the listeners of this package. */
	DetailsPart detailsPart;
	static Logger logger = Logger.getLogger(GroupMasterDetailsBlock.class);

	/**
	 * Package visible so the selection listener can enable or disable them itself, in addition to
	 * updateButtons.
	 */
	Button moveUpButton, moveDownButton;
	private Button addButton, deleteButton;
	
	
	/**
	 * Holds the group parents shown as tree roots; it is created in the constructor so it exists
	 * before the tree's input is set.
	 */
	FoodGroupWrapper foodGroups = null;

	/**
	 * Constructor
	 *
	 * @param formPage form page this masterdetails block is part of
	 */
	public GroupMasterDetailsBlock(FormPage formPage) {
		super();
		this.formPage = formPage;
		foodGroups = new FoodGroupWrapper();
	}

	/**
	 * @see
	 * org.eclipse.ui.forms.MasterDetailsBlock#createMasterPart
	 * (org.eclipse.ui.forms.IManagedForm,
	 * org.eclipse.swt.widgets.Composite)
	 */
	protected void createMasterPart(final IManagedForm form, Composite parent) {
		// Kept in a field because createToolButton uses it for every button.
		toolkit = new ThemedFormToolkit(form.getForm().getDisplay());

		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(LabelMessages.getMessage("food.groups.list"));
		section.marginWidth = 10;
		section.marginHeight = 5;
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		section.setLayoutData(gd);

		// Two columns: the tree on the left and the button column on the right.
		Composite unitContainer = toolkit.createComposite(section, SWT.WRAP);
		GridLayout glayout = new GridLayout();
		glayout.numColumns = 2;
		glayout.marginBottom = 10;
		glayout.marginHeight = 2;
		unitContainer.setLayout(glayout);

		Control separator = toolkit.createCompositeSeparator(section);
		gd = new GridData(GridData.FILL_BOTH, GridData.FILL_BOTH, false, false, 2, 1);
		gd.horizontalSpan = 2;
		gd.heightHint = 2;
		
		separator.setLayoutData(gd);

		groupViewer = new TreeViewer(unitContainer, SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);

		gd = new GridData(GridData.FILL_BOTH);
		// The small height hint keeps the tree from sizing itself to its content, while FILL_BOTH
		// still lets it grow into the section.
		gd.heightHint = 20;
		gd.widthHint = 200;
		gd.horizontalIndent = 5;
		groupViewer.getTree().setLayoutData(gd);
		toolkit.paintBordersFor(unitContainer);

		//CREATE COMPOSITE FOR AUXILLARY BUTTONS.
		Composite auxillaryButtonsComp = toolkit.createComposite(unitContainer, 1);
		GridLayout gridLayout = new GridLayout();
		GridData gridData = new GridData(SWT.CENTER, SWT.TOP, false, true, 1, 1);
		gridLayout.numColumns = 1;
		auxillaryButtonsComp.setLayout(gridLayout);
		auxillaryButtonsComp.setLayoutData(gridData);

		// Each button's data holds a localized command text; ToolButtonSelectionListener compares
		// it case-insensitively to pick the action, so these message texts must stay distinct from
		// each other.
		moveUpButton = createToolButton(auxillaryButtonsComp, "");
		moveUpButton.setToolTipText(ButtonMessages.getMessage("move.up"));
		moveUpButton.setData(ButtonMessages.getMessage("up.m"));
		moveUpButton.setImage(PluginActivator.getDefault().getImage("up")); //$NON-NLS-1$

		moveDownButton = createToolButton(auxillaryButtonsComp, "");
		moveDownButton.setToolTipText(ButtonMessages.getMessage("move.down"));
		moveDownButton.setData(ButtonMessages.getMessage("down.m"));
		moveDownButton.setImage(PluginActivator.getDefault().getImage("down")); //$NON-NLS-1$

		// Empty label that separates the move buttons from the add and delete buttons.
		Label horzSpace = toolkit.createLabel(auxillaryButtonsComp, "");
		horzSpace.setLayoutData(new GridData());

		addButton = createToolButton(auxillaryButtonsComp, "");
		addButton.setToolTipText(ButtonMessages.getMessage("new.group"));
		addButton.setData(ButtonMessages.getMessage("new"));
		addButton.setImage(PluginActivator.getDefault().getImage("equivAdd")); //$NON-NLS-1$

		deleteButton = createToolButton(auxillaryButtonsComp, "");
		deleteButton.setToolTipText(ButtonMessages.getMessage("delete.group"));
		deleteButton.setData(ButtonMessages
				.getMessage("delete.m"));
		deleteButton.setImage(PluginActivator.getDefault().getImage("delete")); //$NON-NLS-1$

		// The section part is added to the managed form so that selection events fired for it
		// reach the details part.
		section.setClient(unitContainer);
		final SectionPart spart = new SectionPart(section);
		form.addPart(spart);

		groupViewer.addSelectionChangedListener(
				new GroupSelectionListener(this, form, spart));
		

		groupViewer.setContentProvider(new GroupContentProvider(this));
		
		groupViewer.setLabelProvider(new GroupLabelProvider(this));

		groupViewer.addDoubleClickListener(new GroupDoubleClickListener(this));
		// Setting the input last means the content provider, label provider and listeners are all
		// in place before the tree first asks for elements.
		groupViewer.setInput(foodGroups.getParents());
		
		// Both the drag source and the drop target use text transfer with move only; the drop
		// adapter takes the moved object from the viewer selection, not from transferred data.
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };

		DragSource ds = new DragSource(groupViewer.getTree(), DND.DROP_MOVE);
		ds.setTransfer(types);
		ds.addDragListener(new GroupDragListener(this));
		
		Transfer[] types2 = new Transfer[] { TextTransfer.getInstance() };
		DropTarget dt = new DropTarget(groupViewer.getTree(), DND.DROP_MOVE);
		dt.setTransfer(types2);
	    dt.addDropListener(new GroupDropAdapter(this, groupViewer));
	}

	/**
	 * Update Buttons
	 * @param sel Structured Selection
	 */
	protected final void updateButtons(final IStructuredSelection sel) {
		// Only the first element decides: a parent as first element disables delete and both move
		// buttons, anything else enables all three; the add button is never touched here.
		Object selObj = sel.getFirstElement();
		if (selObj instanceof GroupParent) {
			deleteButton.setEnabled(false);
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
		} else {
			deleteButton.setEnabled(true);
			moveUpButton.setEnabled(true);
			moveDownButton.setEnabled(true);
		}
	}

	/**
	 * Helper method to create a custom styled button to be used as a tool item
	 *
	 * @param auxillaryButtonsComp the parent widget to add the button to
	 * @param title text of the button
	 * @return the created button widget
	 */
	private Button createToolButton(Composite auxillaryButtonsComp, String title) {
		GridData gd;
		gd = new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1);

		// Every tool button shares the same listener class, which tells the buttons apart by their
		// data.
		Button button = toolkit.createButton(auxillaryButtonsComp, title, SWT.PUSH);
		button.addSelectionListener(new ToolButtonSelectionListener(this));		
		button.setLayoutData(gd);
		
		return button;
	}

	/**
	 * @see
	 * org.eclipse.ui.forms.MasterDetailsBlock#createToolBarActions
	 * (org.eclipse.ui.forms.IManagedForm)
	 */
	protected void createToolBarActions(final IManagedForm form) {
	}

	/**
	 * @see
	 * org.eclipse.ui.forms.MasterDetailsBlock#registerPages(
	 * org.eclipse.ui.forms.DetailsPart)
	 */
	protected void registerPages(DetailsPart detailsPartP) {
		// Kept in a field so the listeners can ask which page the details part currently shows.
		detailsPart = detailsPartP;
		detailsPage = new FoodGroupItem(groupViewer, this);
		detailsPartP.registerPage(DisplayGroup.class, detailsPage);
	}

	/**
	 * Method for deleting groups.
	 * @param deletePage
	 * food group item
	 */
	public final void deleteGroups(final FoodGroupItem deletePage) {
		IStructuredSelection sel = (IStructuredSelection)groupViewer.getSelection();
		// An empty selection only shows an information dialog and deletes nothing.
		if (sel.isEmpty()) {
			Dialogs.getInstance().showInfo(AppMessages.getMessage("delete.group.title"),
					AppMessages.getMessage("delete.group.msg"),
					PluginActivator.getDefault().getImage("unit"));
		} else {
			int res = SWT.NO;
			boolean singleSelection = false;
			Object selObj = sel.getFirstElement();
			// A parent as first element aborts the whole delete, even if groups are selected along
			// with it.
			if (selObj instanceof GroupParent) {
				return;				
			}
			// Several groups need one confirmation up front; a single group skips this box and is
			// passed on to deleteGroup with singleSelection true.
			if (sel.size() > 1) {
				singleSelection = false;
				res = Dialogs.getInstance().showMessageBox(
						AppMessages.getMessage("delete.groups.title"),
						(AppMessages.getMessage(
								"delete.group.ingredients.msg")), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				if (res != SWT.YES) {
					return;
				}
	
			} else {
				singleSelection = true;
			}
			GroupParent parent = null;
			
			// Every element is cast to DisplayGroup; res and parent end up holding only the result
			// and parent of the last deletion, so the refresh below runs when the last deleteGroup
			// returned SWT.YES.
			for (Iterator iter = sel.iterator(); iter.hasNext();) {
				DisplayGroup eachGroup = (DisplayGroup)iter.next();
				parent = eachGroup.getParent();
				res = deletePage.deleteGroup(eachGroup, singleSelection);
			}
			if (res == SWT.YES) {					
				// After the refresh, the first remaining child of the last deleted group's parent
				// is selected, which also changes what the details page shows.
				groupViewer.refresh();
				selectGroup(parent);
				detailsPage.refreshDetails();
			}
		}
	}

	/**
	 * Programmatically add a group in the left tree of food group page
	 */
	public final void addGroup() {
		// With nothing selected, selectGroup tries to select a child of the first parent, so that
		// a parent can be derived from the selection below.
		if(groupViewer.getSelection().isEmpty()){
			selectGroup(null);			
		}
		Object currentSelection = ((TreeSelection)groupViewer.getSelection())
		.getFirstElement();		
		
		GroupParent aParent = null;
		
		// A selected parent receives the new group; a selected group passes on its own parent.
		if(currentSelection instanceof GroupParent){			
			aParent = (GroupParent)currentSelection;			
		}
		else if(currentSelection instanceof DisplayGroup){
			aParent = ((DisplayGroup)currentSelection).getParent();
		}		
		
		if(aParent == null){
			return;
		}
		Group aGroup = new Group();
		aGroup.setName("");
		// Order is one above the highest order among the parent's children, so the sorting content
		// provider places the new group last; for example, orders 1, 4 and 2 give 5.
		aGroup.setOrder(getNextOrder(aParent.getName()));
		aGroup.setPerishable(Boolean.FALSE);
		
		DisplayGroup dg = new DisplayGroup(aGroup);
		dg.setLabel("NEW GROUP");
		dg.setParent(aParent);
		// The new group joins the parent's child list directly; selecting it afterwards makes the
		// details page show it.
		aParent.getChildren().add(dg);
		groupViewer.refresh();
		groupViewer.setSelection(new StructuredSelection(dg), true);
	}
	
	/**
	 * get the next order for the group.
	 * @param parentP - name of the parent  
	 * 
	 * @return int
	 */
	private int getNextOrder(String parentP) {	
		// Looks the parent up by name; when names repeat, the last matching parent wins.
		GroupParent selectedParent = null;
		for (GroupParent eachParent : foodGroups.getParents()) {
			if(eachParent.getName().equals(parentP)){
				selectedParent = eachParent;
			}
		}
		if(selectedParent == null){
			return 0;
		}
		if(selectedParent == null || selectedParent.getChildren() == null || selectedParent.getChildren().isEmpty() ){
			return 0;
		}
		// Children with no group or no order are skipped; for example, orders 3, null and 7 give
		// 8, a parent whose children all lack orders gives 1, and a parent with no children gives
		// 0.
		int iMax = 0;
		for (DisplayGroup eachGroup : selectedParent.getChildren()) {
			if((eachGroup.getGroup() == null || eachGroup.getGroup().getOrder() == null )){
				continue;
			}
			if(iMax < eachGroup.getGroup().getOrder()){
				iMax = eachGroup.getGroup().getOrder();
			}				
		}
		return iMax+1;		
	}

	/**
	 * Helper method to select the first group of a parent in the tree
	 * @param aGroupP the group parent, or null to use the current selection
	 */
	void selectGroup(GroupParent aGroupP) {
		// Resolves a parent from the argument or, when that is null, from the current selection,
		// where a group stands for its parent. It falls back to the first tree root. The first
		// parent with that name and a non-null child list has its first child selected.
		DisplayGroup aGroup = null;
		Object activeElem = aGroupP;
		boolean match = false;
		if(aGroupP == null){
			activeElem = ((TreeSelection)groupViewer.getSelection()).getFirstElement();
		}

		GroupParent activeParent = null;
		if (activeElem != null) {
			if(activeElem instanceof GroupParent){
				activeParent = (GroupParent)activeElem;
			}
			else if(activeElem instanceof DisplayGroup){
				DisplayGroup aDGroup = (DisplayGroup)activeElem;
				if(aDGroup.getParent() != null){
					activeParent = aDGroup.getParent();;
				}
			}
		}

		@SuppressWarnings("unchecked")
		List<GroupParent> parentList = (java.util.List) groupViewer.getInput();		
		
		// The fallback requires the input list to hold at least one parent.
		if(activeParent == null){
			activeParent = parentList.get(0);
		}
		for (GroupParent eachParent : parentList) {
			if(match){
				break;
			}			
			if(eachParent.getName().equals(activeParent.getName()) && (eachParent.getChildren() != null)){
				for (Iterator iter = eachParent.getChildren().iterator(); iter.hasNext();) {
					DisplayGroup eachGroup = (DisplayGroup)iter.next();
					 match = true;
					groupViewer.setSelection(new StructuredSelection(eachGroup),true);
					break;
				}
			}
		}
		
		// When no child was found, a blank DisplayGroup tied to the first parent with a non-null
		// child list is built and selected after a refresh, without being added to that list.
		if(!match){		
			for (GroupParent eachParent : parentList) {
				if(eachParent.getChildren() != null){
					aGroup = new DisplayGroup(new Group());
					aGroup.setParent(eachParent);
					break;
				}
			}
			
			if(aGroup != null){
				groupViewer.refresh();
				groupViewer.setSelection(new StructuredSelection(aGroup), true);
			}			
		}		
	}

	/**
	 * Returns the details page associated with the left tree
	 *
	 * @return food group item
	 */
	public final FoodGroupItem getDetailsPage() {
		return detailsPage;
	}

	/**
	 * Returns the details page of the group shown, which the editor saves.
	 *
	 * @return food group item
	 */
	public final FoodGroupItem getGroupItem() {
		// Returns the same page object as getDetailsPage.
		return detailsPage;
	}

	/**
	 * Method to notify for saving as the data has changed
	 */
	public final void markDirty() {
		((FoodGroupsPage)formPage).getManagedForm().dirtyStateChanged();
	}
	
	/**
	 * returns the sash form.
	 * 
	 * @return the sash form
	 */
	public final SashForm getSashForm(){
		// sashForm is the field inherited from MasterDetailsBlock that splits the master and
		// details sides.
		return sashForm;
	}

	/**
	 * Gets the wrapper holding the group parents.
	 * @return the food group wrapper
	 */
	public final FoodGroupWrapper getFoodGroups() {
		return foodGroups;
	}
	
	/**
	 * Names follow the wrapper's parent order, and repeated names are kept.
	 */
	public final String[] getGroupNames(){
		List<String> groupList = new ArrayList<String>();
		for (GroupParent eachParent : foodGroups.getParents()) {
			groupList.add(eachParent.getName());			
		}
		String[] groups = groupList.toArray(new String[groupList.size()]);
		return groups;
	}
		
}
