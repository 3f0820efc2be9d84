/*
 * Builds the master side of a food-group master/details form: a titled section with a table of
 * Group objects, a column of Up, Down, Add and Delete buttons, and drag-and-drop reordering inside
 * the table. Selection changes in the table are forwarded to the managed form, so the inherited
 * details part shows the FoodGroupDetailsPage registered for Group. The buttons, double-click and
 * drop handlers first get that details page, give it a fresh FoodGroupModel and the viewer, and
 * then call its add, edit, delete or move methods. After each change they refresh the viewer and
 * restore a sensible selection.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.ui.editors.FoodGroupFormEditorInput;
import com.taldelin.dralevia.ui.editors.FoodGroupModel;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.Section;

import sandbox.CustomFormToolKit;

public class FoodGroupPropertiesBlock extends MasterDetailsBlock
{
    /**
     * Owning form page; its editor input supplies the table rows, and fireDirtyStateChanged casts
     * it to FoodGroupMasterPage.
     */
    private FormPage page;
    private TableViewer viewer; 
    private Table table;
    
    public static final String MOVE_UP = "UP";
	public static final String MOVE_DOWN = "DOWN";
    
	public IManagedForm _mform = null; 
	public CustomFormToolKit toolkit;
	
	// Details page
	private FoodGroupDetailsPage detailsPage = null;

    public FoodGroupPropertiesBlock(FormPage page)
    {
        this.page = page;
    }
    
    //Log4j Logger		
	private static Logger logger = Logger.getLogger(FoodGroupPropertiesBlock.class);

    /**
     * Supplies the table rows from the model of the page editor's FoodGroupFormEditorInput.
     */
    class MasterContentProvider implements IStructuredContentProvider
    {
        public Object[] getElements(Object inputElement)
        {
            // The viewer input is set to a plain Object in createMasterPart, so this test fails
            // for it and the fallback below supplies the rows.
            if (inputElement instanceof FoodGroupFormEditorInput)
            {
            	FoodGroupFormEditorInput input = (FoodGroupFormEditorInput) page.getEditor().getEditorInput();
                return input.getModel().getContents();
            }
            return new FoodGroupFormEditorInput("").getModel().getContents();
        }
        
        public void dispose()
        {}
        
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {}
    }

    /**
     * Every column shows the group name; the cast assumes each row is a Group.
     */
    class MasterLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        public String getColumnText(Object obj, int index)
        {
            return ((Group)obj).getName();
        }
        
        public Image getColumnImage(Object obj, int index)
        {
            if (obj instanceof Group)
                return PluginActivator.getDefault().getImage("group");
            return null;
        }
    }

    protected void createMasterPart(final IManagedForm managedForm, Composite parent)
    {
	  	toolkit = new CustomFormToolKit(managedForm.getForm().getDisplay());
	     
	    // The section containing everything 
	    Section section = toolkit.createSection(parent, Section.TITLE_BAR);
	    // The section spans two columns of the parent layout; its client uses two columns, the
	    // table on the left and the button column on the right.
	    section.setText(Messages.getString("FoodGroupPropertiesBlock.sname"));
	    
	    section.marginWidth = 10;
	    section.marginHeight = 5;
	    GridData gd = new GridData(GridData.FILL_BOTH);
	    gd.horizontalSpan = 2;
	    section.setLayoutData(gd);
		    
	    // Client composite for the table and buttons
	    Composite client = toolkit.createComposite(section, SWT.WRAP);
	    GridLayout clayout = new GridLayout();
	    clayout.numColumns = 2;
	    clayout.marginBottom = 10;
	    clayout.marginHeight = 2;
	    client.setLayout(clayout);
		    
	    // Create a separator line at bottom of client composite
	    createCompositeSeparator(managedForm, section);
	    	    
	    gd = new GridData(GridData.FILL_BOTH);
	    table = toolkit.createTable(client, SWT.VIRTUAL);
	    gd.heightHint = 20;
	  	gd.widthHint = 200;
	  	gd.horizontalIndent = 5;
	  	
	    table.setLayoutData(gd);
	    toolkit.paintBordersFor(client);
	    
	    // Button composite
	    Composite btnClient = toolkit.createComposite(client, 1);
	    GridLayout blayout = new GridLayout();
	    gd = new GridData(SWT.CENTER,
	      SWT.TOP, false, true, 1, 1);

	    blayout.numColumns = 1;
	    btnClient.setLayout(blayout);
	    btnClient.setLayoutData(gd);
	    
	    Button button = getButton(managedForm, btnClient, Messages.getString("FoodGroupPropertiesBlock.up"));
	    button.setImage(PluginActivator.getDefault().getImage("up"));
	    
	    button = getButton(managedForm, btnClient, Messages.getString("FoodGroupPropertiesBlock.down"));
	    button.setImage(PluginActivator.getDefault().getImage("down"));
	    
	    // The empty label leaves a gap between the Up/Down pair and the Add/Delete pair.
	    Label dummy = toolkit.createLabel(btnClient, ""); //$NON-NLS-1$
	    dummy.setLayoutData(new GridData());
	    
	    button = getButton(managedForm, btnClient, Messages.getString("FoodGroupPropertiesBlock.add"));
	    button.setImage(PluginActivator.getDefault().getImage("equivAdd"));
	    
	    button = getButton(managedForm, btnClient, Messages.getString("FoodGroupPropertiesBlock.delete"));
	    button.setImage(PluginActivator.getDefault().getImage("delete"));

	    section.setClient(client);
		    
	    final SectionPart spart = new SectionPart(section);
	    managedForm.addPart(spart);
	         
	    viewer = new TableViewer(table);
	    // An empty selection is replaced by a dummy Group so the details part keeps showing the
	    // Group page and does not go blank.
	    viewer.addSelectionChangedListener( new ISelectionChangedListener ()
	    {
	    	public void selectionChanged (SelectionChangedEvent event )
	        {
	    		ISelection selection = event.getSelection ();
	            
	    		if(selection.isEmpty ())
	            	selection = getDummySelection ();
	    		managedForm.fireSelectionChanged (spart,selection);
	        }
	    });
	    
	    viewer.setContentProvider(new MasterContentProvider());
	    viewer.setLabelProvider(new MasterLabelProvider());
	    // Installs a new FoodGroupModel on the details page before editing, as the button handler
	    // does before its actions.
	    viewer.addDoubleClickListener(new IDoubleClickListener()
    	{
    		// Double clicking opens an edit dialog
    		public void doubleClick(DoubleClickEvent event)
    		{
    			// Use a new model instance for the group and edit it via editFoodGroupDetails.
    			detailsPage.setModel(new FoodGroupModel());
    			detailsPage.editFoodGroupDetails();
    		}
    	});
	    // The content provider does not read this object when it picks the rows.
	    viewer.setInput(new Object());
	    
	    // Enable drag/drop
	    Transfer[] stransfers = new Transfer[] {TextTransfer.getInstance()};
	    DragSource source = new DragSource(viewer.getTable(), DND.DROP_MOVE);
	    source.setTransfer(stransfers);
	   
	    // Drag data is not filled in; the drop handler reads the moved row from the viewer
	    // selection instead of the transfer.
	    source.addDragListener(new DragSourceAdapter()
		 {
			 	public void dragSetData(DragSourceEvent event )
			 	{
			 		logger.debug("draging..");
			 	}
		 });
	    
	    Transfer[] transfers = new Transfer[] {TextTransfer.getInstance()};
	    DropTarget dt = new DropTarget(viewer.getTable(), DND.DROP_MOVE);
	    dt.setTransfer(transfers);
	    dt.addDropListener(new ViewerDropAdapter(viewer)
	    {
	    	public boolean performDrop(Object data)
	    	{
	    		return true;
	        }
	        // Every drop location and operation is accepted; the move itself happens in
	        // dropAccept.
	        public boolean validateDrop(Object target, int operation, TransferData transferType)
	        {
	         	return true;
	        }
	        public void dropAccept(DropTargetEvent event)
	        {
	        	logger.debug("getCurrentLocation()" + getCurrentLocation());
	        	logger.debug("getCurrentTarget()" + getCurrentTarget());
	        	logger.debug("getSelectedObject()" + getSelectedObject());
	        	logger.debug(viewer.getTable().getSelectionIndex());
	        	
	        	// 1) Get the current Details Page - Details Part
	        	FoodGroupDetailsPage typeOneDP = (FoodGroupDetailsPage)detailsPart.getCurrentPage();
	        	if(typeOneDP == null)
	        	{
	        		selectFirstItem();
	        		typeOneDP = (FoodGroupDetailsPage)detailsPart.getCurrentPage();
	        	}
	        	typeOneDP.setModel(new FoodGroupModel());
	    		typeOneDP.setViewer(viewer);
	    		// The dragged row is the viewer's selected object and the row under the pointer is
	    		// the target; both are cast to Group.
	    		typeOneDP.moveGroup((Group)getSelectedObject(), (Group)getCurrentTarget());
	    		
	    		// Repaint the table
	    		viewer.refresh();
	    		
	        }
	    });     
    }
    
    /**
     * Creates a 75-pixel-wide push button; every button shares the same listener type, which
     * dispatches on the button text.
     */
    private Button getButton(IManagedForm mform,Composite composite,String label)
    { 
	    GridData gd2 = new GridData(SWT.CENTER,
	    SWT.TOP, true, true, 1, 1);
	    gd2.widthHint = 75;
	    
	    Button button = toolkit.createButton(composite, label, SWT.PUSH);
	   
	    button.addSelectionListener(new ButtonSelectionListenerAdp());
	    button.setLayoutData(gd2);
	    return button; 
    }
    
       
	/**
	 * Create a separator at the bottom of the composite.
	 * @param mform
	 * @param composite
	 */
    private void createCompositeSeparator(IManagedForm mform, Composite composite)
    {
    	// The separator spans both columns and is 2 pixels high.
    	Control sep = toolkit.createCompositeSeparator(composite);
        GridData gd = new GridData(GridData.FILL_BOTH, GridData.FILL_BOTH, false, false, 2, 1);
		gd.horizontalSpan = 2;
	    gd.heightHint = 2;
	    sep.setLayoutData(gd);
    }
    
    protected void createToolBarActions(IManagedForm managedForm)
    {}
    
    protected void registerPages(DetailsPart detailsPart)
    {
    	// Registers the details page for Group, then selects a dummy Group so the details part
    	// shows that page before the user picks a row.
    	detailsPage = new FoodGroupDetailsPage(viewer,this);
    	detailsPart.registerPage(Group.class, detailsPage);
    	viewer.setSelection(getDummySelection());
    }
    
    /**
     * The selection holds a new, unsaved Group with an empty name, never a row of the table.
     */
    private ISelection getDummySelection ()
    {
    	Group group = new Group();
		group.setName("");
		ISelection selection = new StructuredSelection(group);
		return selection;
    }
    
    /**
	 * Button selection listener.
	 */
	 class ButtonSelectionListenerAdp extends SelectionAdapter
	 {
	     /**
	      * The button is identified by comparing its text, ignoring case, with the localized
	      * labels, so two buttons with the same label text would run the same branch.
	      */
	     public void widgetSelected(SelectionEvent e)
	     {
	    	 Button selectedBtn = (Button)e.getSource();
	    	 
	    	 logger.debug(table.getSelectionIndex());
	    	 // 1) Get the current Details Page - Details Part
	    	 FoodGroupDetailsPage typeOneDP = (FoodGroupDetailsPage)detailsPart.getCurrentPage();
	    	 if(typeOneDP == null)
	    	 {
	    		 selectFirstItem();
	    		 typeOneDP = (FoodGroupDetailsPage)detailsPart.getCurrentPage();
	    	 }
	    	 typeOneDP.setModel(new FoodGroupModel());
	    	 typeOneDP.setViewer(viewer);
	    	 
	    	 // 2) Perform action based on selected button
	    	 if(selectedBtn.getText().equalsIgnoreCase(Messages.getString("FoodGroupPropertiesBlock.add")))
	    	 {
	    		 typeOneDP.addFoodGroupDetails();	
	    	 }
	    	 else if(selectedBtn.getText().equalsIgnoreCase(Messages.getString("FoodGroupPropertiesBlock.delete")))
	    	 {
	    		 deleteFoodGroup(typeOneDP);
	    	 }
	    	 else if(selectedBtn.getText().equalsIgnoreCase(Messages.getString("FoodGroupPropertiesBlock.edit")))
	    	 {
	    		 IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
	    		 Group firstElement = (Group)selection.getFirstElement();

	    		 if(selection.isEmpty())
				 {
					MessageBoxHelper.getInstance().displayMessageBox("Edit Food Group?", "Select a Food Group to edit.",PluginActivator.getDefault().getImage("unit"));
					return;
				 }
	    		 
	    		 typeOneDP.editFoodGroupDetails();
	    	 }
	    	 else if(selectedBtn.getText().equalsIgnoreCase(Messages.getString("FoodGroupPropertiesBlock.up")))
	    	 {
	    		 // The group is saved before the move so it can be found again by id after
	    		 // refresh, because its row index has changed.
	    		 IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
	    		 Group selectedGroup = (Group)selection.getFirstElement();
	    		 
	    		 typeOneDP.moveUpFoodGroupDetails(table.getSelectionIndex());
	    		 viewer.refresh();
	    		 if(selectedGroup != null)
	    			 reSelectSelectedItem(selectedGroup); 
	    	 }
	    	 else if(selectedBtn.getText().equalsIgnoreCase(Messages.getString("FoodGroupPropertiesBlock.down")))
	    	 {  
	    		 // After moving down, the selection follows the row to the next index; for
	    		 // example, a row at index 2 is then selected at index 3.
	    		 int selectedIndex = table.getSelectionIndex();
	    		 typeOneDP.moveDownFoodGroupDetails(table.getSelectionIndex());
	    		 viewer.refresh();
	    		 EditorHelper.getInstance().setTableViewerSelection(selectedIndex+1, viewer);
	    	 }
	    	 
	    }
	 }
	 
	/**
	 * Asks the details page to delete the selected group; nothing changes unless it returns
	 * SWT.YES.
	 */
	public void deleteFoodGroup(FoodGroupDetailsPage typeOneDP)
	{
		IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
		Group firstElement = (Group)selection.getFirstElement();
		
		if(selection.isEmpty())
		{
			MessageBoxHelper.getInstance().displayMessageBox("Delete Food Group?", "Select a Food Group to delete.",PluginActivator.getDefault().getImage("unit"));
			return;
		}
		// The old index is reselected after the refresh; it now holds the row that followed the
		// deleted one.
		int index = viewer.getTable().getSelectionIndex();
		
		int value = typeOneDP.deleteFoodGroupDetails();
		
        if(value == SWT.YES)
        {
	        viewer.refresh();
	        EditorHelper.getInstance().setTableViewerSelection(index, viewer);
	        detailsPage.setInputObject();
        }
	}
	 
	 private void selectFirstItem ()
	 {
		EditorHelper.getInstance().setTableViewerFirstElementSelected(viewer);
	 }
	 
	 public FoodGroupDetailsPage getDetailsPage()
	 {
		 return detailsPage;
	 }
	 
	 /**
	  * Finds the row whose Group id equals the given one, selects it and scrolls the table so the
	  * selection is visible.
	  */
	 private void reSelectSelectedItem (Group selGroup)
	 {
		 TableItem[] items = viewer.getTable().getItems();

		 for(int i = 0; i < items.length; i++)
		 {
			 TableItem item = items[i];
			 Group group = (Group)item.getData();
			 
			 if(group.getId().equals(selGroup.getId()))
			 {
				 viewer.setSelection(new StructuredSelection(items[i].getData()));
				 break;
			 }
		 }
		 viewer.getTable().showSelection();
	 }
	 
	 public void fireDirtyStateChanged()
	 {
	 	((FoodGroupMasterPage)page).fireDirtyStateChanged();
	 }
	 
	 /**
	  * Exposes the sash form inherited from MasterDetailsBlock, which holds the master and details
	  * parts.
	  */
	 public SashForm getSashForm ()
	 {
		return sashForm;
	 }
	 
}
