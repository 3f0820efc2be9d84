/*
 * Turns one of six named XML files in the workspace folder into an HTM file and then a PDF.
 * convertXmlToPdf picks the output names and stylesheet from the file name. It reads the XML
 * through loadFile and fileStreamToString, strips characters with filtterString, and writes the
 * result back over the XML file, because the XSLT transform reads the file from disk rather than
 * the string. The stylesheet folder comes from xslFolder, the transform writes the HTM beside the
 * XML, and ITextRenderer lays that HTM out into the PDF. The steps depend on this order, since
 * each one reads the file the step before it wrote.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * Converts one of six known XML files in the workspace folder into an HTM file with XSLT, then
 * renders that HTM into a PDF with ITextRenderer.
 */
public class PDFConverter {
	public PDFConverter() {
	}

	/**
	 * Computed once, when the class is first loaded, from the path part of the platform install
	 * location's URL.
	 */
	public static String DEFAULTCURRENTFOLDERNAME = Platform
			.getInstallLocation().getURL().getPath();

	/**
	 * The stylesheets ship in the plug-in's "xsl" folder (the start removes the installation's
	 * legacy "xsl" folder, see AppMaintenance.deleteLegacyXsl), unpacked to a file path.
	 */
	private static String xslFolder() {
		// toFileURL gives a file: URL for the bundle's xsl/ entry, unpacking it to disk when
		// needed, so the transformer can open stylesheets by plain path. getAbsolutePath drops the
		// trailing separator, so one is added back and callers can append a name directly, as in
		// the folder path followed by menu.xsl.
		try {
			return new File(FileLocator.toFileURL(PluginActivator.getDefault().getBundle().getEntry("xsl/")).getPath()).getAbsolutePath() + File.separator;
		} catch (IOException e) {
			// Wrapping the IOException makes the failure unchecked. convertXmlToPdf calls this
			// method before its try block, so this exception reaches that method's caller instead
			// of being printed like the other failures.
			throw new IllegalStateException("The print stylesheets cannot be read", e);
		}
	}

