/*
 * Asks for the name of a brand missing from an ingredient's brand combo, then either adds it at
 * once or hands it to the brands editor. Enter, Escape and the two buttons of the shell built in
 * open() lead to performOk or performCancel. performOk rejects a blank name, then
 * displayMessageForNewFood picks the path: Quick Add stores and links the brand in addBrand, and
 * Setup fills in the brands editor and notifies the recipe editor. Each finished choice disposes
 * the shell.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.editors.BrandsFormEditorInput;
import com.taldelin.dralevia.ui.editors.BrandsSimpleFormEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import sandbox.CustomFormToolKit;

public class AddNewBrandDialog extends Dialog {
	
	
	private Button btnOk;
	private Button btnCancel;
	private Text txtBrandName;
	/**
	 * Supplies the viewer, the brand proposals and their indices; performCancel and addBrand
	 * dereference it, so the dialog relies on the six-argument constructor.
	 */
	private BrandsColumnEditingSupport brandsColumnEditingSupport = null;
	private CCombo combo;
	private Ingredient ingredient;
	private Shell shell;
	/**
	 * 0 on open, -1 after cancel, Window.OK after Quick Add or Setup.
	 */
	private int returnVal;
	
	/**
	 * -1 means no food is known; performOk then does nothing and the dialog stays open.
	 */
	private long foodId = -1;
	/**
	 * Index of each button in the label array of displayMessageForNewFood, which
	 * MessageDialog.open() returns.
	 */
	private final int QUICK_ADD = 0;
	private final int SETUP = 1;
	
	private RecipeEditor recipeEditor = null;
	private static ILog logger = PluginActivator.getDefault().getLog();
	
	public AddNewBrandDialog(Shell parent) {
		super(parent);
	}
	
	public AddNewBrandDialog(Shell parent,BrandsColumnEditingSupport brandsColumnEditingSupport,CCombo brandCombo,long foodId,Ingredient ingredient,RecipeEditor editor) {
		super(parent);
		shell = parent;
		this.brandsColumnEditingSupport = brandsColumnEditingSupport;
		this.combo = brandCombo;
		this.foodId = foodId;
		this.ingredient = ingredient;
		this.recipeEditor = editor;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#close()
	 */
	public boolean close() {
		return super.close();
	}
	
	public int open() {
		returnVal = 0;
		Shell parent = getParentShell();
		shell = new Shell(parent,16844832);
		shell.setText("Add New Brand");	
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		shell.setLayout(layout);
		shell.setLayout(new GridLayout());
		CustomFormToolKit toolkit = new CustomFormToolKit(shell.getDisplay());
		
		Composite serveComp = toolkit.createComposite(shell);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		serveComp.setLayout(layout);
		GridData gData = new GridData(SWT.CENTER,SWT.CENTER,true,false,1,1);
		gData.verticalIndent = 10;
		serveComp.setLayoutData(gData);
		shell.setLayoutData(gData);
		
		Label label = toolkit.createLabel(serveComp, "Brand Name");
		gData = new GridData(64);
		label.setLayoutData(gData);
		
		txtBrandName = toolkit.createText(serveComp, "",SWT.SINGLE);
		gData = new GridData();
		gData.widthHint = 150;
		txtBrandName.setLayoutData(gData);
		
		// Enter confirms and Escape cancels, checked on both key press and key release.
		txtBrandName.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				if(e.character == SWT.CR) {
					performOk();
				} else if(e.character == SWT.ESC) {
					performCancel();
				}
				
			}
			public void keyPressed(KeyEvent e) {
				if(e.character == SWT.CR) {
					performOk();
				} else if(e.character == SWT.ESC) {
					performCancel();
				}
			}
		});
		
		Composite buttonComp = toolkit.createComposite(shell);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonComp.setLayout(layout);
		gData = new GridData(SWT.CENTER,SWT.CENTER,false,false,1,1);
		gData.verticalIndent = 10;
		buttonComp.setLayoutData(gData);

		btnOk = toolkit.createButton(buttonComp, "&OK", SWT.PUSH);
		gData = new GridData();
		gData.widthHint = 60;
		btnOk.setLayoutData(gData);
		btnOk.addSelectionListener(new OkButtonSelectionListenerAdp());
		
		btnCancel = toolkit.createButton(buttonComp, "&Cancel", SWT.PUSH);
		// Reuses the OK button's layout data, so both buttons are 60 pixels wide.
		btnCancel.setLayoutData(gData);
		btnCancel.addSelectionListener(new CancelButtonSelectionListenerAdp());
		
		shell.setBackground(serveComp.getBackground());
		shell.setSize(300,120);
		// Center the dialog over its parent
		Rectangle shellBounds = parent.getBounds();
		Point dialogSize = shell.getSize();
		// With a parent at (100, 50) sized 1000 by 800, the 300 by 120 popup lands at x = 100 +
		// 700/2 = 450 and y = 50 + 680/2 = 390.
		shell.setLocation(shellBounds.x + (shellBounds.width - dialogSize.x)/2, shellBounds.y + (shellBounds.height - dialogSize.y)/2);
		shell.open();		
		return returnVal;		
	}
	
	class OkButtonSelectionListenerAdp extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			performOk();
		}
	}
	
	class CancelButtonSelectionListenerAdp extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			performCancel();
		}
	}
	
	private void performCancel() {
		// Marks the dialog cancelled, closes it and restarts editing of column 5 for the
		// ingredient, so the user is back in the table.
		returnVal = -1;
		shell.dispose();
		((TableViewer)brandsColumnEditingSupport.getViewer()).editElement(ingredient,5);
	}
	
	private void performOk() {
		String brandName = txtBrandName.getText().trim();
		// A name that is empty after trimming shows a warning and keeps the dialog open with focus
		// in the field.
		if(brandName.isEmpty()) {
			Image image = PluginActivator.
                getDefault().getImage("recipe"); 
			MessageBoxHelper.getInstance().displayMessageBox("Wait!","You must enter a name", image);
			txtBrandName.forceFocus();
			return;
		} 
		
		if(foodId == -1)
			return;
		
		// 0 runs Quick Add, 1 runs Setup, and any other result, such as the Cancel button's 2, is
		// treated as a cancel.
		int value = displayMessageForNewFood(brandName);
		
		if(value == QUICK_ADD) {
			addBrand(brandName,true);
			returnVal = Window.OK;
			shell.dispose();
		}else if (value == SETUP) {
			// Opens the brands editor by its editor id and passes the name to its details page,
			// linked to the ingredient's food only when that food has an id.
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {				
				BrandsSimpleFormEditor part = 
						(BrandsSimpleFormEditor)activePage.openEditor(new BrandsFormEditorInput("Brands Editor"), "com.taldelin.dralevia.ui.editors.BrandsEditor");
				BrandsMasterDetailsPage brandsEditor = part.getBrandsMasterDetailsPage();
				if(ingredient.getFood()!= null && ingredient.getFood().getId()!= null)
					brandsEditor.getMasterBlock().getDetailsPage().addBrandDetails(brandName,true,ingredient.getFood().getId());
				else
					brandsEditor.getMasterBlock().getDetailsPage().addBrandDetails(brandName,false,-1L);
				// Lets the recipe editor know that Setup was chosen for this ingredient.
				recipeEditor.setBrandSetupClickedAndIngredient(true, ingredient);
			} catch (PartInitException e) {
				// A failure to open the editor is logged; the dialog then closes with Window.OK as
				// on success.
				e.printStackTrace();
				IStatus status = new Status(4, "com.taldelin.dralevia.ui", e.getMessage(), e);
         		logger.log(status);
			}
			returnVal = Window.OK;
			shell.dispose();	
		} else {
			performCancel();
		}
		
	}
	
	/**
	 * Stores a new brand, links it to foodId, reloads the brand proposals and selects the new name
	 * in the combo by its position there. With focus set it refocuses the combo and restarts cell
	 * editing; otherwise it assigns the brand to the ingredient directly. Returns the id used for
	 * the link.
	 */
	private long addBrand(String brandName,boolean focus) {
		BrandService brandService = ServiceFactory.getInstance().getBrandService();
		Brand brand = new Brand();
		brand.setName(brandName);
		brandService.createBrand(brand);
		// The highest brand id after the insert is taken as the id of the brand just created.
		int maxBrandId = brandService.getMaxBrandId();
		brandService.addBrandToFood(foodId, maxBrandId);
		brandsColumnEditingSupport.populateBrandProposals(foodId);
		combo.select(brandsColumnEditingSupport.indexOf(brandName));
		if(focus) {
			combo.forceFocus();
			((TableViewer)brandsColumnEditingSupport.getViewer()).editElement(ingredient,5);
		} else {
			ingredient.setBrand(brand);
		}
		return maxBrandId;
	}
	
	/**
	 * Shows a three-button question with Quick Add as the default button and returns the index of
	 * the button pressed.
	 */
	private int displayMessageForNewFood(String name) {
		String title = "New Brand?";
		String msg = "";
		MessageDialog dialog = null;
		
		Image image = PluginActivator.
                getDefault().getImage("recipe"); 
		String[] buttonLabels = {Messages.getString("IngredientsDetailsPage.dialog.quickAdd"),Messages.getString("IngredientsDetailsPage.dialog.setup"),Messages.getString("IngredientsDetailsPage.dialog.cancel")};
		
		// Doubling each ampersand keeps it visible in the dialog text instead of being read as a
		// mnemonic marker, so "Oil & Vinegar" is written as "Oil && Vinegar".
		msg = name.replace("&", "&&")+" is not on the brand list. \n\n"+
				"To automatically add "+name.replace("&", "&&")+" to the brand list, click Quick Add.  You can enter more detailed information later.\n"+
					"\nTo enter the detailed information now, click Setup.";
		dialog = new MessageDialog(shell,title,image,msg,MessageDialog.QUESTION,buttonLabels,0);	
		return dialog.open();	
	}

}
