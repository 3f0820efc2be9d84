/*
 * Keeps the preview and the buttons in step with the selected theme; an empty selection leaves
 * everything as it was.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.actions.CookbookActions;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class ThemeSelectionListener implements ISelectionChangedListener {
	
	private ThemeDialog dialog;

	ThemeSelectionListener(ThemeDialog dialog) {
		this.dialog = dialog;
	}	
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		StructuredSelection ss = (StructuredSelection) dialog.themeViewer
				.getSelection();
		if (ss.isEmpty()) {
			return;
		}
		Theme theme = (Theme) ss.getFirstElement();
	    // The preview is looked up by display name: a theme named Harvest needs the file
	    // FileSupport.getDataFile resolves for themes/preview/Harvest.jpg. Without it, the label
	    // falls back to the same solid grey the dialog starts with.
	    String previewFile = theme.getDisplayName() + ".jpg";
		java.io.File previewImageFile = FileSupport.getDataFile("themes" 
				+ java.io.File.separator + "preview" + java.io.File.separator + previewFile);
		if (previewImageFile != null && previewImageFile.exists()) {
			System.out.println(previewImageFile.getAbsolutePath());
			dialog.previewLabel.setBackground(new Image(dialog.dialogShell.getDisplay(),
					previewImageFile.getAbsolutePath()));
		} else {
			dialog.previewLabel
					.setBackground(new Color[] { new Color(
							dialog.dialogShell.getDisplay(), 230, 230, 230) },
							new int[] {});
		}
		// Visible themes can be applied or set as default; invisible ones enable purchase, and
		// one-click only when a cloud account exists.
		dialog.okButton.setEnabled(theme.isVisible());
		dialog.setDefaultButton.setEnabled(theme.isVisible());
		dialog.purchaseButton.setEnabled(!theme.isVisible());
		dialog.oneClickButton.setEnabled(!theme.isVisible() && CookbookActions.hasCloudAccount());
		
		boolean hasCredit = false;
		// Redeem is enabled only for an invisible theme whose active cloud account reports more
		// than zero credits; otherwise it stays disabled.
		if (!theme.isVisible()) {
    		SyncService syncService = ServiceFactory.getInstance().getSyncService();
    		CloudAccount ca = syncService.findActiveCloudAccount();
    		if (ca != null) {
    	    	hasCredit = syncService.getCookbookCredits(ca.getAccountId()) > 0;
    		}
        }
        dialog.redeemButton.setEnabled(hasCredit);
	}

}
