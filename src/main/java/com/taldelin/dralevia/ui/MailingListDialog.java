/*
 * Shows a modal window with two address lists. The upper list shows the set of addresses returned
 * by the email service. The lower list collects recipients, added by Enter, double-click or
 * dragging an address across as text. Buttons beside the upper list create, edit or delete saved
 * addresses through a second modal shell, and the set is then re-read from the service. On
 * opening, the owning recipe dialog's contacts seed the recipient list, and Done hands the
 * recipient viewer back to that dialog before disposing the window. Listeners write selections
 * into fields that the button and menu handlers read later.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Email;
import com.taldelin.dralevia.core.service.EmailService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.EmailUtil;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import sandbox.CustomFormToolKit;

//SUPPRESS CHECKSTYLE JavadocMethod

public class MailingListDialog extends Dialog {

    /**
     * Replaced each time openNewEmailAddressDialog runs, so afterwards it holds the toolkit built
     * for that small shell.
     */
    private CustomFormToolKit toolkit;

    private Shell mailListshell;

    /**
     * Input of the contact viewer; initialize swaps in a new set, so the viewer only sees it after
     * setInput is called again.
     */
    private Set<Email>        allEMails = new HashSet<Email>();

    private ListViewer        conListViewer;

    /**
     * Set by the contact viewer's selection listener and again by the Edit and Delete handlers
     * just before they use it.
     */
    private Email             selectedEmail;

    private EmailService      emailService;

    /**
     * No input is ever set on this viewer; recipients exist only as elements added with add and
     * removed with remove.
     */
    private ListViewer        recpListViewer;
    /**
     * Target of the Done button and source of loadEmails; only the two-argument constructor sets
     * it, so with the one-argument constructor it is null and loadEmails loads nothing.
     */
    private MailRecipeDialog _mailRecipeDialog;
    /**
     * First element of the recipient selection, or null when nothing is selected; the Delete menu
     * item checks it.
     */
    private Email deleteEmail;

    /**
     * Fetched once when the class is initialized, so the plugin activator must already be
     * available at that point.
     */
    private static ILog       logger = PluginActivator.getDefault().getLog();

    public MailingListDialog(Shell parent) {
        super(parent);
    }

    public MailingListDialog(Shell mailRecipeShell,MailRecipeDialog mailRecipeDialog) {
        super(mailRecipeShell);
        _mailRecipeDialog = mailRecipeDialog;
    }

    /**
     * Opens the Dialog
     * 
     * @return int
     */
    public int open() {

        // Must run before the widgets are built, because the contact viewer takes allEMails as
        // input and initialize replaces that set.
        initialize();

        Shell parent = getParentShell();

        // Without SWT.CLOSE the title bar offers no close button, and Escape is vetoed further
        // down.
        mailListshell = new Shell(parent, SWT.BORDER | SWT.TITLE
                | SWT.APPLICATION_MODAL | SWT.CENTER);
        mailListshell.setText("Mailing List");
        mailListshell.setLayout(new GridLayout(1, true));

        toolkit = new CustomFormToolKit(mailListshell.getDisplay());
        Composite emailingListComp = toolkit.createComposite(mailListshell);
        GridLayout eLayout = new GridLayout();
        // Two columns: a list on the left and its buttons or Done on the right; the labels span
        // both columns.
        eLayout.numColumns = 2;
        emailingListComp.setLayout(eLayout);

        Label lblContacts = toolkit.createLabel(emailingListComp, Messages
                .getString("MailingList.lblEmailAddress"));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        lblContacts.setLayoutData(gd);

        conListViewer = new ListViewer(emailingListComp, SWT.BORDER
                | SWT.V_SCROLL);
        conListViewer.setContentProvider(new ListContentProvider());
        conListViewer.setLabelProvider(new ListLabelProvider());
        // A plain ViewerSorter orders the contacts by their label text, which here is the address
        // string.
        conListViewer.setSorter(new ViewerSorter());
        conListViewer.setInput(allEMails);
        // Releasing Enter adds the current contact; other keys such as arrows and Tab add nothing.
        conListViewer.getList().addKeyListener(new KeyListener() {
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    addSelectedMailId();
                }
            }

            public void keyPressed(KeyEvent e) {

            }
        });
        conListViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
            	addSelectedMailId();
            }
        });

        EditorHelper.getInstance().setListViewerFirstElementSelected(
                conListViewer);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 1;
        gd.widthHint = 200;
        gd.heightHint = 100;
        conListViewer.getList().setLayoutData(gd);

        // Sits in the right column beside the contact list, holding the New, Edit and Delete
        // buttons.
        Composite aedControlComposite = createControlComposite(emailingListComp);
        gd = new GridData();
        gd.horizontalSpan = 1;
        aedControlComposite.setLayoutData(gd);
        
        
        Label lblRecipients = toolkit.createLabel(emailingListComp, Messages
                .getString("MailingList.lblRecipientList"));
        lblRecipients.setAlignment(SWT.LEFT);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        lblRecipients.setLayoutData(gd);
        
        
        // No sorter is set, so recipients are not reordered by label the way contacts are.
        recpListViewer = new ListViewer(emailingListComp, SWT.BORDER | SWT.V_SCROLL);
        recpListViewer.setContentProvider(new ListContentProvider());
        recpListViewer.setLabelProvider(new ListLabelProvider());
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 1;
        gd.widthHint = 200;
        gd.heightHint = 100;
        recpListViewer.getList().setLayoutData(gd);
        
        //Creates the "Delete" popup menu
        Menu menu = new Menu(emailingListComp.getShell(),SWT.POP_UP);
        MenuItem item = new MenuItem(menu,SWT.PUSH);
        item.setText("Delete");
        recpListViewer.getControl().setMenu(menu);

        item.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				//If no entry has been selected from recipient list, display an error message
				if(deleteEmail==null){
					Image image = PluginActivator.getDefault().getImage("email");
					// An empty list and a missing selection get different messages, although both
					// leave the list unchanged.
					if(recpListViewer.getList().getItemCount()==0){
					MessageBoxHelper.getInstance().displayMessageBox("Wait!","No e-mail ids are available to delete.",image);
					}else{
						MessageBoxHelper.getInstance().displayMessageBox("Wait!","Select an e-mail id to delete.",image);
					}
					return;
				}
				//Else remove the entry 
				recpListViewer.remove(deleteEmail);
			}
		});
        
        // getFirstElement yields null for an empty selection, which resets deleteEmail so the menu
        // reports that nothing is selected.
        recpListViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) recpListViewer.getSelection();
				deleteEmail = (Email) selection.getFirstElement();
			}
		});
        
        
        
        Button btnDone = toolkit.createButton(emailingListComp, Messages
                .getString("EmailRecipe.btnDone"), SWT.PUSH | SWT.BOTTOM);
        gd = new GridData(GridData.VERTICAL_ALIGN_END);
        gd.widthHint = 75;
        gd.horizontalIndent = 5;
        btnDone.setLayoutData(gd);
        // setToList receives the live viewer, so it must read the entries before dispose destroys
        // the widgets; the order of these two calls matters.
        btnDone.addListener(SWT.Selection,new Listener() {
			public void handleEvent(Event event) {
				 _mailRecipeDialog.setToList(recpListViewer);
				 mailListshell.dispose();
			}
		});
        
        

        // Clearing doit cancels the default Escape traversal, which would otherwise close the
        // shell.
        mailListshell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event event) {
                if (event.detail == SWT.TRAVERSE_ESCAPE) {
                    event.doit = false;
                }
            }
        });

    	conListViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				 IStructuredSelection selection = (IStructuredSelection) conListViewer.getSelection();
			     selectedEmail = (Email) selection.getFirstElement();
			}
		});
        
    	// Enable drag and drop of e-mail ids from contact list to recipient list
    	
    	Transfer[] transfers = new Transfer[]{TextTransfer.getInstance()};
    	
        // There is no dragFinished handler, so a moved contact stays in the upper list.
        DragSource source = new DragSource(conListViewer.getList(),DND.DROP_MOVE);
        source.setTransfer(transfers);
        source.addDragListener(new DragSourceAdapter(){
        	public void dragSetData(DragSourceEvent event){
        		try{
        			IStructuredSelection selection = (IStructuredSelection)conListViewer.getSelection();
        			Email obj = (Email)selection.getFirstElement();
        			if(obj!=null){
        				event.data = obj.getEmailId();
        			}
        		}catch(Exception e){
        			// Any failure while filling the drag data is logged against the plugin id
        			// instead of reaching the user.
        			IStatus status = new Status(IStatus.ERROR,
      					  "com.taldelin.dralevia.ui",e.getMessage(),e);
      							logger.log(status);
        		}
        	}
        });
        
        
        // The drop target accepts the same move operation and text transfer as the drag source, so
        // the two match.
        DropTarget dt = new DropTarget(recpListViewer.getList(),DND.DROP_MOVE);
        dt.setTransfer(transfers);
        dt.addDropListener(new DropTargetAdapter(){
	    	 public void drop (DropTargetEvent event) {
					// Each drop builds a new Email carrying only the address text, so it is a
					// different object from the contact and has only its address set.
					String emailId = event.data.toString();
					Email emailObj = new Email();
					emailObj.setEmailId(emailId);
					recpListViewer.add(emailObj);
			};
	    	});
        
        // Read all the To mailid's passed from Mail Recipe Dialog and insert into the Recipient List box. 
        loadEmails();
        
        // Packing first gives the shell its final size, which setCenter reads to compute the
        // position.
        mailListshell.pack();
        mailListshell.open();
        setCenter(parent, mailListshell); // centers the shell on parent

        // Returns as soon as the shell is shown, without waiting for it to close; the recipients
        // go back through setToList on Done.
        return 0;
    }
    
    /**
     * Adds the selected item from the left mailing list to the right mailing list
     *  on a key release or double click
     */
    private void addSelectedMailId() {
    	StructuredSelection sel = (StructuredSelection) conListViewer.getSelection();
    	if (sel.isEmpty())
    		return;
    	Email emailObj = (Email)sel.getFirstElement();
    	// Adds the same Email instance that the contact viewer holds, not a copy.
    	recpListViewer.add(emailObj);
    }

    /**
     * Reresh the list that shows e-mail addresses to select from
     * 
     */
    private void refreshContacts() {
        // Re-reads the service and hands the new set to the viewer; the refresh redraws it and the
        // first contact is selected again.
        initialize();
        conListViewer.setInput(allEMails);
        conListViewer.refresh();
        EditorHelper.getInstance().setListViewerFirstElementSelected(
                conListViewer);
    }

    /**
     * Returns a composite consisting of buttons(new,edit,delete)
     * 
     * @param emailRecipeComp
     *            Composite
     * @return Composite
     */
    private Composite createControlComposite(Composite emailRecipeComp) {
        Composite controlComposite = toolkit
                .createComposite(emailRecipeComp);
        GridLayout cLayout = new GridLayout();
        cLayout.numColumns = 1;
        controlComposite.setLayout(cLayout);
        // Centres the button column horizontally and aligns it with the bottom of the contact
        // list.
        GridData gd = new GridData(SWT.CENTER, SWT.BOTTOM, true, true, 1,
                1);
        controlComposite.setLayoutData(gd);

        Button btnNew = toolkit.createButton(controlComposite, Messages
                .getString("DraleviaRecipePage.new"), SWT.PUSH);
        // This GridData is given to all three buttons, so each one is 75 pixels wide.
        gd = new GridData();
        gd.widthHint = 75;
        btnNew.setLayoutData(gd);

        Button btnEdit = toolkit.createButton(controlComposite, Messages
                .getString("DraleviaRecipePage.edit"), SWT.PUSH);
        btnEdit.setLayoutData(gd);

        Button btnDel = toolkit.createButton(controlComposite, Messages
                .getString("DraleviaRecipePage.delete"), SWT.PUSH);
        btnDel.setLayoutData(gd);

        btnNew.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // A null email tells openNewEmailAddressDialog to create a new address rather than
                // edit one.
                openNewEmailAddressDialog(mailListshell, "New E-Mail Address",
                        null);
            }

        });

        btnEdit.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                IStructuredSelection selection = (IStructuredSelection) conListViewer
                        .getSelection();
                // With nothing selected the user gets a message and focus returns to the contact
                // list, so the keyboard stays usable.
                if (selection.isEmpty()) {
                    MessageBoxHelper.getInstance().displayMessageBox(
                            "Email Edit?", "Select an e-mail id to edit",
                            PluginActivator.getDefault().getImage("email"));
                    conListViewer.getControl().forceFocus();
                    return;
                }
                // The selected object itself is passed on, so the OK handler edits it in place.
                selectedEmail = (Email) selection.getFirstElement();
                openNewEmailAddressDialog(mailListshell, "Edit E-Mail Address",
                        selectedEmail);
            }
        });

        btnDel.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                IStructuredSelection selection = (IStructuredSelection) conListViewer
                        .getSelection();
                if (selection.isEmpty()) {
                    MessageBoxHelper.getInstance().displayMessageBox(
                            "Delete Address?",
                            "Select an e-mail id to delete",
                            PluginActivator.getDefault().getImage("email"));
                    conListViewer.getControl().forceFocus();
                    return;
                }
                selectedEmail = (Email) selection.getFirstElement();
                int value = MessageBoxHelper.getInstance().displayMessageBox(
                        "Delete Address?",
                        Messages.getString("IngredientsDetailsPage.delete.msg")
                                + " '" + selectedEmail.getEmailId() + "'?",
                        SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                // Answering No returns focus and deletes nothing.
                if (value == SWT.NO) {
                    conListViewer.getControl().forceFocus();
                    return;
                }
                // Deletes by the service id and then reloads the whole contact set, not just the
                // removed entry.
                emailService.deleteEmail(selectedEmail.getId());
                refreshContacts();
                conListViewer.getControl().forceFocus();
            }
        });

        return controlComposite;
    }

    /**
     * Content Provider for contact list of e-mail id's
     * 
     */
    class ListContentProvider implements IStructuredContentProvider {

        public Object[] getElements(Object inputElement) {
            // The viewer input must be a Set of Email; any other input fails this cast.
            Set<Email> emails = (Set<Email>) inputElement;
            return emails.toArray();
        }

        public void dispose() {

        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }

    }

    /**
     * Label Provider for contact list of e-mail id's
     * 
     */
    class ListLabelProvider extends LabelProvider {

        public Image getImage(Object element) {
            return null;
        }

        /**
         * Each element is shown by its address string, which is also what the contact sorter
         * compares.
         */
        public String getText(Object element) {
            Email email = (Email) element;
            return email.getEmailId();
        }

    }

    /**
     * Opens a dialog for entering a new e-mail address or editing an existing one
     * 
     * @param parent
     *            The parent shell
     * @param title
     *            The dialogs title
     * @param updateEmail
     *            The e-mail to edit, or null for a new one
     */

    public void openNewEmailAddressDialog(Shell parent, String title,
            final Email updateEmail) {

        // Modal child of the mailing list shell, so the main window is blocked while it is open.
        final Shell shell = new Shell(parent, SWT.BORDER | SWT.TITLE
                | SWT.APPLICATION_MODAL);
        shell.setText(title);
        shell.setLayout(new GridLayout(1, true));
        // Overwrites the shared toolkit field with one built for this shell.
        toolkit = new CustomFormToolKit(shell.getDisplay());

        Composite newEmailAddComp = toolkit.createComposite(shell);
        GridLayout eLayout = new GridLayout();
        eLayout.numColumns = 2;
        newEmailAddComp.setLayout(eLayout);

        if (updateEmail != null) {
            toolkit.createLabel(newEmailAddComp, Messages
                    .getString("MailingList.lblEditEmail"));
        } else {
            toolkit.createLabel(newEmailAddComp, Messages
                    .getString("MailingList.lblNewEmail"));
        }
        final Text text = toolkit.createText(newEmailAddComp, "", SWT.SINGLE
                | SWT.BORDER);
        // When editing, the field starts with the current address.
        if (updateEmail != null) {
            text.setText(updateEmail.getEmailId());
        }
        GridData gd = new GridData();
        gd.widthHint = 150;
        text.setLayoutData(gd);

        Button buttonOK = toolkit.createButton(newEmailAddComp, Messages
                .getString("DraleviaRecipePage.ok"), SWT.PUSH);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gd.widthHint = 75;
        buttonOK.setLayoutData(gd);

        Button buttonCancel = toolkit.createButton(newEmailAddComp, Messages
                .getString("DraleviaRecipePage.cancel"), SWT.PUSH);
        gd = new GridData();
        gd.widthHint = 75;
        buttonCancel.setLayoutData(gd);

        buttonOK.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // An invalid address keeps the shell open and refocuses the field; only a valid
                // one is saved.
                if (EmailUtil.isValidAddress(text.getText())) {
                    if (updateEmail != null) {
                        // The contact object changes in place before updateEmail is called, so the
                        // viewer already holds the new text before the refresh.
                        updateEmail.setEmailId(text.getText());
                        emailService.updateEmail(updateEmail);
                    } else {
                        Email ne = new Email();
                        ne.setEmailId(text.getText());
                        emailService.addEmail(ne);
                    }
                    // The small shell is disposed before the contact list reloads, so the reload
                    // happens with the main window active again.
                    shell.dispose();
                    refreshContacts();

                } else {
                    showInfoMessage(Messages.getString("EmailRecipe.notValid.msg"));
                    text.forceFocus();
                }
            }
        });

        buttonCancel.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                shell.dispose();
            }
        });

        // Vetoing Escape means the shell closes only through OK with a valid address, or through
        // Cancel.
        shell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event event) {
                if (event.detail == SWT.TRAVERSE_ESCAPE) {
                    event.doit = false;
                }
            }

        });

        shell.pack();
        shell.open();
        setCenter(parent, shell);

    }

    /**
     * Centers the specified shell in the specified parent shell
     * 
     * @param parent
     *            The parent shell
     * @param dialog
     *            The dialog
     */
    private void setCenter(Shell parent, Shell dialog) {
        // Worked example: a parent at x=100 and 800 wide with a 300-wide dialog gives x = 100 +
        // (800 - 300) / 2 = 350; a dialog wider than its parent ends up left of it.
        Rectangle shellBounds = parent.getBounds();
        Point dialogSize = dialog.getSize();

        dialog.setLocation(shellBounds.x
                + (shellBounds.width - dialogSize.x) / 2, shellBounds.y
                + (shellBounds.height - dialogSize.y) / 2);
    }

    /**
     * Gets the EmailService from the ServiceFactory instance
     * 
     * @return The EmailService
     */
    private EmailService getEmailService() {
        // The service is requested from the factory on every call, not cached here.
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        return serviceFactory.getEmailService();
    }

    /**
     * Gets all the saved e-mail ids from the EmailService.
     */
    private void initialize() {
        // Called from both open and refreshContacts, so emailService and allEMails are refreshed
        // together.
        emailService = getEmailService();
        allEMails = emailService.findAllEmails();
    }

    /**
     * Informs the user with the provided message
     * 
     * @param msg
     *            The message
     */
    private void showInfoMessage(String msg) {
        MessageBoxHelper.getInstance().displayMessageBox("Email Recipe", msg,
                SWT.ICON_INFORMATION);
    }
    
    /**
     * Populate the list box with e-mails passed from to list of Mail Recipe Dialog.
     */
    private void loadEmails() {
    	// With the one-argument constructor there is no recipe dialog, so the recipient list
    	// starts empty.
    	if (_mailRecipeDialog == null) {
    		return;
    	}
    	// Each contact string becomes a new Email with only its address set, added in the order
    	// the array gives.
    	String contacts[] = _mailRecipeDialog.getContacts();
    	for(String contact:contacts){
    		Email mail = new Email();
    		mail.setEmailId(contact);
    		recpListViewer.add(mail);
    	}
	}

}
