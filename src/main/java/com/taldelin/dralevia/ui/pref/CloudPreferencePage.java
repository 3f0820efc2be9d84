/*
 * Builds a preference page that shows and edits the active cloud account's profile: name and phone
 * fields, read-only membership and email, a username, and an avatar picture. createContents lays
 * out one row composite per field, fills the name and phone fields from the account found through
 * SyncService, then calls loadAccountInfo. loadAccountInfo fills membership, email and username
 * from the workbench preference store and starts a PhoneNumberLoaderThread with the account and
 * the stored avatar URL. performOk writes changed profile fields back through SyncService, uploads
 * any pending avatar under a progress dialog, and checks and claims a new username through
 * UsageMetricsService. The package-private fields phoneField, avatarLabel, pendingAvatarPath and
 * loaded can be reached by the listener, task and loader classes that are handed this page.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.service.UsageMetricsService;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.ProgressTitleDialog;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.support2.AppMaintenance;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * No field editors are used. The widgets are built by hand, and preference values are read and
 * written directly by key in the workbench store.
 */
public class CloudPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage{

	private Text firstNameField = null;
	private Text middleNameField = null;
	private Text lastNameField = null;
	/**
	 * Package-private, unlike the other name fields, so the helper classes given this page can
	 * reach it.
	 */
	Text phoneField = null;
	private Text membershipField = null;
	private Text emailField = null;
	private Text usernameField = null;
	/**
	 * Its current bounds width sizes both the locally scaled avatar and the size requested by URL;
	 * the layout hint asks for 75 by 75.
	 */
	Label avatarLabel = null;
	/**
	 * Local path of a chosen avatar that has not been uploaded yet. performOk uploads it only when
	 * it is non-null and non-empty.
	 */
	String pendingAvatarPath = null;
	/**
	 * Set to true by loadFromAccount and cleared by resetLoaded. Nothing in this class reads it.
	 */
	boolean loaded = false;

	/**
	 * Left empty because every control is created in createContents.
	 */
	@Override
	protected void createFieldEditors()
	{
	}

