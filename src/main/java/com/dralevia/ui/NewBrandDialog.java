/*
 * Small modal window that collects a brand name for the ingredient being edited, then asks whether
 * to quick add the brand or open the brands editor. open builds the shell and wires
 * NewBrandKeyListener, ConfirmSelectionAdapter and CancelSelectionAdapter to the static confirm
 * and to cancel. Those two share the dialog's fields: result, foodId, nameText, the ingredient
 * list and the brand combo. Cancel and quick add dispose the shell and reopen editing of the
 * ingredient's row, while setup disposes it after moving to the brands editor.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.editors.BrandsFormEditorInput;
import com.taldelin.dralevia.ui.editors.BrandsSimpleFormEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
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

/**
 * Dialog that allows the user to add a new brand for the ingredient being
 * edited
 * 
 *
 */
public class NewBrandDialog extends Dialog {	
	private Button okButton;
	private Button cancelButton;
	
	/**
	 * List section whose table viewer is re-edited after quick add or cancel; its indexOf supplies
	 * the combo position of a newly added brand.
	 */
	IngredientListSection ingredientList = null;
	/**
	 * Combo whose selection is moved to the new brand after a quick add.
	 */
	CCombo brandCombo;
	
	Shell shell;
	/**
	 * Outcome code: 0 when opened or finished by quick add or setup, -1 after cancel.
	 */
	int result;
	/**
	 * Food the new brand is attached to; with -1, confirm does nothing for a non-empty name and
	 * the dialog stays open.
	 */
	long foodId = -1;
	private final int QUICK_ADD = 0;
	private final int SETUP = 1;
	
	Text nameText;
	/**
	 * Editor asked to start removing the ingredient when the user picks setup.
	 */
	RecipeEditor recipeEditor = null;
	Ingredient ingredient;
	
	/**
	 * Used for writing log entries
	 */
	static ILog log = PluginActivator.getDefault().getLog();
	
	
	public NewBrandDialog(Shell parentShell, IngredientListSection list, 
			CCombo brandCombo, long parentFoodId, Ingredient ingredient, 
			RecipeEditor editor) {
		super(parentShell);
		this.shell = parentShell;
		this.ingredientList = list;
		this.brandCombo = brandCombo;
		this.foodId = parentFoodId;
		this.ingredient = ingredient;
		this.recipeEditor = editor;
	}

	/**
	 * Attempt to close the dialog
	 */
	public boolean close() {
		return super.close();
	}

	/**
	 * Attempt to open the dialog
	 */
	public int open() {
		// shell.open() below does not block, so open returns this 0 straight away; later outcomes
		// only show up in the result field.
		result = 0;

		Shell parent = getParentShell();

		// A new shell replaces the parent shell stored by the constructor; cancel and confirm
		// dispose this one, not the parent.
		shell = new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER);

		shell.setText(LabelMessages.getMessage("add.new.brand"));
		
		// create a default layout
		final GridLayout gridLayout1 = new GridLayout();
		gridLayout1.marginHeight = 0;
		gridLayout1.marginWidth = 0;
		gridLayout1.numColumns = 1;
		shell.setLayout(gridLayout1);

		shell.setLayout(new GridLayout());
		
		// create the dialog window content
		ThemedFormToolkit toolkit = new ThemedFormToolkit(shell.getDisplay());
		Composite composite = toolkit.createComposite(shell);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		composite.setLayout(layout);
		
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gridData.verticalIndent = 10;
		composite.setLayoutData(gridData);
		shell.setLayoutData(gridData);
		
		Label label = toolkit.createLabel(composite, LabelMessages.getMessage("add.brand.name"));
		GridData labelGridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		label.setLayoutData(labelGridData);

		nameText = toolkit.createText(composite, "", SWT.SINGLE);
		GridData textData = new GridData();
		textData.widthHint = 150;
		nameText.setLayoutData(textData);
		// Enter and Escape in the name field reach confirm and cancel through this listener.
		nameText.addKeyListener(new NewBrandKeyListener(this));
		
		Composite buttonComposite = toolkit.createComposite(shell);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonComposite.setLayout(buttonLayout);
		GridData buttonGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		buttonGridData.verticalIndent = 10;
		buttonComposite.setLayoutData(buttonGridData);
		
		okButton = toolkit.createButton(buttonComposite, ButtonMessages.getMessage("ok"), SWT.PUSH);
		GridData buttonData = new GridData();
		buttonData.widthHint = 60;
		okButton.setLayoutData(buttonData);
		okButton.addSelectionListener(new ConfirmSelectionAdapter(this));
		
		cancelButton = toolkit.createButton(buttonComposite, ButtonMessages.getMessage("cancel"), SWT.PUSH);
		cancelButton.setLayoutData(buttonData);
		cancelButton.addSelectionListener(new CancelSelectionAdapter(this));
				
		shell.setBackground(composite.getBackground());

		
		// The size is fixed before centring so getSize below returns 300 by 120.
		shell.setSize(300, 120);

