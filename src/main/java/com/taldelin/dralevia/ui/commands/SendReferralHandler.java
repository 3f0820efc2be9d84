/*
 * Eclipse command handler that launches referral.exe through FileUtil.launchExeFile. An
 * IOException is printed and logged to the plug-in log as an error status, so the command ends
 * normally and returns null.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.FileUtil;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.IOException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SendReferralHandler extends AbstractHandler {
	public static final String ID = "com.taldelin.dralevia.ui.commands.sendReferralHandler";
	final private static String REFERRAL_EXE = "referral.exe"; 
	/**
	 * Fetched once, when the class loads, from the activator's default instance, and shared by
	 * every execution.
	 */
	private static ILog logger = PluginActivator.getDefault().getLog();
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			FileUtil.launchExeFile(REFERRAL_EXE);
		} catch (IOException e) {
			e.printStackTrace();
			IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(),e);
			logger.log(status);
		}
		return null;
	}

}
