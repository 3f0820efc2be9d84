/*
 * Asks the user for a backup file in a save dialog and makes sure the chosen name ends in .ckn. It
 * then hands the path to BackupManager and resets ApplicationWorkbenchAdvisor.backupChoice to 0.
 * Cancelling the dialog does nothing.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.dralevia.ui.BackupManager;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class BackupHandler extends AbstractHandler {

  public static final String fileSeparator = File.separator;
  
  private static String[] filterNames = new String[] {
    "Backup Files [*.ckn]"
  };

  private static String[] filterExtensions = new String[] {
    "*.ckn"
  };
  
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IWorkbenchWindow w = HandlerUtil.getActiveWorkbenchWindowChecked(event);
    Shell shell = w.getShell();
    FileDialog fd = new FileDialog(shell, SWT.SAVE);
    fd.setFilterNames(filterNames);
    fd.setFilterExtensions(filterExtensions);
    fd.setText("Backup Cook'n Data...");
    // The dialog asks the user before replacing an existing file.
    fd.setOverwrite(true);
      
    //show dialog
    String selected = fd.open();
    if(selected == null) {
      return null;
    }
    
    String file = selected;
    // On Windows the path is rebuilt from the dialog's filter path and file name, appending .ckn
    // when the name lacks it in any letter case. For example, C:\Data with mybook gives
    // C:\Data\mybook.ckn.
    if(PlatformSupport.isWin()) {
      String fileName = fd.getFileName();
      if(!fileName.toLowerCase().endsWith(".ckn")) {
        fileName += ".ckn";
      }
      
      String filterP = fd.getFilterPath();
      file = filterP + fileSeparator + fileName;
    } else {
      // Elsewhere the last path segment is checked and .ckn is appended to the full path, so
      // /home/u/mybook becomes /home/u/mybook.ckn while /home/u/OLD.CKN is kept as it is.
      String fileName = file.substring(file.lastIndexOf(File.separator)+1);
      if(!fileName.toLowerCase().endsWith(".ckn")) {
        String name = fileName + ".ckn";
        file += ".ckn";
      }
    }
    
    BackupManager.getInstance().backup(file, true, true);
    ApplicationWorkbenchAdvisor.backupChoice = 0;
    
    return null;
  }
}
