/*
 * Builds the right-click pop-up menu for a recipe table through a lazily created singleton. The
 * top-level items are Open in New Tab, E-Mail and Print, then an Export cascade with three
 * sub-items, then Copy, Duplicate and Delete. Every item gets a selection listener constructed
 * with this helper and the shared viewer. Some listeners also get the editor part, or the selected
 * folder and a second table viewer.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorPart;

public class RecipePopUpHelper {
	private static RecipePopUpHelper instance;
	
	/**
	 * The constructor is private, so getInstance is the only way to obtain the helper.
	 */
	private RecipePopUpHelper() {
		
	}
	
	public static RecipePopUpHelper getInstance() {
		// The instance is created on the first call and reused by every later call.
		if (RecipePopUpHelper.instance==null) {
			RecipePopUpHelper.instance=new RecipePopUpHelper();
		}
		return RecipePopUpHelper.instance;
	}
	
	public final Menu buildMenu(final Composite parent, final TableViewer sharedViewer,	final IEditorPart sharedEditorPart, 
			final Folder selectedFolder,
			final TableViewer tv) {
		// The menu is created on the parent's shell with POP_UP style and handed back unattached,
		// so the caller decides where it is shown.
		final Menu menu = new Menu(parent.getShell(), SWT.POP_UP);
    	    	    	
    	MenuItem miItem = new MenuItem(menu, SWT.PUSH);
    	miItem.setText("Open in New Tab");
    	// Icons are looked up by key from the plugin activator's image registry.
    	miItem.setImage(PluginActivator.getDefault().getImage("newrecipe"));
    	miItem.addSelectionListener(new ShareSelectionListener(this, sharedViewer));

    	miItem = new MenuItem(menu, SWT.PUSH);
    	miItem.setText("E-Mail");
    	miItem.addSelectionListener(new OpenSelectionDialogListener(this, sharedViewer, sharedEditorPart));
    	miItem.setImage(PluginActivator.getDefault().getImage("email"));

    	miItem = new MenuItem(menu, SWT.PUSH);
    	miItem.setText("Print");
    	miItem.addSelectionListener(new ShowRecipeViewListener(this, sharedViewer));
    	miItem.setImage(PluginActivator.getDefault().getImage("print"));

    	// This CASCADE item has no listener of its own and only opens the export sub-menu.
    	miItem = new MenuItem(menu, SWT.CASCADE);
    	miItem.setImage(PluginActivator.getDefault().getImage("export_16"));    	
    	miItem.setText("Export");
    	
    	// Creating the menu with the pop-up as its parent makes it a drop-down that belongs to the
    	// pop-up and is disposed along with it.
    	final Menu exportMenu = new Menu(menu);
    	miItem.setMenu(exportMenu);
    	
    	// The three export items are added to exportMenu, not to the top-level menu.
    	miItem = new MenuItem(exportMenu, SWT.PUSH);
    	miItem.setText("Export to HTML");
    	miItem.addSelectionListener(new RecipeGroupSelectionListener(this, sharedViewer));

    	miItem = new MenuItem(exportMenu, SWT.PUSH);
    	miItem.setText("Export to Text");
    	miItem.addSelectionListener(new ExportSelectionListener(this, sharedViewer));

        miItem = new MenuItem(exportMenu, SWT.PUSH);
    	miItem.setText("Export to Cook'n File");
    	miItem.addSelectionListener(new ExportRecipeListener(this, sharedViewer));

    	// The remaining items also receive the selected folder and the second table viewer, so
    	// those arguments matter only for them.
    	miItem = new MenuItem(menu, SWT.PUSH);
    	miItem.setText("Copy");
    	miItem.setImage(PluginActivator.getDefault().getImage("copy"));
    	miItem.addSelectionListener(new AddToBookshelfListener(this, sharedViewer, selectedFolder, tv));

    	miItem = new MenuItem(menu, SWT.PUSH);
    	miItem.setText("Duplicate");
    	miItem.setImage(PluginActivator.getDefault().getImage("duplicate"));
    	miItem.addSelectionListener(new AddToBookshelfBusyListener(this, sharedViewer, selectedFolder, tv));
    	
    	miItem = new MenuItem(menu, SWT.PUSH);
    	miItem.setText("Delete");
    	miItem.setImage(PluginActivator.getDefault().getImage("delete11"));
    	miItem.addSelectionListener(new FolderAssignListener(this, sharedViewer, selectedFolder, tv));
    	    	
    	return menu;
    }
}
