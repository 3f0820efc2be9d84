/*
 * Modal image editor that shows an ImageCanvas over the given file, with toolbar buttons to
 * rotate, crop, save or cancel. Each edit runs as a small Runnable task under BusyIndicator, and
 * the tasks reach the canvas and savedPath through package-private fields. Save stores the path of
 * an exported copy in savedPath, and the dialog reads it once the task returns. On success the
 * dialog disposes its shell and hands that path to scanned-recipe import: the general handler when
 * no source page was given, or an importer tied to the source page's recipe editor.
 */
package com.taldelin.dralevia.ui.imageedit;

import com.taldelin.dralevia.ui.commands.ScannedRecipeHandler;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.dralevia.ui.ScannedRecipeImporter;
import com.dralevia.ui.SnipItPage;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public final class EditImageDialog extends Dialog {
	
		
	private Shell parentShell = null;
	private SnipItPage source = null;
	private Shell shell;
	private String imagePath = ""; 
	String savedPath = "";
	/**
	 * Created in createDialogArea; the task classes call it directly, so tasks must not run before
	 * the dialog is created.
	 */
	ImageCanvas canvas;
	
	/**
	 * Where imagePath represents source image to be copied, modified, and saved/exported to
	 * @param parent
	 * @param imagePath
	 */
	public EditImageDialog(final Shell parent, String imagePath, SnipItPage source) {
		super(parent);		
		this.parentShell = parent;
		this.imagePath = imagePath;
		this.source = source;
	}
	
	/**
	 * Create the buttons for the button bar.
	 * @param parent the parent composite
	 */
	protected final void createButtonsForButtonBar(Composite parent) {
		
		// The ids given here must match the cases in buttonPressed; ids 2 and 3 are not used, so
		// they would fall to the default case and do nothing. Save is the default button.
		addToolButton(parent, 0, "Rotate Left", false, "icon_rotate_left");
		addToolButton(parent, 1, "Rotate &Right", false, "icon_rotate_right");
		addToolButton(parent, 4, "Cr&op", false, "icon_crop");
		addToolButton(parent, 5, "&Save", true, "save");
		addToolButton(parent, 6, "&Cancel", false, "close");
	}
	
	@Override
	protected final Control createDialogArea(Composite parent){

		// The size hints take the parent shell's client area, so the canvas starts out as large as
		// the parent window.
		Rectangle rect = parentShell.getClientArea();
		canvas = new ImageCanvas(parent, SWT.NO_BACKGROUND | SWT.H_SCROLL | SWT.V_SCROLL, this.imagePath);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = rect.width;
		gd.heightHint = rect.height;
		canvas.setLayoutData(gd);
		
		setShellStyle(SWT.APPLICATION_MODAL |
					SWT.BORDER |
					SWT.CLOSE |
					SWT.TITLE);
		
		return canvas;
	}
	
	@Override
	public final int open(){
		
		// A shell is built only when none exists or the old one was disposed, so reopening after
		// Cancel creates a fresh one.
		if(shell == null || shell.isDisposed()) {
			shell = null;
			create();
		}
		
		constrainShellSize();
		shell.setMaximized(true);
		shell.open();		
		// Returns at once without waiting for the dialog to close; callers get 1 whatever the user
		// then does.
		return 1;
	}
	
	@Override
	public final boolean close(){

		// The canvas is disposed before JFace closes and disposes the shell.
		canvas.dispose();
		return super.close();
	}
	
	@Override
	protected final void configureShell(Shell newShell) {
		
		super.configureShell(newShell);
		// Kept so that open, buttonPressed and getShell work with the shell JFace created.
		this.shell = newShell;
		newShell.setText("Edit Image");
	}
	
	@Override
	protected final void buttonPressed(int buttonId){

		switch(buttonId){
			case 0:
				// rotate left
				BusyIndicator.showWhile(shell.getDisplay(),
						new RotateLeftTask(this));
				break;
				
			case 1:
				BusyIndicator.showWhile(shell.getDisplay(),
						new RotateRightTask(this));
				break;
				
			case 4:
				BusyIndicator.showWhile(shell.getDisplay(),
						new CropTask(this));	
				break;
				
			case 5:
				// Reset before the task because SaveTask only sets savedPath on success;
				// BusyIndicator.showWhile runs the task on this thread before returning, so the
				// check below sees its result.
				this.savedPath = "" ;
				BusyIndicator.showWhile(shell.getDisplay(),
						new SaveTask(this));	
				
				if(savedPath ==null || savedPath.isEmpty()){
					
					NotificationService notificationService = NotificationService.getInstance();
					notificationService.showMessageBox(AppMessages.getMessage("edit.image.save.failed.title"),
							AppMessages.getMessage("edit.image.save.failed.msg"),
							SWT.ICON_ERROR);
					// Returning here leaves the dialog open so the user can retry or cancel.
					return;
				}
				
					// close the current dialog window
				shell.dispose();
				
				// Call ScannedRecipeImport
				if(source == null){
					// With no source page, the saved file goes to the general scanned-file import.
					ScannedRecipeHandler.importScannedFile(this.savedPath, shell, true, true);
				}
				else{
					
					try {
						
						final ScannedRecipeImporter importFileHandler = new ScannedRecipeImporter(source.getRecipeEditor(), source, shell);
						importFileHandler.importScannedImage(savedPath, shell);
	
					} catch (final RuntimeException exception) {
						// Import failures are printed and swallowed; the dialog is already
						// disposed at this point.
						exception.printStackTrace();
					}
				}
				break;
				
			case 6: shell.dispose(); break;
			default: break;
		}

	}
	
	/**
	 * Add a button to the button bar.
	 * @param parent the parent composite
	 * @param id the button id
	 * @param label the button label
	 * @return the new button
	 */
	private Button addToolButton(Composite parent, int id, String label, boolean defaultButton, String iconName){

		// The button is created with no text; the label becomes its tooltip and the icon supplies
		// what the user sees.
		Button btn = super.createButton(parent, id, "", defaultButton);
		GridData gd = new GridData();
		gd.widthHint = 30;
		gd.grabExcessHorizontalSpace = false;
		btn.setLayoutData(gd);
		
		btn.setImage(PluginActivator.getDefault().getImage(iconName));
		btn.setToolTipText(label);
		return btn;
	}
	
	@Override
	protected final Control createButtonBar(Composite parent){
		
		Control cntrl = super.createButtonBar(parent);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Centres the button bar under the image instead of aligning it right.
		gd.horizontalAlignment = SWT.CENTER;
		cntrl.setLayoutData(gd);
		
		return cntrl;
	}

	protected final boolean isResizable(){
		
		return true;
	}
	
	@Override
	public final Shell getShell(){
		return shell;
		
	}
}
