/*
 * Form editor for food groups with a single FoodGroupsPage, whose panel holds the current
 * FoodGroupItem. createToolkit registers the editor as a part listener on its workbench page and
 * dispose removes it. The listener callbacks act only for this editor's own part id: opening
 * switches perspective and restores the divider, activation restores the divider, and bringing to
 * top re-enables the capture tools. Saving and the close prompt both work on the panel's group
 * item. Help is attached twice, as a help id on the container and as a context provider returned
 * through getAdapter.
 */
package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.FoodGroupItem;
import com.dralevia.ui.FoodGroupsPage;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.SashFormAccessor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.IContextProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;

/**
 * FoodGroupFormEditor is used for handling food group management as a
 * <code>FormEditor</code> implementation. It contains a single page,
 * <code>FoodGroupsPage</code>, where the fields are displayed.
 *
 */
public class FoodGroupFormEditor extends FormEditor implements IPartListener2, ISaveablePart2 {
	
	private FoodGroupsPage groupsPage = null;
	/**
	 * Static, so it is initialised when the class loads and needs the plug-in activator to exist
	 * by then.
	 */
	private static ILog log = PluginActivator.getDefault().getLog();

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.forms.editor.FormEditor#createToolkit(org.eclipse.swt.widgets.Display)
	 */
	protected FormToolkit createToolkit(Display display) {
		// The listener is added together with the toolkit and removed in dispose, so a closed
		// editor stops getting part events.
		getSite().getPage().addPartListener(this);
		return new FormToolkit(PluginActivator.getDefault().getFormColors(display));
	}

	@Override
	public void dispose() {
		getSite().getPage().removePartListener(this);
		super.dispose();
	}


	protected void addPages() {
		try {
			groupsPage = new FoodGroupsPage(this);
			// The page's controls are built on the container before the page is registered with
			// addPage.
			groupsPage.createPartControl(getContainer());
			PlatformUI.getWorkbench().getHelpSystem().setHelp(getContainer(), "com.taldelin.dralevia.ui.foodgroupseditor");
			// Creates the inherited page list if it does not exist yet, because addPage stores the
			// page in it.
			if ( pages == null ) { 
				pages = new Vector<>();
			}
			addPage(groupsPage);
		}
		catch ( PartInitException peix ) {
			// A failed page is only logged, which leaves the editor without a page. groupsPage is
			// already assigned at this point, so later calls still reach its panel.
			Status status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", peix.getMessage(), peix);
			log.log(status);
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// With no current group item on the panel, saving does nothing.
		FoodGroupItem groupItem = groupsPage.getFoodGroupsPanel().getGroupItem();
		if ( groupItem != null ) {
			groupItem.save();
		}
	}

	public void doSaveAs() {
		// Save As not allowed
	}
	
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	public final FoodGroupsPage getGroupsPage() {
		return groupsPage;
	}
	
	/**
	 * Returns CANCEL to keep the editor open, or NO so that the workbench closes it without
	 * calling doSave. When the user answers YES, the save is done here, so YES is never passed
	 * back.
	 */
	public int promptToSaveOnClose() {
		FoodGroupItem groupItem = groupsPage.getFoodGroupsPanel().getGroupItem();
		if ( groupItem.isDirty() ) {
			Image titleImage = PluginActivator.getDefault().getImage("group");
			int response = NotificationService.getInstance().askSaveChanges(EditorManager.saveGroupTitle, getTitle(), titleImage);
			if ( response == ISaveablePart2.YES ) {
				groupItem.save();
				// If the item is still dirty after save, the save did not succeed, so closing is
				// cancelled to keep the edits.
				if ( groupItem.isDirty() ) {
					return ISaveablePart2.CANCEL;
				}
			}
			else if ( response == ISaveablePart2.CANCEL) {
				return ISaveablePart2.CANCEL;
			}
		}
		return ISaveablePart2.NO;
	}
	// ===========================================================
	// IPartListener2 methods
	// ===========================================================

	public void partActivated(IWorkbenchPartReference partRef) {
		// The listener gets events for every part on the page, so only this editor's id is acted
		// on.
		if ( partRef.getId().equals("com.taldelin.dralevia.ui.editors.FoodGroupFormEditor") ) {			
			restoreSashLocation();
		}
	}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		if ( !partRef.getId().equals("com.taldelin.dralevia.ui.editors.FoodGroupFormEditor") ) {
			return;
		}
		ToolbarController.getInstance().disableCaptureTools(false);
	}

	public void partClosed(IWorkbenchPartReference partRef) {}

	public void partDeactivated(IWorkbenchPartReference partRef) {}

	public void partHidden(IWorkbenchPartReference partRef) {}

	public void partInputChanged(IWorkbenchPartReference partRef) {}
	
	public void partOpened(IWorkbenchPartReference partRef) {
		if ( partRef.getId().equals("com.taldelin.dralevia.ui.editors.FoodGroupFormEditor") ) {
			// The perspective is switched first, and then the divider is restored in the editor's
			// new layout.
			PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
			restoreSashLocation();
		}	
		
	}
	
	/**
	 * Restores the divider position saved under the groups.sash.location keys; a stored pair of
	 * (0,0) counts as nothing saved. Otherwise a synthetic selection event carrying those
	 * coordinates is handed to the sash's first selection listener, and then the parent is laid
	 * out again. For example, x=280 and y=0 send an event with e.x=280 and e.y=0.
	 */
	private void restoreSashLocation() {
		ArrayList<Sash> sashes = SashFormAccessor.getSashes(groupsPage.getFoodGroupsPanel().getSashForm());
		// A sash form with no sashes has no divider to restore.
		if ( sashes.size() == 0 ) return;
		final Sash sash1 = sashes.get(0);
		if ( sash1.isDisposed() ) {
			return;
		}
		sash1.addControlListener(new FoodGroupSashListener(this, sash1));
		
		int x = PlatformUI.getPreferenceStore().getInt("groups.sash.location.x");
		int y = PlatformUI.getPreferenceStore().getInt("groups.sash.location.y");
		if ( x != 0 || y != 0 ) {
			Listener l[] = sash1.getListeners(SWT.Selection);
			// With no selection listener on the sash, the saved coordinates are left unused.
			if ( l.length > 0 ) {
				Listener listener = l[0];
				Event e = new Event();
				e.widget = sash1;
				e.x = x;
				e.y = y;
				e.doit = true;
				listener.handleEvent(e);
				sash1.setVisible(true);
				sash1.getParent().layout(true);
			}
		}
	}

	public void partVisible(IWorkbenchPartReference partRef) {}

	@Override
	public Object getAdapter(Class adapter) {
		// Only the help context provider is supplied here; every other adapter falls back to
		// FormEditor.
		if (adapter.equals(IContextProvider.class)){
			return new MyContextProvider(this);
		}
		return super.getAdapter(adapter);
	}


	/**
	 * Supplies the help context of the food groups editor.
	 */
	public static class MyContextProvider implements IContextProvider {
	
		private FoodGroupFormEditor editor;
	public MyContextProvider(FoodGroupFormEditor editor){
		this.editor = editor;
	}

	public int getContextChangeMask(){
		// A mask of 0 means the help context does not change with selection.
		return 0;
	}

	public IContext getContext(Object target){
		return HelpSystem.getContext("com.taldelin.dralevia.ui.foodgroupseditor");
	}

	public String getSearchExpression(Object target){
		return null;
	}
	}
}
