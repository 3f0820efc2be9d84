/*
 * Uploads a chosen image file as a photo for the active recipe. The command needs a RecipeEditor
 * that allows a photo and an active cloud account from the sync service. The user then picks an
 * image, and a PhotoUploadTask runs in a progress dialog with this handler, the account, the file
 * and the editor. Each unmet condition ends the command, with a notice only for a missing account
 * or a missing recipe editor.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.ProgressTitleDialog;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class InsertFoodPhotoHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		
		IEditorPart editor = ActiveContentHelper.getActiveEditor3(true);
		if (editor instanceof RecipeEditor) {
			RecipeEditor recipe_editor = (RecipeEditor) editor;
			
			// The editor decides whether a photo may be added; a refusal ends the command without
			// a message.
			if (!recipe_editor.canInsertPhoto()) {
				return null;
			}
			
			SyncService service = ServiceFactory.getInstance().getSyncService();
			CloudAccount cloud_account = service.findActiveCloudAccount();
			
			// Without an active cloud account the upload cannot run, so the user is told and no
			// file dialog opens.
			if (cloud_account == null) {
				NotificationService.getInstance().showInfo(
						AppMessages.getMessage("wait"),
						AppMessages.getMessage("insert.photo.msg"),
						null);
				
				return null;
			}
			
			String[] filterNames = {
					"Image Files [*.jpg, *.jpeg, *.bmp, *.gif, *.png]",
					"All Files [*.*]"
			};

			String[] filterExtensions = {
					"*.jpg;*.jpeg;*.bmp;*.gif;*.png",
					"*.*"
			};
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

			FileDialog dialog = new FileDialog(shell, SWT.OPEN);
			dialog.setFilterNames(filterNames);
			dialog.setFilterExtensions(filterExtensions);
			// The value open() returns is not used; the chosen file is read back through
			// getFileName and getFilterPath below.
			dialog.open();

			String image_file_name = dialog.getFileName();
			
			image_file_name = image_file_name.trim();
			
			// A name that is blank after trimming ends the command.
			if (image_file_name.isEmpty()) {
				return null;
			}
			
			File image_file = new File(
					dialog.getFilterPath()
					+ File.separator
					+ dialog.getFileName());
			
			// A path that does not point to an existing file ends the command silently.
			if (!image_file.exists()) {
				return null;
			}
			
    		Shell main_shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    		ProgressMonitorDialog photo_dialog = new ProgressTitleDialog(
    				main_shell,
    				AppMessages.getMessage("insert.photo.upload.msg")); 
    		   		
    		PhotoUploadTask photo_task =
    			new PhotoUploadTask(this, cloud_account, image_file, recipe_editor);
    		
    		try {
    			// The upload runs forked off the UI thread and cannot be cancelled; its exceptions
    			// are only printed.
    			photo_dialog.run(true, false, photo_task);
    		} catch (InvocationTargetException e) {
    			e.printStackTrace();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		
		} else {
			MessageDialog.openInformation(window.getShell(), 
					AppMessages.getMessage("dralevia.applciation"),
					"Open a recipe to perform this action");
		}

		return null;		
	}
}
