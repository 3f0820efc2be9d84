package com.taldelin.dralevia.fop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.xmlgraphics.util.MimeConstants;

/**
 * Renders XSL-FO documents into PDF files with Apache FOP.
 */
public final class ApacheFopPDFConverter {

	/**
	 * Name of the background picture of themed prints, a file of the workspace folder; relative
	 * references in the FO documents resolve against that folder.
	 */
	public static String backgroundImageFileName = "bg3.svg";

	/**
	 * Static helpers only; no instances are made.
	 */
	private ApacheFopPDFConverter() {
	}

	/**
	 * Renders an XSL-FO document into a PDF file.
	 *
	 * @param fo the XSL-FO document.
	 * @param baseFolder the folder relative references (images) resolve against.
	 * @param pdf the PDF file to write; an existing file is replaced.
	 * @throws FOPException if FOP cannot lay the document out.
	 * @throws IOException if the PDF cannot be written.
	 * @throws TransformerException if the document cannot be read.
	 */
	public static void convert(Source fo, File baseFolder, File pdf) throws FOPException, IOException,
			TransformerException {
		// FOP looks up its renderers and image handlers through the context class loader, which
		// inside the OSGi runtime must be this bundle's loader (the libraries are embedded in it).
		final Thread thread = Thread.currentThread();
		// Saved so that the caller's loader is put back in finally, even when layout or writing
		// throws.
		final ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(ApacheFopPDFConverter.class.getClassLoader());
		// The stream is closed before the loader is restored. FileOutputStream truncates an
		// existing PDF on open, so a failed render leaves a partial or empty file.
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(pdf))) {
			// A new factory is made on each call; relative image references, such as the
			// background picture, resolve against baseFolder's URI.
			final FopFactory fopFactory = FopFactory.newInstance(baseFolder.toURI());
			final Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, out);
			// An identity transformer: it only streams the FO document's events into FOP's
			// handler.
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(fo, new SAXResult(fop.getDefaultHandler()));
		} finally {
			thread.setContextClassLoader(previous);
		}
	}
}
