/*
 * Form editor for ingredients with one IngredientsFormPage, whose master block supplies the table
 * viewer, the sash form and the details page. As in the food groups editor, the editor listens to
 * its workbench page from createToolkit until dispose and acts only on events for its own id.
 * isDirty looks up the details page on each call and keeps it in detailsPage, which doSave,
 * promptToSaveOnClose and the refresh on bring-to-top then use. When the editor is brought to top,
 * the ingredient service is asked whether anything changed since the static lastModified stamp. If
 * so, unsaved edits are resolved first and then the table is reloaded.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.IngredientsDetailsPage;
import com.dralevia.ui.IngredientsFormPage;
import com.dralevia.ui.IngredientsMasterBlock;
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
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;

/**
 * The actual editor UI for dealing with ingredients.
 * 
 */
public class IngredientsSimpleFormEditor extends FormEditor implements IPartListener2, ISaveablePart2 {

	private static ILog log = PluginActivator.getDefault().getLog();

	/**
	 * Static, so it is shared by every instance of this editor. It is 0 until the first refresh,
	 * so the first check asks wasModifiedSince(0).
	 */
	public static long lastModified = 0;

	private IngredientsFormPage ingredientsPage = null;
	private IngredientsDetailsPage detailsPage = null;

	/**
	 * Loaded once per editor and reused by both the save dialog and the refresh dialog.
	 */
	private Image titleImage = PluginActivator.getDefault().getImage("food");
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.forms.editor.FormEditor#createToolkit(org.eclipse.swt.widgets.Display)
	 */
	protected FormToolkit createToolkit(Display display) {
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
			ingredientsPage = new IngredientsFormPage(this);
			ingredientsPage.createPartControl(getContainer());	
			
			PlatformUI.getWorkbench().getHelpSystem().setHelp(getContainer(), "com.taldelin.dralevia.ui.foodseditor");
			
			if ( pages == null ) { 
				pages = new Vector<>();
			}
			addPage(ingredientsPage);
		}
		catch ( PartInitException peix ) {
			Status status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", peix.getMessage(), peix);
			log.log(status);
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// detailsPage is null until isDirty has found a details page; until then, saving does
		// nothing.
		if ( detailsPage != null ) {
			detailsPage.save();
		}		
	}

	public void doSaveAs() {
		// Save As not allowed
	}
	
