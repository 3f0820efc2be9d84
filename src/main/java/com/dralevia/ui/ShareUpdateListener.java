/*
 * Regenerates and re-uploads the shared recipe page after the user edits its name or description,
 * then reloads the network's share page in the dialog's browser.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support2.RecipeSharer;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

class ShareUpdateListener extends SelectionAdapter {
	private SocialShareDialog dialog;
	private final Browser browser;

	ShareUpdateListener(SocialShareDialog socialShareDialog, Browser browser) {
		this.dialog = socialShareDialog;
		this.browser = browser;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		// The Update button stays disabled for the whole regenerate-and-upload cycle and is
		// enabled again at the end, whether generation fails, the upload throws, or all succeeds.
		dialog.updateButton.setEnabled(false);
		dialog.recipeSession.setDescription(dialog.descriptionText.getText());
		dialog.recipeSession.setTitle(dialog.nameText.getText());

		// cleanup(false) runs on the earlier output before a new timestamp-based base name is set,
		// so the regenerated page gets a fresh file name.
		dialog.recipeSession.cleanup(false);
		dialog.recipeSession.setBaseName(RecipeSharer.timestamp());
		// When generatePage returns false, the upload and the browser reload are both skipped.
		if(	dialog.recipeSession.generatePage() ) {
			try {
				dialog.recipeSession.uploadFiles(dialog.pathSegment);
				// The share type chooses which folder on the recipe site the post's page address
				// points to; a type other than 1 to 4 leaves the address unchanged.
				if( dialog.shareType == 1 ) {
					dialog.post.setHtmlFile("http://www.recipes.example/FacebookRecipes/" + dialog.recipeSession.getHtmlFileName() + "?CID=Facebook");
				} else if( dialog.shareType == 2 ) {
					dialog.post.setHtmlFile("http://www.recipes.example/T/" + dialog.recipeSession.getHtmlFileName() + "?CID=Pin");
				} else if( dialog.shareType == 4 ) {
					dialog.post.setHtmlFile("http://www.recipes.example/PinterestRecipes/" + dialog.recipeSession.getHtmlFileName() + "?CID=Pin");
				} else if( dialog.shareType == 3 ) {
					dialog.post.setHtmlFile("http://www.recipes.example/GplusRecipes/" + dialog.recipeSession.getHtmlFileName() + "?CID=Pin");
				}
				// configureForNetwork rebuilds shareUrl from the post's new address, so it must
				// run after setHtmlFile and before setUrl.
				dialog.configureForNetwork(dialog.shareType);
				browser.setUrl(dialog.shareUrl);
			} catch (IOException e1) {
				// On an upload failure the browser keeps showing the old page and a modal error
				// box reports it.
				e1.printStackTrace();
				MessageBox box = new MessageBox(browser.getShell(), SWT.ICON_ERROR | SWT.OK);
				box.setMessage("The updated page could not be uploaded.");
				box.open();
			}
		}
		dialog.updateButton.setEnabled(true);
	}
}
