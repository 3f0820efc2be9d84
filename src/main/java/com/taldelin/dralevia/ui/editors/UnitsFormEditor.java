package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.dralevia.ui.SashFormAccessor;
import com.dralevia.ui.SaveablePart;
import com.dralevia.ui.UnitsFormPage;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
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
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;

/**
 * Editor for the units list; it listens to workbench part events so it can reload units and
 * restore the sash whenever the units editor is shown.
 */
public class UnitsFormEditor extends FormEditor implements IPartListener2, ISaveablePart2 {
	private UnitsFormPage unitsPage = null;

	/**
	 * Shared across every instance; it marks the last time the table was reloaded, and
	 * partBroughtToTop compares the service's update time against it.
	 */
	public static long lastUpdateTime = 0;
	private Image unitImage = PluginActivator.getDefault().getImage(
			"unit");
	private static ILog log = PluginActivator.getDefault().getLog();

	/**
	 * Registers this editor as a part listener here, because the site and page are available once
	 * the toolkit is created.
	 */
	protected FormToolkit createToolkit(final Display display) {
		// create a toolkit that shares colors between editors.
		getSite().getPage().addPartListener(this);
		return new FormToolkit(PluginActivator.getDefault().getFormColors(
				display));
	}

	public void dispose() {
		getSite().getPage().removePartListener(this);
		super.dispose();
	}

	protected void addPages() {
		try {
			// The page builds its controls before addPage runs, so later calls to getMasterBlock
			// find them.
			this.unitsPage = new UnitsFormPage(this);
			unitsPage.createPartControl(getContainer());
			PlatformUI.getWorkbench().getHelpSystem().setHelp(getContainer(),
					"com.taldelin.dralevia.ui.unitseditor");
			// addPage needs a non-null pages collection, so one is created if the base class has
			// not made it yet.
			if (pages == null) {
				pages = new Vector<>();
			}
			addPage(unitsPage);
		} catch (final PartInitException e) {
			final Status status = new Status(IStatus.ERROR,
					"com.taldelin.dralevia.ui", e.getMessage(), e);
			log.log(status);
		}
	}

	/**
	 * Saving is handed to the master block's saveable part; if there is no part, nothing is saved.
	 */
	public void doSave(final IProgressMonitor monitor) {
		final SaveablePart part = unitsPage.getMasterBlock().getSaveablePart();
		if (part != null) {
			part.save();
		}
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public final UnitsFormPage getUnitsPage() {
		return unitsPage;
	}

	/**
	 * Returns CANCEL to keep the editor open, or the fixed value 1 to let it close.
	 */
	public int promptToSaveOnClose() {
		final int PROMPT_BEHAVIOR = 1;
		final int SAVE_REQUESTED = 0;
		SaveablePart part = unitsPage.getMasterBlock().getSaveablePart();
		// Like doSave, this checks the part for null before use.
		if (part != null && part.isDirty()) {
			final int answer = NotificationService.getInstance()
					.askSaveChanges(EditorManager.saveUnitTitle, getTitle(),
							unitImage);
			if (answer == SAVE_REQUESTED) {
				part.save(); // save changes
				// if still dirty, saving failed
				if (part.isDirty()) {
					return ISaveablePart2.CANCEL;
				}
			} else if (answer == ISaveablePart2.CANCEL) { // cancel
				return ISaveablePart2.CANCEL;
			}
		}
		return PROMPT_BEHAVIOR;
	}

	/**
	 * This listener sees every part on the page, so it acts only on the units editor id.
	 */
	public void partActivated(IWorkbenchPartReference partRef) {
		if (partRef.getId().equals("com.taldelin.dralevia.ui.editors.unitsEditor")) {
			restoreSashPosition();
		}
	}

	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		if (!partRef.getId().equals("com.taldelin.dralevia.ui.editors.unitsEditor")) {
			return;
		}
		// deactivate capture tools
		ToolbarController.getInstance().disableCaptureTools(false);
		// if the units were updated since we last activated this editor,
		// reload them
		SaveablePart part = unitsPage.getMasterBlock().getSaveablePart();
		UnitsService service = ServiceFactory.getInstance().getUnitsService();
		// The table is reloaded only when the units changed after this editor's last reload.
		if (service.wasUpdatedSince(UnitsFormEditor.lastUpdateTime)) {
			if (isDirty()) {
				int ret = NotificationService.getInstance()
						.askRefreshWithCancel(EditorManager.saveUnitTitle,
								"Units", unitImage);
				// A dirty editor asks the user first so a reload cannot silently discard unsaved
				// edits.
				if (ret == ISaveablePart2.CANCEL) { // cancelled
					// cancel refresh
					return;
				} else if (ret == ISaveablePart2.YES) { // save if requested
					part.save();
					// if editor is still dirty, there was a problem saving it
					// we're not going to bother refreshing the data - simply
					// return
					if (isDirty()) {
						return;
					}
				} else if (ret == ISaveablePart2.NO) {
					// don't save
					part.setDirty(false);
				}
			}
			TableViewer viewer = unitsPage.getMasterBlock().getViewer();
			// if the table is not disposed, reload the data
			if (!viewer.getControl().isDisposed()) {
				// Giving the viewer a new input object makes it fetch the units again.
				viewer.setInput(new Object());
				EditorManager.getInstance().selectFirstItem(viewer);
				// The timestamp is updated only after a reload, so a disposed table will retry the
				// reload next time.
				UnitsFormEditor.lastUpdateTime = System.currentTimeMillis();
			}
		}
	}

