package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.support2.AppMaintenance;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class OpenDocumentHandler implements Listener {

	private List<String> pendingFiles = new ArrayList<String>(1);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleEvent(Event event) {
		// Queue the file named by an open-document event
		if (event.text == null || event.text.isEmpty())
			return;
		// Empty or null names are dropped above, so only real paths are queued.
		System.out.println("File to be Opened: " + event.text);
		pendingFiles.add(event.text);
	}

	/**
	 * Opens the queued files that have a supported extension.
	 */
	public final void openPendingFiles() {
		if (pendingFiles.isEmpty()) {
			return;
		}
		// The queue is copied and cleared first, so files that arrive while opening wait for the
		// next call.
		String[] files = pendingFiles.toArray(new String[pendingFiles.size()]);
		pendingFiles.clear();
		for (String file : files) {
			// The extension test ignores case; the path is passed on as given.
			String lowerFile = file.toLowerCase();
			// Endings are tested without the dot, so any name ending in these letters matches.
			if (lowerFile.endsWith("dvo") || lowerFile.endsWith("mxp")
					|| lowerFile.endsWith("mx2") || lowerFile.endsWith("fdx")
					|| lowerFile.endsWith("fdxz") || lowerFile.endsWith("ckn")
					|| lowerFile.endsWith("ck9")) {
				AppMaintenance.showMessageOnUiThread(file);
			}
		}
	}
}
