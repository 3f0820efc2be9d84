/*
 * Builds a modal, brand-coloured dialog for a cloud sync account and swaps its panels.
 * createDialogArea makes one empty content composite, and loadCurrentAccount fills it with either
 * a signup panel or a sign-in panel. Listener objects attached to the widgets later call back into
 * this dialog, which empties the composite with clearChildren and builds the next panel in it.
 * Sign-in and the initial down-sync both take a sync lease from the SyncService first, then run a
 * task in a progress dialog and show a success or error panel. The dialog is registered as a lease
 * activity listener while it is shown, so each mode's main button is disabled or re-enabled as
 * leases come and go. close releases the lease unless the static busy flag is set, unregisters the
 * listener and can open an editor.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.core.service.DraleviaServiceException;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncConfiguration;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncLeaseActivityListener;
import com.taldelin.dralevia.core.service.SyncResult;
import com.taldelin.dralevia.core.service.SyncResultStatus;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.support.StringSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.sync.client.AccountServiceResponseKey;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.sync.model.SyncContext;
import com.dralevia.ui.ReusableFormEditorInput;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.dralevia.ui.BackupManager;
import com.dralevia.ui.ProgressTitleDialog;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.StartupController;

import java.text.MessageFormat;
import java.util.List;
import java.util.Timer;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Dialog for creating, configuring and signing in to a Cook'n Cloud account.
 */
public final class CloudSyncDialog extends Dialog implements SyncLeaseActivityListener
{
    /**
     * Input fields of whichever panel was built last. Each panel builder reassigns only the fields
     * it creates, so after a panel swap the others still refer to disposed widgets until a builder
     * assigns them again.
     */
    Text emailText;
    Text passwordText;
    Text confirmPasswordText;
    Text firstNameText;
    Text lastNameText;

    /**
     * Buttons and links of the current panel, read by the listener classes in this package.
     * createAccountInactivePanel, createContinuePanel and both resend panels all reassign okButton
     * and cancelButton, so these fields refer to the most recently built pair.
     */
    Button autoSyncButton;
    Button saveButton;
    private Button configCancelButton;
    Button createButton;
    private Button createCancelButton;
    Hyperlink resendActivationLink;
    Hyperlink loginLink;
    Button okButton;
    Button cancelButton;
    private Button confirmOkButton;
    private Button confirmButton;

    private Hyperlink forgotPasswordLink;
    private Hyperlink changeEmailLink;
    private Hyperlink createAccountLink;
    private Hyperlink alreadyHaveAccountLink;

    /**
     * Parent of every swapped panel. It is set once in createDialogArea, and each later panel is
     * built into it after clearChildren has emptied it.
     */
    Composite contentComposite = null;
    /**
     * Captured in configureShell so that panel code can re-lay out and resize the whole window,
     * not just the content composite.
     */
    private Shell dialogShell = null;
    
    /**
     * When set, the sync lease is kept when the dialog closes.
     */
    public static boolean busy = false;
    
    public static boolean restartPending = false;
    
    /**
     * True from open until close begins. While it is true, releaseSyncLease2(false) keeps the
     * lease. close clears it before releasing, so at close only the static busy flag can keep the
     * lease.
     */
    private boolean opened = false;
    /**
     * Lease held by this dialog. acquireSyncLease replaces it when it is null or invalid,
     * onLeaseReleased may swap in a fresh one, and releaseSyncLease2 hands it back and sets it to
     * null.
     */
    SyncLease syncLease;
    /**
     * Never null after construction. It picks the first panel in loadCurrentAccount and decides
     * which button the lease callbacks enable or disable.
     */
    private DialogMode mode;

    /**
     * Credentials of the stored default account. Only loadCurrentAccount sets them, and only when
     * it shows the pre-filled configuration panel. startInitialDownSync refuses to run unless both
     * are non-empty.
     */
    String accountEmail = null;
    String accountPassword = null;
    
    boolean pending = false;
    /**
     * Logger named SyncUI, used only for failures of the initial down-sync.
     */
    final Logger logger = Logger.getLogger ("SyncUI");
    /**
     * When true, close opens the home editor after releasing the lease. clearOpenEditorOnClose
     * resets it to false.
     */
    boolean openEditorOnClose = false;
    
    /**
     * Written through setSyncPending and clearSyncPending.
     */
    boolean syncPending = false;
    
    public CloudSyncDialog (Shell shell, DialogMode mode, SyncLease syncLease, boolean openEditorOnClose)
    {
        super(shell);
        // A null mode falls back to CREATE, so the mode comparisons in loadCurrentAccount and the
        // lease callbacks always have a value to test.
        this.mode = mode == null ? DialogMode.CREATE : mode;
        this.syncLease = syncLease;
        this.openEditorOnClose = openEditorOnClose;
    }

