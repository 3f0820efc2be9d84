/*
 * Builds the right-click pop-up menu for chapter tables and attaches one listener object to each
 * command. A single shared helper is handed out by getInstance. createMenu passes that helper and
 * the primary viewer to each listener, and Paste and Delete also get a second viewer. Icons come
 * from the plugin's image registry by key. The returned menu is owned by the parent's shell and is
 * not set on any control here, so the caller must attach it.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

 public class ChapterPopUpHelper
 {
    private static ChapterPopUpHelper instance;
    
    private ChapterPopUpHelper()
    {}
    
    public static ChapterPopUpHelper getInstance()
    {
       // The helper is created on the first call, and the same object is returned on every later
       // call.
       if (instance == null) 
       {
          instance = new ChapterPopUpHelper();
       }
       return instance;
    }

    /**
     * Creates the popup menu. 
     * @param parent the parent Composite
     * @param viewer the TableViewer object 
     * 
     * @return the Menu
     */
    public final Menu createMenu(Composite parent, final TableViewer viewer, 
    	final TableViewer anotherViewer)
    {
        // creates a popup menu:
        Menu menu = new Menu(parent.getShell(), SWT.POP_UP);

        // create menu actions
        MenuItem mi = new MenuItem(menu, SWT.PUSH);
        mi.setText("Open in New Tab");
        mi.setImage(PluginActivator.getDefault().getImage("newrecipe"));
        mi.addSelectionListener(new ChapterOpenInNewTabListener(this, viewer)); 

        MenuItem cm = new MenuItem(menu, SWT.PUSH);
        cm.setText("New Recipe");
        cm.setImage(PluginActivator.getDefault().getImage("email"));
        cm.addSelectionListener(new ChapterNewRecipeListener(this, viewer));

        mi = new MenuItem(menu, SWT.PUSH);
        mi.setText("Copy");
        mi.setImage(PluginActivator.getDefault().getImage("copy"));
        mi.addSelectionListener(new ChapterCopyListener(this, viewer));
        
        mi = new MenuItem(menu, SWT.PUSH);
        mi.setText("Paste");
        mi.setImage(PluginActivator.getDefault().getImage("export_16"));
        // Paste and Delete are the only items whose listeners receive anotherViewer in addition to
        // viewer.
        mi.addSelectionListener(new RefreshFoldersListener(this, viewer, 
        	anotherViewer));
        
        mi = new MenuItem(menu, SWT.PUSH);
        mi.setText("Delete");
        mi.setImage(PluginActivator.getDefault().getImage("delete11"));
        mi.addSelectionListener(new ProcessFoldersListener(this, viewer, anotherViewer));

         mi = new MenuItem(menu, SWT.PUSH);
         mi.setText("Print");
         mi.setImage(PluginActivator.getDefault().getImage("print"));
         mi.addSelectionListener(new ChapterPrintListener(this, viewer));

         // cascading Menu for export
         MenuItem importMenu = new MenuItem(menu, SWT.CASCADE);
         importMenu.setImage(PluginActivator.getDefault().getImage("export_16"));
         importMenu.setText("Export");

         // populate the sub-menu
         Menu subMenu = new Menu(menu);
         // Setting subMenu on the cascade item makes Export open it as a submenu. The two items
         // below are added to subMenu, not to the top-level menu.
         importMenu.setMenu(subMenu);

         mi = new MenuItem(subMenu, SWT.PUSH);
         mi.setText("Export to Cook'n File");
         mi.setImage(PluginActivator.getDefault().getImage("export_16"));
         mi.addSelectionListener(new ChapterExportFileListener(this, viewer));

         mi = new MenuItem(subMenu, SWT.PUSH);
         // This is the only entry created without an image.
         mi.setText("Export to Text");
         mi.addSelectionListener(new ChapterExportTextListener(this, viewer));


        // done.
        return menu;

    }

   }
