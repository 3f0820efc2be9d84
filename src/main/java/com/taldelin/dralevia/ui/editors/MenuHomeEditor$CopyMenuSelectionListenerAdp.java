package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.sorting.ContentDisplayOrdinalComparator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.Collections;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;

/**
 * Copies the first selected menu, adds the copy to the shared menus list and re-sorts the list. It
 * then selects the row that was selected before and refreshes the bookshelf view.
 */
public class MenuHomeEditor$CopyMenuSelectionListenerAdp extends SelectionAdapter {
    /**
     * Pointer back to the editor so we have easy access to the
     * components within the editor.
     */
    private MenuHomeEditor editor;
    
    /**
     * Constructor
     */
    public MenuHomeEditor$CopyMenuSelectionListenerAdp(MenuHomeEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        
        // -- Get the selected menu (Should be only one!)
        StructuredSelection selection = (StructuredSelection)editor.menuTable.getSelection();
        
        // -- Inform the user if nothing is selected
        if(selection.isEmpty()) {
            NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"),
                    AppMessages.getMessage("select.menu.to.copy"), editor.titleImage);
            return;
        }
        
        Object selected = selection.getFirstElement();
        if( !(selected instanceof Menu) ) return;
        Menu menu = (Menu)selected;
        
        // -- Copy the menu
        Long copiedMenuId = editor.planner.openEditorWithFlag(menu, null, false);
        if(copiedMenuId == null) return;
        
        // -- Now Put the copy into the UI.
        
        // Grab the newly created, copied, menu
        MenuPlannerService mps = ServiceFactory.getInstance().getMenuPlannerService();
        Menu newMenu = mps.getMenu(copiedMenuId);
        
        // Save the position of the menu being copied
        Table table = editor.menuTable.getTable();
        // Read before setInput rebuilds the table, because the rebuild loses the selection. If the
        // copy sorts earlier, the row at this index may be a different menu.
        int index = table.getSelectionIndex();
        
        // Add the newly created menu to the list in the UI
        BookshelfView.menus.add(newMenu);
        
        // Sort the contents of the table
        Collections.sort(BookshelfView.menus, new ContentDisplayOrdinalComparator());
        
        // Reload the data in the table
        editor.menuTable.setInput(BookshelfView.menus);
        
        // Select the item at the position of the copied menu
        EditorManager.getInstance().selectItemAt(index, editor.menuTable);
        
        // Always null here, so the bookshelf view always ends up with the Menus node selected.
        Object result = null;
        
        // -- Update the items in the bookshelf view
        //    Reload data first
        Object toSelect = result;
        BookshelfView bv = MenuHomeEditor.findBookshelfView();
        if(bv != null) {
            bv.getViewer().refresh();
            
            // Now make the adjustments to the bookshelfview
            if(result == null) {
                bv.select("Menus", null);
            } else {
                bv.select(toSelect, null);
            }
        }
        
    }
}
