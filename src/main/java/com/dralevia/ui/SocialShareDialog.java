/*
 * Modal, resizable dialog that shares a recipe page on a social network through an embedded
 * browser. The share type given at construction sets the title, note, upload folder and share URL
 * in configureForNetwork. For every type but 1, editable name and description fields and an Update
 * button let ShareUpdateListener regenerate and re-upload the page. PopupWindowListener and
 * NavigationGuard are attached to the browser, and close() cleans up the recipe session before the
 * window closes.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.social.SocialPost;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.support2.RecipeSharer;
import com.taldelin.dralevia.ui.webux.browser.CloseWindowBrowserFunction;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SocialShareDialog extends Dialog {
	
	/**
	 * Starts as the parent shell and is replaced by the dialog's own shell in configureShell; the
	 * listeners read this field directly.
	 */
	Shell shell;
	/**
	 * Returned by open() no matter how the dialog ends.
	 */
	private final int mode = 2;
	SocialPost post = null;
	RecipeSharer recipeSession;
	String shareUrl = null;
	private String dialogTitle = "";
	private String networkNote = "";
	/**
	 * Folder on the recipe site that uploads go to, set per share type in configureForNetwork.
	 */
	String pathSegment = "";
	/**
	 * Values 1 to 4 each select a network in configureForNetwork; any other value leaves the
	 * title, note and folder unchanged and the share link empty.
	 */
	int shareType;		
	Button updateButton = null;
	Text descriptionText = null;
	Text nameText = null;
	
	public SocialShareDialog(Shell parentShell, SocialPost post, RecipeSharer recipeSession, int shareType) {
		super(parentShell);
		this.shell = parentShell;
		this.post = post;
		this.recipeSession = recipeSession;
		this.shareType = shareType;
		// Runs in the constructor so the title is ready by the time configureShell reads it.
		configureForNetwork(shareType);
	}
	
	public final void configureForNetwork(int shareType) {
		// Builds shareUrl as the network's share link followed by the post's page address. For
		// type 4, with page P and image I, the result is the pin link, then P, then &media=I.
		String shareLink = "";
		switch(shareType) {
			case 2:
				dialogTitle = LabelMessages.getMessage("post.to.twitter");
				shareLink = "https://twitter.com/intent/tweet?redirect_uri=http://www.recipes.example/close_social.html&url=";
				networkNote = "Twitter doesnt show a preview, but on the time line it will display the image, title and description.";
				pathSegment = "T";
				break;
			case 1:
				dialogTitle = LabelMessages.getMessage("post.to.fb.title");
				shareLink = "https://www.facebook.com/dialog/share?app_id=YOUR_FACEBOOK_APP_ID&redirect_uri=https%3A%2F%2Fwww.recipes.example%2Fclose_social.html&display=popup&href=";
				networkNote = "Facebook's preview doesnt show recipe image, but it will show on the wall.";				
				pathSegment = "FacebookRecipes";
				break;
			case 3:
				dialogTitle = LabelMessages.getMessage("gplus.title");
				shareLink = "https://plus.google.com/share?redirect_uri=http://www.recipes.example/close_social.html&url=";				
				networkNote = "Google+'s preview only shows the recipe image, on the main page, it will show title & description.";					
				pathSegment = "GplusRecipes";
				break;
			case 4:
				dialogTitle = LabelMessages.getMessage("post.to.pinterest");
				shareLink = "http://pinterest.com/pin/create/button/?redirect_uri=http://www.recipes.example/close_social.html&url=";
				networkNote = "Pinterest's preview only shows the recipe image, on the boards page, it will show title & description.";				
				pathSegment = "PinterestRecipes";
				break;
		}
		this.shareUrl = shareLink + post.getHtmlFile();
		if(shareType == 4 ) {
			shareUrl += "&media=" + post.getImageFile();
		}
	}

	/**
	 * Left empty so no OK/Cancel buttons are added.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);

		GridData dropdownLayoutData = new GridData();
		dropdownLayoutData.horizontalAlignment = SWT.FILL;
		dropdownLayoutData.grabExcessHorizontalSpace = true;
		
		// Facebook gets no editable name/description fields
		if(shareType != 1 ) {
			Label nameLabel = new Label(container, SWT.NONE);
			nameLabel.setText("Name");
			nameText = new Text(container, SWT.BORDER );
			nameText.setText(post.getTitle());
			nameText.setLayoutData(dropdownLayoutData);
					
			Label descriptionLabel = new Label(container, SWT.NONE);
			descriptionLabel.setText("Description");
			
			GridData descriptionLayoutData = new GridData();
			descriptionLayoutData.widthHint = 900;
			descriptionLayoutData.heightHint = 80;
			descriptionText = new Text(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
			descriptionText.setText(post.getDescription());
			descriptionText.setLayoutData(descriptionLayoutData);
			
			GridData leftLabelData = new GridData();
			leftLabelData.horizontalAlignment = SWT.FILL;
			leftLabelData.grabExcessHorizontalSpace = true;
			
			// An empty label fills the left cell so the Update button lands in the second column
			// of the two-column grid.
			new Label(container, SWT.NONE);	
			updateButton = new Button(container, SWT.PUSH);
			updateButton.setText("Update");
			Label infoLabel = new Label(container, SWT.NONE);
			infoLabel.setText("NOTE:");
			
			Label noteLabel = new Label(container, SWT.NONE);
			noteLabel.setText(networkNote);
		}
	
		GridData rightLabelData = new GridData(GridData.FILL_BOTH);
		
		// Type 1, which has no edit fields above the browser, gets a 700 by 500 browser; every
		// other type gets 500 by 400.
		if(shareType == 1 ) {
			rightLabelData.widthHint = 700;
			rightLabelData.heightHint = 500;
		} else {
			rightLabelData.widthHint = 500;
			rightLabelData.heightHint = 400;			
		}
		// Spanning both grid columns gives the browser the full row.
		rightLabelData.horizontalSpan = 2;	
		
		
		// On Windows the Mozilla engine is requested; other platforms use the default engine.
		Browser browser = new Browser(container, PlatformSupport.isWin()?SWT.MOZILLA:SWT.NONE);
		browser.setLayoutData(rightLabelData);
		browser.addOpenWindowListener(new PopupWindowListener(this , browser));	
		browser.addLocationListener(new NavigationGuard(this));
		
		if(shareType == 1 ) {
			// Only for type 1 is a CloseWindowBrowserFunction attached to the browser with this
			// dialog's shell.
			new CloseWindowBrowserFunction(browser, getShell());		
		}
        browser.setUrl(this.shareUrl, null, null);

		// updateButton exists only when the edit fields were built, that is, for types other than
		// 1.
		if(updateButton != null ) {
			updateButton.addSelectionListener(new ShareUpdateListener(this,browser)); 		
		}
		GridData gLayoutData = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(gLayoutData);		

		return container;
	}
	
	public boolean close() {
		// Calls cleanup(true) on the recipe session before the window closes.
		recipeSession.cleanup(true);
		return super.close();
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Swaps the parent shell reference for the dialog's own shell, so NavigationGuard and the
		// popup listener work on the dialog window.
		shell = newShell;
		shell.setText(this.dialogTitle);
	}
	
	 @Override
	  protected void okPressed() {
	    close();
	  }
	 
	 @Override
	 protected boolean isResizable() {
		 return true;
	 }
	 
	 protected int getShellStyle() {
		 return SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER;
	 }

	public int open() {
		// The return code from super.open is discarded, so callers always receive the mode value,
		// 2.
		super.open();
		return mode;
	}

	/**
	 * No button bar is created at all.
	 */
	protected Control createButtonBar(Composite parent) {
		return null;
	}	
}
