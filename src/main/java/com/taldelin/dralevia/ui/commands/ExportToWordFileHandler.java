/*
 * Exports the cookbook or category selected first in the bookshelf view to a .docx file the user
 * picks. execute reads the selection, asks for a target path and makes sure it ends in .docx,
 * reads the abbreviated-units toggle and asks whether to print nutrition, storing both answers in
 * this handler's fields. It then passes the handler, one-element lists and the path to a
 * WordExportOperation run under a progress dialog. Outcomes are reported through
 * NotificationService, and execute always returns null.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.dralevia.ui.ExportProgressDialog;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExportToWordFileHandler extends AbstractHandler {
    static private final String[] filterNames = new String[] {"Doc Files (*.docx)"}; //$NON-NLS-1$
    static private final String[] filterExtensions = new String[] {"*.docx"}; //$NON-NLS-1$
    /**
     * Reset on each execute from the toggle command's state, before the export operation receives
     * this handler.
     */
    boolean useAbbreviatedUnits = false; // default - no
    /**
     * Reset on each execute from the Yes/No question; only a Yes answer makes it true.
     */
    boolean printNutrition = false; // default - no

    public Object execute(ExecutionEvent event) throws ExecutionException {
       IWorkbenchWindow window= HandlerUtil.getActiveWorkbenchWindowChecked(event);
        
       final Shell shell = window.getShell();
       
       CookBook book = null;
       Category category = null;
       UsageTracker.track(UsageEvent.EXPORT_TO_WORD);
       
       // check if any book selected
       BookshelfView bookShelf = (BookshelfView)(window.getActivePage().findView("com.taldelin.dralevia.ui.views.bookshelfView"));
       // A missing bookshelf view leaves both book and category null, which ends at the
       // nothing-to-export notice.
       if (bookShelf != null) {
           List list = ActiveContentHelper.getSelectedBookshelfItems(bookShelf);
           if (!list.isEmpty()) {
               // Only the first selected item counts: a selection of [category, book] exports the
               // category only, and a first item of any other type exports nothing.
               if (list.get(0) instanceof CookBook) {
                   book = (CookBook)list.get(0);
               } else if (list.get(0) instanceof Category) {
                   category = (Category)list.get(0);
               }
           }
       }
       
       Image ima = PluginActivator.getDefault().getImage("app"); //$NON-NLS-1$
       if (book == null && category == null) {
           NotificationService.getInstance().showInfo(AppMessages.getMessage("nothing.to.export"),  //$NON-NLS-1$
                   AppMessages.getMessage("select.cookbook.export"),  //$NON-NLS-1$
                   ima);
           return null;
       }

       FileDialog dlgFile = new FileDialog(shell, SWT.SAVE);
       dlgFile.setFilterNames(filterNames); 
       dlgFile.setFilterExtensions(filterExtensions);
       dlgFile.setText("Export Data...");
       dlgFile.setOverwrite(true);
       // open() returns null when the user cancels, which ends the command without exporting.
       String fileName = dlgFile.open();
       
       if (fileName == null) {
           return null;
       }
       
       String filePathName;
       // On Windows the path is rebuilt from the dialog's folder and bare file name so the
       // extension can be added to the name; folder C:\docs and name "menu" give
       // C:\docs\menu.docx, while "Menu.DOCX" is kept because the check ignores case.
       if (PlatformSupport.isWin()) {
           String f = dlgFile.getFileName();
           
           String file = f;
           if (!file.toLowerCase().endsWith(".docx")) { //$NON-NLS-1$
               file = file + ".docx";  //$NON-NLS-1$
           }
           filePathName = dlgFile.getFilterPath() + File.separator + file;

       } else {
           // Only the name after the last separator is checked, but the suffix goes on the full
           // path: /home/u/menu becomes /home/u/menu.docx.
           String file = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
           if (!file.toLowerCase().endsWith(".docx")) { //$NON-NLS-1$
               file = file + ".docx";  //$NON-NLS-1$
               fileName = fileName + ".docx"; //$NON-NLS-1$
           }
           filePathName = fileName;
       }
       
       final String xlsOut = filePathName;
       
       // preparation steps
       final List<CookBook> list = new ArrayList<CookBook>();
       // Each list holds at most one item, and exactly one of the two is non-empty at this point.
       if (book != null) {
           list.add(book);
       }
       
       final List<Category> catList = new ArrayList<Category>();
       if (category != null) {
           catList.add(category);
       }
       
       // check if abbreviate units
       ICommandService commandService= PlatformUI.getWorkbench().getService(ICommandService.class);
       Command command= commandService.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand"); //$NON-NLS-1$
       // The state value is compared as text; Boolean.valueOf gives true only for "true", ignoring
       // case, so any other value turns abbreviations off.
       String state = command.getState("org.eclipse.ui.commands.toggleState").getValue().toString(); //$NON-NLS-1$
       if (Boolean.valueOf(state).booleanValue()) { // true
           useAbbreviatedUnits = true;
       } else {
           useAbbreviatedUnits = false;
       }
       
       // check if we need to print nutrition
       printNutrition = NotificationService.getInstance().showMessageBox(AppMessages.getMessage("word.print.nutrition.title"),  //$NON-NLS-1$
                   AppMessages.getMessage("word.print.nutrition.msg"), SWT.ICON_QUESTION | SWT.YES | SWT.NO) == SWT.YES; //$NON-NLS-1$
       
            // perform export into the Word file
    ProgressMonitorDialog pmd = new ExportProgressDialog(shell);
      // The handler fills both leading constructor arguments, after both of its fields have been
      // set for this run.
      AbstractExportOperation saveOp = new WordExportOperation(this, this, list, xlsOut, catList);
    try {
        // With fork true the operation runs outside the UI thread while the modal dialog blocks
        // here until it finishes; cancelable lets the user press Cancel.
        pmd.run(true/*fork*/, true/*cancelable*/, saveOp);
    } catch (InvocationTargetException e) {
        // InvocationTargetException wraps an exception thrown inside the operation; it and an
        // interruption both show the same error notice and end the command.
        e.printStackTrace();
        NotificationService.getInstance().showInfo(AppMessages.getMessage("word.export.title"),  //$NON-NLS-1$
            AppMessages.getMessage("export.error.msg"), //$NON-NLS-1$ 
             ima);
        return null;
    } catch (InterruptedException e) {
        e.printStackTrace();
        NotificationService.getInstance().showInfo(AppMessages.getMessage("word.export.title"),  //$NON-NLS-1$
            AppMessages.getMessage("export.error.msg"), //$NON-NLS-1$ 
             ima);
        return null;
    } 
    
    // The success notice is skipped when the operation reports it was cancelled, so a cancelled
    // run ends silently.
    if (!saveOp.isCancelled()) {
        NotificationService.getInstance().showInfo(AppMessages.getMessage("word.export.title"),  //$NON-NLS-1$
            AppMessages.getMessage("word.export.msg"), //$NON-NLS-1$ 
             ima);
    }     
    
           
       return null;
    }

}
