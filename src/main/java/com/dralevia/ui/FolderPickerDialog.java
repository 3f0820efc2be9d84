/*
 * Shows a modal tree for choosing a folder inside a cookbook, built from the cookbooks held by the
 * bookshelf view. The tree starts from plain string root nodes: a library node always, and a
 * search node only when the bookshelf view holds search results. FolderTreeContentProvider expands
 * the library node into cookbooks and each cookbook into its folders, while
 * FolderTreeLabelProvider picks names and icons. OK and double-click both run okPressed, which
 * accepts only a Folder and otherwise shows a prompt while leaving the dialog open.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog to choose a folder from available list.
 */
public class FolderPickerDialog extends Dialog {

	private Shell shell;

	private TreeViewer treeViewer;

	/**
	 * Null until a folder is accepted; each rejected OK press sets it back to null.
	 */
	private Folder selectedFolder = null;

	/**
	 * Default API.
	 * @param parent parent shell.
	 */
	public FolderPickerDialog(final Shell parent) {
		super(parent);
		setBlockOnOpen(true);
		this.selectedFolder = null;
	}

	/** {@inheritDoc}. */
	@Override
    protected void createButtonsForButtonBar(final Composite parent) {
        this.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        this.createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

	/** {@inheritDoc}. */
    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        // The shell field was set by configureShell, which JFace calls before this method while
        // creating the window.
        ThemedFormToolkit toolkit = new ThemedFormToolkit(shell.getDisplay());
        final Composite composite = toolkit.createComposite(area);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 1;
        composite.setLayout(layout);
        Composite container = toolkit.createComposite(composite);
        container.setLayout(new GridLayout());
        final Label l = toolkit.createLabel(container, LabelMessages.getMessage("select.cookbook"));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        l.setLayoutData(gd);
        // Single selection with scroll bars in both directions, since the tree can grow past the
        // 400 by 350 size hint set below.
        treeViewer = new TreeViewer(container, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        gd = new GridData();
        gd.widthHint = 400;
        gd.heightHint = 350;

        treeViewer.getControl().setLayoutData(gd);
        treeViewer.setLabelProvider(new FolderTreeLabelProvider(this));
        treeViewer.setContentProvider(new FolderTreeContentProvider(this));
        treeViewer.addDoubleClickListener(new FolderDoubleClickListener(this));

        final List<Object> roots = new ArrayList<Object>();
        // This string is also the key the content provider matches with equals and the label
        // provider with equalsIgnoreCase, so its text must stay the same in all three places.
        roots.add("Cookbook Library");
        // A null or empty search result list leaves the search root out of the tree.
        if (BookshelfView.searchResults != null && !BookshelfView.searchResults.isEmpty()) {
            roots.add("Search");
        }
        // The input is an Object array, which FolderTreeContentProvider.getElements casts back and
        // returns as the root nodes.
        treeViewer.setInput(roots.toArray(new Object[roots.size()]));
        // Expanding one level shows the cookbooks under the library root without opening their
        // folders.
        treeViewer.expandToLevel("Cookbook Library", 1);
        setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);
        return area;
    }

    /** {@inheritDoc}. */
    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        this.shell = shell;
        shell.setText(LabelMessages.getMessage("chapter.import"));
    }

    /** {@inheritDoc}. */
    @Override
    protected void okPressed() {
        final StructuredSelection selection = (StructuredSelection) treeViewer.getSelection();
        // The icon is fetched up front because both rejection branches pass it to the prompt.
        final Image img = PluginActivator.getDefault().getImage("app");
        // With nothing selected the user is told to pick a folder and the method returns without
        // disposing the shell, so the dialog stays open.
        if (selection.isEmpty()) {
        	this.selectedFolder = null;
            Dialogs.getInstance().showInfo(AppMessages.getMessage("wait")
            		, AppMessages.getMessage("select.folder.import"), img);
            return;
        }
        // A cookbook, a root string or any other element that is not a Folder gets the same
        // prompt; for example, double-clicking the library root passes a String, which fails the
        // Folder check, so the dialog stays open.
        if (selection.getFirstElement() instanceof CookBook
                || !(selection.getFirstElement() instanceof Folder)) {
        	this.selectedFolder = null;
            Dialogs.getInstance().showInfo(AppMessages.getMessage("wait")
                    , AppMessages.getMessage("select.folder.import"), img);
            return;
        }
        // Any other selection is a Folder; root strings are handled above and keep the dialog
        // open.
        this.selectedFolder = (Folder) selection.getFirstElement();
        // This is the only place the shell is disposed, so the dialog closes only after a folder
        // has been stored.
        shell.dispose();
    }

    /**
     * Get the user selected folder from dialog.
     * @return folder instance.
     */
    public final Folder getSelectedFolder() {
    	return this.selectedFolder;
    }
}
