package com.taldelin.dralevia.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Single shared helper for the application's dialogs. Every method builds SWT widgets, so it must
 * be called on the UI thread.
 */
public class MessageBoxHelper {

	private static MessageBoxHelper helper = null;

	private MessageBoxHelper() {}

	/**
	 * 
	 * <p>
	 * Return the only instance of this
	 * </p>
	 * 
	 * @return MessageBoxHelper
	 */
	public static MessageBoxHelper getInstance() {
		// Created on the first call and reused after that.
		if (helper == null)
			helper = new MessageBoxHelper();
		return helper;
	}

	/**
	 * 
	 * <p>
	 * Popup a message dialog box for user
	 * </p>
	 * 
	 * @param title String
	 * @param content String
	 * @param image Image
	 */
	public void displayMessageBox(String title, String content, Image image) {
	  //Escape ampersands so they are not treated as mnemonics
	  content = content.replace("&", "&&");
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();

		String[] buttons = { IDialogConstants.OK_LABEL };

		// OK (button 0) is the default. The message label wraps and scrolls vertically, so long
		// content stays inside the dialog.
		MessageDialog d = new MessageDialog(shell, title, image, content,
				MessageDialog.INFORMATION, buttons, 0) {
		    
		    protected int getShellStyle() {
		        int shellStyle = super.getShellStyle();

		        return shellStyle;
		    }
		    
		    protected int getMessageLabelStyle() {
		        return SWT.V_SCROLL | SWT.WRAP;
		    }
		};

		d.open();
	}
    
    /**
     * 
     * <p>
     * Popup a view dialog box showing an exception and its stack trace
     * </p>
     * 
     * @param title String
     * @param exception Exception
     * @param image Image
     */
    public void displayViewBox(String title, Exception exception, Image image) {
        // A null exception message becomes the text "null" once the lines below are appended.
        String content = exception.getMessage();
        content += "\n\n" + "Please visit \"http://www.taldelin.com/support.php\"";
        //Append the stack trace
        StackTraceElement[] stack = exception.getStackTrace();
        // Each stack frame goes on its own line after "Details:", so the text grows with the depth
        // of the trace.
        content += "\n\n";
        content += "Details:";
        for (StackTraceElement element : stack) {
            content += "\n" + element.toString();
        }
        
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // With no active workbench window, a new top-level shell is made to parent the dialog.
        Shell shell = null;
        if(activeWorkbenchWindow != null){
            shell = activeWorkbenchWindow.getShell();
        }else{
            shell = new Shell();
        }
        
        ViewLogDialog log = new ViewLogDialog(shell, content);
        // Blocks until the user closes the dialog.
        log.setBlockOnOpen(true);
        log.open(); 
    }
    
    /**
     * 
     * <p>
     * Popup a file view dialog box for log file
     * </p>
     * 
     * @param title String
     * @param content String
     * @param image Image
     */
    public void displayViewBoxForText(String title, String content, Image image) {
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        Shell shell = null;
        if(activeWorkbenchWindow != null){
            shell = activeWorkbenchWindow.getShell();
        }else{
            shell = new Shell();
        }
        
        ViewLogDialog log = new ViewLogDialog(shell, content);
        log.setBlockOnOpen(true);
        log.open();
    }
    
    /**
     * Returns the SWT id of the pressed button. For example, it returns SWT.YES when style
     * includes SWT.YES | SWT.NO and Yes is clicked.
     */
    public int displayMessageBox(String title, String content, int style) {
        //Escape ampersands so they are not treated as mnemonics
	content = content.replace("&", "&&");
        
	Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
        MessageBox msgBox = new MessageBox(shell, style);
        msgBox.setText(title);
        msgBox.setMessage(content);
        int retvalue = msgBox.open();
        return retvalue;
    }
    
    
    /**
     * 
     * <p>
     * Popup a dialog box asking the user whether to save changes
     * </p>
     * 
     * @param name String
     * @param title String
     * @param dialogImage Image
     */
    public int displayMasterDetailsEditorSaveChanges(String name, String title,
            Image dialogImage) {
        //Escape ampersands so they are not treated as mnemonics
        title = title.replace("&", "&&");
        //Prompt user to save changes
        String message = "Would you like to save " + title + "?";
        // The button order fixes the returned value: 0 is Yes, 1 is No and 2 is Cancel.
        String[] buttons = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, Messages.getString("DraleviaRecipePage.cancel")};

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();
        
