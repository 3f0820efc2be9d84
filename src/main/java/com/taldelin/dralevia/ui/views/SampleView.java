package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Sample view: a tree of sample folders and leaves (SampleContentProvider) with two sample actions
 * in the view's menu, tool bar and context menu, and a message on double-click.
 */
public class SampleView extends ViewPart {

    /** Read by DoubleClickAction for the selection. */
    TreeViewer viewer;

    private Action action1;

    private Action action2;

    /** Run by DoubleClickListener. */
    Action doubleClickAction;

    /**
     * Creates the tree viewer, whose input is the view site, and hooks the actions.
     */
    public void createPartControl(Composite parent) {
        // SWT.MULTI allows several items to be selected at once.
        viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new SampleContentProvider(this));
        viewer.setLabelProvider(new SampleLabelProvider(this));
        viewer.setSorter(new SampleViewerSorter(this));
        // JFace requires the content provider to be set before setInput. The view site becomes the
        // root element passed to SampleContentProvider.
        viewer.setInput(getViewSite());

        action1 = new SampleAction(this);
        action1.setText("Action 1");
        action1.setToolTipText("Action 1 tooltip");
        action1.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
                .getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));

        action2 = new SampleAction2(this);
        action2.setText("Action 2");
        action2.setToolTipText("Action 2 tooltip");
        action2.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
                .getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));

        // Must exist before the double-click listener is added at the end, because that listener
        // runs it.
        doubleClickAction = new DoubleClickAction(this);

        // The context menu is filled again each time it opens.
        MenuManager menuManager = new MenuManager("#PopupMenu");
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new SampleMenuListener(this));
        Menu menu = menuManager.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        // Lets other plug-ins contribute to this menu, with the viewer as the selection provider.
        getSite().registerContextMenu(menuManager, viewer);

        IActionBars bars = getViewSite().getActionBars();
        IMenuManager pullDown = bars.getMenuManager();
        // The same two action objects appear in the pull-down menu, the tool bar and the context
        // menu, so a change to their text, enablement or image shows in all three.
        pullDown.add(action1);
        pullDown.add(new Separator());
        pullDown.add(action2);
        IToolBarManager toolBar = bars.getToolBarManager();
        toolBar.add(action1);
        toolBar.add(action2);

        viewer.addDoubleClickListener(new DoubleClickListener(this));
    }

    /**
     * Fills the context menu of the given view; called by SampleMenuListener.
     */
    static void MenuListener(SampleView view, IMenuManager manager) {
        // Called each time the menu opens, after it has been emptied, so these items never appear
        // twice.
        manager.add(view.action1);
        manager.add(view.action2);
        // Other plug-ins can contribute their actions here.
        manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    }

    /**
     * Static entry for helper classes that only hold the view.
     */
    static void showMessage(SampleView view, String message) {
        view.showMessage(message);
    }

    /**
     * Shows the message in an information dialog titled "Sample View".
     */
    void showMessage(String message) {
        // Call only after createPartControl, because the dialog's parent is the viewer's shell.
        MessageDialog.openInformation(viewer.getControl().getShell(), "Sample View", message);
    }

    public void setFocus() {
        // Also depends on createPartControl having created the viewer.
        viewer.getControl().setFocus();
    }
}
