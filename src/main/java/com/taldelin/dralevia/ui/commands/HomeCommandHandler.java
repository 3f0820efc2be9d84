/*
 * Shows the home page, reusing the active cookbook editor or opening a new one depending on
 * EditorManager.confirmEditorSwitch, and picks the home command's toolbar icon.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.ReusableFormEditorInput;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class HomeCommandHandler extends AbstractHandler implements
		IElementUpdater {
	private static ILog log = PluginActivator.getDefault().getLog();

	public Object execute(ExecutionEvent event){
		// The window comes from PlatformUI rather than from the event, so the command acts on the
		// currently active workbench window.
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		try {
			IEditorPart activeEditor = page.getActiveEditor();
			if (activeEditor instanceof AbstractCookBookEditor) {
				// For an active cookbook editor, result 1 shows home in that editor, 3 opens a new
				// locked home editor, and 2 cancels. Any other value falls through to the default
				// path below.
				int result = EditorManager.getInstance().confirmEditorSwitch(
						(AbstractCookBookEditor) activeEditor,
							5, null, true);
				if (result == 1) {
					((AbstractCookBookEditor) activeEditor)
							.showHomePage("");
					return null;
				} else if (result == 3) {
					ReusableFormEditorInput eInput = new ReusableFormEditorInput(
							"Cook'n Home");
					eInput.lock(true);
					AbstractCookBookEditor editor = (AbstractCookBookEditor) page
							.openEditor(eInput,
									"com.taldelin.dralevia.ui.AbstractEditor");
					editor.showHomePage("");
					return null;
				} else if (result == 2) {
					return null;
				}
			}
			
			// Reached when the active editor is not a cookbook editor or the switch result was
			// none of 1, 2 or 3; the editor opened here gets an unlocked input.
			ReusableFormEditorInput eInput = new ReusableFormEditorInput("Cook'n Home");
			AbstractCookBookEditor editor = (AbstractCookBookEditor) page
			.openEditor(eInput,
					"com.taldelin.dralevia.ui.AbstractEditor");
			editor.showHomePage("");
		} catch (Exception e1) {
			e1.printStackTrace();
			Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e1
					.getMessage(), e1);
			log.log(status);
			return null;
		}

		return null;
	}

	@SuppressWarnings("restriction")
	public void updateElement(UIElement element, Map parameters) {
		// The _11 icon is used when Version.isVersion11() is true, the plain home icon otherwise.
		if (Version.isVersion11()) {
			element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_home_32_11.png"));
		} else {
			element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_home_32.png"));
		}
	}

}