        MessageDialog d = new MessageDialog(shell, name, dialogImage, message,
                MessageDialog.QUESTION, buttons, 0) {
            // Keeps the default dialog shell style and adds SWT.SHEET, as the other save and
            // refresh prompts do.
            protected int getShellStyle() {
                int shellStyle = super.getShellStyle();
                return shellStyle | SWT.SHEET;
            }
        };
        //Get the return values: 0 -> YES; 1 -> No; -1 -> cancelled; 
        int retValue = d.open();
        // Callers only ever get 0, 1 or 2, so they can rely on button indexes alone.
        if (retValue == -1) {
            //Treat closing the dialog as cancel
            retValue = 2;
        }

        return retValue;
    }
    
    /**
     * 
     * <p>
     * Popup a dialog box asking the user whether to save changes, with an
     * option to open in a new tab
     * </p>
     * 
     * @param name String
     * @param title String
     * @param dialogImage Image
     */
    public int displayEditorSaveChanges(String name, String title,
            Image dialogImage) {
        //Escape ampersands so they are not treated as mnemonics
        title = title.replace("&", "&&");
        //Prompt user to save changes
        String message = "Would you like to save " + title + "?";
        // Index 3 means "open in new tab". Closing the window still maps to 2, never to 3.
        String[] buttons = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, 
                Messages.getString("DraleviaRecipePage.cancel"), Messages.getString("DraleviaRecipePage.OpenInNewTab")};
        
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();
        
        MessageDialog d = new MessageDialog(shell, name, dialogImage, message,
                MessageDialog.QUESTION, buttons, 0) {
            protected int getShellStyle() {
                int shellStyle = super.getShellStyle();
                return shellStyle | SWT.SHEET;
            }
        };
        //Get the return values: 0 -> YES; 1 -> No; -1 -> cancelled; 
        int retValue = d.open();
        if (retValue == -1) {
            //Treat closing the dialog as cancel
            retValue = 2;
        }

        return retValue;
    }
    
    /**
     * 
     * <p>
     * Popup a dialog box telling the user the content was modified outside
     * the editor
     * </p>
     * 
     * @param name String
     * @param title String
     * @param dialogImage Image
     */
    public int displayEditorRefresh(String name, String title, 
            Image dialogImage) {
        //Escape ampersands so they are not treated as mnemonics
    	title = title.replace("&", "&&");
        //Prompt user 
        String message = "'" + title + "' has been modified outside " +
        		"the editor. Need to be refreshed!" +
        		" Do you want to save current changes?";
        // Same order as the save prompts: 0 is Yes, 1 is No, and 2 is Cancel or a closed window.
        String[] buttons = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, 
                Messages.getString("DraleviaRecipePage.cancel")};
        
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell();
        
        MessageDialog d = new MessageDialog(shell, name, dialogImage, message,
                MessageDialog.QUESTION, buttons, 0){
            protected int getShellStyle() {
                int shellStyle = super.getShellStyle();
                return shellStyle | SWT.SHEET;
            }
        };
        //Get the return values: 0 -> YES; 1 -> No; -1 -> cancelled; 
        int retValue = d.open();
        if (retValue == -1) {
            //Treat closing the dialog as cancel
            retValue = 2;
        }
        
        return retValue;
    }
    
    /**
     *
     * <p>
     * Popup a yes/no dialog box telling the user the content was modified
     * outside the editor
     * </p>
     * 
     * @param name String
     * @param title String
     * @param dialogImage Image
     */
    public int displayEditorRefreshYesNo(String name, String title, 
            Image dialogImage) {
        //Escape ampersands so they are not treated as mnemonics
        title = title.replace("&", "&&");
        //Prompt user 
        String message = "'" + title + "' has been modified outside " +
        		"the editor. Need to be refreshed!" +
        		" Do you want to save current changes?";
        // Only two buttons exist, yet closing the window still returns 2, a value no button
        // produces. Callers must treat it as a third outcome.
        String[] buttons = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL};
        
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();
        
        MessageDialog d = new MessageDialog(shell, name, dialogImage, message,
                MessageDialog.QUESTION, buttons, 0){
            protected int getShellStyle() {
                int shellStyle = super.getShellStyle();
                return shellStyle | SWT.SHEET;
            }
        };
        //Get the return values: 0 -> YES; 1 -> No; -1 -> cancelled; 
        int retValue = d.open();
        if (retValue == -1) {
            //Treat closing the dialog as cancel
            retValue = 2;
        }
        
        return retValue;
    }
}