	@Override
	protected Control createContents(Composite parent)
	{
		// The super call builds the page area. Replacing its layout with a single-column
		// GridLayout stacks the row composites below one another.
		Composite composite = (Composite) super.createContents(parent);
		composite.setLayout(new GridLayout());
		
		Composite optionsComp;
		GridLayout layout;
		GridData G;
		Label infoLbl;
		
		Button cloudSettingsButton;
		cloudSettingsButton = new Button(composite, SWT.PUSH);
		cloudSettingsButton.setText("Cloud Settings");
		cloudSettingsButton.addSelectionListener(new CloudAccountListener(this));
		
		// Each row is its own two-column composite with a 500-pixel width hint, so the label and
		// the text field stay on one line.
		optionsComp = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		optionsComp.setLayout(layout);
		G = new GridData();
		G.widthHint = 500;
		optionsComp.setLayoutData(G);

		infoLbl = new Label(optionsComp, SWT.FLAT);
		infoLbl.setText(LabelMessages.getMessage("first.name"));

		G = new GridData(GridData.FILL_HORIZONTAL);
		firstNameField = new Text(optionsComp, SWT.SINGLE | SWT.BORDER);
		firstNameField.setLayoutData(G);
		
		optionsComp = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		optionsComp.setLayout(layout);
		G = new GridData();
		G.widthHint = 500;
		optionsComp.setLayoutData(G);

		infoLbl = new Label(optionsComp, SWT.FLAT);
		infoLbl.setText(LabelMessages.getMessage("middle.name"));

		G = new GridData(GridData.FILL_HORIZONTAL);
		middleNameField = new Text(optionsComp, SWT.SINGLE | SWT.BORDER);
		middleNameField.setLayoutData(G);
		
		optionsComp = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		optionsComp.setLayout(layout);
		G = new GridData();
		G.widthHint = 500;
		optionsComp.setLayoutData(G);

		infoLbl = new Label(optionsComp, SWT.FLAT);
		infoLbl.setText(LabelMessages.getMessage("last.name"));

		lastNameField = new Text(optionsComp, SWT.SINGLE | SWT.BORDER);
		G = new GridData(GridData.FILL_HORIZONTAL);
		lastNameField.setLayoutData(G);
		
		optionsComp = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		optionsComp.setLayout(layout);
		G = new GridData();
		G.widthHint = 500;
		optionsComp.setLayoutData(G);

		infoLbl = new Label(optionsComp, SWT.FLAT);
		infoLbl.setText(LabelMessages.getMessage("phone.number"));
		phoneField = new Text(optionsComp, SWT.SINGLE | SWT.BORDER);
		G = new GridData(GridData.FILL_HORIZONTAL);
		phoneField.setLayoutData(G);
		
		optionsComp = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		optionsComp.setLayout(layout);
		GridData gridData = new GridData();
		gridData.widthHint = 500;
		optionsComp.setLayoutData(gridData);

		infoLbl = new Label(optionsComp, SWT.FLAT);
		infoLbl.setText("Current Membership");
		membershipField = new Text(optionsComp, SWT.SINGLE | SWT.BORDER);
		G = new GridData(GridData.FILL_HORIZONTAL);
		membershipField.setLayoutData(G);
		// Membership and email are display-only. loadAccountInfo fills them, and nothing writes
		// them back.
		membershipField.setEditable(false);
		
		optionsComp = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		optionsComp.setLayout(layout);
		gridData = new GridData();
		gridData.widthHint = 500;
		optionsComp.setLayoutData(gridData);

		infoLbl = new Label(optionsComp, SWT.FLAT);
		infoLbl.setText("Email Address");
		emailField = new Text(optionsComp, SWT.SINGLE | SWT.BORDER);
		G = new GridData(GridData.FILL_HORIZONTAL);
		emailField.setLayoutData(G);
		emailField.setEditable(false);
		
		// Three columns: a label, a fixed address-prefix label, then the editable username field.
		optionsComp = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 0;
		optionsComp.setLayout(layout);
		gridData = new GridData();
		gridData.widthHint = 500;
		optionsComp.setLayoutData(gridData);

		infoLbl = new Label(optionsComp, SWT.FLAT);
		G = new GridData();
		infoLbl.setText("Username:");

		infoLbl = new Label(optionsComp, SWT.FLAT);
		G = new GridData();
		G.horizontalIndent = 5;
		infoLbl.setText("www.vendor.example/user/");
		infoLbl.setLayoutData(G);

		usernameField = new Text(optionsComp, SWT.SINGLE | SWT.BORDER);
		G = new GridData(GridData.FILL_HORIZONTAL);
		usernameField.setLayoutData(G);
		
		optionsComp = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		optionsComp.setLayout(layout);
		gridData = new GridData();
		gridData.widthHint = 500;
		optionsComp.setLayoutData(gridData);

		avatarLabel = new Label(optionsComp, SWT.SHADOW_IN);
		avatarLabel.setText("");
		G = new GridData();
		G.widthHint = 75;
		G.heightHint = 75;
		avatarLabel.setLayoutData(G);
		avatarLabel.setImage(null);

		Button changePictureButton;
		changePictureButton = new Button(optionsComp, SWT.PUSH);
		changePictureButton.setText("Change picture");
		
		// The name and phone fields are enabled only when an active account exists. Without one
		// they stay blank, and performOk skips the profile update.
		SyncService syncService = ServiceFactory.getInstance().getSyncService();
		CloudAccount cloudAccount = syncService.findActiveCloudAccount();
			
		if(cloudAccount == null) {
			firstNameField.setEnabled(false);
			middleNameField.setEnabled(false);
			lastNameField.setEnabled(false);
			phoneField.setEnabled(false);
		}
		else {
			firstNameField.setEnabled(true);
			middleNameField.setEnabled(true);
			lastNameField.setEnabled(true);
			phoneField.setEnabled(true);
			
			// A null getter leaves the field blank. For example, a null first name on the account
			// becomes "" in the field, and performOk then counts "" against null as a change.
			if(cloudAccount.getFirstName() != null) {
				firstNameField.setText(cloudAccount.getFirstName());
			}
			
			if(cloudAccount.getMiddleName() != null) {
				middleNameField.setText(cloudAccount.getMiddleName());
			}
			
			if(cloudAccount.getLastName() != null) {
				lastNameField.setText(cloudAccount.getLastName());
			}
			
			if(cloudAccount.getPhoneNumber() != null) {
				phoneField.setText(cloudAccount.getPhoneNumber());
			}
		}
		
		// Runs after the fields are filled. It also starts the loader thread, so that thread may
		// already be running when the listeners below are attached.
		loadAccountInfo();
		
		// SWT Verify events fire before typed text is inserted, which lets CloudFilterListener
		// veto or change it.
		usernameField.addListener(SWT.Verify, new CloudFilterListener(this));
		
		changePictureButton.addSelectionListener(new AvatarImageSelectionListener(this));
		return composite;
	}

