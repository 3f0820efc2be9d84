package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the selected menus down one place. With nothing selected, it shows a prompt and moves
 * nothing.
 */
public class MenuHomeEditor$DownButtonSelectionListenerAdp extends SelectionAdapter {
    /**
     * Pointer back to the editor so we have easy access to the
     * components within the editor.
     */
    private MenuHomeEditor editor;
    
    /**
     * Constructor
     */
    public MenuHomeEditor$DownButtonSelectionListenerAdp(MenuHomeEditor editor) {
        this.editor = editor;
    }
    
   @Override
    public void widgetSelected(SelectionEvent e) {
       ISelection sel = editor.menuTable.getSelection();

       // Any selection that is not structured is ignored without a message.
       if(!(sel instanceof IStructuredSelection)) return;

       if( ((IStructuredSelection)sel).isEmpty() ) {

           NotificationService.getInstance().showInfo(
                   AppMessages.getMessage("wait"),
                   AppMessages.getMessage("select.menu"), editor.titleImage);
           return;
       }

       CookbookActions.moveSelectionDown( (IStructuredSelection)sel,
               editor.planner, editor.menuTable);
    }
}
