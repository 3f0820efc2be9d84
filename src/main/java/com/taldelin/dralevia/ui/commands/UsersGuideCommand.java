/*
 * Locates the manual PDF inside the help bundle as a local file, then either hands it to the
 * Windows shell or opens it in the workbench PDF editor. Any exception, such as a null bundle when
 * the help bundle is not installed, is caught and logged rather than shown.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import de.vonloesch.pdf4eclipse.editors.SimplePDFEditorInput;

import java.io.File;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Opens the user's guide PDF from the help bundle. Any failure, for example
 * when the PDF cannot be found, is logged.
 *
 */
public class UsersGuideCommand extends AbstractHandler {

	private static ILog log = PluginActivator.getDefault().getLog();
	
	@Override
	public Object execute(ExecutionEvent event) {
		try {
			 //Determine the bundle..
			 
			Bundle bundle = Platform.getBundle("com.taldelin.dralevia.help");
			URL url = bundle.getEntry("html/Program Files/DraleviaManual.pdf");
			// FileLocator.toFileURL turns the bundle entry URL into a file URL, extracting the
			// entry if needed, so the path is usable by the shell and EFS.
			File file = new File(FileLocator.toFileURL(url).getPath());
			
			// When the file is absent, nothing opens and nothing is logged.
			if (file.exists()) {
				String usersGuide = file.getAbsolutePath();
				// "cmd" exists on Windows only; other systems open the guide in the PDF editor
				if (PlatformSupport.isWin() && File.separatorChar == '\\') {
					Runtime runtime = Runtime.getRuntime();
				    // Wrapping each space as quote-space-quote keeps cmd from splitting the path,
				    // e.g. C:\Program Files\x.pdf becomes C:\Program" "Files\x.pdf.
				    String path = usersGuide.replaceAll(" ", "\" \"");
				    runtime.exec("cmd /c \"start " + path + "\"");
				} else {
					// The PDF editor input takes an IFileStore, so the OS path is converted
					// through the local EFS file system.
					IPath path = Path.fromOSString(usersGuide);
				    IFileStore fileStore = EFS.getLocalFileSystem().getStore(path);
					SimplePDFEditorInput input = new SimplePDFEditorInput(fileStore);
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, "de.vonloesch.pdf4eclipse.editors.SimplePDFEditor");
				} 
			}
		}
		catch (Exception ex) {
			Status errStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", ex.getMessage(), ex);
			log.log(errStatus);
		
		}
		return null;
	}

}