	/**
	 * The page's store is the same workbench store that the rest of the class reads and writes by
	 * key.
	 */
	public void init(IWorkbench workbench)
	{
		// Initialize the preference store
		setPreferenceStore(PlatformUI.getPreferenceStore());
		
	}
	
	/**
	 * Returning false keeps the dialog open. Returning true commits the store through
	 * super.performOk.
	 */
	public boolean performOk() {
		if(Version.isVersion12()) {
			SyncService syncService = ServiceFactory.getInstance().getSyncService();
			CloudAccount cloudAccount = syncService.findActiveCloudAccount();
			
			if(cloudAccount != null) {
				
				String firstName = firstNameField.getText();
				String middleName = middleNameField.getText();
				String lastName = lastNameField.getText();
				String phone = phoneField.getText();
				
				boolean changed = false;
				// Text.getText does not return null, so each test compares the field with the
				// account value. Any single difference sends all four values.
				if(firstName != null && !firstName.equals(cloudAccount.getFirstName())) {
					changed = true;
				}
				
				if(middleName != null && !middleName.equals(cloudAccount.getMiddleName())) {
					changed = true;
				}
				
				if(lastName != null && !lastName.equals(cloudAccount.getLastName())) {
					changed = true;
				}
				
				if(phone != null && !phone.equals(cloudAccount.getPhoneNumber())) {
					changed = true;
				}
				
				// All four setters run even if only one field differed, so blanks in untouched
				// fields are sent as well.
				if(changed) {
					cloudAccount.setFirstName(firstName);
					cloudAccount.setMiddleName(middleName);
					cloudAccount.setLastName(lastName);
					cloudAccount.setPhoneNumber(phone);
					
					try {
						// The avatar URL from the store is sent along with the account. A
						// failure is reported, and the page stays open.
						String avatarPath = PlatformUI.getPreferenceStore().getString("cloud.avatar.url");
						syncService.updateAccount(cloudAccount, avatarPath);
					}
					catch(Exception e) {
						// String.valueOf turns a null exception message into the text "null"
						// instead of failing inside the message box.
						Dialogs.getInstance().showMessageBox(AppMessages.getMessage("error"), 
								String.valueOf(e.getMessage()), SWT.ICON_ERROR);
						return false;
					}
				}
			}
		}

		// Only username problems clear this flag; it decides whether super.performOk runs.
		boolean validUsername = true;

		//check to see if we need to upload an avatar
		CloudAccount cloudAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
		
		// The account is looked up again, outside the version check, so the avatar and username
		// handling run on every version.
		if(cloudAccount != null) {
			// The upload comes before the username checks, so an avatar is uploaded even when the
			// username is then rejected.
			if(pendingAvatarPath != null && !pendingAvatarPath.isEmpty()) {
				File pendingAvatar = new File(pendingAvatarPath);
				uploadAvatar(pendingAvatar, cloudAccount);
			}			
			
			//compare the stored username with the entered one
			String username = PlatformUI.getPreferenceStore().getString("cloud.username");
			String desiredUsername = usernameField.getText();
			// An empty username is rejected before any service call is made.
			if(desiredUsername == null || desiredUsername.isEmpty()) {
				validUsername = false;

				Dialogs.getInstance().showMessageBox(AppMessages.getMessage("error"), 
						AppMessages.getMessage("invalid.username", "Username"), SWT.ICON_ERROR);
			}
			else if(username == null || !username.equals(desiredUsername)) {
				//check to see if this username is available
				UsageMetricsService umService = ServiceFactory.getInstance().getUsageMetricsService();
				// Only a name that differs from the stored one is checked. If updateUserName
				// returns false, no message is shown, validUsername stays true and the page closes
				// with the old stored name. For example, with "ana" stored and "bob" typed and
				// available, a failed update leaves "ana" stored.
				if(umService.isUsernameAvailable(desiredUsername)) {

					//update the username preference
					if(umService.updateUserName(cloudAccount, desiredUsername)) {
						// JFace putValue stores the value without firing property change events.
						PlatformUI.getPreferenceStore().putValue("cloud.username", desiredUsername);
					}
				}
				else {
					validUsername = false;

					Dialogs.getInstance().showMessageBox(AppMessages.getMessage("error"), 
							AppMessages.getMessage("already.exists", "Username"), SWT.ICON_ERROR);
				}
			}
		}

		// Username problems and profile update failures keep the page open. Avatar upload
		// failures do not.
		if(validUsername) {
			// Reached after a successful profile update, or when no update was needed.
			return super.performOk();
		}

		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	protected void performApply() {
		super.performApply();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#initialize()
	 */
	protected void initialize()
	{
		super.initialize();

	}
	
	
	/**
	 * Wraps the image, scales it to a square box whose side is the label's current width, and
	 * shows a new Image made from the scaled descriptor.
	 */
	final void setAvatarImage(final Image inputImage) {
		final ImageDescriptor desc = ImageDescriptor.createFromImage(inputImage);
		
		Shell shell = getShell();
		final ImageDescriptor toDisplay = scaleImage(shell.getDisplay(), desc, avatarLabel.getBounds().width, (avatarLabel.getBounds().width));
		
		avatarLabel.setImage(toDisplay.createImage());
	
	}
	
	/**
	 * Fits the image to the box height, then shrinks it to the box width if it is still too wide.
	 * Integer division truncates. Example: a 150x100 image in a 75x75 box first gives 75 high and
	 * 150*75/100=112 wide; 112 is more than 75, so the width becomes 75 and the height
	 * 100*75/150=50, for a 75x50 result. A null icon gives null, and an icon without image data is
	 * returned unscaled.
	 */
	private static ImageDescriptor scaleImage(Display display, ImageDescriptor icon, int boundsWidth, int boundsHeight) {
		if (icon == null) {
			return null;
		}
		// The argument is the zoom percentage, so 100 asks for the image at its native size.
		ImageData data = icon.getImageData(100);

		if (data == null) {
			return icon;
		}
		// fit to the bounds height, then shrink to the bounds width if still too wide
		int height = boundsHeight;
		int width = data.width * height / data.height;
		if (width > boundsWidth) {
			width = boundsWidth;
			height = data.height * width / data.width;
		}
		Image scaled = new Image(display, width, height);
		GC gc = new GC(scaled);
		Image original = icon.createImage();
		// Draws the whole source area stretched into the whole target area.
		gc.drawImage(original, 0, 0, data.width, data.height, 0, 0, width,
				height);
		// The scaled Image stays alive because the returned descriptor wraps it. Only the
		// temporary original and the GC are disposed.
		ImageDescriptor scaledIcon = ImageDescriptor.createFromImage(scaled);
		original.dispose();
		gc.dispose();
		return scaledIcon;
	}
	
	/**
	 * Refreshes the membership preferences before reading them, so the field shows the value that
	 * updateMembershipPreferences just stored.
	 */
	private void loadAccountInfo() {
		AppMaintenance.updateMembershipPreferences();
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		
		// IPreferenceStore.getString returns "" for a key with no value, so each of these fields
		// shows blank rather than failing.
		String membershipInfo = store.getString("current.membership");
		membershipField.setText(membershipInfo);
		
		SyncService syncService = ServiceFactory.getInstance().getSyncService();
		CloudAccount cloudAccount = syncService.findActiveCloudAccount();
		// With no active account the email field is left empty.
		String email = cloudAccount != null ? cloudAccount.getEmailAddress() : "";
		emailField.setText(email);
		
		String username = store.getString("cloud.username");
		usernameField.setText(username);
		
		String avatarPath = store.getString("cloud.avatar.url");

		// The thread gets the account, which may be null, and the stored avatar URL. Because it
		// runs separately, this method returns without waiting for it.
		PhoneNumberLoaderThread phoneNumberLoaderThread = new PhoneNumberLoaderThread(this, cloudAccount, avatarPath);
		phoneNumberLoaderThread.start();
	}
	
	/**
	 * Blocks the caller while the upload task runs. Any failure is only printed, so performOk goes
	 * on to the username checks.
	 */
	private void uploadAvatar(File avatarFile, CloudAccount cloudAccount) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shell = window.getShell();
		
		ProgressMonitorDialog progressDialog = new ProgressTitleDialog(shell, 
				AppMessages.getMessage("avatar.upload.msg"));
		
		AvatarUploadTask uploadTask = new AvatarUploadTask(this, cloudAccount, avatarFile);
		try {
			// fork=true runs the task off the UI thread. cancelable=false hides the cancel button.
			progressDialog.run(true, false, uploadTask);
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Does the same fill as createContents, except that the phone field is neither enabled nor
	 * filled here. Each call runs loadAccountInfo, which starts another loader thread.
	 */
	public final void loadFromAccount() {
		loaded = true;
		SyncService syncService = ServiceFactory.getInstance().getSyncService();
		CloudAccount cloudAccount = syncService.findActiveCloudAccount();
			
		if(cloudAccount == null) {
			firstNameField.setEnabled(false);
			middleNameField.setEnabled(false);
			lastNameField.setEnabled(false);
		}
		else {
			firstNameField.setEnabled(true);
			middleNameField.setEnabled(true);
			lastNameField.setEnabled(true);
			
			if(cloudAccount.getFirstName() != null) {
				firstNameField.setText(cloudAccount.getFirstName());
			}
			
			if(cloudAccount.getMiddleName() != null) {
				middleNameField.setText(cloudAccount.getMiddleName());
			}
			
			if(cloudAccount.getLastName() != null) {
				lastNameField.setText(cloudAccount.getLastName());
			}
		}
		
		loadAccountInfo();
	}

	// the flag is ignored; the page is always marked as not loaded
	private void resetLoaded(boolean flag) {
		loaded = false;
	}

	/**
	 * Resolves the bundled 75-pixel profile icon to a file and shows it through setAvatarImage. A
	 * failure while resolving or loading it is swallowed, and the label keeps its current image.
	 */
	void showDefaultAvatar() {
		Bundle bundle = Platform.getBundle("com.taldelin.dralevia.ui");
		URL entry = bundle.getEntry("resources/images/icons/user_profile_75.png");
		try {
			// FileLocator.toFileURL extracts the entry to the file system when the bundle is
			// packed, which yields a path that the SWT Image constructor can read.
			File file = new File(FileLocator.toFileURL(entry).getPath());
			setAvatarImage(new Image(getShell().getDisplay(), file.getAbsolutePath()));
		}
		catch (Exception e) {
		}
	}

	// requests the avatar scaled and cropped to the label width
	void showAvatarFromUrl(String avatarUrl) {
		try {
			// With a label 75 wide and a URL U, the request becomes U=s75-c. A null URL becomes
			// the text "null", which fails URL parsing and is caught below, so the label is left
			// unchanged.
			int width = avatarLabel.getBounds().width;
			ImageDescriptor descriptor = ImageDescriptor.createFromURL(new URL(String.valueOf(avatarUrl) + "=s" + width + "-c"));
			avatarLabel.setImage(descriptor.createImage());
		}
		catch (Exception e) {
		}
	}

}
