/*
 * Eclipse command handler that deletes an "rdate" file in FileUtil.DEFAULTCURRENTFOLDERNAME and
 * then launches register.exe through FileUtil. An IOException from the launch is printed and
 * logged as an error status instead of being rethrown, and execute returns null.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.FileUtil;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RegisterHandler extends AbstractHandler {
	public static final String ID = "com.taldelin.dralevia.ui.commands.registerHandler";
	final public static String REGISTER_EXE = "register.exe";
	private static ILog logger = PluginActivator.getDefault().getLog();
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			File rdate = new File(FileUtil.DEFAULTCURRENTFOLDERNAME+File.separator+"rdate");
			// The boolean from delete() is ignored, so the launch goes ahead even if the file
			// could not be removed.
			if(rdate.exists())rdate.delete();
			FileUtil.launchExeFile(REGISTER_EXE);
		} catch (IOException e) {
			e.printStackTrace();
			IStatus status = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(),e);
			logger.log(status);
		}
		return null;
	}

}
