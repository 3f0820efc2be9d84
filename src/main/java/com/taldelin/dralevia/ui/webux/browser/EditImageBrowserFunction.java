package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.imageedit.EditImageDialog;
import com.dralevia.ui.SnipItPage;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * "Edit Image" button of the capture tool bar (_editImage): opens the image editor on the image
 * the captured page shows (the scanned recipe). The edited copy is imported again by the dialog,
 * into the Snip-It page's recipe when there is a source page, otherwise as a new scan.
 */
public final class EditImageBrowserFunction extends BrowserFunction {

	/**
	 * Only addresses that start with this exact prefix are read as workspace files.
	 */
	private static final String STATIC_FILE_URL = "http://localhost:5918/staticfile";

	private SnipItPage source = null;

	public EditImageBrowserFunction(Browser browser, SnipItPage source) {
		super(browser, "_editImage");
		this.source = source;
	}

	@Override
	public Object function(Object[] arguments) {
		// The browser answers evaluate only outside a call from its page, so the image is looked up
		// once this call has returned.
		getBrowser().getDisplay().asyncExec(this::editImage);
		// Returns true before the image is looked up, so the page learns nothing of the outcome.
		return Boolean.TRUE;
	}

	private void editImage() {
		// Only the first image of the page is used; an empty string means the page has none.
		Object src = getBrowser().evaluate("var i = document.images; return i.length > 0 ? i[0].src : '';");
		if (src == null || src.toString().isEmpty()) return;

		File image = toLocalFile(src.toString());
		// Other address schemes, failed downloads and missing files open no dialog.
		if (image == null || !image.exists()) return;

		EditImageDialog dialog = new EditImageDialog(getBrowser().getShell(), image.getAbsolutePath(), source);
		dialog.open();
	}

	/**
	 * Workspace files served with ?src=ws and file: addresses are used in place; images from the
	 * web are copied to a temporary file first.
	 */
	private static File toLocalFile(String address) {
		try {
			if (address.startsWith(STATIC_FILE_URL)) {
				// getPath drops the query, and the prefix is then cut off. For example,
				// /staticfile/img/a%20b.jpg?src=ws gives /img/a b.jpg after decoding; a "+" is
				// decoded to a space too.
				String path = new URL(address).getPath().substring("/staticfile".length());
				return FileSupport.getWorkspaceFile(URLDecoder.decode(path, "UTF-8"));
			}
			if (address.startsWith("file:")) {
				return new File(new URI(address));
			}
			if (address.startsWith("http:") || address.startsWith("https:")) {
				String extension = FilenameUtils.getExtension(new URL(address).getPath());
				// A path without an extension gets a .jpg temporary file.
				File file = FileSupport.getTempFileWithExtension(extension.isEmpty() ? "jpg" : extension);
				FileUtils.copyURLToFile(new URL(address), file);
				return file;
			}
		} catch (Exception e) {
			// Any failure only prints the trace and gives null, so no dialog opens.
			e.printStackTrace();
		}
		return null;
	}
}
