/*
 * Handles the export-to-HTML command. It takes the first selected item from the active content,
 * reads whether abbreviated units are toggled on and records a usage event. It then either hands a
 * cookbook, folder or recipe to ExportCCRhtml.exportHtml or shows an information dialog asking for
 * a proper selection. Categories, menus and items without an id are never exported.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.dralevia.ui.UsageTracker;
import com.dralevia.ui.UsageEvent;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExportHtmlFileHandler extends AbstractHandler {

	private Image icon = PluginActivator.getDefault().getImage("app");
	private static ILog log = PluginActivator.getDefault().getLog();
	
	public Object execute(ExecutionEvent event) throws ExecutionException {


		List<Descriptor> descList = ActiveContentHelper.getActiveContents(false);		
		Descriptor activeNode = null;	
		// Only the first selected descriptor counts. An empty selection, a category, a menu or a
		// descriptor with a null id leaves activeNode null.
		if(!descList.isEmpty()) {
			Descriptor desc = descList.get(0);
			if( desc instanceof Category || desc instanceof Menu)
				activeNode = null;
			else if(desc.getId()==null) {
				activeNode = null;
			} else {
				activeNode = desc;
			}
		}

		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		Shell shell = window.getShell();
		boolean abbreviateUnits = false;

		// see if abbreviate command is enabled (oz, lb, tbsp)
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		Command command = commandService.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");
		// The abbreviation command is a toggle whose state value is read as text, so "true" turns
		// abbreviated units on and any other value leaves them off.
		String state = command.getState("org.eclipse.ui.commands.toggleState").getValue().toString();
		if(Boolean.valueOf(state).booleanValue())
			abbreviateUnits = true;
		
		
		// The event is tracked before the selection is checked, so it is counted even when only
		// the alert dialog appears.
		UsageTracker.track(UsageEvent.EXPORT_TO_HTML);

		if(activeNode == null 
				|| activeNode instanceof Menu
				|| activeNode instanceof Category 
				|| ( !(activeNode instanceof CookBook) && !(activeNode instanceof Folder) && !(activeNode instanceof RecipeDescriptor) )
				) {
			
			// show dialog alert user to select a folder or recipe
			Dialogs.getInstance().showInfo(AppMessages.getMessage("export"), AppMessages.getMessage("select.html.export"), icon);

		} else {

			// No descriptor list is passed; the active node alone decides what the export writes.
			ExportCCRhtml.exportHtml(activeNode, abbreviateUnits, null, shell);
			
		}


		return null;
	}


}