	/**
	 * this method is used to convert xml to pdf
	 * @param xmlfolder
	 * @param xmlfilename
	 */
	public static void convertXmlToPdf(String xmlfolder, String xmlfilename) {
		// Declared outside the try so the finally block can close whichever of the two streams was
		// opened before a failure.
		OutputStream pdfouputStream = null;
		OutputStream xmlouputStream = null;
		
		// setting the xsl file location
		String xslfilelocation = xslFolder();
		try {
			// The xmlfolder argument is overwritten, so every read and write below uses the
			// workspace folder whatever the caller passed. Paths are built as separator, folder,
			// separator, name: with a folder of home/u/ws the XML path is /home/u/ws/recipe.xml.
			xmlfolder = FileLocations.WORKSPACE_FOLDER_PATH;
			TransformerFactory tFactory = TransformerFactory.newInstance();
			// Default stylesheet, kept by the recipe.xml and recipes.xml branches; the other
			// branches replace it before the transformer is built.
			String xslfilename = "recipe.xsl";
			String htmfilename = null;
			String pdffilename = null;
			// File names match without regard to case, but the name as passed is used to open and
			// rewrite the XML file. A name matching none of the six branches falls through, and
			// the method returns having done nothing.
			if (xmlfilename.equalsIgnoreCase("recipe.xml")) {
				// If the XML file is missing, loadFile returns null and fileStreamToString throws
				// on it before anything is deleted or written; the catch below prints that and the
				// method returns.
				htmfilename = "recipe.htm";
				pdffilename = "recipe.pdf";
				//read data from xml file
				String fileContent = fileStreamToString(loadFile(new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(xmlfilename).toString()));
				
				//determine if htm file exists ,if so delete it
				if(new File(new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(htmfilename).toString()).exists()){
					// Old HTM and PDF outputs are removed before anything is produced, so if a
					// later step fails, no file from an earlier run is left to pass for the new
					// result.
					new File(
							new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(htmfilename).toString()).delete();
					
				}
				//determine if pdf file exists ,if so delete it
				if(new File(
						new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(pdffilename).toString()).exists()){
					new File(
							new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(pdffilename).toString()).delete();
					
				}
				//filter file string to remove unwanted character
				fileContent = filtterString(fileContent);
				// The filtered text replaces the original XML on disk, since the transform below
				// reads the file by path, not fileContent. FileOutputStream truncates the file
				// first, and because it has no buffer of its own, the bytes are in the file before
				// the stream is closed in finally.
				xmlouputStream = new FileOutputStream(
						new File(
								new StringBuilder(
										File.separator)
								.append(xmlfolder)
								.append(File.separator)
								.append(xmlfilename)
								.toString()));
				// getBytes uses the platform default charset, the same one the InputStreamReader
				// in fileStreamToString decoded with.
				xmlouputStream.write(fileContent.getBytes());
				// The stylesheet is compiled anew on each call; a missing or invalid one throws
				// here, after the XML file has already been rewritten.
				Transformer transformer = tFactory.newTransformer(
						new StreamSource(
								new StringBuilder(
										xslfilelocation)
								.append(xslfilename)
								.toString()));
				// Writes the HTM next to the XML; the StreamResult argument opens its own stream
				// on that path.
				transformer.transform(new StreamSource(new StringBuilder(
						File.separator).append(xmlfolder).append(
						File.separator).append(File.separator).append(
						xmlfilename).toString()),
						new StreamResult(new FileOutputStream(
								new StringBuilder(File.separator).append(
										xmlfolder).append(File.separator)
										.append(htmfilename).toString())));

				String fileToConvert = new StringBuilder(File.separator)
						.append(xmlfolder).append(File.separator).append(
								htmfilename).toString();

				// ITextRenderer takes the document as a URI, so the HTM path becomes a file: URL,
				// which also lets relative links in the HTM resolve against the workspace folder.
				String url = new File(fileToConvert).toURI().toURL()
						.toString();
				String htmlToPdf = new StringBuilder(File.separator).append(
						xmlfolder).append(File.separator).append(pdffilename)
						.toString();
				// Opened only after the HTM exists; this stream is closed in the finally block,
				// not by the renderer.
				pdfouputStream = new FileOutputStream(htmlToPdf);

				ITextRenderer renderer = new ITextRenderer();

				// setDocument, layout and createPDF must run in this order: layout needs the
				// parsed document and createPDF needs the finished layout.
				renderer.setDocument(url);
				renderer.layout();
				renderer.createPDF(pdfouputStream);
			} else if (xmlfilename.equalsIgnoreCase("recipes.xml")) {
				htmfilename = "chapter.htm";
				pdffilename = "chapter.pdf";
			String fileContent = fileStreamToString(loadFile(new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(xmlfilename).toString()));
			if(new File(new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(htmfilename).toString()).exists()){
				new File(
						new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(htmfilename).toString()).delete();
				
			}
			if(new File(
					new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(pdffilename).toString()).exists()){
				new File(
						new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(pdffilename).toString()).delete();
				
			}
			fileContent = filtterString(fileContent);
			xmlouputStream = new FileOutputStream(new File(new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(xmlfilename).toString()));
			xmlouputStream.write(fileContent.getBytes());
			
			
			Transformer transformer = tFactory.newTransformer(new StreamSource(new StringBuilder(xslfilelocation).append(xslfilename).toString()));
			transformer.transform(new StreamSource(
					(new StringBuilder(File.separator).append(xmlfolder)
							.append(File.separator).append(File.separator)
							.append(xmlfilename)).toString()),
					new StreamResult(new FileOutputStream(
							(new StringBuilder(File.separator).append(
									xmlfolder).append(File.separator).append(
									htmfilename)).toString())));

			String fileToConvert = (new StringBuilder(File.separator).append(
					xmlfolder).append(File.separator).append(htmfilename))
					.toString();
			String url = new File(fileToConvert).toURI().toURL()
					.toString();
			String htmltoPdf = (new StringBuilder(File.separator).append(
					xmlfolder).append(File.separator)
					.append(pdffilename)).toString();
			pdfouputStream = new FileOutputStream(htmltoPdf);
			ITextRenderer renderer = new ITextRenderer();
			renderer.setDocument(url);
			renderer.layout();
			renderer.createPDF(pdfouputStream);
			} 
			else if (xmlfilename.equalsIgnoreCase("cookbook.xml")) {
				htmfilename = "cookbook.htm";
				pdffilename = "cookbook.pdf";
			String fileContent = fileStreamToString(
					loadFile(new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(xmlfilename).toString()));
			if(new File(
							new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(htmfilename).toString()).exists()){
					new File(
							new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(htmfilename).toString()).delete();
					
				}
				
				if(new File(
						new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(pdffilename).toString()).exists()){
					new File(
							new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(pdffilename).toString()).delete();
					
				}
				// Set before newTransformer below, which is the only place in this branch that
				// reads the name.
				xslfilename = "cookbook.xsl";
				fileContent = filtterString(fileContent);
				xmlouputStream = new FileOutputStream(
						new File(
								new StringBuilder(
										File.separator)
								.append(xmlfolder)
								.append(File.separator)
								.append(xmlfilename)
								.toString()));
				xmlouputStream.write(fileContent.getBytes());
				Transformer transformer = tFactory.newTransformer(
						new StreamSource(
								new StringBuilder(xslfilelocation)
								.append(xslfilename)
								.toString()));
				transformer.transform(new StreamSource(
						(new StringBuilder(File.separator)
								.append(xmlfolder).append(File.separator)
								.append(File.separator).append(xmlfilename))
								.toString()),
						new StreamResult(
								new FileOutputStream(
										(new StringBuilder(
												File.separator)
												.append(xmlfolder)
												.append(File.separator)
												.append(htmfilename))
												.toString())));
				String fileToConvert = (new StringBuilder(File.separator)
						.append(xmlfolder).append(File.separator).append(
								htmfilename)).toString();
				String url = new File(fileToConvert).toURI().toURL()
						.toString();
				String htmltoPdf = (new StringBuilder(File.separator)
						.append(xmlfolder).append(File.separator).append(
								pdffilename)).toString();
				pdfouputStream = new FileOutputStream(htmltoPdf);

				ITextRenderer renderer = new ITextRenderer();
				renderer.setDocument(url);
				renderer.layout();
				renderer.createPDF(pdfouputStream);
			}else if(xmlfilename.equalsIgnoreCase("menu.xml")){
				htmfilename = "menu.htm";
				pdffilename = "menu.pdf";
				String fileContent = fileStreamToString(loadFile(new StringBuilder(File.separator)
								.append(xmlfolder).append(File.separator).append(xmlfilename).toString()));
				if(new File(
						new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(htmfilename).toString()).exists()){
					new File(
							new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(htmfilename).toString()).delete();
					
				}
				
				if(new File(
						new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(pdffilename).toString()).exists()){
					new File(
							new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(pdffilename).toString()).delete();
					
				}
				xslfilename = "menu.xsl";
				fileContent = filtterString(fileContent);
				xmlouputStream = new FileOutputStream(
						new File(
								new StringBuilder(
										File.separator)
								.append(xmlfolder)
								.append(File.separator)
								.append(xmlfilename)
								.toString()));
				xmlouputStream.write(fileContent.getBytes());
				Transformer transformer = tFactory.newTransformer(
						new StreamSource(
								new StringBuilder(xslfilelocation)
								.append(xslfilename)
								.toString()));
				transformer.transform(new StreamSource(
						(new StringBuilder(File.separator)
								.append(xmlfolder).append(File.separator)
								.append(File.separator).append(xmlfilename))
								.toString()),
						new StreamResult(
								new FileOutputStream(
										(new StringBuilder(
												File.separator)
												.append(xmlfolder)
												.append(File.separator)
												.append(htmfilename))
												.toString())));
				
				String fileToConvert = (new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(htmfilename)).toString();
				String url = new File(fileToConvert).toURI().toURL().toString();
				String htmltoPdf = (new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(pdffilename)).toString();
				pdfouputStream = new FileOutputStream(htmltoPdf);

				ITextRenderer renderer = new ITextRenderer();
				renderer.setDocument(url);
				renderer.layout();
				renderer.createPDF(pdfouputStream);
			}else if (xmlfilename.equalsIgnoreCase("shoplist.xml") || xmlfilename.equalsIgnoreCase("nutrition.xml")) {
				// shoplist.xml (and the nutrition label, nutrition.xml) follow the same steps with their own xsl.
				String base = xmlfilename.toLowerCase().substring(0, xmlfilename.length() - 4);
				// The lower-cased name minus its last four characters names all three companion
				// files: Nutrition.XML gives nutrition.htm, nutrition.pdf and nutrition.xsl.
				htmfilename = base + ".htm";
				pdffilename = base + ".pdf";
			
			
			String fileContent = fileStreamToString(loadFile(new StringBuilder(File.separator)
							.append(xmlfolder).append(File.separator).append(xmlfilename).toString()));
			
			if(new File(new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(htmfilename).toString()).exists()){
				new File(
						new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(htmfilename).toString()).delete();
				
			}
			
			if(new File(new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(pdffilename).toString()).exists()){
				new File(new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(pdffilename).toString()).delete();
				
			}
			xslfilename = base + ".xsl";
			fileContent = filtterString(fileContent);
			xmlouputStream = new FileOutputStream(
					new File(
							new StringBuilder(
									File.separator)
							.append(xmlfolder)
							.append(File.separator)
							.append(xmlfilename)
							.toString()));
			xmlouputStream.write(fileContent.getBytes());
			Transformer transformer = tFactory.newTransformer(
					new StreamSource(
							new StringBuilder(xslfilelocation)
							.append(xslfilename)
							.toString()));
			transformer.transform(new StreamSource(
					(new StringBuilder(File.separator)
							.append(xmlfolder).append(File.separator)
							.append(File.separator).append(xmlfilename))
							.toString()),
					new StreamResult(
							new FileOutputStream(
									(new StringBuilder(
											File.separator)
											.append(xmlfolder)
											.append(File.separator)
											.append(htmfilename))
											.toString())));
			
			String fileToConvert = (new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(htmfilename)).toString();
			String url = new File(fileToConvert).toURI().toURL().toString();
			String htmltoPdf = (new StringBuilder(File.separator).append(xmlfolder).append(File.separator).append(pdffilename)).toString();
			pdfouputStream = new FileOutputStream(htmltoPdf);

			ITextRenderer renderer = new ITextRenderer();
			renderer.setDocument(url);
			renderer.layout();
			renderer.createPDF(pdfouputStream);
		}
		} 
		
		catch (Exception e) {
			// Any failure inside the try ends here and is only printed. The method then returns
			// normally, leaving whatever files the earlier steps had already deleted or written.
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, closing whichever streams were opened; an
			// IOException from the first close skips the second.
			try {
				if (pdfouputStream != null) {
					pdfouputStream.close();
				}
				if (xmlouputStream != null) {
					xmlouputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * this method is used to get string from the input stream
	 * @param inputstream
	 * @return the stream content, one line per "\n"
	 */
	public static String fileStreamToString(FileInputStream inputstream) {
		// readLine strips each line ending and the lines are rejoined with \n, so a\r\nb comes
		// back as a\nb\n: endings are normalised, every line gets a trailing newline, and an empty
		// file gives an empty string. A null stream makes the InputStreamReader constructor throw
		// NullPointerException.
		BufferedReader buff = new BufferedReader(new InputStreamReader(inputstream));
		String line;
		StringBuffer sb = new StringBuffer(1000);
		// A read error stops the loop, and the lines read so far are returned. The stream is
		// closed either way, since closing the reader closes it, so callers cannot reuse it.
		try{
			while ((line = buff.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {

		} finally{
			try {
				buff.close();
			} catch (IOException e) {
			}			
		}
		return sb.toString();
	}

	/**
	 * this method is used to load file from path
	 * @param path
	 * @return the opened stream, or null if the file cannot be opened
	 */
	public static FileInputStream loadFile(String path) {
		FileInputStream fileContent = null;
		try {
			if (path == null || path == "") {
				return null;
			}
			// A stream that is returned belongs to the caller; fileStreamToString closes it once
			// read.
			fileContent = new FileInputStream(new File(path));
		} catch (Exception e) {
		}
		return fileContent;
	}
	/**
	 * this method is used to filter xml file
	 * @param xmlString
	 * @return the filtered string
	 */
	public static String filtterString(String xmlString) {
		// Each key is a regular expression and each value its replacement. Every pair is applied
		// with replaceAll across the whole string, in whatever order the HashMap yields them.
		Map<String, String> filtermap = new HashMap<String, String>();
		filtermap.put("&nbsp;", " "); // Characters that we want to be replaced
		filtermap.put("∞", " ");
		filtermap.put("&apos;", " ");
		filtermap.put("©", " ");
		filtermap.put("(?<!<)!", " "); // "!" except where it opens a comment, DOCTYPE or CDATA
		filtermap.put("Æ", " ");
		filtermap.put("Ò", "n");
		filtermap.put("&quot;", " ");
		filtermap.put("È", "e");
		filtermap.put("í", " ");
		filtermap.put("Ω", " ");
		filtermap.put("‰", " ");
		filtermap.put("˙", " ");
		
		Iterator it = filtermap.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry mapEntry = (Map.Entry) it.next();

			// Because keys go through replaceAll, they act as patterns, not literals, which is
			// what lets the lookbehind key work. No replacement value holds $ or a backslash, so
			// each is inserted as written.
			xmlString = xmlString.replaceAll(mapEntry.getKey().toString(),
					mapEntry.getValue().toString());// do the actual
			// replacement
		}
		return xmlString;
	}

}