	public void partClosed(IWorkbenchPartReference partRef) {
		// do nothing
	}

	public void partDeactivated(IWorkbenchPartReference partRef) {
		// do nothing
	}

	public void partHidden(IWorkbenchPartReference partRef) {
		// do nothing
	}

	public void partInputChanged(IWorkbenchPartReference partRef) {
		// do nothing
	}

	/**
	 * Opening the units editor switches to the recipe browser perspective and restores the sash
	 * there.
	 */
	public void partOpened(IWorkbenchPartReference partRef) {
		if (partRef.getId().equals("com.taldelin.dralevia.ui.editors.unitsEditor")) {
			PerspectiveManager
					.switchPerspective(
							"com.taldelin.dralevia.ui.application.recipeBrowserPerspective",
							true);
			restoreSashPosition();
		}
	}

	/**
	 * Find the sash on this page and attempt to set its position to the one
	 * saved in the preference store. Uses the "units.sash.location.x" and
	 * "units.sash.location.y" preferences.
	 */
	private void restoreSashPosition() {
		// find the sashes of the master block and take the first one
		final ArrayList sashes = SashFormAccessor.getSashes(unitsPage
				.getMasterBlock().getSashParent());

		// return immediately if no sashes found
		if (sashes.size() == 0) {
			return;
		}

		Sash sash = (Sash) sashes.get(0);
		if (sash.isDisposed()) {
			return;
		}

		// add a listener to be notified when the sash is moved
		sash.addControlListener(new SashMoveListener(this, sash));

		// get the saved X and Y to move the sash to
		final int x = PlatformUI.getPreferenceStore().getInt(
				"units.sash.location.x");
		final int y = PlatformUI.getPreferenceStore().getInt(
				"units.sash.location.y");

		// only move the sash if a position was saved
		if (x != 0 || y != 0) {
			// we need to manually trigger the listener on the sash, by
			// simulating a selection event
			Listener[] listeners = sash.getListeners(SWT.Selection);
			if (listeners.length == 0) {
				return;
			}
			Listener listener = listeners[0];
			Event event = new Event();
			event.widget = sash;
			event.x = x;
			event.y = y;
			// set whether sash should be moved or not
			event.doit = true;
			listener.handleEvent(event);
			sash.setVisible(true);
			// The parent is laid out again so the panes take the new sash position.
			sash.getParent().layout(true);
		}
	}

	public void partVisible(IWorkbenchPartReference partRef) {
		// do nothing
	}

	/**
	 * Gets a context provider for the units editor
	 */
	public Object getAdapter(Class adapter) {
		// Only context-help requests get a new provider; every other adapter type goes to
		// FormEditor.
		if (adapter.equals(IContextProvider.class)) {
			return new MyContextProvider(this);
		} else {
			return super.getAdapter(adapter);
		}
	}

	protected void setInput(IEditorInput input) {
		// The title image is set again and PROP_TITLE is fired after each new input, so the tab
		// shows the unit icon.
		super.setInput(input);
		setTitleImage(PluginActivator.getDefault().getImage(
				"unit"));
		firePropertyChange(IWorkbenchPart.PROP_TITLE);
	}

	/**
	 * A class to provide context help for the UnitsFormEditor class
	 */
	public static class MyContextProvider implements IContextProvider {
	    private UnitsFormEditor editor;

	    public MyContextProvider(UnitsFormEditor editor) {
	        this.editor = editor;
	    }

	    public int getContextChangeMask() {
	        // NONE means the help context does not change with the selection.
	        return IContextProvider.NONE;
	    }

	    public IContext getContext(Object target) {
	        return HelpSystem.getContext("com.taldelin.dralevia.ui.unitseditor");
	    }

	    public String getSearchExpression(Object target) {
	        return null;
	    }
	}
}
