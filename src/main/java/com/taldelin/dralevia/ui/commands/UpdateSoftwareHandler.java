/*
 * Eclipse command handler that starts a software update. It looks up the p2 update command in the
 * workbench command service; if that command is defined, it builds an execution event for it and
 * runs it with checks, with an ini file backup made through FileUtil first. On Windows the ini is
 * restored as soon as the command returns, while on other platforms
 * ApplicationWorkbenchAdvisor.restoreIni is set instead. Exceptions from the command framework are
 * printed and logged, not rethrown.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.FileUtil;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.PlatformSupport;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class UpdateSoftwareHandler extends AbstractHandler {
	public static final String ID = "com.taldelin.dralevia.ui.commands.updateSoftwareHandler";

	public static final String OLDINFO = "oldinfo";
	private static ILog logger = PluginActivator
			.getDefault().getLog();

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ICommandService commandService = PlatformUI
				.getWorkbench().getService(ICommandService.class);
		IHandlerService handlerService = PlatformUI
				.getWorkbench().getService(IHandlerService.class);
		// Runs the p2 update command by its id; without p2 in the runtime the command is not
		// defined, and the program's own plug-in update check against the update site runs instead.
		Command cmd = commandService.getCommand("org.eclipse.equinox.p2.ui.sdk.update");
		if (!cmd.isDefined()) {
			ContentActions.runContextTask(null);
			return null;
		}
		ExecutionEvent executionEvent = handlerService.createExecutionEvent(cmd, null);
		try {
			// Back up the ini file; on Windows restore it right after the update,
			// elsewhere flag it to be restored later
			if(PlatformSupport.isWin()){
				FileUtil.backupIniFile();
				cmd.executeWithChecks(executionEvent);
				// Runs only when executeWithChecks returns normally; if it throws, the backup is
				// not restored in this method.
				FileUtil.restoreIniFile();
			}
			else{
				System.out.println("File backedup from command");
				FileUtil.backupIniFile();
				// Set before the command runs, so it stays true even when executeWithChecks
				// throws.
				ApplicationWorkbenchAdvisor.restoreIni = true;
				System.out.println("Restore Ini flag set to true");
				cmd.executeWithChecks(executionEvent);
			}

		} catch (NotDefinedException e) {
			e.printStackTrace();
			IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui",
					e.getMessage(), e);
			logger.log(status);
		} catch (NotEnabledException e) {
			e.printStackTrace();
			IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui",
					e.getMessage(), e);
			logger.log(status);
		} catch (NotHandledException e) {
			e.printStackTrace();
			IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui",
					e.getMessage(), e);
			logger.log(status);
		}
		return null;
	}
}
