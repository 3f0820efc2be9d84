/*
 * Provides the details half of a master-details editor for food groups: a name field and a
 * perishable check box, plus Save and Cancel buttons. The master side calls selectionChanged,
 * addFoodGroupDetails, editFoodGroupDetails and deleteFoodGroupDetails, and those calls move data
 * between the selected Group in input and the widgets. isUpdated is the dirty flag: the widget
 * listeners set it, each load or save clears it, and every change is reported through
 * masterBlock.fireDirtyStateChanged. updateFlag chooses between adding a new group (false) and
 * editing input (true) when saveFoodGroup runs. initialize and createContents must run before any
 * method that touches the widgets.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.editors.FoodGroupModel;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

import sandbox.CustomFormToolKit;

public class FoodGroupDetailsPage implements IDetailsPage
{

    /**
     * Managed form stored by initialize; createContents uses it to reach the display for the
     * toolkit.
     */
    private IManagedForm mform;

    /**
     * Group shown in the form, or null when the master selection is not a single element.
     */
    private Group input;

    private Text textGroupName;

    private Button btnSave;

    private Button btnPerish;
    
    /**
     * Created on first need in update or saveFoodGroup if setModel was never called.
     */
    private FoodGroupModel model;

    private TableViewer tableViewer;

    /**
     * Both section builders assign this, so after createContents it holds the Save/Cancel
     * section's composite.
     */
    private Composite client;

    /**
     * False means Save adds a new group; true means Save updates input, keeping its id and order.
     */
    private boolean updateFlag = false;

    public CustomFormToolKit toolkit;

    /**
     * Dirty flag returned by isDirty; the modify and check-box listeners set it, and loads, clears
     * and successful saves reset it.
     */
    private boolean isUpdated = false;

    private Image image = null;

    private static ILog logger = PluginActivator.getDefault().getLog();
    
	private FoodGroupPropertiesBlock masterBlock;
	

    public FoodGroupDetailsPage(TableViewer tableViewer, FoodGroupPropertiesBlock masterBlock)
    {
        this.tableViewer = tableViewer;
        this.masterBlock = masterBlock;
    }

    
    /**
     * Lets the master block share its model, so that adds, removes and moves act on the same data
     * that the table shows.
     */
    public void setModel(FoodGroupModel model) {
    	this.model = model;
    }

    /**
     * Starts with an empty-named placeholder Group so that input is non-null when the first
     * selection arrives.
     */
    @Override
    public void initialize(IManagedForm mform)
    {
        this.mform = mform;
        image = PluginActivator.getDefault().getImage("group");
        input = new Group();
        input.setName("");
    }

    @Override
    public void createContents(Composite parent)
    {

        // Set the table wrap layout; this is the layout for Form
        TableWrapLayout layout = new TableWrapLayout();
        
        layout.topMargin = 5;
        layout.leftMargin = 5;
        layout.rightMargin = 2;
        layout.bottomMargin = 2;
        parent.setLayout(layout);
        // The toolkit has to exist before the sections are built, because both builders create
        // every widget through it.
        toolkit = new CustomFormToolKit(mform.getForm().getDisplay());

		this.createFGSection(mform, parent);

        this.createSaveCancelSection(mform, parent);
        // Resets the dirty flag after the widgets are built, so a new page starts clean in the
        // editor.
        isUpdated = false;
		masterBlock.fireDirtyStateChanged();
    }

    /**
     * Creating the section with 
     *  - FoodGroup name text box
     *  - Perishable check box
     * 
     * @param mform
     * @param parent
     */
    private void createFGSection(IManagedForm mform, Composite parent)
    {
        Section s1 = toolkit.createSection(parent, Section.TITLE_BAR);
        s1.marginWidth = 10;

        s1.setText(Messages.getString("FoodGroupDetailsPage.name"));

        // Setting layout data. This is the layout for Section
        TableWrapData td = new TableWrapData(TableWrapData.FILL, TableWrapData.TOP);
        td.grabHorizontal = true;
        s1.setLayoutData(td);

        // Create a client for the Section; Controls are set on this
        client = toolkit.createComposite(s1);

        // Set the Grid Layout for the Client
        GridLayout glayout = new GridLayout();
        glayout.marginHeight = 0;
        glayout.marginWidth = 0;
        glayout.numColumns = 2;
        glayout.marginBottom = 10;
        client.setLayout(glayout);
        toolkit.paintBordersFor(s1);

        // Set the client for the Section to Client
        s1.setClient(client);
        createCompositeSeparator(mform, s1);

        // ----------
        Label gnLabel = toolkit.createLabel(client, Messages.getString("FoodGroupDetailsPage.lblGroupName"));
        GridData gd = new GridData();
        gd.verticalIndent = 5;
        gnLabel.setLayoutData(gd);
        textGroupName = toolkit.createText(client, "", SWT.SINGLE);
        textGroupName.addModifyListener((new MyModifiedListener()) );
        // The widget refuses typing beyond 81 characters, so saveFoodGroup never sees a longer
        // name.
        textGroupName.setTextLimit(81);

        gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = 10;
        gd.verticalIndent = 5;
        textGroupName.setLayoutData(gd);

        // ----------
        toolkit.createLabel(client, Messages.getString("FoodGroupDetailsPage.lblPerishable"));
        btnPerish = toolkit.createButton(client, "", SWT.CHECK);
        btnPerish.addSelectionListener(new MySelectionAdapter());

        gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        btnPerish.setLayoutData(gd);

    }

    /**
     * @param mform
     * @param parent
     */
    private void createSaveCancelSection(IManagedForm mform, Composite parent)
    {

        Section s1 = toolkit.createSection(parent, Section.NO_TITLE);
        s1.marginWidth = 15;
        TableWrapData td = new TableWrapData(TableWrapData.FILL, TableWrapData.TOP);
        td.grabHorizontal = true;
        s1.setLayoutData(td);
        client = toolkit.createComposite(s1);
        GridLayout glayout = new GridLayout();
        glayout.marginHeight = 0;
        glayout.marginWidth = 0;
        glayout.marginTop = 0;

        client.setLayout(glayout);
        toolkit.paintBordersFor(s1);
        s1.setClient(client);

        Label lbl = toolkit.createSeparator(client, SWT.HORIZONTAL);

        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        gd.heightHint = 20;
        lbl.setLayoutData(gd);

        Composite btnClient = toolkit.createComposite(client);
        GridLayout blayout = new GridLayout();
        blayout.numColumns = 2;
        btnClient.setLayout(blayout);
        gd = new GridData(SWT.END, SWT.CENTER, true, true, 1, 1);
        gd.horizontalSpan = 2;
        btnClient.setLayoutData(gd);

        // Save button
        btnSave = toolkit.createButton(btnClient, Messages.getString("FoodGroupDetailsPage.btnSave"), SWT.PUSH);
        btnSave.setImage(PluginActivator.getDefault().getImage("save"));
        btnSave.addSelectionListener(new ButtonSelectionListenerAdp());
        gd = new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_END);
        gd.widthHint = 75;
        btnSave.setLayoutData(gd);

        // Cancel button
        Button btnCancel = toolkit.createButton(btnClient, Messages.getString("FoodGroupDetailsPage.btnCancel"), SWT.PUSH);
        btnCancel.setImage(PluginActivator.getDefault().getImage("cancel"));
        btnCancel.addSelectionListener(new ButtonSelectionListenerAdp());
        btnCancel.setLayoutData(gd);
    }

    private void createCompositeSeparator(IManagedForm mform, Composite composite) 
    {
        Control sep = toolkit.createCompositeSeparator(composite);
        GridData gd = new GridData(GridData.FILL, GridData.CENTER, false, false, 2, 1);
        gd.heightHint = 2;
        sep.setLayoutData(gd);
    }

    /**
     * Updates the text box with the details related to the object
     */
    private void update()
    {

        // Entries without an id cannot be loaded, so the form is emptied and marked clean instead.
        if (input == null || input.getId() == null)
        {
            clearData();
            isUpdated = false;
			masterBlock.fireDirtyStateChanged();
			return;
        }

        if (model == null)
        {
            model = new FoodGroupModel();
        }

        // setText fires the modify listener, which marks the page dirty; the reset to clean below
        // must come after both setters.
        textGroupName.setText(input.getName());
        btnPerish.setSelection(input.getPerishable());
        isUpdated = false;
		masterBlock.fireDirtyStateChanged();
		// Loading a stored group switches to edit mode, so the next Save updates it instead of
		// adding a copy.
		updateFlag = true;// update mode
		
    }

    /**
     * selectionChanged() allows the details page to react upon selection changes in the master part. 
     * 
     */
    @Override
    public void selectionChanged(IFormPart part, ISelection selection)
    {

        // Only a selection of exactly one element loads a group; an empty or multi-row selection
        // goes to the else branch and clears the form.
        IStructuredSelection ssel = (IStructuredSelection) selection;
        if (ssel.size() == 1)
        {

            if(input != null)
            {
            	Group newInput = (Group) ssel.getFirstElement(); // newly selected element
            	
                // In edit mode, reselecting the group already shown, or moving between two entries
                // without ids, leaves the form and its unsaved text untouched.
                if (updateFlag)
                {
                    if (newInput.getId() == null && input.getId() == null )
                    {
                        return;
                    }
                    else
                    {
                        // Selecting an entry without an id makes it the input and empties the form
                        // without prompting to save.
                        if (newInput != null && newInput.getId() == null) // selected element has no id
                        {
                            input = newInput;
                            clearData();
                            isUpdated = false;
        					masterBlock.fireDirtyStateChanged();
                            return;
                        }
                        else if (newInput.getId() != null && input.getId() != null && newInput.getId().longValue() == input.getId().longValue())
                        {
                            return; // the user clicked the same row
                        }
                    }
                }

                // Unsaved changes are offered for saving before the new row replaces them; if the
                // save fails and the page stays dirty, the old group stays in the form.
                if (isDirty())
                {
                    int value = MessageBoxHelper.getInstance().displayMessageBox("Save Food Group?", "Would you like to save this food group?", SWT.YES
                            | SWT.NO | SWT.ICON_QUESTION);

                    if (value == SWT.YES)
                    {
                        saveFoodGroup();
                        if (isDirty())
                        {
                            return;
                        }
                    }
                }
                
                Group temp = (Group) ssel.getFirstElement();
                
                // When the new row has the same id as input, the form is reloaded from input and
                // input is not replaced.
                if(input != null && input.getId() != null && temp.getId() != null && input.getId().longValue() == temp.getId().longValue())
                {
                	//The same row
                	update();
                	return;
                }
                
                input = temp;
                // Reselects the row by name in the table through EditorHelper, but only for groups
                // that already have an id.
                if (input.getId() != null) 	// this is to set the value in the EditorHelper
		        {
		        	EditorHelper.getInstance().setTableViewerSelection(tableViewer,input.getName());
                	
		        }

            }
            
            // Reached both after the prompt path above and when input was null, so the newly
            // selected element always becomes input before update.
            input = (Group) ssel.getFirstElement();
            
        }
        else
        {
            // With no single selection the page clears itself, because update treats a null input
            // as empty.
            input = null;
        }
        update();
    }
    
    

    @Override
    public void commit(boolean onSave)
    {
    
    }

    @Override
    public void setFocus()
    {
    
    }

    @Override
    public void dispose()
    {
    
    }

    @Override
    public boolean isDirty()
    {
        return isUpdated;
    }
    
    @Override
    public boolean isStale()
    {
        return false;
    }

    @Override
    public void refresh()
    {
        update();
    }

    @Override
    public boolean setFormInput(Object input)
    {
        return false;
    }

	/**
	 * Gets the form ready for a new group; pending edits are offered for saving first, and if that
	 * save fails the form keeps them and nothing is cleared.
	 */
	public void addFoodGroupDetails()
	{
	
        if (isDirty())
        {
            int value = MessageBoxHelper.getInstance().displayMessageBox("Save Food Group?", "Would you like to save this food group?", SWT.YES
                    | SWT.NO | SWT.ICON_QUESTION);
            
            if (value == SWT.YES)
            {
                saveFoodGroup();
                
                if (isDirty())
                {
                    return; // saving failed
                }
            }
            
        }
        
		clearData();
        // Add mode makes the next Save go through the duplicate-name check and insert a new group.
        updateFlag = false;
        textGroupName.forceFocus();
        // clearData's setText marked the page dirty through the modify listener, so it is reset
        // here.
        isUpdated = false;
		masterBlock.fireDirtyStateChanged();
	
	}

	/**
	 * Empties both fields and drops back to add mode; callers reset isUpdated themselves
	 * afterwards.
	 */
	private void clearData()
	{
        textGroupName.setText("");
        btnPerish.setSelection(false);
        updateFlag = false;
	}

	/**
	 * Asks for confirmation and, on SWT.YES, removes input through the model; the answer is
	 * returned so the caller can tell whether the row was deleted.
	 */
	public int deleteFoodGroupDetails()
	{

		int value = MessageBoxHelper.getInstance().displayMessageBox("Delete Food Group?", Messages.getString("UnitsDetailsPage.delete.msg") + input.getName() + "?", SWT.YES | SWT.NO | SWT.ICON_QUESTION);

        if (value == SWT.YES)
        {
            Group[] objects = 
            { 
                  input  
            };
            
            model.remove(objects);
            isUpdated = false;
			masterBlock.fireDirtyStateChanged();
        }

        return value;
	
	}

	/**
	 * Loads input into the widgets in edit mode and focuses the name field; the dirty flag is
	 * reset after setText has set it.
	 */
	public void editFoodGroupDetails()
	{
	
        textGroupName.setText(input.getName());
        btnPerish.setSelection(input.getPerishable());
        updateFlag = true;
        textGroupName.forceFocus();
        isUpdated = false;
		masterBlock.fireDirtyStateChanged();
	
	}

    /**
     * Serves both buttons and tells them apart by comparing the button text, ignoring case, with
     * the localized Save and Cancel labels.
     */
    class ButtonSelectionListenerAdp extends SelectionAdapter
    {
        public void widgetSelected(SelectionEvent e)
        {
            Button selectedBtn = (Button) e.getSource();
            if (selectedBtn.getText().equalsIgnoreCase(Messages.getString("FoodGroupDetailsPage.btnSave")))
            {
                saveFoodGroup();
            }
            else if (selectedBtn.getText().equalsIgnoreCase(Messages.getString("FoodGroupDetailsPage.btnCancel")))
            {
                // Cancel with unsaved changes asks whether to save: 0 saves and closes only if the
                // save cleared the dirty flag, 2 keeps the editor open, and any other answer
                // closes it without saving.
                if (isUpdated)
                {

                    Image image = PluginActivator.getDefault().getImage("group");
                    int value = MessageBoxHelper.getInstance().displayMasterDetailsEditorSaveChanges("Save Food Group?", textGroupName.getText(), image);

                    // 0: save, 2: cancel, otherwise close without saving
                    if (value == 0)
                    {
                        saveFoodGroup();
                        if (isUpdated)
                        {
                            return;
                        }
                    }
                    else if (value == 2)
                    {
                        return;
                    }

                    // close the editor without saving
                    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    page.closeEditor(page.getActiveEditor(), false);
                }
                else
                {
                    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    page.closeEditor(page.getActiveEditor(), false);
                }
            }
        }

    }

    /**
     * Validates the trimmed name, then inserts or updates through the model according to
     * updateFlag. In edit mode a name that belongs to another group can, on confirmation, merge
     * this group into that one. When isUpdated ends false the table and form are reloaded.
     */
    public void saveFoodGroup()
    {
        // updateFlag is FALSE when adding new FoodGroup
        // updateFlag is TRUE when editing existing FoodGroup

        if (model == null)
            model = new FoodGroupModel();

        // Trimming makes a name of spaces count as empty, so it is refused with an info message
        // and the page stays dirty.
        String groupName = textGroupName.getText().trim();
        if (groupName.isEmpty())
        {
            // warn that name shouldn't be empty
            showInfoMessage(Messages.getString("FoodGroupDetailsPage.nameEmpty.msg"));
        }
        else
        {
            // Build a Group object from the form data
            Group group = new Group();
            group.setName(groupName);
            group.setPerishable(btnPerish.getSelection());

            // Use this validation when adding new Group
            if (!updateFlag)
            {
                // Check if the name already exists
                if (!model.isDuplicateGroup(group))
                {
                    // save the new group
                    model.upsert(group, updateFlag);
                    // After a successful insert the page is clean and in edit mode, so pressing
                    // Save again updates the group instead of inserting a second one.
                    isUpdated = false;
                    updateFlag = true; //now should put update mode
                }
                else
                {
                    // warn that name already exists
                    showInfoMessage(Messages.getString("FoodGroupDetailsPage.nameDuplicate.msg"));
                }
            }
            else
            {
                // Keep the id and order of the edited group
                group.setId(input.getId());
                // The edited copy keeps input's id and order so the upsert changes the existing
                // group in place.
                group.setOrder(input.getOrder());

                // The duplicate check for edits is a separate model method from the one used for
                // new groups.
                if (!model.isDuplicateUpdateGroup(group))
                {
                    // save it
                    model.upsert(group, updateFlag);
                    isUpdated = false;
                    input = group;
                }
                else
                {
                    // That name exists, so ask if they want to replace
                    int value = MessageBoxHelper.getInstance().displayMessageBox("Replace Food Group?", "That Food Group already exists! Would you like to\nreplace this Food Group with the other one in the list?",
                            SWT.YES | SWT.NO);

                    if (value == SWT.YES)
                    {
                        // Merge path: the group with the typed name is looked up, and the service
                        // is asked to replace the old id with the found group's id.
                        BrandService groupService = ServiceFactory.getInstance().getBrandService();
                        List<Group> groupList = groupService.findGroupByName(group.getName());
                        
                        if (groupList == null || groupList.size() == 0)
                        {
                            // No group with that name found; nothing to replace
                        }
                        else
                        {
                            // Group already exists
                            Group newGroup = groupList.get(0);
                            // The service receives both ids under the keys NEW_ID (the group with
                            // the typed name) and OLD_ID (the group being edited).
                            Map map = new HashMap();
                            map.put("NEW_ID", newGroup.getId());
                            map.put("OLD_ID", input.getId());
                            groupService.replaceFoodGroup(map);

                            // The lookup runs again after the replacement, and the edited group is
                            // deleted only if the named group can still be found.
                            groupList = groupService.findGroupByName(group.getName());
                            if (groupList == null || groupList.size() == 0)
                            {
                                // No group with that name found; keep the current one
                            }
                            else
                            {
                                // Delete the old group and show the remaining one
                                groupService.deleteGroup(input.getId());
                                // The surviving group becomes input, so the refresh below shows it
                                // instead of the deleted one.
                                input = groupList.get(0);
                                isUpdated = false;

                            }

                        }

                    }

                }
            }

            // Runs only when the save went through, so the table and form are reloaded and the
            // row with the typed name is reselected.
            if (!isUpdated)
            {
                tableViewer.refresh();
                refresh();
                EditorHelper.getInstance().setTableViewerSelection(tableViewer,group.getName());
            }
        }
    }

	/**
	 * Replaces the viewer that saves refresh and that setInputObject and row reselection read.
	 */
	public void setViewer(TableViewer viewer)
	{
		this.tableViewer = viewer;
	}

	/**
	 * Move methods pass positions or groups straight to the model without touching the form or the
	 * dirty flag.
	 */
	public void moveUpFoodGroupDetails(int pos)
	{
		model.moveUp(pos);
	}
	
	public void moveGroup(final Group fromGroup, final Group toGroup) {
		model.moveGroup(fromGroup, toGroup);
	}

	public void moveDownFoodGroupDetails(int pos)
	{
		model.moveDown(pos);
	}
	
    /**
     * Uses the group image loaded in initialize as the icon of the message box.
     */
    private void showInfoMessage(String msg) 
    {
        MessageBoxHelper.getInstance().displayMessageBox("Wait!", msg, image);
    }

    /**
     * Any edit of the name text, including text set by code, marks the page dirty and notifies the
     * master block.
     */
    class MyModifiedListener implements ModifyListener	
    {
		@Override
		public void modifyText(ModifyEvent e) 
		{
            isUpdated = true;
			masterBlock.fireDirtyStateChanged();
		}
    }

	/**
	 * Toggling the perishable check box marks the page dirty in the same way.
	 */
	class MySelectionAdapter extends SelectionAdapter
	{
        public void widgetSelected(SelectionEvent e) 
        {
            isUpdated = true;
			masterBlock.fireDirtyStateChanged();
        }
	}

    /**
     * Loads the current table selection into the form
     */
	public void setInputObject() 
	{
		// The cast assumes the viewer returns a StructuredSelection; an empty selection leaves
		// input and the form unchanged.
		StructuredSelection sel = (StructuredSelection)tableViewer.getSelection();
		if (!sel.isEmpty()) 
		{
			input = (Group) sel.getFirstElement();
			update();
		}
	}
}
