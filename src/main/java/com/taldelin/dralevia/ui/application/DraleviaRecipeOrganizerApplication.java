/*
 * Entry point of the application: it uses a local TCP port to keep one running instance, then
 * creates the display, feeds command-line files to the open-document handler and runs the
 * workbench until it exits. The first instance binds a ServerSocket and hands it to a listener
 * thread; a later one connects, sends a short message and, on Windows, shows a notice and quits.
 * stop closes the workbench on its UI thread.
 */
package com.taldelin.dralevia.ui.application;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.commands.OpenDocumentHandler;
import com.dralevia.ui.AppFileUtils;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class DraleviaRecipeOrganizerApplication implements IApplication {

	static ILog errorLog = PluginActivator.getDefault().getLog();

	/**
	 * Read once at class load; the same port serves both the presence check and the server socket.
	 */
	private static final int port = AppFileUtils.getServerPort();

	public Object start(IApplicationContext context) {
		
		
		OpenDocumentHandler handler = new OpenDocumentHandler();
		ApplicationWorkbenchAdvisor workbenchAdvisor = new ApplicationWorkbenchAdvisor(handler);

		if (!isInstanceRunning()) {
			try {
				ServerSocket server = new ServerSocket(port);
				Thread listenerThread = new Thread(new SingleInstanceListener(
						this, server, workbenchAdvisor));
				listenerThread.start();
			} catch (IOException ioe) {
				Status status = new Status(IStatus.ERROR,
						"com.taldelin.dralevia.ui", ioe.getMessage(), ioe);
				errorLog.log(status);
			}
		} else {
			try {
				Socket server = new Socket(InetAddress.getLocalHost(), port);
				OutputStream os = server.getOutputStream();
				// The bytes of this fixed string are the whole message sent to the running
				// instance; stream and socket are closed right after.
				byte sb[] = "com.test.dvo.application".getBytes();
				os.write(sb);
				os.close();
				server.close();
			} catch (UnknownHostException uhe) {
				Status status = new Status(IStatus.ERROR,
						"com.taldelin.dralevia.ui", uhe.getMessage(), uhe);
				errorLog.log(status);
			} catch (IOException ioe) {
				Status status = new Status(IStatus.ERROR,
						"com.taldelin.dralevia.ui", ioe.getMessage(), ioe);
				errorLog.log(status);
			}

			// help the user out if they're on Windows
			if (PlatformSupport.isWin()) {
				// Only on Windows does this instance stop here, after a message box and, when
				// activateapp.vbs exists in the installation folder, running it through wscript;
				// elsewhere execution goes on to run a workbench.
				try {
					Shell shell = new Shell(Display.getCurrent());
					MessageBox mb = new MessageBox(shell);
					mb.setText(AppMessages
							.getMessage("dralevia.already.running.title"));
					mb.setMessage(AppMessages
							.getMessage("dralevia.already.running.msg"));
					mb.open();

					// try to activate the other instance
					File installFile = FileSupport.getInstallationFile();
					File activateFile = new File(installFile.getCanonicalPath()
							+ File.separator + "activateapp.vbs");

					if (activateFile.exists()) {
						Runtime.getRuntime().exec(
								"wscript \"" + activateFile.getAbsolutePath()
										+ "\"");
					}
				} catch (IOException ex) {
					Status status = new Status(IStatus.ERROR,
							"com.taldelin.dralevia.ui", ex.getMessage(), ex);
					errorLog.log(status);
				}

				return IApplication.EXIT_OK;
			}
		}

		Display display = PlatformUI.createDisplay();

		display.addListener(SWT.OpenDocument, handler);
		// Files named on the command line, as a file association passes them, are queued like
		// open-document events (the native launcher turns them into such events).
		Object args = context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// Anything other than a String[] is treated as no arguments.
		for (String arg : args instanceof String[] ? (String[]) args : new String[0]) {
			Event event = new Event();
			event.text = arg;
			handler.handleEvent(event);
		}

		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display,
					workbenchAdvisor);
			// Only RETURN_RESTART maps to EXIT_RESTART; any other return code, and any exception,
			// ends with EXIT_OK, and the display is disposed in every case.
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	// check whether another instance is already listening on the port
	private static boolean isInstanceRunning() {
		try {
			// Connecting succeeds only if something listens on the port; any IOException,
			// including a refused connection, reports false.
			Socket server = new Socket("localhost", port);
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}

	public void stop() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}
		final Display display = workbench.getDisplay();
		// syncExec runs WorkbenchCloseRunnable on the display's UI thread and waits for it to
		// finish.
		display.syncExec(new WorkbenchCloseRunnable(this, display, workbench));
	}
}