		// center window in relation to the parent window
		Rectangle bounds = parent.getBounds();
		Point shellSize = shell.getSize();
		// Centres on the parent, e.g. a parent at x 100 with width 900 puts the shell at 100 +
		// (900 - 300) / 2 = 400.
		shell.setLocation(bounds.x + (bounds.width - shellSize.x) / 2,
		                  bounds.y + (bounds.height - shellSize.y) / 2);
		
		shell.open();
		
		return result;
	}
	
	/**
	 * Called by the Cancel button, by Escape in the name field and by the cancel choice in
	 * confirm; editElement reopens column 5 of the ingredient's row.
	 */
	final void cancel() {
		result = -1;
		shell.dispose();
		
		//set the cell back to editable
		((TableViewer)ingredientList.getViewer()).editElement(ingredient, 5);
	}

	/**
	 * Validates the entered name and lets the user quick add the brand or
	 * set it up in the brands editor
	 */
	static void confirm(NewBrandDialog owner) {
		// Trimming first makes a name of only spaces count as empty; the notice is shown, focus
		// returns to the field and the dialog stays open.
		String name = owner.nameText.getText().trim();
		
		if(name.isEmpty()) {
			Image image = PluginActivator.getDefault().getImage("recipe");
			NotificationService.getInstance().showInfo(
				AppMessages.getMessage("wait"),
				AppMessages.getMessage("enter.a.name"), image);
			owner.nameText.forceFocus();
			return;
		}
				
		//brand must have food id
		if(owner.foodId != -1) {
			// Open a dialog that asks the user if he would like to 
			// quick add or go to the setup page.
			String brandName = name.replace("&", "&&");
			String recipeItem = AppMessages.getMessage("new.brand");
			Image image = PluginActivator.getDefault().getImage("recipe");
			// Their indexes 0, 1 and 2 are what dialog.open returns below; the default button is
			// index 0, quick add.
			String[] buttonLabels = {
					ButtonMessages.getMessage("quick.add"),
					ButtonMessages.getMessage("setup"),
					ButtonMessages.getMessage("cancel.with.mnemonic")
				};
			
			// The message template takes the brand name twice.
			String message = AppMessages.getMessage("brand.quick.add.msg", brandName,
					brandName);
			
			MessageDialog dialog = new MessageDialog(
				owner.shell, recipeItem, image, message, MessageDialog.QUESTION, buttonLabels, 0);
			
			// Blocks until a button is chosen or the window is closed.
			int result = dialog.open();
					
			// quick add
			if(result == 0) {
				String actualBrandName = name;
				BrandService brandService = ServiceFactory.getInstance().getBrandService();
						
				// create the brand
				Brand brand = new Brand();
				brand.setName(actualBrandName);
				// The brand is created first because addBrandToFood needs its generated id; both
				// calls use SyncOption.SYNC.
				long brandId = brandService.createBrand(brand, SyncOption.SYNC);
				
				// Assign the brand to the food it has been quick added for
				brandService.addBrandToFood(ServiceFactory.getInstance().getIngredientService()
					.getFoodItem(owner.foodId), brandId, SyncOption.SYNC);
						
				//refresh list and select the newly added item
				owner.ingredientList.refresh(owner.foodId);
				// Refreshing first puts the new name in the list, so indexOf can give its position
				// for the combo.
				owner.brandCombo.select(owner.ingredientList.indexOf(actualBrandName));
				owner.brandCombo.forceFocus();
				
				((TableViewer)owner.ingredientList.getViewer())
					.editElement(owner.ingredient, 5);
				
				owner.result = 0;
				owner.shell.dispose();
				return;
						
			}
			else if(result == 1) {
				// otherwise bring up the brands screen inside the
				// editor with this modal closed
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						
				try {	
					BrandsSimpleFormEditor editor = (BrandsSimpleFormEditor)page.openEditor(
						new BrandsFormEditorInput("Brands Editor"), "com.taldelin.dralevia.ui.editors.BrandsEditor");
						
					BrandsFormPage brandsPage = editor.getBrandsPage();
						
					// Without a stored food id, the search runs with false and -1; otherwise it
					// runs with true and that food's id.
					if(owner.ingredient.getFood() == null ||
						owner.ingredient.getFood().getId() == null) {
						brandsPage.getBrandPart().getSearch().search(
							name, false, -1);
					}
					else {
						brandsPage.getBrandPart().getSearch().search(name, true,
							owner.ingredient.getFood().getId());
					}
							
					// Once the brands editor is open, the ingredient row is handed to the recipe
					// editor for removal.
					owner.recipeEditor.startDeleteIngredient(true, owner.ingredient);
				}
				catch (PartInitException ex) {
					ex.printStackTrace();
					Status status = new Status(
						Status.ERROR, "com.taldelin.dralevia.ui", ex.getMessage(), ex);
					log.log(status);
				}
						
				owner.result = 0;
				owner.shell.dispose();
				return;
			}
			//cancel
			else {
				// Covers the cancel button at index 2 and any other return value from the message
				// dialog.
				owner.cancel();
				return;			
			}
		}
	}
}
