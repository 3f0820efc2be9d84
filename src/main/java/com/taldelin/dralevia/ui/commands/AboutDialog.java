/*
 * Builds and runs the product's About dialog. The constructor works out the product name, falling
 * back to a default message, and gathers bundle-group data from every provider. createDialogArea
 * picks a branding image by version and reads the product's about text only when there is no image
 * or it is at most 250 px wide. It then lays out a banner with the image and/or scrollable
 * link-aware text, a separator, and a lower area. Every image it creates goes into a list that
 * close() disposes. The button bar adds an update label and button when the advisor flags an
 * update, and buttonPressed restarts the workbench for that button.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.dralevia.ui.StyledTextLinkHandler;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.ArrayList;
import java.util.LinkedList;

import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ProductProperties;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.about.AboutBundleGroupData;
import org.eclipse.ui.internal.about.AboutItem;
import org.eclipse.ui.internal.about.AboutTextManager;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

/**
 * About dialog. Its contents depend on the product's branding image and
 * about text; it offers an update button when a new version is available.
 */
class AboutDialog extends TrayDialog {
    
    /**
     * Set in the constructor and used for the shell title.
     */
    private String productName;
    private IProduct product;

    /**
     * Holds every Image created for this dialog so close() can dispose it; any new image created
     * here must be added or it will not be freed.
     */
    private ArrayList images = new ArrayList();
    /**
     * Stays null unless an about item was scanned in createDialogArea.
     */
    private StyledText aboutText;

    private StyledTextLinkHandler hyperlinkHandler;

   private AboutBundleGroupData[] bundleGroups;
   private AboutCommandHandler handler;

    public AboutDialog(AboutCommandHandler handler,Shell shell) {
        super(shell);
        this.handler = handler;
        product = Platform.getProduct();
        if (product != null) {
            productName = product.getName();
        }
        // Covers both cases: no product at all, and a product that reports a null name.
        if (productName == null) {
            productName = WorkbenchMessages.AboutDialog_defaultProductName;
         }

        IBundleGroupProvider[] providers = Platform.getBundleGroupProviders();

        LinkedList groups = new LinkedList();

        // With no providers the loop is skipped and the array ends up empty rather than null.
        if (providers != null) {
            for (int f = 0; f < providers.length; f++) {
                IBundleGroup[] bundleGroupArray = providers[f]
                        .getBundleGroups();
                for (int g = 0; g < bundleGroupArray.length; g++) {
                    groups.add(new AboutBundleGroupData(bundleGroupArray[g]));
                }
            }
        }

        // The typed zero-length array makes toArray return an AboutBundleGroupData[], so the cast
        // succeeds.
        bundleGroups = (AboutBundleGroupData[]) groups
                .toArray(new AboutBundleGroupData[0]);
    }

    protected void buttonPressed(int id) {
    	switch (id) {
    	// Id 10 is the "Update Now" button made in createButtonsForButtonBar; closing first
    	// disposes the dialog's images before the restart is requested.
    	case 10: {
    		// "Update Now": close the dialog and restart the workbench
    		this.close();
    		PlatformUI.getWorkbench().restart();
    		break;
    	}
    	// Runs the task under a busy cursor and returns early, so super.buttonPressed is skipped
    	// and the dialog stays open.
    	case 1025:
            BusyIndicator.showWhile(getShell().getDisplay(),
            		new AboutDialogRunnable(this));
            return; // do not close
    	default:
    		break;
    	}
        // Everything else, including OK, gets the default handling, which for OK closes the
        // dialog.
        super.buttonPressed(id);
    }

    /**
     * Disposes the tracked images before the shell closes, because SWT images are not freed with
     * their widgets.
     */
    public boolean close() {
        // free all images created for this dialog
        for (int i = 0; i < images.size(); i++) {
            Image image = (Image) images.get(i);
            image.dispose();
        }
        return super.close();
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        String title;
        title = NLS.bind(
                WorkbenchMessages.AboutDialog_shellTitle, productName);
        shell.setText(title);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(shell,
                "org.eclipse.ui.about_dialog_context");
    }

