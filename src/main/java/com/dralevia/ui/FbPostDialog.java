/*
 * Modal JFace dialog that lets the user edit an FbPost's title and description and then send it.
 * The fields are filled from the post when the dialog area is built. On OK a non-empty title is
 * required, the edited text is written back into the same post object, and an FbPostTask runs
 * inside an ImportProgressDialog. Failures are reported in an info box. Once OK gets past the
 * title check, the dialog closes whether or not posting worked, and every other button closes it
 * too.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.fb.FbPost;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for posting to Facebook
 *
 * 
 */
public class FbPostDialog extends Dialog
{
	/**
	 * The shell for this dialog
	 */
	private Shell shell;

	/**
	 * The text field displaying the post title
	 */
	private Text titleText;
	
	/**
	 * Multi-line, wrapping text field holding the post description.
	 */
	private Text descriptionText;

	/**
	 * The post shown in the fields and sent on OK
	 */
	private FbPost post;

	/**
	 * The post is kept by reference and is changed in place when OK is pressed.
	 */
	public FbPostDialog(Shell parentShell, FbPost post)
	{
		super(parentShell);
		this.post = post;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// OK is created as the default button, so pressing Enter triggers it.
		createButton(parent, IDialogConstants.OK_ID, ButtonMessages.getMessage("ok"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, ButtonMessages.getMessage("cancel"), false);
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		
		GridData gdLabel = new GridData(GridData.FILL_BOTH);
		gdLabel.widthHint = 200;
		
		Label titleLabel = new Label(composite, SWT.WRAP);
		titleLabel.setText(LabelMessages.getMessage("title"));

		GridData gdFolderTitle = new GridData();
		gdFolderTitle.widthHint = 300;
		gdFolderTitle.heightHint = 20;
		
		titleText = new Text(composite, SWT.BORDER);
		titleText.setLayoutData(gdFolderTitle);
		// SWT's setText rejects null, so the post's title and description must be non-null when
		// the dialog area is built.
		titleText.setText(post.getTitle());
		
		Label descriptionLabel = new Label(composite, SWT.WRAP);
		descriptionLabel.setText(LabelMessages.getMessage("description"));
		
		this.descriptionText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		descriptionText.setEchoChar('*');
		
		GridData descDesc = new GridData();
		descDesc.widthHint = 300;
		descDesc.heightHint= 80;
		descriptionText.setLayoutData(descDesc);
		descriptionText.setText(post.getDescription());
		
		return composite;
	}
	
	@Override
	public boolean close()
	{
		return super.close();
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		
		// The shell is kept so that getShell and the progress dialog opened on OK can use it.
		this.shell = newShell;
		this.shell.setText(LabelMessages.getMessage("fb.title"));
	}
	
    /**
     * Handles button pressed events in this dialog
     * 
     * @param buttonId the button ID that was pressed
     */
	@Override
    protected void buttonPressed(int buttonId)
    {
		switch (buttonId)
		{
			case IDialogConstants.OK_ID:
				
				// An empty title keeps the dialog open with an error box, and nothing is written
				// to the post.
				if(titleText.getText() == null || titleText.getText().isEmpty())
				{
					Dialogs.getInstance();
					Dialogs.showMessageBox(
							AppMessages.getMessage("invalid"),
							AppMessages.getMessage("title.empty"),
							SWT.ICON_ERROR);
					return;
				}
				
				if(descriptionText.getText() == null || descriptionText.getText().isEmpty())
				{
					post.setDescription("");
				}
				
				// The text is copied into the post before the task starts, so the task sends what
				// the user typed.
				post.setTitle(titleText.getText());
				post.setDescription(descriptionText.getText());
				
			    // Show the progress
			    ProgressMonitorDialog progress = new ImportProgressDialog(shell);
			    
			    try
			    {
			        // fork=true runs the task off the UI thread, and cancelable=false means the
			        // user cannot stop the post from the progress dialog.
			        progress.run(true, false, new FbPostTask(post));
				}
			    catch (InvocationTargetException e)
			    {
			        e.printStackTrace();
		            PluginActivator bundle = PluginActivator.getDefault();
		            
		            Image appImage = bundle.getImage("app");
		            Dialogs.getInstance().showInfo(
		            		AppMessages.getMessage("post.failed.title"),
		            		AppMessages.getMessage("post.failed.msg"),
		            		appImage);
				}
			    catch (InterruptedException e)
			    {
			        e.printStackTrace();
		            PluginActivator bundle = PluginActivator.getDefault();
		            
		            Image appImage = bundle.getImage("app");
		            Dialogs.getInstance().showInfo(
		            		AppMessages.getMessage("post.failed.title"),
		            		AppMessages.getMessage("post.failed.msg"),
		            		appImage);
				}
			    
			    close();
				return;
				
			// Cancel, and any other button ID, closes the dialog without posting.
			default:
				close();
				return;
		}
    }
	
	@Override
	@SuppressWarnings("boxing")
	protected Control createButtonBar(final Composite parent)
	{
		// Centers the standard button bar horizontally.
		Control control = super.createButtonBar(parent);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.CENTER;
		control.setLayoutData(gd);
		return control;
	}
	
	@Override
	protected boolean isResizable()
	{
		return false;
	}
	
	/**
	 * Returns the shell captured in configureShell, so it is null until the shell has been
	 * created.
	 */
	@Override
	public Shell getShell()
	{
		return this.shell;
	}
	
	@SuppressWarnings("boxing")
	@Override
	protected int getShellStyle()
	{
	    // Sets no SWT.RESIZE flag, which matches isResizable returning false.
	    return SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER | SWT.CENTER;
	}
	
	@Override
	public int open()
	{
		// The result of super.open is discarded, so callers always get 0 whichever button was
		// pressed.
		super.open();
		return 0;
	}
}
