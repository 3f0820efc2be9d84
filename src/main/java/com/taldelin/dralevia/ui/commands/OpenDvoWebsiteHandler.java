/*
 * Opens a fixed web address in an external browser through the workbench browser support when the
 * command runs. The browser is created with the id externalBrowserDvo and with no name or tooltip.
 * A malformed address or a browser that cannot be created is logged as an error to the plug-in
 * log. The command returns null either way.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Opens the vendor website in an external browser.
 */
public class OpenDvoWebsiteHandler extends AbstractHandler {

	private static ILog log = PluginActivator.getDefault().getLog();

	public Object execute(ExecutionEvent event) {

		try {
			// The address is a constant, so MalformedURLException can arise only if this string is
			// not a valid URL.
			URL url = new URL("http://www.vendor.example");
			PlatformUI
					.getWorkbench()
					.getBrowserSupport()
					.createBrowser(
							IWorkbenchBrowserSupport.AS_EXTERNAL,
							"externalBrowserDvo",
							null, // name
							null) // tooltip String
					.openURL(url);
		} catch (PartInitException e) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui",
					e.getMessage(), e);
			log.log(status);
		} catch (MalformedURLException e) {
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui",
					e.getMessage(), e);
			log.log(status);
		}
		return null;
	}
}