    @Override
    protected final void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        // Stored so that panel builders and signIn can lay out, pack or resize the window after
        // the content changes size.
        this.dialogShell = newShell;
        newShell.setText("Cook'n Cloud Synchronization");
    }

    @Override
    protected final int getShellStyle()
    {
        // Title-bar trim with application modality, so the rest of the application cannot be used
        // while the dialog is open.
        return SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER; 
    }
    
    @Override
    protected final Control createButtonBar(Composite parent)
    {
        // Returning the parent unchanged means no standard OK/Cancel bar is created. Every panel
        // builder adds its own buttons and sets its own default button instead.
        return parent;
    }

    @Override
    protected final Control createDialogArea(Composite parent)
    {
        final SyncService syncService = ServiceFactory.getInstance().getSyncService();
        // Registered as widgets are created so that onLeaseObtained and onLeaseReleased can update
        // this dialog's buttons. close removes the registration again.
        syncService.addSyncLeaseActivityListener(this);
        
        final GridLayout gridLayout = new GridLayout ();
        gridLayout.numColumns = 1;
        // The same one-column GridLayout instance is set on the parent, infoComposite and
        // mainComposite, so all three stack their children vertically.
        parent.setLayout(gridLayout);
        parent.setBackground( getBrandColor() );
        final GridData gdMessage = new GridData (GridData.FILL_BOTH);
        parent.setLayoutData (gdMessage);
        
        final Composite infoComposite = new Composite (parent, SWT.NONE);
        infoComposite.setLayout (gridLayout);
        final GridData gdMessage2 = new GridData (GridData.FILL_BOTH);
        infoComposite.setLayoutData (gdMessage2);
        infoComposite.setBackground(getBrandColor() );
        
        final Label logoLabel = new Label (infoComposite, 1);
        logoLabel.setImage( PluginActivator.getDefault().getImage("cloud_logo") );

        GridData ldata = new GridData (SWT.CENTER, SWT.TOP, true, false, 1, 1);
        // The 453-pixel width hint on the logo cell makes the column at least that wide. The
        // panels below centre within it.
        ldata.widthHint = 453;
        logoLabel.setLayoutData (ldata);
        logoLabel.setBackground( getBrandColor() );
        
        /* Holds the panel shown for the current mode. */
        Composite mainComposite = new Composite (infoComposite, SWT.NONE);
        mainComposite.setLayout (gridLayout);
        mainComposite.setLayoutData (new GridData (GridData.FILL_BOTH));
        mainComposite.setBackground( getBrandColor() );   
        // Must be assigned before loadCurrentAccount runs, because every panel builder it calls
        // creates its widgets inside contentComposite.
        contentComposite = mainComposite;
        loadCurrentAccount();
        
        return parent;
    }
    
    /**
     * Presents a new account signup dialog.
     */
    Composite createCreateAccountPanel(Composite parent)
    {
        // Clears the default button, which may belong to a panel that has just been disposed. A
        // new one is set at the end of the method once createButton exists.
        getShell().setDefaultButton(null);

        Composite prefParent = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        prefParent.setLayout(layout);

        prefParent.setBackground( getBrandColor() );
        
        final GridData gdMessage = new GridData (GridData.FILL_BOTH);
        prefParent.setLayoutData (gdMessage);

        Composite actionPanel = new Composite (prefParent, SWT.NONE);
        GridLayout actionPanelGdl = new GridLayout ();
        // Two columns: first and last name share one row, while the heading, the email field and
        // the nested composites span both.
        actionPanelGdl.numColumns = 2;
        actionPanel.setLayout( actionPanelGdl );
        actionPanel.setBackground( getBrandColor() );
        final GridData actionPanelGd = new GridData (SWT.CENTER, SWT.TOP, true, false, 1, 1);
        actionPanel.setLayoutData (actionPanelGd);
        
        // Text label 
        Label noteLabel = new Label(actionPanel, SWT.NONE);
        noteLabel.setText (LabelMessages.getMessage( "create.new.dralevia.cloud.account" ));
        // Each panel builds its own 14-point bold heading font on the shell's display, as a new
        // Font object.
        Font font = new Font( getShell().getDisplay(), new FontData( "Tahoma", 14, SWT.BOLD ) );
        noteLabel.setFont( font );
        GridData ldata = new GridData( GridData.HORIZONTAL_ALIGN_CENTER );
        ldata.grabExcessHorizontalSpace = true;
        ldata.horizontalSpan = 2;
        noteLabel.setLayoutData( ldata );
        noteLabel.setForeground( getTextColor() );
        noteLabel.setBackground( getBrandColor() );
        
        firstNameText = new Text (actionPanel, SWT.SINGLE | SWT.BORDER);
        firstNameText.setMessage( LabelMessages.getMessage( "first.name" ) );
        GridData data = new GridData( );
        data.widthHint = 160;
        firstNameText.setLayoutData(data);

        lastNameText = new Text (actionPanel, SWT.SINGLE | SWT.BORDER);
        lastNameText.setMessage( LabelMessages.getMessage( "last.name" ) );
        data = new GridData();
        data.widthHint = 160;
        lastNameText.setLayoutData(data);

        emailText = new Text (actionPanel, SWT.SINGLE | SWT.BORDER);
        emailText.setMessage( LabelMessages.getMessage( "email.signup" ) );
        data = new GridData();
        data.horizontalSpan = 2;
        data.widthHint = 335;
        emailText.setLayoutData(data);

        Composite passwordComposite = new Composite (actionPanel, SWT.NONE);
        GridLayout passwordGl = new GridLayout ();
        passwordGl.numColumns = 2;
        passwordGl.marginHeight = 0;
        passwordGl.marginWidth = 0;
        passwordComposite.setLayout (passwordGl);
        passwordComposite.setBackground(getBrandColor());
        GridData passwordGd = new GridData (GridData.FILL_HORIZONTAL);
        passwordGd.horizontalSpan = 3;
        passwordComposite.setLayoutData (passwordGd);

        passwordText = new Text (passwordComposite, SWT.SINGLE | SWT.BORDER);
        passwordText.setMessage( LabelMessages.getMessage( "password" ) );
        data = new GridData();
        data.widthHint = 158;
        passwordText.setLayoutData(data);
        
        confirmPasswordText = new Text (passwordComposite, SWT.SINGLE | SWT.BORDER);
        confirmPasswordText.setMessage( LabelMessages.getMessage( "confirm.password" ) );
        data = new GridData();
        data.widthHint = 159;
        confirmPasswordText.setLayoutData(data);
        confirmPasswordText.addTraverseListener( new TraverseFocusListener( this ) );
        
        final Composite showPswdComposite = new Composite (actionPanel, SWT.NONE);
        GridLayout showPswdGl = new GridLayout ();
        showPswdGl.numColumns = 2;
        showPswdGl.horizontalSpacing = 0;
        showPswdGl.marginWidth = 0;
        showPswdComposite.setLayout (showPswdGl);
        showPswdComposite.setBackground( getBrandColor() );
        GridData showPswdGd = new GridData (GridData.FILL_HORIZONTAL);
        showPswdGd.horizontalSpan = 2;
        showPswdComposite.setLayoutData (showPswdGd);
        
        final Button checkBtn = new Button (showPswdComposite, SWT.CHECK);
        checkBtn.setLayoutData (new GridData (SWT.LEFT, SWT.CENTER, true, true, 1, 1));
        checkBtn.setText (ButtonMessages.getMessage( "show.password" ));
        checkBtn.setForeground( getTextColor() );
        checkBtn.setBackground( getBrandColor() );

        // The selection listener is added before setSelection(true). In SWT, a programmatic
        // setSelection sends no selection event, so the box only starts checked and the listener
        // does not run here.
        checkBtn.addPaintListener( new ShowPasswordPaintListener(this, checkBtn) );
        checkBtn.addSelectionListener( new ShowPasswordSelectionListener ( this, checkBtn ) );
        checkBtn.setSelection (true);

        alreadyHaveAccountLink = new Hyperlink (showPswdComposite, SWT.NONE);
        GridData gdAcct = new GridData (SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
        alreadyHaveAccountLink.setText ( ButtonMessages.getMessage("already.have.an.account")) ;
        alreadyHaveAccountLink.setLayoutData (gdAcct);
        alreadyHaveAccountLink.setForeground( getTextColor() );
        alreadyHaveAccountLink.addHyperlinkListener ( new ActiveAccountLinkListener(this) );
        alreadyHaveAccountLink.setBackground( getBrandColor() );

        Composite buttonComposite = new Composite (actionPanel, SWT.NONE);
        GridLayout buttonGl = new GridLayout ();
        buttonGl.numColumns = 2;
        buttonComposite.setLayout (buttonGl);
        buttonComposite.setBackground( getBrandColor() );
        GridData buttonGd = new GridData (SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
        buttonGd.horizontalSpan = 2;
        buttonComposite.setLayoutData (buttonGd);
        
        /* Create a single button creating a new account for the given settings. */
        createButton = new Button (buttonComposite, SWT.PUSH );
        createButton.setText(ButtonMessages.getMessage("create"));
        data = new GridData();
        data.widthHint = 80;
        createButton.setLayoutData(data );
        createButton.addSelectionListener( new CreateAccountButtonListener(this) );
        createButton.setBackground( getBrandColor() );
        createCancelButton = new Button(buttonComposite, SWT.PUSH );
        createCancelButton.setText(ButtonMessages.getMessage("cancel"));
        createCancelButton.setLayoutData( data );
        createCancelButton.addSelectionListener( new DialogCloseListener(this) );      
        createCancelButton.setBackground( getBrandColor() );
        // With createButton as the default button, pressing Enter in the text fields activates
        // Create.
        getShell().setDefaultButton(createButton);
        
        // Database validation runs only when the advisor's emptyDatabase flag is false. An empty
        // database skips it.
        if ( !ApplicationWorkbenchAdvisor.emptyDatabase )
        {
            StartupController.validateDatabase();
        }
        
        // Lays out all descendants, then packs the shell so the window fits this panel's preferred
        // size instead of keeping the previous panel's size.
        dialogShell.layout(true, true);
        dialogShell.pack(true);       
        return prefParent;
    }

    /**
     * Presents the user with login credentials.
     * 
     * @param parent
     * @return
     */
	Composite createConfigurationPanel(Composite parent)
	{
	    getShell().setDefaultButton(null);

	    Composite prefParent = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    layout.numColumns = 1;
	    prefParent.setLayout(layout);
	    prefParent.setBackground( getBrandColor() );
	    
	    final GridData gdMessage = new GridData (GridData.FILL_BOTH);
	    prefParent.setLayoutData (gdMessage);

	    Composite actionPanel = new Composite (prefParent, SWT.NONE);
	    GridLayout actionPanelGdl = new GridLayout ();
	    // Three columns, so the three links added below share one row while the heading, the
	    // fields and the nested composites span all three.
	    actionPanelGdl.numColumns = 3;
	    actionPanel.setLayout( actionPanelGdl );
        actionPanel.setBackground( getBrandColor() );
	    final GridData actionPanelGd = new GridData (SWT.CENTER, SWT.TOP, true, false, 1, 1);
	    actionPanel.setLayoutData (actionPanelGd);
	    
	    // Text label 
	    Label noteLabel = new Label(actionPanel, SWT.NONE);
	    noteLabel.setText (LabelMessages.getMessage( "dralevia.cloud.account.configuration" ));
	    Font font = new Font( getShell().getDisplay(), new FontData( "Tahoma", 14, SWT.BOLD ) );
	    noteLabel.setFont( font );
        noteLabel.setForeground( getTextColor() );
	    GridData ldata = new GridData( GridData.HORIZONTAL_ALIGN_CENTER );
	    ldata.grabExcessHorizontalSpace = true;
	    ldata.horizontalSpan = 3;
	    noteLabel.setLayoutData( ldata );
	    noteLabel.setBackground( getBrandColor() );
	    
	    emailText = new Text (actionPanel, SWT.SINGLE | SWT.BORDER);
	    emailText.setMessage( LabelMessages.getMessage( "email" ) );
	    GridData data = new GridData();
	    data.horizontalSpan = 3;
        data.widthHint = 335;
	    emailText.setLayoutData(data);
	
	    passwordText = new Text (actionPanel, SWT.SINGLE | SWT.BORDER);
	    passwordText.setMessage( LabelMessages.getMessage( "password" ) );
	    // passwordText reuses the email field's GridData, so it gets the same three-column span
	    // and 335-pixel width.
	    passwordText.setLayoutData(data);

		final Composite showPswdComposite = new Composite (actionPanel, SWT.NONE);
		GridLayout showPswdGl = new GridLayout ();
		showPswdGl.numColumns = 2;
		showPswdGl.horizontalSpacing = 0;
		showPswdGl.marginWidth = 0;
		showPswdComposite.setLayout (showPswdGl);
		showPswdComposite.setBackground( getBrandColor() );

		GridData showPswdGd = new GridData (GridData.FILL_HORIZONTAL);
		showPswdGd.horizontalSpan = 3;
		showPswdComposite.setLayoutData (showPswdGd);
		
		final Button checkBtn = new Button (showPswdComposite, SWT.CHECK);
		checkBtn.setLayoutData (new GridData (SWT.LEFT, SWT.CENTER, true, true, 1, 1));
		checkBtn.setText (ButtonMessages.getMessage("show.password"));
		checkBtn.setForeground( getTextColor() );
		checkBtn.setBackground( getBrandColor() );
		
		// Put the display of the auto sync flag here...
		autoSyncButton = new Button( showPswdComposite, SWT.CHECK );
		GridData gdAuto = new GridData (GridData.HORIZONTAL_ALIGN_END);
		autoSyncButton.setLayoutData(gdAuto);
		autoSyncButton.setText( ButtonMessages.getMessage("auto.synchronize" ) );
		autoSyncButton.setForeground( getTextColor() );
		autoSyncButton.setBackground( getBrandColor() );
		autoSyncButton.addPaintListener( new AutoSyncLabelPainter(this, noteLabel) );
		autoSyncButton.addTraverseListener( new EnterKeyTraverseListener( this ) );

		checkBtn.addPaintListener( new ShowPasswordLabelPainter(this, checkBtn) );
		
		/* Add show password listeners. */
		checkBtn.addSelectionListener( new ShowPasswordToggleListener ( this, checkBtn ) );
		// As in the signup panel, this programmatic selection fires no selection event, so
		// ShowPasswordToggleListener is not called by it.
		checkBtn.setSelection (true);
		
		forgotPasswordLink = new Hyperlink (actionPanel, SWT.NONE);
		forgotPasswordLink.setText ( ButtonMessages.getMessage("forgot.your.password")) ;
		forgotPasswordLink.setForeground( getTextColor() );
		forgotPasswordLink.addHyperlinkListener ( new PasswordChangeLinkListener(this) );
		forgotPasswordLink.setBackground( getBrandColor() );
		
		changeEmailLink = new Hyperlink (actionPanel, SWT.NONE);
		changeEmailLink.setText (ButtonMessages.getMessage("change.email"));
		changeEmailLink.setForeground( getTextColor() );
		changeEmailLink.addHyperlinkListener ( new AccountDialogLinkListener(this) );
		changeEmailLink.setBackground( getBrandColor() );

		createAccountLink = new Hyperlink (actionPanel, SWT.NONE);
		createAccountLink.setText (ButtonMessages.getMessage("create.new.account"));
		createAccountLink.setForeground( getTextColor() );
		createAccountLink.addHyperlinkListener ( new MessageLinkListener(this) );
		createAccountLink.setBackground(getBrandColor());

		Composite buttonComposite = new Composite (actionPanel, SWT.NONE);
		GridLayout buttonGl = new GridLayout ();
		buttonGl.numColumns = 2;
		buttonComposite.setLayout (buttonGl);
		buttonComposite.setBackground( getBrandColor() );
		GridData buttonGd = new GridData (SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
		buttonGd.horizontalSpan = 3;
		buttonComposite.setLayoutData (buttonGd);
		
		/* Save signs in with the entered credentials. */
		saveButton = new Button (buttonComposite, SWT.PUSH );
		saveButton.setText(ButtonMessages.getMessage("save"));
		data = new GridData();
		data.widthHint = 80;
		saveButton.setLayoutData(data );
		saveButton.addSelectionListener( new LoginButtonListener(this) );
		saveButton.setBackground( getBrandColor() );
		
		configCancelButton = new Button(buttonComposite, SWT.PUSH );
		configCancelButton.setText(ButtonMessages.getMessage("cancel"));
		GridData cbData = new GridData();
		cbData.widthHint = 80;
		configCancelButton.setLayoutData( cbData );
		configCancelButton.addSelectionListener( new DialogCloseListener(this) );
		configCancelButton.setBackground ( getBrandColor() );
		// Enter in the email or password field activates Save.
		getShell().setDefaultButton(saveButton);
		
		// Auto-sync starts checked. showAccountConfiguration later overrides this with the stored
		// account's setting, and the FORCE_LOGIN path leaves it checked.
		autoSyncButton.setSelection (true);

		return prefParent;
	}

    final Color getBrandColor()
    {
        // Every call creates a new Color for RGB 46, 151, 196 on the shell's display, so each
        // widget coloured by it gets its own instance.
        return new Color( getShell().getDisplay(), 46, 151, 196 );
    }

    /**
     * Fills the given parent composite with a message that the cloud
     * account is inactive.  
     * 
     * @param parent
     * @return
     */
    final Composite createAccountInactivePanel(Composite parent)
    {
        getShell().setDefaultButton(null);

        Composite prefParent = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        prefParent.setLayout(layout);
        prefParent.setBackground( getBrandColor() );
        
        final GridData gdMessage = new GridData (GridData.FILL_BOTH);
        prefParent.setLayoutData (gdMessage);
        
        Composite actionPanel = new Composite (prefParent, SWT.NONE);
        GridLayout actionPanelGdl = new GridLayout ();
        actionPanelGdl.numColumns = 1;
        actionPanel.setLayout( actionPanelGdl );
        actionPanel.setBackground( getBrandColor() );
        final GridData actionPanelGd = new GridData (SWT.CENTER, SWT.TOP, true, false, 1, 1);
        actionPanel.setLayoutData (actionPanelGd);
        
        // Text label 
        Label noteLabel = new Label(actionPanel, SWT.NONE);
        noteLabel.setText (AppMessages.getMessage( "account.not.active" ));
        Font font = new Font( getShell().getDisplay(), new FontData( "Tahoma", 14, SWT.BOLD ) );
        noteLabel.setFont( font );
        GridData ldata = new GridData( GridData.HORIZONTAL_ALIGN_CENTER );
        ldata.grabExcessHorizontalSpace = true;
        noteLabel.setLayoutData( ldata );
        noteLabel.setForeground( getTextColor() );
        noteLabel.setBackground( getBrandColor() );

        // Text label 
        Label wrapLabel = new Label (actionPanel, SWT.WRAP);
        wrapLabel.setText (AppMessages.getMessage("account.not.active.msg"));
        GridData wlData = new GridData( );
        // The fixed 400-pixel width hint gives the wrapping label a width to break lines at, so
        // long messages add height instead of widening the dialog.
        wlData.widthHint = 400;
        wlData.verticalIndent = 20;
        wrapLabel.setLayoutData(wlData);
        wrapLabel.setForeground(getTextColor());
        wrapLabel.setBackground(getBrandColor());
        
        resendActivationLink = new Hyperlink (actionPanel, SWT.PUSH );
        resendActivationLink.setText (ButtonMessages.getMessage("resend_activation_notice"));
        GridData gdLink = new GridData( SWT.CENTER, SWT.CENTER, true, true, 1, 1 );
        gdLink.verticalIndent = 15;
        resendActivationLink.setLayoutData ( gdLink );
        resendActivationLink.setForeground( getTextColor() );
        resendActivationLink.addHyperlinkListener( new ResendActivationListener(this) );
        resendActivationLink.setBackground( getBrandColor() );
        
        Composite buttonComposite = new Composite ( actionPanel, SWT.NONE );
        GridLayout buttonGl = new GridLayout ();
        buttonGl.numColumns = 2;
        buttonComposite.setLayout (buttonGl);
        buttonComposite.setBackground( getBrandColor() );
        GridData bgd = new GridData (SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
        buttonComposite.setLayoutData ( bgd );
        
        // The OK button's action comes from UploadOnSelectListener. The resend panels use the same
        // listener for their OK buttons.
        okButton = new Button ( buttonComposite, SWT.PUSH );
        okButton.setText ( ButtonMessages.getMessage( "ok" ) );
        GridData data = new GridData();
        data.widthHint = 80;
        okButton.setLayoutData ( data );
        okButton.addSelectionListener( new UploadOnSelectListener (this));
        okButton.setBackground( getBrandColor() );
        
        
        cancelButton = new Button ( buttonComposite, SWT.PUSH );
        cancelButton.setText ( ButtonMessages.getMessage("cancel") );
        GridData cbdata = new GridData();
        cbdata.widthHint = 80;
        cancelButton.setLayoutData ( cbdata );
        cancelButton.addSelectionListener( new DialogCloseListener(this));
        cancelButton.setBackground( getBrandColor() );
        
        return prefParent;
    }

    /**
     * Fills the given parent composite with a titled message, a link back to
     * the login panel and a single button that closes the dialog.
     * 
     * @param parent
     * @return
     */
    Composite createMessagePanel ( final Composite parent, String title, String message, String actionLabelText )
    {
        getShell().setDefaultButton(null);

        Composite prefParent = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        prefParent.setLayout(layout);
        prefParent.setBackground( getBrandColor() );
        
        final GridData gdMessage = new GridData (GridData.FILL_BOTH);
        prefParent.setLayoutData (gdMessage);

        Composite actionPanel = new Composite (prefParent, SWT.NONE);
        GridLayout actionPanelGdl = new GridLayout ();
        actionPanelGdl.numColumns = 1;
        actionPanel.setLayout( actionPanelGdl );
        actionPanel.setBackground( getBrandColor() );
        final GridData actionPanelGd = new GridData (SWT.CENTER, SWT.TOP, true, false, 1, 1);
        actionPanel.setLayoutData (actionPanelGd);
        
        // Text label 
        Label noteLabel = new Label(actionPanel, SWT.NONE);
        noteLabel.setText ( title );
        Font font = new Font( getShell().getDisplay(), new FontData( "Tahoma", 14, SWT.BOLD ) );
        noteLabel.setFont( font );
        GridData ldata = new GridData( GridData.HORIZONTAL_ALIGN_CENTER );
        ldata.grabExcessHorizontalSpace = true;
        noteLabel.setLayoutData( ldata );
        noteLabel.setForeground( getTextColor() );
        noteLabel.setBackground( getBrandColor() );

        // Text label 
        Label wrapLabel = new Label (actionPanel, SWT.WRAP);
        wrapLabel.setText ( message );
        GridData wlData = new GridData( );
        wlData.widthHint = 400;
        wlData.verticalIndent = 20;
        wrapLabel.setLayoutData(wlData);
        wrapLabel.setForeground(getTextColor());
        wrapLabel.setBackground(getBrandColor());
        
        // A link back to the login flow, handled by ActiveAccountLinkListener, the same listener
        // the signup panel's already-have-an-account link uses.
        loginLink = new Hyperlink (actionPanel, SWT.PUSH );
        loginLink.setText ( ButtonMessages.getMessage("login.to.your.account") );
        GridData gdLink = new GridData( SWT.CENTER, SWT.CENTER, true, true, 1, 1 );
        gdLink.verticalIndent = 20;
        loginLink.setLayoutData ( gdLink );
        loginLink.setForeground( getTextColor() );
        loginLink.addHyperlinkListener( new ActiveAccountLinkListener(this) );
        loginLink.setBackground( getBrandColor() );
        
        Composite buttonComposite = new Composite ( actionPanel, SWT.NONE );
        GridLayout buttonGl = new GridLayout ();
        buttonGl.numColumns = 1;
        buttonComposite.setLayout (buttonGl);
        buttonComposite.setBackground( getBrandColor() );
        GridData bgd = new GridData (SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
        buttonComposite.setLayoutData ( bgd );
        
        // The single button always closes the dialog, whatever its caller-supplied label.
        // findAccountAndSignIn passes the cancel text after a failed sign-in.
        confirmButton = new Button ( buttonComposite, SWT.PUSH );
        confirmButton.setText ( actionLabelText );
        GridData data = new GridData();
        data.widthHint = 80;
        confirmButton.setLayoutData ( data );
        confirmButton.addSelectionListener( new DialogCloseListener( this ));
        confirmButton.setBackground( getBrandColor() );
        
        return prefParent;
        
    }

    Composite createOkMessagePanel(final Composite parent, String title, String message)
    {
        // The two-argument form builds an action panel whose OK closes the dialog. The
        // four-argument overload below builds a message panel that also carries the login link.
        return createActionPanel(parent, title, message, new DialogCloseListener(this));
    }
    
    /** A titled message with one button, labelled {@code buttonLabel}, that closes the dialog. */
    Composite createOkMessagePanel(final Composite parent, String title, String message, String buttonLabel)
    {
        // Delegates so callers can choose the button label. Any label still only closes the
        // dialog.
        return createMessagePanel(parent, title, message, buttonLabel);
    }

    /** Removes the current panel, see {@link #clearChildren(Composite)}. */
    void clearContent(Composite parent)
    {
        clearChildren(parent);
    }

    Composite createActionPanel(final Composite parent, String title, String message, SelectionAdapter oklistener)
    {
        // Same layout as the other message panels but without a link. The caller supplies the OK
        // behaviour, which lets signIn and startInitialDownSync continue after a success panel.
        Composite prefParent = new Composite(parent, SWT.NONE);
        getShell().setDefaultButton(null);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        prefParent.setLayout(layout);
        prefParent.setBackground( getBrandColor() );
        
        final GridData gdMessage = new GridData (GridData.FILL_BOTH);
        prefParent.setLayoutData (gdMessage);

        Composite actionPanel = new Composite (prefParent, SWT.NONE);
        GridLayout actionPanelGdl = new GridLayout ();
        actionPanelGdl.numColumns = 1;
        actionPanel.setLayout( actionPanelGdl );
        actionPanel.setBackground( getBrandColor() );
        final GridData actionPanelGd = new GridData (SWT.CENTER, SWT.TOP, true, false, 1, 1);
        actionPanel.setLayoutData (actionPanelGd);
        
        // Text label 
        Label noteLabel = new Label(actionPanel, SWT.NONE);
        noteLabel.setText ( title );
        Font font = new Font( getShell().getDisplay(), new FontData( "Tahoma", 14, SWT.BOLD ) );
        noteLabel.setFont( font );
        GridData ldata = new GridData( GridData.HORIZONTAL_ALIGN_CENTER );
        ldata.grabExcessHorizontalSpace = true;
        noteLabel.setLayoutData( ldata );
        noteLabel.setForeground( getTextColor() );
        noteLabel.setBackground( getBrandColor() );

        // Text label 
        Label wrapLabel = new Label (actionPanel, SWT.WRAP);
        wrapLabel.setText ( message );
        GridData wlData = new GridData( );
        wlData.widthHint = 400;
        wlData.verticalIndent = 15;
        wrapLabel.setLayoutData(wlData);
        wrapLabel.setForeground(getTextColor());
        wrapLabel.setBackground(getBrandColor());

        Composite buttonComposite = new Composite ( actionPanel, SWT.NONE );
        GridLayout buttonGl = new GridLayout ();
        buttonGl.numColumns = 1;
        buttonComposite.setLayout (buttonGl);
        buttonComposite.setBackground( getBrandColor() );
        GridData bgd = new GridData (SWT.RIGHT, SWT.CENTER, true, true, 1, 1);
        buttonComposite.setLayoutData ( bgd );
        
        confirmOkButton = new Button ( buttonComposite, SWT.PUSH );
        confirmOkButton.setText ( ButtonMessages.getMessage("ok") );
        GridData data = new GridData();
        data.widthHint = 80;
        confirmOkButton.setLayoutData ( data );
        // The caller's listener is the only action on this button. A DialogCloseListener makes it
        // close the dialog, and UpSyncFinishedListener or DownSyncFinishedListener continue the
        // flow.
        confirmOkButton.addSelectionListener( oklistener );
        confirmOkButton.setBackground( getBrandColor() );
        
        return prefParent;
    }
    
    final Color getTextColor()
    {
        // White, created anew on every call in the same way as getBrandColor.
        return new Color( getShell().getDisplay(), new RGB ( 255, 255, 255 ) );
    }
    
    static void clearChildren(Composite parent)
    {
        // A disposed parent is skipped, because SWT throws when getChildren is called on a
        // disposed widget.
        if ( parent.isDisposed() )
        {
            return;
        }
        Control[] children = parent.getChildren();
        
        if ( children == null)
        {
            return;
        }
        // Disposing a composite also disposes its descendants, so disposing only the direct
        // children empties the whole panel area.
        for ( Control child : children )
        {
            child.dispose();
        }
    }
    
    /**
     * Signs in with the given credentials and runs the initial up-sync while
     * a progress dialog is shown.
     */
    public final void signIn(String email, String password, boolean autoSync)
    {
        // Takes the lease first. When it cannot be held, isSyncAvailable has already shown a wait
        // message box, and this info dialog follows before returning.
        if ( !isSyncAvailable() )
        {
            Dialogs.getInstance().showInfo
            (
                AppMessages.getMessage("sync.in.progress.title"), 
                AppMessages.getMessage("sync.in.progress"), 
                null
            );
            return;
        }
        // Only null credentials stop here. Empty strings are passed on to the account lookup and
        // login.
        if ( email == null || password == null )
        {        
            Dialogs.getInstance().showInfo
            (
                AppMessages.getMessage("error"), 
                AppMessages.getMessage("unspecified.initial.up.sync.error"), 
                null
            );
            return;
        }
     
        final SyncService syncService = ServiceFactory.getInstance().getSyncService();
        // Returns a locally stored account for the email, or the account from a fresh login. A
        // null result means the content has been replaced by an error panel, or that login
        // returned null.
        final CloudAccount result = findAccountAndSignIn(syncService, email, password, autoSync);
        
        if ( result == null )
        {
            // An error panel has already been shown.
            return;
        }

        // The account is marked as the current default and stored. The object returned by
        // storeCloudAccount is what the up-sync task receives.
        CloudAccount newAccount = syncService.storeCloudAccount( result.setCurrentDefault( true ) );        
        ProgressMonitorDialog pmd = 
        new ProgressTitleDialog
        (
                getShell(), 
                AppMessages.getMessage("synchronizing.with.dralevia.cloud")
        );
        UpSyncTask upload = new UpSyncTask( this, syncService, newAccount );

        try
        {
            // run(true, false, ...) executes the task on a worker thread and offers no cancel. The
            // call returns only after the task finishes, so getResult and getError below see its
            // outcome.
            pmd.run (true, false, upload);
            SyncResult syncResult = upload.getResult();
            // On success the form is replaced by a finished panel, whose OK is handled by
            // UpSyncFinishedListener.
            if ( syncResult.isSuccess() )
            {
                clearChildren( contentComposite );
                createActionPanel(
                    contentComposite, 
                    AppMessages.getMessage("finished"), 
                    AppMessages.getMessage("upsync.success.msg"),
                    new UpSyncFinishedListener(this)
                );
                // After the success panel is built, the shell is re-laid out and set to its full
                // computed preferred size, so the window can grow to fit the new content.
                dialogShell.layout( true, true );
                Point fullSize = dialogShell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
                dialogShell.setSize( fullSize );
                return;
            }
            
            // For a non-success result, a task error takes precedence. Its message is shown, and
            // the result's own default message is used only when there is no error.
            final Throwable error = upload.getError();
            
            if ( error != null )
            {
                clearChildren( contentComposite );
                // MessageFormat inserts the error's message as argument 0 of the localized detail
                // pattern.
                createOkMessagePanel
                (
                    contentComposite, 
                    AppMessages.getMessage("sync.error.title"), 
                    MessageFormat.format ( AppMessages.getMessage("sync.error.msg.with.detail"), error.getMessage() )
                );
                contentComposite.layout();
                return;
            }
            
            clearChildren( contentComposite );
            createOkMessagePanel
            (
                contentComposite, 
                AppMessages.getMessage("sync.error.title"), 
                syncResult.defaultMessage()
            );
            contentComposite.layout();
            return;
        }
        catch (Exception err)
        {
            // Any exception thrown by run itself, such as the InvocationTargetException or
            // InterruptedException it declares, ends in a generic error panel.
            clearChildren( contentComposite );
            createOkMessagePanel
            (
                contentComposite, 
                AppMessages.getMessage("sync.error.title"), 
                AppMessages.getMessage("unexpected.and.unknown_error")
            );
            contentComposite.layout();
            return;
        }
    }

	/**
	 * Finds the stored account for the email or signs in with the given
	 * credentials.  Shows an error panel and returns null when signing in fails.
	 * 
	 * @param syncService
	 * @param email
	 * @param password
	 * @param autoSync
	 * @return
	 */
    private CloudAccount findAccountAndSignIn(final SyncService syncService, String email, String password, boolean autoSync)
    {
        // An account stored locally for this email is returned as it is. The password argument is
        // then not sent to the service at all.
        CloudAccount account = syncService.findCloudAccount(email);
        if ( account == null )
        {
            try
            {
                // The service login is called only when no local account exists for the email.
                account = syncService.login( email, password, autoSync );
                
                // Under the version check, an incomplete account is passed to updateAccountUi,
                // which blocks until the account task has run on the display thread. A complete
                // account has its name and phone number refreshed from the service and is then
                // updated with the avatar URL preference.
                if ( account != null && Version.isVersion12() )
                {
                    if ( !syncService.isAccountComplete(account) )
                    {
                        updateAccountUi( account );
                    }
                    else
                    {
                        IPreferenceStore store = PlatformUI.getPreferenceStore();
                        
                        final CloudAccount cloudAccount = syncService.getCloudAccountName(account);
                        cloudAccount.setPhoneNumber( syncService.getPhoneNumber( cloudAccount ) );
                        String tmpPath = store.getString("cloud.avatar.url");
                        
                        syncService.updateAccount(cloudAccount, tmpPath);
                    }
                }
            }
            catch (DraleviaServiceException err)
            {
                // The exception key is mapped to a response key. A token mismatch gets the
                // bad-password panel, an inactive account gets the inactive panel, and any other
                // key shows the exception's own message.
                AccountServiceResponseKey key = AccountServiceResponseKey.fromString(err.key());
                
                if ( key == AccountServiceResponseKey.AUTHENTICATION_TOKEN_MISMATCH )
                {
                    clearChildren( contentComposite );
                    createMessagePanel
                    (
                            contentComposite, 
                            AppMessages.getMessage ("save.config.error.title"), 
                            AppMessages.getMessage ("bad.password.error.msg"), 
                            ButtonMessages.getMessage ("cancel")
                    );
                    contentComposite.layout();
                    return null;
                }
                else if ( key == AccountServiceResponseKey.AUTHENTICATION_ACCOUNT_INACTIVE )
                {
                    // The inactive panel offers a resend link plus OK and Cancel buttons in place
                    // of the login form.
                    clearChildren( contentComposite );
                    createAccountInactivePanel ( contentComposite );
                    contentComposite.layout();
                    return null;
                }
                
                // This is the fallback for every other service error. The panel's single button is
                // labelled cancel and closes the dialog.
                clearChildren( contentComposite );
                createMessagePanel
                (
                    contentComposite, 
                    AppMessages.getMessage ("save.config.error.title"), 
                    err.getMessage(), 
                    ButtonMessages.getMessage ("cancel")
                );
                contentComposite.layout();
                return null;
            }
        }
        // Null here means login itself returned null. The caught-error paths above return earlier.
        return account;
    }
    
    /**
     * Releases the current SyncLease
     */
    private void releaseSyncLease2 (boolean ignore)
    {
        // With ignore false, the lease is kept while the static busy flag or the opened flag is
        // set. With ignore true it is released regardless. close always passes false, after
        // clearing opened.
        if (!ignore)
        {
            if ( busy || opened )
            {
                return;
            }
        }

        final SyncService syncService = ServiceFactory.getInstance().getSyncService();
        syncService.releaseSyncLease( this.syncLease );
        // Cleared so that a later acquireSyncLease requests a new lease instead of reusing the
        // released one.
        this.syncLease = null;
    }
    
    /**
     * @param s
     * @return
     */
    public static boolean isBlank (String s)
    {
        // True for null or the empty string. Text of only spaces, such as " ", counts as not
        // blank.
        return (s == null || s.isEmpty()) ? true : false;
    }
    
    /**
     * Runs {@link SyncNowRunnable} synchronously on the display thread.
     */
    final synchronized void refreshOnDisplay()
    {
        try
        {
            Display display = Display.getDefault();
            // syncExec runs SyncNowRunnable on the UI thread and blocks the caller until it
            // finishes. The method is synchronized on the dialog, so concurrent callers run one
            // after another.
            display.syncExec( new SyncNowRunnable(this) );
        }
        catch ( Exception err )
        {
            // Any failure is printed to standard output and is not rethrown.
            err.printStackTrace(System.out);
        }
    }
    
    /**
     * Blocks until the account task has run on the display thread.
     * 
     * @param account
     */
    public final void updateAccountUi(CloudAccount account)
    {
        final Display display = Display.getDefault();
        
        final AccountDialogTask task = new AccountDialogTask( this, account );
        // syncExec blocks until the task has run on the UI thread. This is how
        // findAccountAndSignIn holds the login path until the account task is done before it
        // returns the account.
        display.syncExec( task );
    }

    public final void onLeaseObtained ()
    {

        // When this dialog holds a valid lease, the button for its mode is enabled. Otherwise,
        // with no valid lease of its own, it disables that button.
        if (!(this.syncLease == null || !this.syncLease.isValid() ) ) 
        {
            updateButtonsEnabled();
            return;
        }
        
        // Only CREATE, CONFIGURE and FORCE_LOGIN have a button to toggle. Every other mode leaves
        // the panel unchanged.
        if ( mode == DialogMode.CREATE ) 
        {
            setEnabledIfLive(createButton, false); 
            return;
        }

        if ( mode == DialogMode.CONFIGURE || mode == DialogMode.FORCE_LOGIN )
        {
            setEnabledIfLive(saveButton, false);
            return;
        }
    }    

    public final void onLeaseReleased (SyncLease syncLease)
    {
        // Acts only when this dialog holds no lease, or holds a different one from the lease
        // released. It then requests a fresh lease and, when that lease is valid, keeps it and
        // enables its mode's button. When the released lease is this dialog's own, nothing
        // changes.
        if ( ( this.syncLease == null || ( this.syncLease != null && this.syncLease != syncLease ) ) )
        {
            SyncLease newSyncLease = ServiceFactory.getInstance().getSyncService().requestSyncLease();
            // A null or invalid new lease leaves the field and the buttons unchanged.
            if ( newSyncLease  == null || !newSyncLease.isValid() )
            {
                return;
            }
            this.syncLease = newSyncLease;
            updateButtonsEnabled();
        }
    }

    /**
     * Refreshes the button state immediately.
     */
    private void updateButtonsEnabled ()
    {
        if ( mode == DialogMode.CREATE ) 
        {
            setEnabledIfLive(createButton, true); 
            return;
        }

        if ( mode == DialogMode.CONFIGURE || mode == DialogMode.FORCE_LOGIN )
        {
           setEnabledIfLive(saveButton, true);
           return;
        }
    }

    /**
     * Sets the enabled state of a button that exists and is not disposed.
     */
    private static void setEnabledIfLive (Button button, boolean enabled)
    {
        // Lease callbacks can arrive after a panel swap has disposed the button, or while the
        // current panel never created it, so both cases are skipped.
        if ( button != null && !button.isDisposed() )
        {
            button.setEnabled(enabled);
        }
    }
    
    /**
     * Releases resources.
     */
    @Override
    public final boolean close()
    {
        // Cleared first, so that releaseSyncLease2(false) below releases the lease unless the
        // static busy flag is set.
        opened = false;
        
        this.releaseSyncLease2(false);
        final SyncService syncService = ServiceFactory.getInstance().getSyncService();
        // Unregistered after the lease is released and before the shell closes, so lease events
        // stop reaching disposed widgets.
        syncService.removeSyncLeaseActivityListener( this );
        // The home editor opens before super.close. A failure to open it is printed and does not
        // stop the dialog from closing.
        if ( openEditorOnClose )
        {
            final IWorkbenchPage page = 
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            try 
            {
                final ReusableFormEditorInput input =
                new ReusableFormEditorInput( "Cook'n Home" );
                input.lock( true );
                page.openEditor(
                    input, "com.taldelin.dralevia.ui.AbstractEditor"
                );
            } 
            catch (Exception err) 
            {
                err.printStackTrace();
            }
        }
        return super.close();
    }

    final boolean isSyncAvailable ()
    {
        // When no valid lease can be held, an information box asks the user to wait and the caller
        // gets false.
        if ( !acquireSyncLease() )
        {
            Dialogs.getInstance().showMessageBox
            (
                AppMessages.getMessage("wait" ), 
                AppMessages.getMessage("sync.in.progress"), 
                SWT.ICON_INFORMATION
            );
            return false;
        }
        return true;
    }
    
    /**
     * @return
     */
    private boolean acquireSyncLease()
    {
        // A lease that is held and still valid is reused. Only a missing or invalid lease triggers
        // a request, which may return null or an invalid lease.
        if ( syncLease == null || !syncLease.isValid() )
        {
            final SyncService syncService = ServiceFactory.getInstance().getSyncService();
            syncLease = syncService.requestSyncLease();
        }
        
        if ( syncLease != null && syncLease.isValid() )
        {
            return true;
        }
        return false;
    }
    
    private void loadCurrentAccount ()
    { 
        final SyncService syncService = ServiceFactory.getInstance().getSyncService();
        final List<CloudAccount> result = syncService.findCloudAccounts();
        CloudAccount defaultAccount = null;
        // Picks the first account flagged as current default, or else the last account in the
        // list. Example: with accounts A, B and C and only B flagged, B is used. With none
        // flagged, C is used.
        if ( result != null && !result.isEmpty() )
        {
            for ( CloudAccount acct : result )
            {
                if ( acct.isCurrentDefault() )
                {
                    defaultAccount = acct;
                    break;
                }
            }
            
            if ( defaultAccount == null && !result.isEmpty() )
            {
                defaultAccount = result.get(result.size() - 1);
            }
        }

        // The sender-email preference is read only when no account exists. It seeds the signup
        // form's email field.
        final String preferredEmail = defaultAccount == null ? PlatformUI.getPreferenceStore().getString("EMAIL.SENDER.EMAILID") : null;
        // With an account, its stored email address is used. Without one, the preference value is
        // used, or an empty string if that value is null.
        final String defaultEmail = defaultAccount == null ? ( preferredEmail == null ? "" : preferredEmail ) : defaultAccount.getEmailAddress();
        final String defaultPassword = defaultAccount == null ? "" : defaultAccount.getPasswordPlainText();
        // Auto-sync defaults to true when there is no account. The value travels as a string and
        // is parsed with Boolean.valueOf below, so "true" gives true and any other text gives
        // false.
        final String defaultAutoSync = 
            defaultAccount == null ? Boolean.TRUE.toString() : defaultAccount.isAutoSync().toString();
        final String sMode = mode.getLabel();
        // FORCE_LOGIN always gets an empty configuration panel, even when an account is stored.
        // Other modes get a pre-filled configuration panel when an account exists, and the signup
        // panel otherwise.
        if ( defaultAccount != null || sMode.equals(DialogMode.FORCE_LOGIN.getLabel() ) )
        {
            if ( sMode.equals(DialogMode.FORCE_LOGIN.getLabel() ) )
            {
                createConfigurationPanel ( this.contentComposite );
            }
            else
            {
                showAccountConfiguration(this.contentComposite, defaultEmail, defaultPassword, Boolean.valueOf(defaultAutoSync));
                // Only this branch records the credentials. On every other path,
                // startInitialDownSync stops at its credential check.
                accountEmail = defaultEmail;
                accountPassword = defaultPassword;
            }
        }
        else 
        {
            createCreateAccountPanel ( this.contentComposite );
            // Set after the panel is built, because createCreateAccountPanel is what creates
            // emailText. Focus then starts on the first-name field.
            this.emailText.setText( defaultEmail );
            firstNameText.setFocus();
        }
        
        if ( mode == DialogMode.MESSAGE )
        {
            final DialogMessage accountInactive = DialogMessage.ACCOUNT_INACTIVE;
            final DialogMessage initialDn = DialogMessage.INITIAL_DN;
            final DialogMessage initialUp = DialogMessage.INITIAL_UP;
            final DialogMessage pwdMismatch = DialogMessage.PASSWORD_MISMATCH;
        }

    }

    /**
     * @param defaultEmail
     * @param defaultPassword
     * @param defaultAutoSync
     * @return
     */
    private Composite showAccountConfiguration(final Composite mainComposite, final String defaultEmail,
            final String defaultPassword, final boolean defaultAutoSync )
    {
        // The fields are filled after createConfigurationPanel has built them. This overrides the
        // panel's auto-sync default of true, and focus is placed on the email field.
        Composite composite = createConfigurationPanel ( mainComposite );
        
        emailText.setText( defaultEmail );
        passwordText.setText( defaultPassword );
        autoSyncButton.setSelection(defaultAutoSync);
        emailText.setFocus();
        return composite;
    }
    
    @Override
    public final int open()
    {
        // Set before super.open, which builds the dialog area, so opened is already true when
        // createDialogArea registers for lease events.
        opened = true;
        return super.open();
    }

    /**
     * Sets whether a sync is pending.
     * 
     * @param b
     */
    public final void setSyncPending(boolean b)
    {
        this.syncPending = b;
    }

    /**
     * Removes all whitespace from the given text.
     */
    static String removeWhitespace(String text)
    {
        return StringSupport.removeAllWhitespace(text);
    }

    /**
     * Returns true when the recipe database holds exactly 130 recipes.
     */
    boolean hasDefaultRecipeCount()
    {
        final RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
        // An exact match only. For example, 129 or 131 recipes both give false.
        return recipeService.selectRecipesCount() == 130;
    }

    /**
     * Fills the given parent composite with a titled message and a continue
     * and a cancel button.
     */
    Composite createContinuePanel(final Composite parent, String title, String message, SelectionAdapter continueListener)
    {
        getShell().setDefaultButton(null);
        Composite prefParent = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        prefParent.setLayout(layout);
        prefParent.setLayoutData (new GridData (GridData.FILL_BOTH));
        prefParent.setBackground( getBrandColor() );

        Composite actionPanel = new Composite (prefParent, SWT.NONE);
        GridLayout actionPanelGdl = new GridLayout ();
        actionPanelGdl.numColumns = 1;
        actionPanel.setLayout( actionPanelGdl );
        actionPanel.setBackground( getBrandColor() );
        actionPanel.setLayoutData (new GridData (SWT.CENTER, SWT.TOP, true, false, 1, 1));

        // Text label 
        Label noteLabel = new Label(actionPanel, SWT.NONE);
        noteLabel.setText ( title );
        Font font = new Font( getShell().getDisplay(), new FontData( "Tahoma", 14, SWT.BOLD ) );
        noteLabel.setFont( font );
        GridData ldata = new GridData( GridData.HORIZONTAL_ALIGN_CENTER );
        ldata.grabExcessHorizontalSpace = true;
        noteLabel.setLayoutData( ldata );
        noteLabel.setForeground( getTextColor() );
        noteLabel.setBackground( getBrandColor() );

        // Text label 
        Label wrapLabel = new Label (actionPanel, SWT.WRAP);
        wrapLabel.setText ( message );
        GridData wlData = new GridData( );
        wlData.widthHint = 400;
        wlData.verticalIndent = 20;
        wrapLabel.setLayoutData(wlData);
        wrapLabel.setForeground(getTextColor());
        wrapLabel.setBackground(getBrandColor());

        Composite buttonComposite = new Composite ( actionPanel, SWT.NONE );
        GridLayout buttonGl = new GridLayout ();
        buttonGl.numColumns = 2;
        buttonComposite.setLayout (buttonGl);
        buttonComposite.setBackground( getBrandColor() );
        buttonComposite.setLayoutData ( new GridData (SWT.RIGHT, SWT.CENTER, true, true, 1, 1) );

        // okButton and cancelButton are reassigned to this panel's buttons. Continue runs the
        // caller's listener, and Cancel closes the dialog.
        okButton = new Button ( buttonComposite, SWT.PUSH );
        okButton.setText ( ButtonMessages.getMessage( "continue" ) );
        GridData data = new GridData();
        data.widthHint = 80;
        okButton.setLayoutData ( data );
        okButton.addSelectionListener( continueListener );
        okButton.setBackground( getBrandColor() );

        cancelButton = new Button ( buttonComposite, SWT.PUSH );
        cancelButton.setText ( ButtonMessages.getMessage("cancel") );
        GridData cbdata = new GridData();
        cbdata.widthHint = 80;
        cancelButton.setLayoutData ( cbdata );
        cancelButton.addSelectionListener( new DialogCloseListener(this));
        cancelButton.setBackground( getBrandColor() );

        return prefParent;
    }

    /**
     * Closes all editors and runs the initial down-sync for the stored account
     * while a progress dialog is shown.
     */
    void startInitialDownSync()
    {
        if ( !isSyncAvailable() )
        {
            Dialogs.getInstance().showInfo
            (
                AppMessages.getMessage("sync.in.progress.title"), 
                AppMessages.getMessage("sync.in.progress"), 
                null
            );
            return;
        }
        // Needs the credentials that loadCurrentAccount recorded. If either is missing or empty,
        // the method stops with an invalid-email message before any service call.
        if ( accountEmail == null || accountEmail.isEmpty() || accountPassword == null || accountPassword.isEmpty() )
        {
            Dialogs.getInstance().showInfo
            (
                AppMessages.getMessage("wait"), 
                AppMessages.getMessage("invalid.email.address"), 
                null
            );
            return;
        }

        final SyncService syncService = ServiceFactory.getInstance().getSyncService();
        // Relies on findCloudAccount finding the account for accountEmail. It is flagged as
        // current default, stored again, and the stored result is handed to the task.
        CloudAccount account = syncService.findCloudAccount( accountEmail ).setCurrentDefault( Boolean.TRUE );
        CloudAccount storedAccount = syncService.storeCloudAccount( account );

        // Every editor on the active page is closed without saving (second argument false), and
        // then a backup runs, both before the down-sync task starts.
        IEditorReference[] references = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .getEditorReferences();
        for ( IEditorReference reference : references )
        {
            IEditorPart editor = reference.getEditor( false );
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor( editor, false );
        }
        BackupManager.getInstance().backup( null, false, true );

        ProgressMonitorDialog pmd = 
        new ProgressTitleDialog
        (
                getShell(), 
                AppMessages.getMessage("synchronizing.with.cloud.account.down.syncing")
        );
        DownSyncTask download = new DownSyncTask( this, syncService, storedAccount );

        try
        {
            // Like signIn: forked onto a worker thread, not cancelable, and blocking until the
            // task ends.
            pmd.run (true, false, download);
            final Throwable error = download.getError();
            SyncResult syncResult = download.getResult();
            // A null result means the task produced no result. Its error, if any, is logged with
            // the stack trace, and a generic error panel replaces the form.
            if ( syncResult == null )
            {
                if ( error == null )
                {
                    logger.error("Unexpected (and unhandled) exception during initial down-sync; cause unknown and cannot recover.");
                }
                else
                {
                    logger.error("Unexpected (and unhandled) exception during initial down-sync; cause unknown and cannot recover.", error);
                }
                clearChildren( contentComposite );
                createOkMessagePanel
                (
                    contentComposite, 
                    AppMessages.getMessage("sync.error.title"), 
                    AppMessages.getMessage("unexpected.error.occurred")
                );
                contentComposite.layout();
                return;
            }

            // On success, the form is replaced by a panel whose OK is handled by
            // DownSyncFinishedListener.
            if ( syncResult.isSuccess() )
            {
                clearChildren( contentComposite );
                createActionPanel
                (
                    contentComposite, 
                    AppMessages.getMessage("success"), 
                    AppMessages.getMessage("down.sync.success"), 
                    new DownSyncFinishedListener(this)
                );
                contentComposite.layout();
                return;
            }

            // A failed database clear closes the dialog first, which releases the lease unless
            // busy is set and may open the home editor. It then shows an info box, writes the
            // cloud_force_login feature flag, sets the advisor's forceCloudLogin and restarting
            // flags and restarts the workbench.
            if ( syncResult.getStatus() == SyncResultStatus.DATABASE_CLEAR_FAILED )
            {
                close();
                Dialogs.getInstance().showInfo
                (
                    AppMessages.getMessage("wait"), 
                    AppMessages.getMessage("db.clear.failed"), 
                    null
                );
                FeatureUtil.createFlag("cloud_force_login");
                ApplicationWorkbenchAdvisor.forceCloudLogin = true;
                ApplicationWorkbenchAdvisor.restarting = true;
                PlatformUI.getWorkbench().restart();
                return;
            }

            // For any other non-success result, a task error is logged and its message shown.
            // Without an error, the result's own default message is shown.
            if ( error != null )
            {
                logger.error("Exception during initial down-sync", error);
                clearChildren( contentComposite );
                createOkMessagePanel
                (
                    contentComposite, 
                    AppMessages.getMessage("sync.error.title"), 
                    MessageFormat.format ( AppMessages.getMessage("sync.error.msg.with.detail"), error.getMessage() )
                );
                contentComposite.layout();
                return;
            }

            logger.error("Unexpected (and unhandled) exception during initial down-sync; cause unknown and cannot recover.");
            clearChildren( contentComposite );
            createOkMessagePanel
            (
                contentComposite, 
                AppMessages.getMessage("sync.error.title"), 
                syncResult.defaultMessage()
            );
            contentComposite.layout();
            return;
        }
        catch (Exception err)
        {
            // Exceptions thrown by run itself are logged with their stack trace and end in a
            // generic error panel.
            logger.error("Unexpected (and unhandled) exception during initial down-sync; cause unknown and cannot recover.", err);
            clearChildren( contentComposite );
            createOkMessagePanel
            (
                contentComposite, 
                AppMessages.getMessage("sync.error.title"), 
                AppMessages.getMessage("unexpected.and.unknown_error")
            );
            contentComposite.layout();
            return;
        }
    }

    /**
     * Fills the given parent composite with a message that the activation
     * notice could not be sent again.
     */
    Composite createResendErrorPanel(final Composite parent)
    {
        getShell().setDefaultButton(null);
        Composite prefParent = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        prefParent.setLayout(layout);
        prefParent.setLayoutData (new GridData (GridData.FILL_BOTH));
        prefParent.setBackground( getBrandColor() );

        Composite actionPanel = new Composite (prefParent, SWT.NONE);
        GridLayout actionPanelGdl = new GridLayout ();
        actionPanelGdl.numColumns = 1;
        actionPanel.setLayout( actionPanelGdl );
        actionPanel.setBackground( getBrandColor() );
        actionPanel.setLayoutData (new GridData (SWT.CENTER, SWT.TOP, true, false, 1, 1));

        // Text label 
        Label noteLabel = new Label(actionPanel, SWT.NONE);
        // The heading and body text come from fixed message keys, not from parameters, unlike
        // createMessagePanel.
        noteLabel.setText ( AppMessages.getMessage("activation.resend.error") );
        Font font = new Font( getShell().getDisplay(), new FontData( "Tahoma", 14, SWT.BOLD ) );
        noteLabel.setFont( font );
        GridData ldata = new GridData( GridData.HORIZONTAL_ALIGN_CENTER );
        ldata.grabExcessHorizontalSpace = true;
        noteLabel.setLayoutData( ldata );
        noteLabel.setForeground( getTextColor() );
        noteLabel.setBackground( getBrandColor() );

        // Text label 
        Label wrapLabel = new Label (actionPanel, SWT.WRAP);
        wrapLabel.setText ( AppMessages.getMessage("resend.confirm.account.error.msg") );
        GridData wlData = new GridData( );
        wlData.widthHint = 400;
        wlData.verticalIndent = 20;
        wrapLabel.setLayoutData(wlData);
        wrapLabel.setForeground(getTextColor());
        wrapLabel.setBackground(getBrandColor());

        resendActivationLink = new Hyperlink (actionPanel, SWT.PUSH );
        resendActivationLink.setText (ButtonMessages.getMessage("resend_activation_notice"));
        GridData gdLink = new GridData( SWT.CENTER, SWT.CENTER, true, true, 1, 1 );
        gdLink.verticalIndent = 20;
        resendActivationLink.setLayoutData ( gdLink );
        resendActivationLink.setForeground( getTextColor() );
        resendActivationLink.setBackground( getBrandColor() );

        Composite buttonComposite = new Composite ( actionPanel, SWT.NONE );
        GridLayout buttonGl = new GridLayout ();
        buttonGl.numColumns = 2;
        buttonComposite.setLayout (buttonGl);
        buttonComposite.setBackground( getBrandColor() );
        buttonComposite.setLayoutData ( new GridData (SWT.RIGHT, SWT.CENTER, true, true, 1, 1) );

        okButton = new Button ( buttonComposite, SWT.PUSH );
        okButton.setText ( ButtonMessages.getMessage( "ok" ) );
        GridData data = new GridData();
        data.widthHint = 80;
        okButton.setLayoutData ( data );
        okButton.setBackground( getBrandColor() );
        // OK uses the same UploadOnSelectListener as the inactive-account panel. Cancel closes the
        // dialog.
        okButton.addSelectionListener( new UploadOnSelectListener (this));

        cancelButton = new Button ( buttonComposite, SWT.PUSH );
        cancelButton.setText ( ButtonMessages.getMessage("cancel") );
        GridData cbdata = new GridData();
        cbdata.widthHint = 80;
        cancelButton.setLayoutData ( cbdata );
        cancelButton.addSelectionListener( new DialogCloseListener(this));
        cancelButton.setBackground( getBrandColor() );

        return prefParent;
    }

    /**
     * Fills the given parent composite with a message that the activation
     * notice has been sent again.
     */
    Composite createResendSuccessPanel(final Composite parent)
    {
        getShell().setDefaultButton(null);
        Composite prefParent = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        prefParent.setLayout(layout);
        prefParent.setBackground( getBrandColor() );
        prefParent.setLayoutData (new GridData (GridData.FILL_BOTH));

        Composite actionPanel = new Composite (prefParent, SWT.NONE);
        GridLayout actionPanelGdl = new GridLayout ();
        actionPanelGdl.numColumns = 1;
        actionPanel.setLayout( actionPanelGdl );
        actionPanel.setBackground( getBrandColor() );
        actionPanel.setLayoutData (new GridData (SWT.CENTER, SWT.TOP, true, false, 1, 1));

        // Text label 
        Label noteLabel = new Label(actionPanel, SWT.NONE);
        noteLabel.setText ( AppMessages.getMessage("message.resent") );
        Font font = new Font( getShell().getDisplay(), new FontData( "Tahoma", 14, SWT.BOLD ) );
        noteLabel.setFont( font );
        GridData ldata = new GridData( GridData.HORIZONTAL_ALIGN_CENTER );
        ldata.grabExcessHorizontalSpace = true;
        noteLabel.setLayoutData( ldata );
        noteLabel.setForeground( getTextColor() );
        noteLabel.setBackground( getBrandColor() );

        // Text label 
        Label wrapLabel = new Label (actionPanel, SWT.WRAP);
        wrapLabel.setText ( AppMessages.getMessage("resend.confirm.account.success.msg") );
        GridData wlData = new GridData( );
        wlData.widthHint = 400;
        wlData.verticalIndent = 20;
        wrapLabel.setLayoutData(wlData);
        wrapLabel.setForeground(getTextColor());
        wrapLabel.setBackground(getBrandColor());

        // Like createMessagePanel, this panel offers the login link, but it adds separate OK and
        // Cancel buttons.
        loginLink = new Hyperlink (actionPanel, SWT.PUSH );
        loginLink.setText ( ButtonMessages.getMessage("login.to.your.account") );
        GridData gdLink = new GridData( SWT.CENTER, SWT.CENTER, true, true, 1, 1 );
        gdLink.verticalIndent = 20;
        loginLink.setLayoutData ( gdLink );
        loginLink.setForeground( getTextColor() );
        loginLink.setBackground( getBrandColor() );
        loginLink.addHyperlinkListener( new ActiveAccountLinkListener(this) );

        Composite buttonComposite = new Composite ( actionPanel, SWT.NONE );
        GridLayout buttonGl = new GridLayout ();
        buttonGl.numColumns = 2;
        buttonComposite.setLayout (buttonGl);
        buttonComposite.setBackground( getBrandColor() );
        buttonComposite.setLayoutData ( new GridData (SWT.RIGHT, SWT.CENTER, true, true, 1, 1) );

        okButton = new Button ( buttonComposite, SWT.PUSH );
        okButton.setText ( ButtonMessages.getMessage( "ok" ) );
        GridData data = new GridData();
        data.widthHint = 80;
        okButton.setLayoutData ( data );
        okButton.addSelectionListener( new UploadOnSelectListener (this));
        okButton.setBackground( getBrandColor() );

        cancelButton = new Button ( buttonComposite, SWT.PUSH );
        cancelButton.setText ( ButtonMessages.getMessage("cancel") );
        GridData cbdata = new GridData();
        cbdata.widthHint = 80;
        cancelButton.setLayoutData ( cbdata );
        cancelButton.addSelectionListener( new DialogCloseListener(this));
        cancelButton.setBackground( getBrandColor() );

        return prefParent;
    }

    /**
     * Stops the home editor from opening on close; the flag is always cleared.
     */
    void clearOpenEditorOnClose(boolean value)
    {
        // The argument is not read. Each call sets the flag to false, so close will not open the
        // home editor.
        openEditorOnClose = false;
    }

    /**
     * Schedules the background media sync for the given context after the
     * configured media delay.
     */
    void scheduleMediaSync(SyncContext context)
    {
        // The delay is read once from the client configuration and passed to Timer.schedule in
        // milliseconds, so the media sync runs once after that delay.
        final SyncConfiguration configuration = ServiceFactory.getInstance().getSyncService().getClientConfiguration();
        try
        {
            // Prefers the active workbench window's shell. If getting it throws, for example when
            // getActiveWorkbenchWindow returns null, the catch block falls back to the dialog's
            // own shell.
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            // Each call creates a new named Timer with its own thread, and passes that timer to
            // MediaSyncTimerTask together with the context and the shell.
            Timer timer = new Timer("background.media.sync.timerThread");
            timer.schedule( new MediaSyncTimerTask( context, shell, timer ), configuration.getMediaDelay().milliseconds() );
        }
        catch (Exception err)
        {
            // Same scheduling as above; only the shell differs.
            Shell shell = getShell();
            Timer timer = new Timer("background.media.sync.timerThread");
            timer.schedule( new MediaSyncTimerTask( context, shell, timer ), configuration.getMediaDelay().milliseconds() );
        }
    }

    /**
     * Clears the pending sync flag; the flag is always cleared.
     */
    void clearSyncPending(boolean value)
    {
        // The argument is not read. Each call sets syncPending to false.
        syncPending = false;
    }

}