	@Override
	public boolean isDirty() {
		// Walks from the page to the master block to its details page and keeps the result in
		// detailsPage, the only place that field is assigned. If any link is missing, FormEditor's
		// own dirty state is used.
		if ( ingredientsPage != null ) {
			IngredientsMasterBlock block = ingredientsPage.getController();
			if ( block != null ) {
				detailsPage = block.getDetailsPage();
				if ( detailsPage != null ) {
					return detailsPage.isModified();
				}
			}
		}
		return super.isDirty();
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
	
	public final IngredientsFormPage getIngredientsPage() {
		return ingredientsPage;
	}

	/**
	 * Relies on detailsPage having been set by an earlier isDirty call. The return values follow
	 * the same rule as in the food groups editor: YES saves here and returns NO, or CANCEL if the
	 * save left changes.
	 */
	public int promptToSaveOnClose() {
		if ( detailsPage.isDirty() ) {
			int response = NotificationService.getInstance().askSaveChanges(EditorManager.saveIngredientTitle, getTitle(), titleImage);
			if ( response == ISaveablePart2.YES ) {
				detailsPage.save();
				if ( detailsPage.isDirty() ) {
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
		if ( partRef.getId().equals("com.taldelin.dralevia.ui.editors.IngredientsEditor") ) {			
			restoreSashLocation();
		}
	}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		if ( !partRef.getId().equals("com.taldelin.dralevia.ui.editors.IngredientsEditor") ) {
			return;
		}
		ToolbarController.getInstance().disableCaptureTools(false);

		IngredientService service = ServiceFactory.getInstance().getIngredientService();
		// A refresh is needed only when the service reports changes newer than the last refresh
		// stamp.
		if ( service.wasModifiedSince(lastModified) ) {
			if ( isDirty() ) {
				int response = NotificationService.getInstance().askRefreshWithCancel(EditorManager.saveIngredientTitle, "Ingredients", titleImage);
				// On CANCEL the stamp is left unchanged, so the next bring-to-top asks again.
				if ( response == ISaveablePart2.CANCEL ) {
					return;
				}
				else if ( response == ISaveablePart2.YES ) {
					detailsPage.save();
					// Still dirty after save means the save failed, so the refresh is skipped to
					// keep the edits.
					if ( isDirty() ) {
						// save did not work
						return;
					}
				}
				else if ( response == ISaveablePart2.NO ) {
					// NO discards the edits by clearing the modified flag before the reload
					// replaces them.
					detailsPage.setModified(false);
				}
			}
			// refresh
			TableViewer viewer = ingredientsPage.getController().getViewer();
			if ( viewer.getControl().isDisposed() ) {
				return;
			}
			// Giving the viewer a fresh input object makes JFace refresh its contents.
			viewer.setInput(new Object());
			EditorManager.getInstance().selectFirstItem(viewer);
			// Stamped only after a successful refresh, so later changes are compared against this
			// moment.
			lastModified = System.currentTimeMillis();
		}
	}

	public void partClosed(IWorkbenchPartReference partRef) {}

	public void partDeactivated(IWorkbenchPartReference partRef) {}

	public void partHidden(IWorkbenchPartReference partRef) {}

	public void partInputChanged(IWorkbenchPartReference partRef) {}
	
	public void partOpened(IWorkbenchPartReference partRef) {
		if ( partRef.getId().equals("com.taldelin.dralevia.ui.editors.IngredientsEditor") ) {
			PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
			restoreSashLocation();
		}	
		
	}
	
	/**
	 * Same restore as in the food groups editor, but using the ingredients.sash.location keys and
	 * an IngredientsSashListener. A stored pair of (0,0) means nothing was saved.
	 */
	private void restoreSashLocation() {
		ArrayList<Sash> sashes = SashFormAccessor.getSashes(ingredientsPage.getController().getSashForm());
		if ( sashes.size() == 0 ) return;
		final Sash sash1 = sashes.get(0);
		if ( sash1.isDisposed() ) {
			return;
		}
		sash1.addControlListener(new IngredientsSashListener(this, sash1));
		
		int x = PlatformUI.getPreferenceStore().getInt("ingredients.sash.location.x");
		int y = PlatformUI.getPreferenceStore().getInt("ingredients.sash.location.y");
		if ( x != 0 || y != 0 ) {
			Listener l[] = sash1.getListeners(SWT.Selection);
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
	public void setFocus() {
		super.setFocus();
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Returns a new help context provider on each request for IContextProvider; every other
		// adapter goes to FormEditor.
		if (adapter.equals(IContextProvider.class)){
			return new MyContextProvider(this);
		}
		return super.getAdapter(adapter);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#setInput(org.eclipse.ui.IEditorInput)
	 */
	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		// The title image is reset to the food image every time an input is set.
		setTitleImage(PluginActivator.getDefault().getImage("food"));
		// Notify listeners that the title has changed.
		firePropertyChange(IWorkbenchPartConstants.PROP_TITLE);
	}

	/**
	 * Supplies the help context of the ingredients editor.
	 */
	public static class MyContextProvider implements IContextProvider {
	
		private IngredientsSimpleFormEditor editor;
	public MyContextProvider(IngredientsSimpleFormEditor editor){
		this.editor = editor;
	}

	public int getContextChangeMask(){
		// A mask of 0 marks the help context as fixed.
		return 0;
	}

	public IContext getContext(Object target){
		return HelpSystem.getContext("com.taldelin.dralevia.ui.foodseditor");
	}

	public String getSearchExpression(Object target){
		return null;
	}
	}
}
