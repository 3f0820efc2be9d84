/*
 * Builds a modal SWT window that mails the recipes resolved from a list of descriptors to one or
 * more addresses, plus a second modal window that edits the sender and SMTP settings kept in the
 * workbench preference store. open() stacks three sections: the message fields with the recipient
 * list, the list of resolved recipes, and a row of buttons. Recipients gather in recpList, which
 * setToList refills from another viewer and the Send handler extends with the typed To address,
 * while toAddressesViewer shows them. Send checks the stored settings and the recipients, then
 * runs a progress task on a worker thread that builds the body, sends one message per recipient
 * and reports the first failure on the UI thread before closing the window. Tab order between the
 * fields is routed by hand through traverse and verify listeners.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.AbstractDescriptor;
import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Email;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.EmailUtil;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.WorkbenchPlugin;

import sandbox.CustomFormToolKit;

public class MailRecipeDialog extends Dialog {
	
	/**
	 * Preference keys shared by the Send handler, which reads them on every press, and the setup
	 * window, which writes them; the port is written as text and read back with getInt.
	 */
	private static final String SENDER_NAME = "EMAIL.SENDER.NAME";
	private static final String USE_SSL = "EMAIL.USE.SSL";
	private static final String SENDER_EMAIL_ID = "EMAIL.SENDER.EMAILID";
	private static final String SMPT_ENABLED = "EMAIL.SMTP.ENABLED";
	private static final String SENDER_EMAIL_UNAME = "EMAIL.SMTP.UNAME";
	private static final String SENDER_EMAIL_PWD = "EMAIL.SMTP.PWD";
	private static final String SMPT_HOST = "EMAIL.SMTP.HOST";
	private static final String SMPT_PORT = "EMAIL.SMTP.PORT";
	/**
	 * Reassigned when the setup window opens, so after that it belongs to the setup shell's
	 * toolkit.
	 */
	private CustomFormToolKit toolkit;
	private Shell mailRecipeShell;
	private Shell parent;
	private ListViewer toAddressesViewer;
	/**
	 * Points to this instance once open() has run and is handed to MailingListDialog; it stays
	 * null until then.
	 */
	private MailRecipeDialog mailRecipeDialog;
	private Text textSubject;
	private Text textMessage;
	/**
	 * Recipients that Send mails to; toAddressesViewer shows them, but an address added from the
	 * To field on Send goes only into this list.
	 */
	private ArrayList<Email> recpList = new ArrayList<Email>();
	/**
	 * Descriptors of the recipes to mail; must be set through the two-argument constructor before
	 * open(), because createListComposite iterates it.
	 */
	private ArrayList<AbstractDescriptor> _typeInstance;
	private Text textHost;
	private Text textPort;
	private Text textPassword;
	private Button smtpEnabledBtn;
	private Text textTo;
	private Button defaultEnabledBtn;
	private Text textUserName;
	private Text textName;
	private Text textAddress;
	private ListViewer recipeListViewer;
	private Button btnTo;
	private Button btnClose;

	private static ILog logger = PluginActivator.getDefault().getLog();
	/**
	 * Message body, shared between the Send handler and the worker task, which appends the recipe
	 * text and footer to it.
	 */
	String content = "";

	public MailRecipeDialog(Shell parent) {
		super(parent);
	}

	public MailRecipeDialog(Shell parent, ArrayList<AbstractDescriptor> typeInstance) {
		super(parent);
		this._typeInstance = typeInstance;
	}

  
	/**
	 * Builds its own Shell instead of the one Dialog would create, opens it and returns 0 at once
	 * without running an event loop. The message section is created first so textTo and
	 * toAddressesViewer exist before anything else refers to them.
	 */
	public int open() {
		
		parent = getParentShell();
		
		mailRecipeShell = new Shell(parent, SWT.BORDER|SWT.TITLE |SWT.TITLE |SWT.APPLICATION_MODAL |SWT.CENTER);
		mailRecipeShell.setText("Mail Recipe"); //$NON-NLS-1$
		mailRecipeShell.setLayout(new GridLayout(1, true));
		toolkit=new CustomFormToolKit(mailRecipeShell.getDisplay());
		Composite emailRecipeComp=toolkit.createComposite(mailRecipeShell);
		GridData gd = new GridData(GridData.FILL_BOTH);
		emailRecipeComp.setLayoutData(gd);
		GridLayout eLayout=new GridLayout();
		eLayout.numColumns=1;
		emailRecipeComp.setLayout(eLayout);
		
		createMessageComposite(emailRecipeComp);
						
		Composite c=createListComposite(emailRecipeComp);
		gd = new GridData(GridData.FILL_BOTH);
		c.setLayoutData(gd);
		
		createControlComposite(emailRecipeComp);
		
		// Escape traversal is cancelled, so the window closes only through Close or after a send
		// finishes.
		mailRecipeShell.addListener(SWT.Traverse, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				
				if(event.detail == SWT.TRAVERSE_ESCAPE)
					event.doit = false;
			}
		});
				
		// The size is fixed before setCenter, which centres by the shell's current size.
		mailRecipeShell.setSize(500, 430);
		setCenter(parent, mailRecipeShell);
		mailRecipeShell.open();
		textTo.forceFocus();
		mailRecipeDialog =this;
		return 0;
	}

	

	/**
	 * Copies each element of the given viewer by index until getElementAt returns null past the
	 * end, casting each to Email; with three entries it reads indexes 0 to 2 and stops at 3. The
	 * recipient list and its viewer are emptied first, so the result replaces the old recipients
	 * instead of adding to them.
	 */
	public void setToList(ListViewer toListViewer) {
				
		toAddressesViewer.getList().removeAll();
		recpList.clear();
		for(int i=0;toListViewer.getElementAt(i)!=null;i++)
		{
			recpList.add((Email) toListViewer.getElementAt(i));
			toAddressesViewer.add(toListViewer.getElementAt(i));
		}
	}

	
	/**
	 * Centres the dialog on the parent; for a parent at x 100 and 800 wide and a dialog 500 wide,
	 * x is 100 + (800 - 500) / 2 = 250. A dialog larger than its parent gets a position above or
	 * left of the parent's corner.
	 */
	private void setCenter(Shell parent, Shell dialog) {
		Rectangle shellBounds = parent.getBounds();
		Point dialogSize = dialog.getSize();
		dialog.setLocation(shellBounds.x + (shellBounds.width - dialogSize.x) / 2, shellBounds.y + (shellBounds.height - dialogSize.y) / 2);
	}
	
	/**
	 * Lays Send, Clear, Setup and Close out in one row of four columns; the same GridData with a
	 * width hint of 75 is shared by all four buttons.
	 */
	private Composite createControlComposite(Composite parent) {
		
		GridLayout cLayout;
		GridData gd;
		Composite controlComposite = toolkit.createComposite(parent);
		cLayout = new GridLayout();
		cLayout.numColumns = 4;
		controlComposite.setLayout(cLayout);
		gd = new GridData(SWT.CENTER, SWT.BOTTOM, true, true, 1, 1);
		controlComposite.setLayoutData(gd);
		
		final Button btnSend = toolkit.createButton(controlComposite, Messages.getString("EmailRecipe.btnSend"), SWT.PUSH);//$NON-NLS-1$
		gd = new GridData();
		gd.widthHint = 75;
		btnSend.setLayoutData(gd);
		

		Button btnClear = toolkit.createButton(controlComposite, Messages.getString("EmailRecipe.btnClear"), SWT.PUSH);//$NON-NLS-1$
		btnClear.setLayoutData(gd);
		
		Button btnSetup = toolkit.createButton(controlComposite, Messages.getString("EmailRecipe.btnSetup"), SWT.PUSH);//$NON-NLS-1$
		btnSetup.setLayoutData(gd);
		
		btnClose = toolkit.createButton(controlComposite, Messages.getString("EmailRecipe.btnClose"), SWT.PUSH);//$NON-NLS-1$
		btnClose.setLayoutData(gd);
		// Tab without modifiers on Close wraps focus back to the To button, closing the Tab cycle
		// of the window.
		btnClose.addTraverseListener(new TraverseListener() {
		
			public void keyTraversed(TraverseEvent event) {
					
				if(event.keyCode==SWT.TAB && event.stateMask==0)
				{
					event.doit=false;
					btnTo.forceFocus();
				}
			}
		});
		
				
	// Validates the typed recipient, the sender settings, the recipient list and the SMTP settings
	// in that order, stopping at the first failure with a message and a focus change, then starts
	// the progress task.
	btnSend.addListener(SWT.Selection, new Listener() {
		public void handleEvent(Event event) {
			if(textMessage.getText() != null && !textMessage.getText().isEmpty())
			{
				content = textMessage.getText();
				content= content.concat("          ");
			}
			
			// The body is reset from the message field on each press, so text a previous send
			// appended is not carried into this one.
			content = textMessage.getText();
			String subject = textSubject.getText();
			// Settings are read fresh on every press, so changes saved through Setup apply to the
			// next send.
			String fromName = WorkbenchPlugin.getDefault().getPreferenceStore().getString(SENDER_NAME);
			String fromEmail = WorkbenchPlugin.getDefault().getPreferenceStore().getString(SENDER_EMAIL_ID);
			String su = WorkbenchPlugin.getDefault().getPreferenceStore().getString(SENDER_EMAIL_UNAME);
			String sp = WorkbenchPlugin.getDefault().getPreferenceStore().getString(SENDER_EMAIL_PWD);
			String smtpHost = WorkbenchPlugin.getDefault().getPreferenceStore().getString(SMPT_HOST);
			int smtpPort = WorkbenchPlugin.getDefault().getPreferenceStore().getInt(SMPT_PORT);
			boolean smtpFlag = WorkbenchPlugin.getDefault().getPreferenceStore().getBoolean(SMPT_ENABLED);
			boolean useSSL = WorkbenchPlugin.getDefault().getPreferenceStore().getBoolean(USE_SSL);
			// A typed address is trimmed, checked with EmailUtil.isValidAddress and added to
			// recpList unless an entry with an equal id is already there; an invalid address stops
			// the send.
			if(textTo.getText() != null && !textTo.getText().isEmpty())
			{
				String toEmailId = textTo.getText().trim();
				
				if(EmailUtil.isValidAddress(toEmailId))
				{
					boolean listed = false;
					for(Email listedEmail : recpList)
						if(toEmailId.equals(listedEmail.getEmailId()))
							listed = true;
					if(!listed)
					{
						Email email = new Email();
						email.setEmailId(toEmailId);
						recpList.add(email);
					}
				}else{
					showInfoMessage(Messages.getString("EmailRecipe.notValid.msg"));	//$NON-NLS-1$
					textTo.forceFocus();
					return;
				}						
			}
			// Without the SMTP flag a sender address and name are required; this check runs before
			// the recipient check, so an empty sender is reported even when no recipient is given
			// either.
			if(((!smtpFlag)&&(fromEmail.trim().isEmpty()||fromName.trim().isEmpty())))
			{			
				showInfoMessage("Wait!", Messages.getString("EmailRecipe.noSender.msg"), 1); //$NON-NLS-1$ //$NON-NLS-2$
				btnSend.forceFocus();
				return;
			}
						
			else if(recpList.size()==0)
			{
				showInfoMessage(Messages.getString("EmailRecipe.noRecp.msg"));	//$NON-NLS-1$
				textTo.forceFocus();
				return;
			}
			else if(smtpFlag&&(su.trim().isEmpty()||sp.trim().isEmpty()||smtpHost.trim().isEmpty()||smtpPort==0))
			{
				showInfoMessage(Messages.getString("EmailRecipe.noSMTP.msg")); //$NON-NLS-1$
				btnSend.forceFocus();
				return;
			}
			
			// The values are copied into final locals so the anonymous task can capture them.
			ProgressMonitorDialog dialog = new MailProgressMonitorDialog(mailRecipeShell);
			final String sSubject = subject;
			final String sFromEmail = fromEmail;
			final String sFromName = fromName;
			final String suName = su;
			final String password = sp;
			final String host = smtpHost;
			final int port = smtpPort;
			final boolean useSSLFlag = useSSL;
			final boolean smtpFlags = smtpFlag;
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				
				public void run(final IProgressMonitor monitor)
				{    
																													
					try
					{					
						String s = "";		
						// The task is given five units; four worked(1) calls follow, so the bar
						// does not reach the end before done().
						monitor.beginTask("Mailing Recipes...",5); //$NON-NLS-1$
						MailRecipe mailRecipe = new MailRecipe();
						monitor.setTaskName("Mailing Recipes...");//$NON-NLS-1$
						monitor.worked(1);						
						monitor.worked(1);
						// Collects the text of the recipes from the descriptors, passing the
						// monitor and the task name along.
						s= mailRecipe.getRecipesToMail(_typeInstance, monitor, "Mailing Recipes..."); //$NON-NLS-1$
						monitor.worked(1);
						// The body becomes message text, then recipe text, a blank line and a
						// fixed footer line.
						content = content.concat(s);
						content = content.concat("\n\n"); //$NON-NLS-1$
						content = content.concat("Powered by Cook'n www.recipes.example"); //$NON-NLS-1$
						String value = "";
						String failure = null;
						// Sends one message per recipient, choosing the stored SMTP settings or
						// the fixed ones by the flag, and keeps the first result that is not
						// EmailUtil.SUCCESS_MESSAGE. With three recipients where the second
						// returns an error string, that string is reported even if the third
						// succeeds.
						for(Email recipient : recpList) {
							
							if(smtpFlags)
								value = EmailUtil.sendEmail(sFromName, sFromEmail, recipient.getEmailId(), suName, password, host, port+"", sSubject, content, useSSLFlag); //$NON-NLS-1$
							else
								value = EmailUtil.sendEmail(sFromName, sFromEmail, recipient.getEmailId(), "SMTP_USERNAME", "SMTP_PASSWORD", "mail.xmission.com", "25", sSubject, content, useSSLFlag); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							if(failure == null && !EmailUtil.SUCCESS_MESSAGE.equals(value))
								failure = value;
													
						}
						if(failure != null)
							value = failure;
						monitor.worked(1);
						int style = SWT.ICON_INFORMATION;
						String title = Messages.getString("EmailRecipe.msgSent");		 //$NON-NLS-1$
						String msgText = Messages.getString("EmailRecipe.msgSentText"); //$NON-NLS-1$
						// Any result other than the success message switches to the error icon and
						// titles and appends the returned text to the message.
						if(!value.equals(EmailUtil.SUCCESS_MESSAGE)){
							style = SWT.ICON_ERROR;
							title = Messages.getString("EmailRecipe.msgNotSent"); //$NON-NLS-1$
							msgText = Messages.getString("EmailRecipe.msgNotSentText") + value; //$NON-NLS-1$
						}
						final String message = msgText;
						final String titleText = title;
						final int styleIcon = style;
						// The task runs off the UI thread, so the message box is shown through
						// syncExec, which waits until the box is closed; the mail window is then
						// disposed.
						Display.getDefault().syncExec(new Runnable() {
							
							@Override
							public void run() {
								MessageBox messageBox = new MessageBox(mailRecipeShell, styleIcon);
								messageBox.setMessage(message);
								messageBox.setText(titleText);
								messageBox.open();
								mailRecipeShell.dispose();
								
							}
						});
						
						monitor.done();
						return;
						
					}
					catch (Exception e) 
					{
						IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);//$NON-NLS-1$
						logger.log(status);
					}
					  					   
				}  	            
			};
				        
        	try {
				// Runs the task forked onto a worker thread and without a Cancel option.
				dialog.run(true, false, runnable);
				
			} catch (InvocationTargetException e) {
				IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);//$NON-NLS-1$
				logger.log(status);
				
			} 
			catch (InterruptedException e) {
				IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);//$NON-NLS-1$
				logger.log(status);
			}
		}
	});
		
		btnClose.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				 mailRecipeShell.dispose(); 
			}
		});
		
		btnSetup.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				setupYourEmailAddressDialog(mailRecipeShell);	
			}
		});
		
		// Removes each current recipient from the viewer and empties recpList; the subject and
		// message text are left as they are.
		btnClear.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
			
				if(textMessage.getText() != null && !textMessage.getText().isEmpty())
				{
					textMessage.getText();
				}
				for(int i =0; i<recpList.size();i++)
				{
					toAddressesViewer.remove(recpList.get(i));
				}
				recpList.clear();
				
			}
		});
		
		return controlComposite;
	}
	
	/**
	 * Turns each descriptor into recipe descriptors and shows their titles in a list below the
	 * message fields; the HashSets drop duplicates when two descriptors lead to the same recipe.
	 */
	@SuppressWarnings("unused")
	private Composite createListComposite(Composite parent)
	{
		Composite listComp=toolkit.createComposite(parent);
		GridLayout gLayout=new GridLayout();
		listComp.setLayout(gLayout);
		Label lblSubject=toolkit.createLabel(listComp,Messages.getString("CookBookPage.Recipes"));
		lblSubject.setAlignment(SWT.LEFT);
		GridData gd = new GridData();
		lblSubject.setLayoutData(gd);
		
		FolderService folderService = ServiceFactory.getInstance().getFolderService();
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		Set<RecipeDescriptor> allRD = new HashSet<RecipeDescriptor>();
		Set<Recipe> allRecipes = new HashSet<Recipe>();
		for(AbstractDescriptor desc: _typeInstance)
		{
			// A cookbook contributes the recipes of every folder whose parent is the cookbook.
			if(desc instanceof CookBook){
				CookBook cb = (CookBook) desc;
				Set<Folder> chapters = folderService.findAllFoldersWithParent(cb.getId());
				for (Folder folder : chapters) {
					allRD.addAll(recipeService.findAllRecipeDescsWithParent(folder.getId()));
				}
				for (RecipeDescriptor rd : allRD) {
					allRecipes.add(recipeService.findRecipe(rd));
				}
					
			} else if(desc instanceof Category){
				// A category contributes the recipes that the service lists for its id.
				Category category = (Category)desc;
				List<RecipeDescriptor> descs = recipeService.getRecipesFromCategoryId(category.getId());
				for (RecipeDescriptor rd : descs) {
					allRecipes.add(recipeService.findRecipe(rd));
					allRD.add(recipeService.findRecipe(rd));
				}
				
			}else if(desc instanceof Folder){
				Folder folder = (Folder) desc;
				allRD = recipeService.findAllRecipeDescsWithParent(folder.getId());
				for (RecipeDescriptor rd : allRD) {
					allRecipes.add(recipeService.findRecipe(rd));
				}
			}
			else {
				// Any descriptor that is not a cookbook, category or folder must be a
				// RecipeDescriptor, or this cast throws ClassCastException.
				RecipeDescriptor rd = (RecipeDescriptor) desc;
				allRD.add(rd);
				allRecipes.add(recipeService.findRecipe(rd));
			}
		}
		
		recipeListViewer = new ListViewer(listComp);
		// Expects a Set as input and lists its elements in the set's own iteration order.
		recipeListViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement)
			{
				Set elements=(Set) inputElement;
				return elements.toArray();
			}
			
			public void dispose() {
				
			}
			
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				
			}
		});
		recipeListViewer.setLabelProvider(new LabelProvider()
		{
			@Override
			public Image getImage(Object element) {
				
				return null;
			}
			
			@Override
			public String getText(Object element) {
				
				// Each entry is labelled with its title, so every element must be a
				// RecipeDescriptor.
				return ((RecipeDescriptor)element).getTitle();
			}
		});
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 200;
		gd.heightHint=60;
		recipeListViewer.getList().setLayoutData(gd);
		// The viewer shows allRD; allRecipes is filled alongside but not shown.
		recipeListViewer.setInput(allRD);
		
		return listComp;
	}

	
	/**
	 * Two columns: the To button beside a composite holding the To field and the recipient list,
	 * then the Subject label and field, then the Message label and a multi-line field.
	 */
	private Composite createMessageComposite(Composite parent) {
		Composite messageComp=toolkit.createComposite(parent);
		
		GridLayout gLayout=new GridLayout();
		gLayout.numColumns=2;
		messageComp.setLayout(gLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		messageComp.setLayoutData(gd);
		
		btnTo=toolkit.createButton(messageComp,Messages.getString("EmailRecipe.btnTo"), SWT.PUSH);
		
		gd=new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 75;
		btnTo.setLayoutData(gd);
		// Tab on the To button moves to the recipient list and Shift+Tab moves to Close, matching
		// the wrap set on Close.
		btnTo.addTraverseListener(new TraverseListener() {
				
			public void keyTraversed(TraverseEvent event) {
				if(event.keyCode==SWT.TAB)
				{
					if(event.stateMask==0)
					{
						event.doit=false;
						toAddressesViewer.getControl().forceFocus();
					}
					else
					{
						event.doit=false;
						btnClose.forceFocus();
					}
				}
			}
		}
	);
		Composite toComposite=toolkit.createComposite(messageComp);
		gLayout=new GridLayout();
		gLayout.numColumns=1;
		gd = new GridData(GridData.FILL_HORIZONTAL);
		toComposite.setLayout(gLayout);
		toComposite.setLayoutData(gd);
		textTo=toolkit.createText(toComposite, "");//$NON-NLS-1$
			
			
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.heightHint = 15;
			textTo.setLayoutData(gd);
			// Tab from the To field goes to Subject and Shift+Tab goes back to the recipient list.
			textTo.addTraverseListener(new TraverseListener() {
			
			
				public void keyTraversed(TraverseEvent e) {
				
					if(e.detail == SWT.TRAVERSE_TAB_NEXT)
					{
						textSubject.forceFocus();
						e.doit = false;
				
					}
					else if(e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
					{
						toAddressesViewer.getControl().forceFocus();
						e.doit = false;
				
					}
			
				}
			});
		
		toAddressesViewer=new ListViewer(toComposite, SWT.BORDER | SWT.V_SCROLL );
		toAddressesViewer.setContentProvider(new ListContentProvider());
		toAddressesViewer.setLabelProvider(new ListLabelProvider());
		gd=new GridData(SWT.FILL,SWT.FILL,true,false);
		gd.horizontalSpan=1;
		gd.widthHint = 200;
		gd.heightHint=50;
		toAddressesViewer.getList().setLayoutData(gd);
		// Tab from the recipient list goes to the To field and Shift+Tab to the To button, giving
		// the order To button, list, To field, Subject.
		toAddressesViewer.getControl().addTraverseListener(new TraverseListener() {
		
		
			public void keyTraversed(TraverseEvent event) {
				if(event.keyCode==SWT.TAB)
				{
				
					if(event.stateMask==0)
					{
						event.doit=false;
						textTo.forceFocus();
					}
					else
					{
						event.doit=false;
						btnTo.forceFocus();
					}
				}
	
			}
		}
	);
		
		
		Label lblSubject=toolkit.createLabel(messageComp,Messages.getString("EmailRecipe.lblSubject"));//$NON-NLS-1$
		lblSubject.setAlignment(SWT.CENTER);
		gd = new GridData();
		lblSubject.setLayoutData(gd);
		
		textSubject=toolkit.createText(messageComp, "");//$NON-NLS-1$
		gd=new GridData(SWT.FILL,SWT.NONE,true,false);
		gd.heightHint = 15;
		textSubject.setLayoutData(gd);
		// Only Shift+Tab is redirected here; Tab from Subject follows the default order.
		textSubject.addTraverseListener(new TraverseListener() {
		
			public void keyTraversed(TraverseEvent e) {
				
				if(e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
				{
					textTo.forceFocus();
					e.doit = false;
				
				}
			}
		});
		
		Label lblMessage=toolkit.createLabel(messageComp, Messages.getString("EmailRecipe.lblMessage"),SWT.TOP);//$NON-NLS-1$
		lblMessage.setAlignment(SWT.CENTER);
		gd=new GridData(SWT.NONE,SWT.FILL,false,false);
		lblMessage.setLayoutData(gd);
				
		textMessage=toolkit.createText(messageComp,"",SWT.H_SCROLL |SWT.V_SCROLL|SWT.MULTI |SWT.WRAP);//$NON-NLS-1$
		gd=new GridData(SWT.FILL, SWT.NONE, true,false);
		gd.heightHint=100;
		textMessage.setLayoutData(gd);
		
		if(textMessage.getText() != null && !textMessage.getText().isEmpty())
		{
			textMessage.getText();
			
			textSubject.setText("");			
		}
		
		// A multi-line field would insert a tab character; the verify listener cancels an
		// unshifted Tab and moves focus to the recipe list instead.
		textMessage.addVerifyListener(new VerifyListener() {
					
					
					public void verifyText(VerifyEvent event) {
				
							if(event.keyCode==SWT.TAB && event.stateMask==0)
									{
										event.doit=false;
										recipeListViewer.getControl().forceFocus();
									}
							
						}
					
					});
		

		// Opens the mailing-list dialog over this window, passing this instance so that dialog can
		// reach it.
		btnTo.addListener(SWT.Selection, new Listener() {
			
			
			@Override
			public void handleEvent(Event event) {
				final MailingListDialog mailingListDialog = new MailingListDialog(mailRecipeShell, mailRecipeDialog);
				mailingListDialog.open();
				
			}
		});
		
		return messageComp;
			
		}

	
	
	
	/**
	 * Opens a modal window filled from the stored sender and SMTP settings; OK validates and
	 * writes them back, Cancel discards them.
	 */
	private void setupYourEmailAddressDialog(Shell parent) {
		
		
		String su = WorkbenchPlugin.getDefault().getPreferenceStore().getString(SENDER_EMAIL_UNAME);
		String sp = WorkbenchPlugin.getDefault().getPreferenceStore().getString(SENDER_EMAIL_PWD);
		boolean smtpEnabled = WorkbenchPlugin.getDefault().getPreferenceStore().getBoolean(SMPT_ENABLED);
		String smtpHost = WorkbenchPlugin.getDefault().getPreferenceStore().getString(SMPT_HOST);
		int smtpPort = WorkbenchPlugin.getDefault().getPreferenceStore().getInt(SMPT_PORT);
		String fromName = WorkbenchPlugin.getDefault().getPreferenceStore().getString(SENDER_NAME);
		String fromEmail = WorkbenchPlugin.getDefault().getPreferenceStore().getString(SENDER_EMAIL_ID);
		boolean useSSL = WorkbenchPlugin.getDefault().getPreferenceStore().getBoolean(USE_SSL);
		
		final Shell shell = new Shell(parent,SWT.TITLE |SWT.BORDER | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setText("Mail Setup");//$NON-NLS-1$
		shell.setLayout(new GridLayout(1, true));
		toolkit =new CustomFormToolKit(shell.getDisplay());
			
		Composite newEmailAddComp=toolkit.createComposite(shell);
		GridLayout eLayout=new GridLayout();
		eLayout.numColumns=2;
		newEmailAddComp.setLayout(eLayout);

		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		toolkit.createLabel(newEmailAddComp, Messages.getString("EmailRecipe.yourName"));//$NON-NLS-1$
		
		textName = toolkit.createText(newEmailAddComp, "", SWT.SINGLE | SWT.BORDER);//$NON-NLS-1$
		textName.setText(fromName);
						
		gd = new GridData();
		gd.widthHint = 150;
		textName.setLayoutData(gd);
		
		toolkit.createLabel(newEmailAddComp, Messages.getString("EmailRecipe.yourEmail"));//$NON-NLS-1$
		textAddress = toolkit.createText(newEmailAddComp, "", SWT.SINGLE | SWT.BORDER);//$NON-NLS-1$
		textAddress.setText(fromEmail);
		
		gd = new GridData();
		gd.widthHint = 163;
		gd.heightHint = 19;
		textAddress.setLayoutData(gd);
		
		defaultEnabledBtn = toolkit.createButton(newEmailAddComp, "Use Default Settings", SWT.RADIO);
		// The two radio buttons share a parent and so exclude each other; both are initialised
		// from the stored SMTP flag.
		defaultEnabledBtn.setSelection(!smtpEnabled);
		defaultEnabledBtn.setLayoutData(gd);
		
		// Both radios have listeners because selecting one also fires a selection event on the one
		// being cleared; either way the SMTP fields end enabled only when My SMTP is chosen.
		defaultEnabledBtn.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				smtpControls(!defaultEnabledBtn.getSelection());
			}
		});
		
		Composite separator = toolkit.createCompositeSeparator(newEmailAddComp);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.verticalIndent = 1;
		gd.heightHint = 1;
		separator.setLayoutData(gd);
		
		smtpEnabledBtn = toolkit.createButton(newEmailAddComp, "Use My SMTP Settings", SWT.RADIO);
		smtpEnabledBtn.setSelection(smtpEnabled);
		smtpEnabledBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				smtpControls(smtpEnabledBtn.getSelection());
			}
		});
		gd = new GridData();
		gd.horizontalSpan = 2;
		smtpEnabledBtn.setLayoutData(gd);
		
		toolkit.createLabel(newEmailAddComp, "Username");
		textUserName = toolkit.createText(newEmailAddComp, "", SWT.SINGLE | SWT.BORDER);
		textUserName.setText(su);
						
		gd = new GridData();
		gd.widthHint = 150;
		textUserName.setLayoutData(gd);
				
		toolkit.createLabel(newEmailAddComp, "Password");
		textPassword = toolkit.createText(newEmailAddComp, "", SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);//$NON-NLS-1$
		textPassword.setText(sp);
						
		gd = new GridData();
		gd.widthHint = 150;
		textPassword.setLayoutData(gd);
		
		toolkit.createLabel(newEmailAddComp, "SMTP Host");
		textHost = toolkit.createText(newEmailAddComp, "", SWT.SINGLE | SWT.BORDER);
		textHost.setText(smtpHost);
						
		gd = new GridData();
		gd.widthHint = 150;
		textHost.setLayoutData(gd);
		
		toolkit.createLabel(newEmailAddComp, "SMTP Port");
		textPort = toolkit.createText(newEmailAddComp, "", SWT.SINGLE | SWT.BORDER);
		// A port never saved shows as 0.
		textPort.setText(smtpPort+"");
						
		gd = new GridData();
		gd.widthHint = 150;
		textPort.setLayoutData(gd);
		
		final Button useSsl = toolkit.createButton(newEmailAddComp, "Use SSL", SWT.CHECK);
		useSsl.setSelection(useSSL);
		gd = new GridData();
		gd.horizontalSpan = 2;
		useSsl.setLayoutData(gd);
		
		 // adding OK and CANCEL button. 
				
		final Button buttonOK = toolkit.createButton(newEmailAddComp, Messages.getString("DraleviaRecipePage.ok"), SWT.PUSH); //$NON-NLS-1$

		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd.widthHint = 75;
		buttonOK.setLayoutData(gd);
				
		final Button buttonCancel = toolkit.createButton(newEmailAddComp, Messages.getString("DraleviaRecipePage.cancel"), SWT.PUSH); //$NON-NLS-1$
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd.widthHint = 75;
		buttonCancel.setLayoutData(gd);
		
		buttonOK.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// The sender address and name are checked first; they, the SSL choice and the SMTP
				// flag are stored before the SMTP checks below, so a rejected SMTP field still
				// leaves those four values stored.
				if(! EmailUtil.isValidAddress(textAddress.getText().trim())){
					showInfoMessage(Messages.getString("EmailRecipe.notValid.msg")); //$NON-NLS-1$
					textAddress.forceFocus();
					return;
				}
				
				if(textName.getText().trim().isEmpty()){
					
					showInfoMessage(Messages.getString("EmailRecipe.notValid.Name")); //$NON-NLS-1$
					textName.forceFocus();
					return;
				}
				
				WorkbenchPlugin.getDefault().getPreferenceStore().putValue(SENDER_EMAIL_ID, textAddress.getText().trim());
				WorkbenchPlugin.getDefault().getPreferenceStore().putValue(SENDER_NAME, textName.getText().trim());
				WorkbenchPlugin.getDefault().getPreferenceStore().putValue(USE_SSL, String.valueOf(useSsl.getSelection()));
				
				if (defaultEnabledBtn.getSelection()) {
					WorkbenchPlugin.getDefault().getPreferenceStore().putValue(SMPT_ENABLED,"false");
				} else {
					WorkbenchPlugin.getDefault().getPreferenceStore().putValue(SMPT_ENABLED, "true");
				}
				// With My SMTP chosen, each SMTP field must be filled; the port must also not be
				// "0" and must be digits only, so "25" passes and "2a5" is rejected.
				if (smtpEnabledBtn.getSelection()) {
					if(textUserName.getText() == null || textUserName.getText().isEmpty()){
						showInfoMessage(Messages.getString("EmailRecipe.MissingUsername.msg"));
						textUserName.forceFocus();
						return;
					}
					if(textPassword.getText() == null || textPassword.getText().isEmpty()){
						showInfoMessage(Messages.getString("EmailRecipe.MissingPassword.msg"));
						textPassword.forceFocus();
						return;
					}
					if(textHost.getText() == null || textHost.getText().isEmpty()){
						showInfoMessage(Messages.getString("EmailRecipe.MissingHost.msg"));
						textHost.forceFocus();
						return;
					}
					if(textPort.getText() == null || textPort.getText().isEmpty() || textPort.getText().equals("0")){
						showInfoMessage(Messages.getString("EmailRecipe.MissingPort.msg"));
						textPort.forceFocus();
						return;
					}
					if(! textPort.getText().matches("[0-9]+")){
						showInfoMessage(Messages.getString("EmailRecipe.IncorrectPort.msg"));
						textPort.forceFocus();
						return;
					}
				}
				// The four SMTP fields are stored trimmed whichever radio is chosen.
				WorkbenchPlugin.getDefault().getPreferenceStore().putValue(SENDER_EMAIL_UNAME, textUserName.getText().trim());
				WorkbenchPlugin.getDefault().getPreferenceStore().putValue(SENDER_EMAIL_PWD, textPassword.getText().trim());
				WorkbenchPlugin.getDefault().getPreferenceStore().putValue(SMPT_HOST, textHost.getText().trim());
				WorkbenchPlugin.getDefault().getPreferenceStore().putValue(SMPT_PORT, textPort.getText().trim());
				
				shell.dispose();
			}
		});
				
		buttonCancel.addListener(SWT.Selection, new Listener() {
				
			@Override
			public void handleEvent(Event event) {
				shell.dispose();
			}
		});
			
		// Escape is blocked here too, so only OK or Cancel close this window.
		shell.addListener(SWT.Traverse, new Listener() {
			
			public void handleEvent(Event event) {
				if(event.detail == SWT.TRAVERSE_ESCAPE)
					event.doit = false;
			}
		});
				
		// pack sets the size before setCenter reads it, and the SMTP fields are enabled or
		// disabled to match the initial radio choice.
		shell.pack();		
		shell.open();
			
		smtpControls(smtpEnabledBtn.getSelection());
		setCenter(parent, shell);
		textName.forceFocus();
	}
	
	/**
	 * Enables or disables the four SMTP fields together; they must already exist, so it is only
	 * used once the setup window has built them.
	 */
	private void smtpControls(boolean enabled){
		
		textUserName.setEnabled(enabled);
		textHost.setEnabled(enabled);
		textPassword.setEnabled(enabled);
		textPort.setEnabled(enabled);
	}
	
	/**
	 * Expects a Set of Email as input; the recipient viewer is filled through add calls instead.
	 */
	class ListContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			Set<Email> emails = (Set<Email>) inputElement;
			return emails.toArray();
		}

		public void dispose() {
		
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
		}
	}


	/**
	 * Labels each recipient with its address.
	 */
	class ListLabelProvider extends LabelProvider {
		
		public Image getImage(Object element) {
			return null;
		}
		
		public String getText(Object element) {			
			return ((Email) element).getEmailId();
		}
	}
	
	/**
	 * Uses the fixed title and the information icon.
	 */
	private void showInfoMessage(String msg) {
		showInfoMessage("Email Recipe", msg, SWT.ICON_INFORMATION); //$NON-NLS-1$
	}
	
	/**
	 * Hands the message to the shared MessageBoxHelper instance.
	 */
	private void showInfoMessage(String title, String msg, int style) {
		MessageBoxHelper.getInstance().displayMessageBox(title, msg, style);
	}

	/**
	 * Returns the labels the recipient viewer shows, which are the addresses; an address typed in
	 * the To field and added only to recpList on Send is not among them.
	 */
	public String[] getContacts() {
		return toAddressesViewer.getList().getItems();
	}


}
