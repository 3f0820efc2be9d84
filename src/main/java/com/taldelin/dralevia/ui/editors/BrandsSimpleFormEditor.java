/*
 * Form editor with a single brands page; its save and dirty state go through the brand master
 * block's details page. It registers itself as a listener on the workbench page when its toolkit
 * is created and unregisters in dispose, and its listener callbacks react only to the brands
 * editor's own part id. When the editor is brought to top, it reloads the brand table if the brand
 * service reports changes since the shared refresh timestamp, after first asking whether to save
 * or discard pending edits. When the editor is opened or activated, it moves the master/details
 * sash to a position read from the preference store.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.BrandDetailsPage;
import com.dralevia.ui.BrandsFormPage;
import com.dralevia.ui.BrandsMasterBlock;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.IEditorInput;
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
 * Main editor for brand management.
 */
public class BrandsSimpleFormEditor extends FormEditor implements
		IPartListener2, ISaveablePart2 {
	/**
	 * Static, so every instance of this editor shares it; it starts at 0 and is set to the current
	 * time after each completed reload in partBroughtToTop.
	 */
	public static long lastRefreshTime = 0;
	private Image image = PluginActivator.getDefault().getImage("brand");
	private static ILog log = PluginActivator.getDefault().getLog();
	private BrandsFormPage brandsPage = null;
	/**
	 * Assigned only inside isDirty, so doSave, promptToSaveOnClose and partBroughtToTop act on
	 * whichever details page the most recent isDirty call found.
	 */
	private BrandDetailsPage detailEditor = null;

	@SuppressWarnings("restriction")
	protected FormToolkit createToolkit(Display display) {
		// Registering here ties the listener to the editor's lifetime; dispose removes it again.
		getSite().getPage().addPartListener((IPartListener2) this);
		return new FormToolkit(PluginActivator.getDefault().getFormColors(
				display));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.forms.editor.FormEditor#addPages()
	 */
	protected void addPages() {

		try {
			brandsPage = new BrandsFormPage(this);
			// The page control is built explicitly before the page is added to the editor.
			brandsPage.createPartControl(getContainer());

			PlatformUI.getWorkbench()
					.getHelpSystem()
					.setHelp(getContainer(), "com.taldelin.dralevia.ui.brandseeditor");

			// The inherited page list is created if absent, so that addPage has a list to append
			// to.
			if (pages == null) {
				pages = new Vector<>();
			}

			addPage(brandsPage);

		} catch (PartInitException e) {
			// A PartInitException from adding the page is logged at error level rather than
			// thrown, which leaves the editor without its page.
			Status status = new Status(Status.ERROR, "com.taldelin.dralevia.ui",
					e.getMessage(), e);
			log.log(status);
		}

	}

	/** {@inheritDoc} */
	public void doSave(IProgressMonitor monitor) {
		// Does nothing until isDirty has found a details page.
		if (detailEditor != null) {
			detailEditor.save();
		}
	}

	/** {@inheritDoc} */
	public void doSaveAs() {
		// not allowed
	}

	/** {@inheritDoc} */
	public boolean isSaveAsAllowed() {
		return false;
	}

	public final BrandsFormPage getBrandsPage() {
		return brandsPage;
	}

	/** {@inheritDoc} */
	public boolean isDirty() {
		// Falls back to the FormEditor dirty state at each missing link: no page, no master block,
		// or no details page.
		if (brandsPage == null) {
			return super.isDirty();
		}
		BrandsMasterBlock masterBlock = brandsPage.getBrandPart();
		if (masterBlock == null) {
			return super.isDirty();
		}
		detailEditor = masterBlock.getDetailsPage();
		if( detailEditor != null )
			return detailEditor.isDirty();
		else {
			return super.isDirty();
		}
	}
	

	/** {@inheritDoc} */
	public int promptToSaveOnClose() {
		
		// Answer 0 saves, and the close is cancelled if the page is still dirty after saving;
		// answer 2 cancels the close; any other answer closes without saving. NO tells the
		// workbench that no further save is needed.
		if (detailEditor.isDirty()) {
			NotificationService is = NotificationService.getInstance();
			int res = is.askSaveChanges(
					EditorManager.saveBrandTitle, this
							.getTitle(), image );
			if (res == 0) {
				detailEditor.save();
				if (detailEditor.isDirty()) {
					return ISaveablePart2.CANCEL;
				}
			} else if (res == 2) {
				return ISaveablePart2.CANCEL;
			}
		}
		
		return ISaveablePart2.NO;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	public void partActivated(IWorkbenchPartReference arg0) {
		// Activation of any other part is ignored.
		if (arg0.getId().equals("com.taldelin.dralevia.ui.editors.BrandsEditor")) {
			restoreSashLocation();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	public void partBroughtToTop(IWorkbenchPartReference arg0) {
		if (!arg0.getId().equals("com.taldelin.dralevia.ui.editors.BrandsEditor")) {
			return;
		}

		ToolbarController.getInstance().disableCaptureTools(false);

		BrandService brandSrv = ServiceFactory.getInstance().getBrandService();

		// Returns early when nothing has changed since the last reload, so the table and its
		// selection stay as they are.
		if (!brandSrv.wasModifiedSince(lastRefreshTime)) {
			return;
		}

		// isDirty also refreshes detailEditor, which is used below. Answer 2 abandons the refresh,
		// answer 0 saves and abandons the refresh if the page stays dirty, and answer 1 discards
		// the edits with reset(false).
		if (this.isDirty()) {
			NotificationService is = NotificationService.getInstance();
			int res = is.askRefreshWithCancel(
					EditorManager.saveBrandTitle, 
					"Brands", image);
			if (res == 2) {
				return;
			}
			if (res == 0) {
				detailEditor.save();
				if (detailEditor.isDirty()) {
					return;
				}
			} else if (res == 1) {
				detailEditor.reset(false);
			}
		}

		final TableViewer brandViewer = this.brandsPage
				.getBrandPart().getBrandViewer();

		// The viewer's control may already be disposed if the editor has closed.
		if (brandViewer.getControl().isDisposed()) {
			return;
		}

		// A fresh input object makes the viewer query its content provider again; the first row is
		// then selected.
		brandViewer.setInput(new Object());
		EditorManager.getInstance().selectFirstItem(brandViewer);
		
		// The timestamp is updated only after a reload completes, so a refresh that was cancelled
		// or failed to save is tried again on the next bring-to-top.
		lastRefreshTime = System.currentTimeMillis();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	public void partClosed(IWorkbenchPartReference arg0) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	public void partDeactivated(IWorkbenchPartReference arg0) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	public void partHidden(IWorkbenchPartReference arg0) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	public void partInputChanged(IWorkbenchPartReference arg0) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	public void partOpened(IWorkbenchPartReference arg0) {
		if (arg0.getId().equals("com.taldelin.dralevia.ui.editors.BrandsEditor")) {
			// Opening the editor switches the perspective before the sash position is restored.
			PerspectiveManager.switchPerspective(
					"com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
			restoreSashLocation();
		}
	}

	private void restoreSashLocation() {
		// Only the first sash of the master block's sash form is handled.
		ArrayList<?> sashes = SashFormAccessor.getSashes(brandsPage
				.getBrandPart().getSashForm());

		if (sashes.size() == 0) {
			return;
		}

		Sash s = (Sash) sashes.get(0);
		if (s.isDisposed()) {
			return;
		}

		s.addControlListener(new BrandsSashControlListener(this, s));

		int x = PlatformUI.getPreferenceStore().getInt("brands.sash.location.x");
		int y = PlatformUI.getPreferenceStore().getInt("brands.sash.location.y");
		// getInt on the preference store yields 0 for unset keys, so the pair (0,0) counts as "no
		// saved position"; a saved x=250, y=0 still passes this test.
		if (x != 0 || y != 0) {

			// invoke sash selection listener:
			Listener ll[] = s
					.getListeners(org.eclipse.swt.SWT.Selection);

			// The saved position is applied by building a Selection event and passing it to the
			// sash's first selection listener, as if the user had dragged the sash to (x,y). The
			// parent is then laid out again so that the new sizes take effect.
			if (ll.length == 0) {
				return;
			}
			Listener l = ll[0];
			Event e = new Event();
			e.widget = s;
			e.x = x;
			e.y = y;
			e.doit = true;
			l.handleEvent(e);

			s.setVisible(true);
			s.getParent().layout(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference
	 * )
	 */
	public void partVisible(IWorkbenchPartReference arg0) {

	}

	/**
	 * {@inheritDoc}
	 */
	public void setFocus() {
		super.setFocus();
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		getSite().getPage().removePartListener((IPartListener2) this);
		super.dispose();
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("restriction")
	public Object getAdapter(Class adapter) {
		// Returns a context provider so that context help for this editor resolves to the brands
		// help context.
		if (adapter.equals(IContextProvider.class)) {
			return new MyContextProvider(this);
		}
		return super.getAdapter(adapter);
	}

	protected void setInput(IEditorInput input) {
		super.setInput(input);

		setTitleImage(PluginActivator.getDefault().getImage("brand"));

		// Fires the title property change so the workbench redraws the tab with the new image.
		firePropertyChange(PROP_TITLE);
	}


	/**
	 * Returns the same help context whatever the target; a change mask of NONE means the context
	 * never depends on selection.
	 */
	public static class MyContextProvider implements IContextProvider {
		private BrandsSimpleFormEditor editor;

		public MyContextProvider(BrandsSimpleFormEditor editor) {
			this.editor = editor;
		}

		public int getContextChangeMask() {
			return NONE;
		}

		public IContext getContext(Object target) {
			return HelpSystem.getContext(
					"com.taldelin.dralevia.ui.brandseeditor");
		
		}

		public String getSearchExpression(Object target) {
			return null;
		}
	}
}