    /**
     * The label takes its own column, so numColumns is raised by hand, while createButton raises
     * it for each button. Unequal columns let the FILL_HORIZONTAL label take the spare width and
     * push the buttons right. Without an update the label stays empty.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label updateLabel = new Label(parent, SWT.RIGHT);
        updateLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = (GridLayout) parent.getLayout();
        layout.numColumns++;
        layout.makeColumnsEqualWidth = false;
        // Static flag read once when the buttons are built; changing it later does not alter an
        // open dialog.
        if (ApplicationWorkbenchAdvisor.updateAvailable) {
            updateLabel.setText("A new version of Cook'n is available");
            createButton(parent, 10, "Update Now", false);
        }
        Button okButton = createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.OK_LABEL, true);
        okButton.setFocus();
    }

    protected Control createDialogArea(Composite parent){
    	
        // brand the about box if there is product info
        Image aboutImage = null;
        AboutItem aboutItem = null;
        if (product != null) {
			String AboutImage;
			// The version check only chooses which image file under the branding folder is loaded.
			if (Version.isVersion11()) {
				AboutImage = "about11.png";
			} else {
				AboutImage = "about.png";
			}
			AboutImage = "resources/images/branding/" + AboutImage;
			ImageDescriptor image = PluginActivator.getImageDescriptor(AboutImage);
			if (image != null) {
				aboutImage = image.createImage();
			}
			// Text is loaded only when the image is missing or narrow. For example, a 300 px image
			// shows alone, while a 200 px image with about text gives a two-column banner.
			if ((aboutImage != null && aboutImage.getBounds().width <= 250) || aboutImage == null) {
				// no image or the image is too narrow to contain the text
				String aboutText = ProductProperties.getAboutText(product);
				if (aboutText != null) {
					aboutItem = AboutTextManager.scan(aboutText);
				}
			}

			if (aboutImage != null) {
				images.add(aboutImage);
			}
        }
    	// create the wrapper composite
    	Composite outerContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		outerContainer.setLayout(layout);
		outerContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

		// create the top level composite for the dialog area
		Color background = JFaceColors.getBannerBackground(parent.getDisplay());
		Color textForeground = JFaceColors.getBannerForeground(parent.getDisplay());
		Composite top = (Composite) super.createDialogArea(outerContainer);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		top.setLayout(layout);
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		top.setBackground(background);
 		top.setForeground(textForeground);

		// create a composite for the branding text
		Composite topContainer = new Composite(top, SWT.NONE);
		topContainer.setBackground(background);
 		topContainer.setForeground(textForeground);
		layout = new GridLayout();
		layout.numColumns = 1;
		// Two columns only when both image and text exist; otherwise whichever one is present
		// fills a single column.
		if (aboutImage != null && aboutItem != null) {
			layout.numColumns = 2;
		}
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		topContainer.setLayout(layout);

		// A temporary GC measures the font and is disposed in finally so it is released even if
		// measuring throws.
		GC gc = new GC(parent);
		int topContainerHeight;
		try {
			// The banner is at least 100 px or six text lines tall. With a 20 px font height that
			// is max(100, 120) = 120.
			topContainerHeight = Math.max(100, gc.getFontMetrics().getHeight() * 6);
		} finally {
			gc.dispose();
		}

		if (aboutImage != null) {
			// create image
			Label imageLabel = new Label(topContainer, SWT.NONE);
			imageLabel.setBackground(background);
			imageLabel.setForeground(textForeground);
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			data.verticalAlignment = GridData.BEGINNING;
			data.grabExcessHorizontalSpace = false;
			imageLabel.setLayoutData(data);
			imageLabel.setImage(aboutImage);
			Rectangle b = aboutImage.getBounds();
			// A taller image raises the height; for example, a 180 px image turns 120 into 180.
			topContainerHeight = Math.max(topContainerHeight, b.height);
		}

		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.heightHint = topContainerHeight;
		topContainer.setLayoutData(data);

		if (aboutItem != null) {
			// there is a product text, create it

			ScrolledComposite scrolledComposite = new ScrolledComposite(topContainer, SWT.H_SCROLL | SWT.V_SCROLL);
			GridData gd = new GridData( GridData.FILL_BOTH );
			gd.widthHint = 400;
			scrolledComposite.setLayoutData(gd );

			Composite textContainer = new Composite(scrolledComposite, SWT.NONE);
			textContainer.setBackground(background);
			textContainer.setLayout( new GridLayout() );

			// create text of welcome tab
			aboutText = new StyledText(textContainer, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP );
			// Removing the caret and cursor makes the read-only text behave like a label while
			// still allowing selection.
			aboutText.setCaret(null);
			aboutText.setFont(parent.getFont());
			aboutText.setText(aboutItem.getText());
			aboutText.setCursor(null);
			aboutText.setBackground(background);
 			aboutText.setForeground(textForeground);
			// The handler is given the scanned about item, so the text's links are handled by it.
			hyperlinkHandler = new StyledTextLinkHandler(aboutText);
			hyperlinkHandler.setAboutItem(aboutItem);

			MenuManager menuManager = new MenuManager();
			IWorkbench workbench = PlatformUI.getWorkbench();
			// Copy and Select All are wired to the workbench's standard command ids, so they use
			// the usual handlers for the focused text.
			menuManager.add(new CommandContributionItem(new CommandContributionItemParameter(workbench, null, "org.eclipse.ui.edit.copy", CommandContributionItem.STYLE_PUSH)));
			menuManager.add(new CommandContributionItem(new CommandContributionItemParameter(workbench, null, "org.eclipse.ui.edit.selectAll", CommandContributionItem.STYLE_PUSH)));
			aboutText.setMenu(menuManager.createContextMenu(aboutText));

			// dispose context menu for text since we don't reference it anymore
			aboutText.addDisposeListener(new MenuDisposeListener(this, menuManager));

			data = new GridData();
			data.verticalAlignment = GridData.BEGINNING;
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			aboutText.setLayoutData(data);

			scrolledComposite.getHorizontalBar().setIncrement(20);
			scrolledComposite.getVerticalBar().setIncrement(20);

			// re-wrap the text
			final boolean[] processing = new boolean[1];
			textContainer.addControlListener(new ScrolledResizeListener(this, processing, textContainer, scrolledComposite));

			scrolledComposite.setExpandHorizontal(true);
			scrolledComposite.setExpandVertical(true);
			// Sizes the content for a 400 px width; the matching min width and min height make
			// scrollbars appear when the dialog is smaller.
			Point p = textContainer.computeSize(400, SWT.DEFAULT);
			textContainer.setSize(p.x, p.y);
			scrolledComposite.setMinWidth(400);
			scrolledComposite.setMinHeight(p.y);
			// The content is set only after it has been sized, so the first layout uses the
			// computed size.
			scrolledComposite.setContent(textContainer);
		}

		// The separator is a child of outerContainer, so it lies between the banner and the second
		// dialog area.
		Label line = new Label(outerContainer, SWT.HORIZONTAL | SWT.SEPARATOR );
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		line.setLayoutData(data);
		
		// A second call creates another dialog-area composite under the separator, which keeps the
		// standard dialog margins of a fresh GridLayout.
		top = (Composite) super.createDialogArea(outerContainer);
		top.setLayout(new GridLayout());
          data = new GridData();
          data.horizontalAlignment = GridData.FILL;
          data.verticalAlignment = GridData.FILL;
          data.grabExcessHorizontalSpace = true;
          top.setLayoutData(data);

          // wrapping row below the separator
          Composite rowContainer = new Composite(top, SWT.NONE);
          RowLayout rowLayout = new RowLayout();
          rowLayout.wrap = true;
          rowContainer.setLayout(rowLayout);
          data = new GridData();
          data.horizontalAlignment = GridData.FILL;
          rowContainer.setLayoutData(data);

          Label spacer = new Label(top, SWT.NONE);
          data = new GridData();
          data.horizontalAlignment = GridData.FILL;
          spacer.setLayoutData(data);

    	// Returns the wrapper rather than either inner composite, so the dialog treats the banner,
    	// separator and lower area as one area.
    	return outerContainer;    
    }
	/**
	 * Resizing is allowed; the scrolled text adapts to the new size.
	 */
	protected boolean isResizable() {
		return true;
	}
}
