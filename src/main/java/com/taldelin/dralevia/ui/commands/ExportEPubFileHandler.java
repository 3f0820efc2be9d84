/*
 * Exports the cookbook selected in the bookshelf view as an EPUB 2 archive. execute finds the book
 * and asks for a target path, then exportEPub builds every part in a fixed workspace folder:
 * META-INF/container.xml, the content.opf package (filled by addSubjects, addManifestItems and
 * addSpineItems), the toc.ncx navigation (filled by addNavPoints), a title page, toc.html, a
 * stylesheet, one XHTML page per folder, and the image files. createEpubZip then packs that folder
 * into the chosen file, and the folder is deleted. The fields outputFilePath, uniqueId and
 * coverImagePath carry values from one step to the next, so they only mean something during a
 * single export.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.MediaType2;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.RecipeExporter;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.MimetypesFileTypeMap;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;

/**
 * Workbench command handler. One instance can run many exports, and its three instance fields are
 * overwritten at the start of each one, so none of them keeps anything from an earlier export.
 */
public class ExportEPubFileHandler extends AbstractHandler {
	/**
	 * Every export uses this one staging folder. exportEPub deletes it before building and again
	 * after a successful zip. After a failed export the folder stays on disk until the next export
	 * clears it.
	 */
	private static final String EPUB_DIR = FileLocations.WORKSPACE_FOLDER_PATH + "epub";
	private static final String META_INF_DIR = EPUB_DIR + File.separator
			+ "META-INF";
	private static final String CONTENT_OPF_PATH = EPUB_DIR + File.separator
			+ "content.opf";
	private static final String TOC_NCX_PATH = EPUB_DIR + File.separator
			+ "toc.ncx";
	private static final String TOC_HTML_PATH = EPUB_DIR + File.separator
			+ "toc.html";
	/**
	 * The stylesheet sits inside OEBPS, while the other files named here sit at the root of the
	 * staging folder. That is why the chapter pages link "style.css" and toc.html links
	 * "OEBPS/style.css".
	 */
	private static final String STYLE_CSS_PATH = EPUB_DIR + File.separator
			+ "OEBPS" + File.separator + "style.css";
	private static final String TITLE_PAGE_PATH = EPUB_DIR + File.separator
			+ "titlepage.html";
	/**
	 * The dialog pairs entries of FILTER_NAMES and FILTER_EXTENSIONS by index, so both arrays must
	 * keep the same length and order.
	 */
	private static final String[] FILTER_NAMES = { "Export Files [*.epub]" };
	private static final String[] FILTER_EXTENSIONS = { "*.epub" };
	
	private static final String FILE_SEPARATOR = File.separator;
	private String outputFilePath = "";
	/**
	 * exportEPub replaces this starting value with a random UUID before anything is written. The
	 * same value goes into both the dc:identifier of content.opf and the dtb:uid of toc.ncx, so
	 * the two files always agree.
	 */
	private String uniqueId = "urn:uuid:12345";
	/**
	 * After an export this is either a path relative to the staging folder, such as
	 * "OEBPS/images/<random name>", or null. Null means the default cover.png was used.
	 */
	private String coverImagePath = "";
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The Checked variant throws ExecutionException when no workbench window is active, so the
		// rest of the method can use the window without a null check.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		Shell activeShell = window.getShell();
		CookBook selectedBook = null;
		BookshelfView bookshelfView = (BookshelfView)window.getActivePage().findView("com.taldelin.dralevia.ui.views.bookshelfView");
		if(bookshelfView != null) {
			// Only the first selected item is considered. If it is not a CookBook, for example a
			// folder, the user gets the "nothing to export" notice and no dialog opens.
			List<?> bookshelfItems = ActiveContentHelper.getSelectedBookshelfItems(bookshelfView);
			if(!bookshelfItems.isEmpty() && bookshelfItems.get(0) instanceof CookBook) {
				selectedBook = (CookBook) bookshelfItems.get(0);
			}
		}
		final Image logo = PluginActivator.getDefault().getImage("app");
		if(selectedBook == null) {
			NotificationService.getInstance().showInfo(AppMessages.getMessage("nothing.to.export"),AppMessages.getMessage("select.cookbook.export"), logo);
			return null;
		}
		//pick file to export to
		FileDialog fileDialog = new FileDialog(activeShell, SWT.SAVE);
		fileDialog.setFilterNames(FILTER_NAMES);
		fileDialog.setFilterExtensions(FILTER_EXTENSIONS);
		fileDialog.setText("Export Data...");
		// With overwrite confirmation on, the dialog asks before it replaces an existing file.
		// createEpubZip then overwrites that file without asking again.
		fileDialog.setOverwrite(true);
		
		String chosenFilePath = fileDialog.open();
		if (chosenFilePath == null) {
			return null;
		}

		//build the output path, making sure it ends with .epub
		if(PlatformSupport.isWin()) {
			// On Windows the path is rebuilt from the dialog's file name and folder. For example,
			// name "recipes" in folder F gives F + separator + "recipes.epub". An existing ".EPUB"
			// ending, in any case, is kept as it is.
			outputFilePath = fileDialog.getFileName();
			if(!outputFilePath.toLowerCase().endsWith(".epub")) {
				outputFilePath = outputFilePath + ".epub";
			}
			outputFilePath = fileDialog.getFilterPath() + FILE_SEPARATOR + outputFilePath;
		} else {
			// On other platforms the last path segment is used only for the extension check; the
			// full chosen path is what gets exported. For example, ".../recipes" becomes
			// ".../recipes.epub", and ".../book.epub" stays unchanged.
			outputFilePath = chosenFilePath.substring(chosenFilePath.lastIndexOf(File.separator) + 1);
			if(!outputFilePath.toLowerCase().endsWith(".epub")) {
				outputFilePath = outputFilePath + ".epub";
				chosenFilePath = chosenFilePath + ".epub";
			}
			outputFilePath = chosenFilePath;
		}
		return exportEPub(selectedBook, outputFilePath);
	}

	/** Writes the book as an ePub file at the given path. */
	Object exportEPub(CookBook selectedBook, String outputFilePath) {
		// The zip step reads the output path from the field, so it is stored here before anything
		// else happens. This also lets callers other than execute give a path directly.
		this.outputFilePath = outputFilePath;
		//create temp directory for creation of EPUB
		File epubTempDir = new File(EPUB_DIR);
		// Clearing any leftover staging folder first means files from an earlier export, such as
		// pages for folders that have since been renamed, cannot end up in the new archive.
		if(epubTempDir.exists()) {
			//remove old temp directory
			AppFileUtils.deleteRecursively(epubTempDir);
		}
		
		//create new directory to store epub file components before zipping up
		epubTempDir.mkdir();
		// mkdir reports failure only through its return value, so the existence check is what
		// detects it. In that case the method returns silently, with no notification.
		if(!epubTempDir.exists()) {
			//unable to create temporary epub folder to save data
			return null;
		}
		
		uniqueId = UUID.randomUUID().toString();
		//create META-INF directory
		try {
			// The folder was just recreated empty, so these per-subfolder delete checks find
			// nothing to remove on a normal run. They only keep each step independent of the steps
			// before it.
			File tempFile = new File(META_INF_DIR);
			if(tempFile.exists()) {
				AppFileUtils.deleteRecursively(tempFile);
			}
			tempFile.mkdir();
			
			//create META-INF/container.xml file
			File containerXmlFile = new File(META_INF_DIR + File.separator + "container.xml");
			if(containerXmlFile.exists()) {
				containerXmlFile.delete();
			}
			FileWriter containerXmlWriter = null;
			try {
				containerXmlFile.createNewFile();
				containerXmlWriter = new FileWriter(containerXmlFile);
				// The rootfile full-path must equal the zip entry name that createEpubZip gives
				// the package file ("content.opf" at the archive root). Reading systems find the
				// package through this path.
				containerXmlWriter.write("<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n" +
								"<rootfiles>\n" + 
								"<rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\" />\n" +
								"</rootfiles>\n" +
								"</container>");
			} catch (IOException e) {
				// A failure to write container.xml is only printed; the export continues and later
				// copies whatever file exists. If the file was never created, addFileToZip prints
				// the error and leaves the entry out.
				e.printStackTrace();
			} finally {
				if(containerXmlWriter != null) {
					containerXmlWriter.close();
				}
			}
			
			//create OEBPS folder
			String tempDirPath = EPUB_DIR + File.separator + "OEBPS";
			tempFile = new File(tempDirPath);
			if(tempFile.exists()) {
				AppFileUtils.deleteRecursively(tempFile);
			}
			tempFile.mkdir();
			
			//create OEBPS/images folder
			tempDirPath = EPUB_DIR + File.separator + "OEBPS" + File.separator + "images";
			tempFile = new File(tempDirPath);
			if(tempFile.exists()) {
				AppFileUtils.deleteRecursively(tempFile);
			}
			tempFile.mkdir();
				
			CookBook cookBook = selectedBook;
			//write content.opf file
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.newDocument();
			// The namespace declarations are set as plain attributes on a document built without
			// namespace awareness. The prefixed names, such as dc:title, are serialized exactly as
			// given.
			Element packageEl = document.createElement("package");
			packageEl.setAttribute("xmlns", "http://www.idpf.org/2007/opf");
			packageEl.setAttribute("unique-identifier", "bookid");
			packageEl.setAttribute("version", "2.0");
			document.appendChild(packageEl);
			
			Element metaDataEl = document.createElement("metadata");
			metaDataEl.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			metaDataEl.setAttribute("xmlns:opf", "http://www.idpf.org/2007/opf");
			metaDataEl.setAttribute("xmlns:dcterms", "http://purl.org/dc/terms/");
			metaDataEl.setAttribute("xmlns:calibre", "http://calibre.kovidgoyal.net/2009/metadata");
			metaDataEl.setAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
			packageEl.appendChild(metaDataEl);
			
			Element dcTitleEl = document.createElement("dc:title");
			dcTitleEl.setTextContent(escapeXmlText(cookBook.getTitle()));
			Element dcCreatorEl = document.createElement("dc:creator");
			// When the book has no publisher, a fixed placeholder string becomes the creator. Note
			// that a null title is written as "" by escapeXmlText.
			dcCreatorEl.setTextContent(cookBook.getPublisher() == null ? "Example Publisher" : escapeXmlText(cookBook.getPublisher()));
			Element dcLanuageEl = document.createElement("dc:language");
			dcLanuageEl.setTextContent("en");
			Element dcIdentifierEl = document.createElement("dc:identifier");
			dcIdentifierEl.setAttribute("id", "bookid");
			metaDataEl.appendChild(dcTitleEl);
			metaDataEl.appendChild(dcCreatorEl);
			metaDataEl.appendChild(dcLanuageEl);
			metaDataEl.appendChild(dcIdentifierEl);
			dcIdentifierEl.setTextContent(uniqueId);
			
			// This meta element names "cover-image", which must match the id of the manifest item
			// built below. Both branches of the cover lookup keep that id.
			Element metaEl = document.createElement("meta");
			metaEl.setAttribute("name", "cover");
			metaEl.setAttribute("content", "cover-image");
			metaDataEl.appendChild(metaEl);
			
			addSubjects(metaDataEl, cookBook, document);
			
			Element manifestEl = document.createElement("manifest");
			Element itemEl = document.createElement("item");
			itemEl.setAttribute("id", "ncx");
			itemEl.setAttribute("href", "toc.ncx");
			itemEl.setAttribute("media-type", "application/x-dtbncx+xml");
			packageEl.appendChild(manifestEl);
			manifestEl.appendChild(itemEl);
			
			itemEl = document.createElement("item");
			itemEl.setAttribute("id", "cover");
			itemEl.setAttribute("href", "titlepage.html");
			itemEl.setAttribute("media-type", "application/xhtml+xml");
			manifestEl.appendChild(itemEl);
			
			itemEl = document.createElement("item");
			itemEl.setAttribute("id", "cover-image");
			MediaService mService = ServiceFactory.getInstance().getMediaService();
			// The cover is the book's image found under the second argument. If there is none, the
			// manifest points to OEBPS/images/cover.png, a file copied from the install location
			// near the end of the export.
			Media cMedia = mService.findImage(cookBook.getId(), 1L);
			if(cMedia == null) {
				coverImagePath = null;
				itemEl.setAttribute("href", "OEBPS/images/cover.png");
				itemEl.setAttribute("media-type", "image/png");
			} else {
				//write image to file
				coverImagePath = "OEBPS/images/" + FileSupport.randomTempFileName(RecipeExporter.extensionForMimeType(cMedia.getMediaContentType()));
				String coverImageFilePath = EPUB_DIR + File.separator + coverImagePath;
				FileUtils.writeByteArrayToFile(new File(coverImageFilePath), cMedia.getMediaData());
				itemEl.setAttribute("href", coverImagePath);
				MimetypesFileTypeMap mimeTypesMap = new MimetypesFileTypeMap();
				itemEl.setAttribute("media-type", mimeTypesMap.getContentType(new File(EPUB_DIR + File.separator + coverImagePath)));
			}
			Element itemStyleEl = document.createElement("item");
			itemStyleEl.setAttribute("id", "style");
			itemStyleEl.setAttribute("href", "OEBPS/style.css");
			itemStyleEl.setAttribute("media-type", "text/css");
			manifestEl.appendChild(itemStyleEl);
			// The cover item is appended only now, so in the manifest it comes after the style
			// item. The folder pages and recipe images follow it, added by addManifestItems.
			manifestEl.appendChild(itemEl);
			//add all other items to manifest now
			addManifestItems(manifestEl, cookBook, document);
			
			Element spineEl = document.createElement("spine");
			spineEl.setAttribute("toc", "ncx");
			packageEl.appendChild(spineEl);
			
			Element itemrefEl = document.createElement("itemref");
			// The spine opens with the title page, then addSpineItems adds the toc page and one
			// entry per folder. Every idref there must match a manifest id that addManifestItems
			// creates.
			itemrefEl.setAttribute("idref", "cover");
			spineEl.appendChild(itemrefEl);
			//add all other items to spine
			addSpineItems(spineEl, cookBook, document);
			
			Element guideEl = document.createElement("guide");
			Element referenceEl = document.createElement("reference");
			referenceEl.setAttribute("href", "titlepage.html");
			referenceEl.setAttribute("type", "cover");
			referenceEl.setAttribute("title", "Cover");
			packageEl.appendChild(guideEl);
			guideEl.appendChild(referenceEl);
			
			referenceEl = document.createElement("reference");
			referenceEl.setAttribute("href", "toc.html");
			referenceEl.setAttribute("type", "toc");
			referenceEl.setAttribute("title", "Table of Contents");
			guideEl.appendChild(referenceEl);
			
			writeXmlDocument(CONTENT_OPF_PATH, document);
			
			//write toc.ncx document
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
			document = db.newDocument();
			
			Element ncxEl = document.createElement("ncx");
			ncxEl.setAttribute("xmlns", "http://www.daisy.org/z3986/2005/ncx/");
			ncxEl.setAttribute("version", "2005-1");
			document.appendChild(ncxEl);
			
			Element headEl = document.createElement("head");
			Element metaEl2 = document.createElement("meta");
			metaEl2.setAttribute("name", "dtb:uid");
			metaEl2.setAttribute("content", uniqueId);
			ncxEl.appendChild(headEl);
			headEl.appendChild(metaEl2);
			metaEl2 = document.createElement("meta");
			metaEl2.setAttribute("name", "dtb:depth");
			// The depth of 2 matches the nesting that addNavPoints builds: folder nav points with
			// recipe nav points inside them.
			metaEl2.setAttribute("content", "2");
			headEl.appendChild(metaEl2);
			metaEl2 = document.createElement("meta");
			metaEl2.setAttribute("name", "dtb:totalPageCount");
			metaEl2.setAttribute("content", "0");
			headEl.appendChild(metaEl2);
			metaEl2 = document.createElement("meta");
			metaEl2.setAttribute("name", "dtb:maxPageNumber");
			metaEl2.setAttribute("content", "0");
			headEl.appendChild(metaEl2);
			Element docTitleEl = document.createElement("docTitle");
			Element textEl = document.createElement("text");
			textEl.setTextContent(escapeXmlText(cookBook.getTitle()));
			ncxEl.appendChild(docTitleEl);
			docTitleEl.appendChild(textEl);
			
			Element navMapEl = document.createElement("navMap");
			// navpoint-1 and navpoint-2 use the fixed play orders 1 and 2. That is why
			// addNavPoints starts its counter at 3.
			Element navPointEl = document.createElement("navPoint");
			navPointEl.setAttribute("class", "chapter");
			navPointEl.setAttribute("id", "navpoint-1");
			navPointEl.setAttribute("playOrder", "1");
			ncxEl.appendChild(navMapEl);
			navMapEl.appendChild(navPointEl);
			
			Element navLabelEl = document.createElement("navLabel");
			Element textEl2 = document.createElement("text");
			textEl2.setTextContent(escapeXmlText(cookBook.getTitle()));
			navPointEl.appendChild(navLabelEl);
			navLabelEl.appendChild(textEl2);
			Element contentEl = document.createElement("content");
			contentEl.setAttribute("src", "titlepage.html");
			navPointEl.appendChild(contentEl);
			//add toc.html file
			navPointEl = document.createElement("navPoint");
			navPointEl.setAttribute("class", "chapter");
			navPointEl.setAttribute("id", "navpoint-2");
			navPointEl.setAttribute("playOrder", "2");
			// appendChild on a node that already has a parent moves it to the end. navMap is
			// already the last child of ncx, so this call leaves the order unchanged.
			ncxEl.appendChild(navMapEl);
			navMapEl.appendChild(navPointEl);
			
			navLabelEl = document.createElement("navLabel");
			textEl2 = document.createElement("text");
			textEl2.setTextContent("Table of Contents");
			navPointEl.appendChild(navLabelEl);
			navLabelEl.appendChild(textEl2);
			contentEl = document.createElement("content");
			contentEl.setAttribute("src", "toc.html");
			navPointEl.appendChild(contentEl);
			//add all pages and subpages
			addNavPoints(navMapEl, cookBook, document);
			
			//write to toc.ncx
			writeXmlDocument(TOC_NCX_PATH, document);
			
			//write titlepage.html file
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
			document = db.newDocument();
			Element htmlEl = document.createElement("html");
			htmlEl.setAttribute("xmlns", "http://www.w3.org/1999/xhtml");
			htmlEl.setAttribute("xml:lang", "en");
			document.appendChild(htmlEl);
			
			headEl = document.createElement("head");
			Element titleEl = document.createElement("title");
			titleEl.setTextContent(escapeXmlText(cookBook.getTitle()));
			htmlEl.appendChild(headEl);
			headEl.appendChild(titleEl);
			
			Element bodyEl = document.createElement("body");
			Element h1El = document.createElement("h1");
			h1El.setTextContent(escapeXmlText(cookBook.getTitle()));
			htmlEl.appendChild(bodyEl);
			bodyEl.appendChild(h1El);
			// The title page holds only the title, in the head and as an h1. It has no stylesheet
			// link and no cover image.
			writeXmlDocument(TITLE_PAGE_PATH, document);
			
			//write toc.html file
			writeTableOfContents(cookBook);
			
			//write stylesheet
			File coverImageFile = new File(STYLE_CSS_PATH);
			if(!coverImageFile.exists()) {
				coverImageFile.createNewFile();
			}
			// The stylesheet defines only the "middle" class. The toc heading and each recipe
			// heading use that class.
			String styleContents = new String("");
			
			styleContents += ".middle {";
			
			styleContents += "text-align: center";
			
			styleContents += "}";
			FileUtils.write(coverImageFile, styleContents);
			
			//write chapter pages
			writeChapterPages(cookBook);
			
			// The default cover is copied only when no book image was written, so the manifest
			// href "OEBPS/images/cover.png" set earlier points to a real file. The copy has to
			// finish before createEpubZip, which reads the images folder.
			if(coverImagePath == null || coverImagePath.isEmpty()) {
				//write default cover image if images for cover not found
				AppFileUtils.copyFile(Platform.getInstallLocation().getURL().getPath() + "cover.png", 
						EPUB_DIR + File.separator + "OEBPS" + File.separator + "images" + File.separator + "cover.png");
				coverImagePath = null;
			}
			// Zipping runs only after every file has been written. The staging folder is then
			// removed, so a second export cannot pick up stale parts.
			createEpubZip();
			File deleteFile = new File(EPUB_DIR);
			if(deleteFile.exists()) {
				AppFileUtils.deleteRecursively(deleteFile);
			}
			NotificationService.getInstance().showInfo(AppMessages.getMessage("export"), AppMessages.getMessage("export.success.msg"), null);
		} catch (IOException e) {
			e.printStackTrace();
			NotificationService.getInstance().showInfo(AppMessages.getMessage("export"), AppMessages.getMessage("export.error.msg"), null);
			return null;
		} catch (TransformerException e) {
			e.printStackTrace();
			NotificationService.getInstance().showInfo(AppMessages.getMessage("export"), AppMessages.getMessage("export.error.msg"), null);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			NotificationService.getInstance().showInfo(AppMessages.getMessage("export"), AppMessages.getMessage("export.error.msg"), null);
		}
		return null;
	}
	
	private void createEpubZip() throws IOException {
		// With no target path nothing is written, and exportEPub still goes on to delete the
		// staging folder and report success.
		if(outputFilePath == null || outputFilePath.isEmpty()) {
			return;
		}
		ZipOutputStream zop = new ZipOutputStream(new
	            BufferedOutputStream(new FileOutputStream(outputFilePath)));
		
		//write uncompressed mimetype file to epub file
		ZipEntry z1 = new ZipEntry("mimetype");
		z1.setMethod(ZipEntry.STORED);
		String mimetype = new String("application/epub+zip");
		// getBytes uses the platform charset. For this ASCII-only text, every common charset gives
		// the same 20 bytes.
		byte[] mts = mimetype.getBytes();
		z1.setSize(mts.length);
		CRC32 crc = new CRC32();
		crc.update(mts);
		z1.setCrc(crc.getValue());
		zop.putNextEntry(z1);
		zop.write(mts);
		
		//add container.xml file to META_INF folder
		String containerXmlPath = META_INF_DIR + File.separator + "container.xml";
		addFileToZip(zop, containerXmlPath, "META-INF/container.xml");
		
		//write content.opf to zip file
		addFileToZip(zop, CONTENT_OPF_PATH, "content.opf");
		
		//write toc.ncx file to zip file
		addFileToZip(zop, TOC_NCX_PATH, "toc.ncx");
		
		//add toc.html file
		addFileToZip(zop, TOC_HTML_PATH, "toc.html");
		
		//write title page to zip file
		addFileToZip(zop, TITLE_PAGE_PATH, "titlepage.html");
		
		//write OEBPS folder files to zip file
		File tempFile = new File(EPUB_DIR + File.separator + "OEBPS");
		// Only two levels are walked: files directly in OEBPS (the style and chapter pages) and
		// the files of its immediate subfolders (the images). Entry names always use "/" whatever
		// the platform separator.
		if(tempFile.exists()) {
			File[] filesList = tempFile.listFiles();
			for(File file : filesList) {
				if(file.isFile()) {
					addFileToZip(zop, file.getAbsolutePath(), "OEBPS/" + file.getName());
				} else if(file.isDirectory()) {
					File[] directoryFiles = file.listFiles();
					for(File directoryFile : directoryFiles) {
						addFileToZip(zop, directoryFile.getAbsolutePath(), "OEBPS/" + file.getName() + "/" + directoryFile.getName());
					}
				}
			}
		}
		//close the zip elements
		zop.flush();
		zop.close();
	}
	
	private static ZipOutputStream addFileToZip(ZipOutputStream stream, String fileName, String zipName) {
		// Reads the file in blocks of up to 1000 bytes and copies each one into a new DEFLATED
		// entry named zipName. A missing or unreadable file is printed and skipped, so the archive
		// is still produced without that entry.
		int BUFFER_SIZE = 1000;
		BufferedInputStream origin = null;
		byte data[] = new byte[BUFFER_SIZE];
		try {
			FileInputStream fi = new FileInputStream(fileName);
            origin = new BufferedInputStream(fi, BUFFER_SIZE);
    
            ZipEntry entry = new ZipEntry(zipName);
            // putNextEntry closes any entry that is still open, and closeEntry below finishes this
            // one. The next call can therefore start its entry directly.
            stream.putNextEntry(entry);
            int count;
            while ((count = origin.read(data, 0, 
              BUFFER_SIZE)) != -1) {
               stream.write(data, 0, count);
            }
            stream.closeEntry();
            origin.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}
	
	/**
	 * Builds toc.html at the archive root. It is an ordered list of folders, and each folder has a
	 * nested ordered list of its recipe titles. Every link targets the folder's page under OEBPS
	 * plus a fragment.
	 */
	private void writeTableOfContents(CookBook cookBook) throws IOException, TransformerException, ParserConfigurationException {
		//create toc.html xml file
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document document = db.newDocument();
		Element htmlEl = document.createElement("html");
		htmlEl.setAttribute("xmlns", "http://www.w3.org/1999/xhtml");
		htmlEl.setAttribute("xmlns:epub", "http://www.idpf.org/2007/ops");
		htmlEl.setAttribute("xml:lang", "en");
		document.appendChild(htmlEl);
		
		Element headEl = document.createElement("head");
		Element titleEl = document.createElement("title");
		titleEl.setTextContent(escapeXmlText(cookBook.getTitle()));
		htmlEl.appendChild(headEl);
		headEl.appendChild(titleEl);
		
		Element styleEl = document.createElement("link");
		styleEl.setAttribute("rel", "stylesheet");
		styleEl.setAttribute("href", "OEBPS/style.css");
		headEl.appendChild(styleEl);
		
		FolderService fService = ServiceFactory.getInstance().getFolderService();
		RecipeService rService = ServiceFactory.getInstance().getRecipeService();
		//write table of content for CookBook
		Set<Folder> folderSet = fService.findAllFoldersWithParent(cookBook.getId());

		Element bodyEl = document.createElement("body");
		Element divEl = document.createElement("div");
		divEl.setAttribute("id", "toc");
		bodyEl.appendChild(divEl);
		Element h1El = document.createElement("h1");
		h1El.setAttribute("class", "middle");
		h1El.setTextContent("Table of Contents");
		htmlEl.appendChild(bodyEl);
		divEl.appendChild(h1El);
		Element tocElmt = null;
		// The outer list is created only when the book has folders. With no folders, toc.html
		// holds just the heading, and no empty ol element is written.
		if(!folderSet.isEmpty()) tocElmt = document.createElement("ol");
		for (Folder folder2 : folderSet) {
			Element tocElmt2 = document.createElement("li");
			Element anchorEl = document.createElement("a");
			// The fragment is the folder id spelled in digit words, for example id 12 gives
			// "#OneTwo". writeChapterPages puts the same string in the id of the folder's h2, so
			// the link lands on that heading.
			anchorEl.setAttribute("href", "OEBPS/" + toFileName(folder2.getTitle(), true) + ".html#" + numberToWords(folder2.getId()));
			anchorEl.setTextContent(escapeXmlText(folder2.getTitle()));
			tocElmt2.appendChild(anchorEl);
			tocElmt.appendChild(tocElmt2);
			
			//write recipe descriptors that belong to this folder
			Set<RecipeDescriptor> recipeDescriptors = rService.findAllRecipeDescsWithParent(folder2.getId());
			if(!recipeDescriptors.isEmpty()) {
				Element subListEl = document.createElement("ol");
				for(RecipeDescriptor rd : recipeDescriptors) {
					Element tocElmt3 = document.createElement("li");
					tocElmt3.setAttribute("style", "margin-left:15px;");
					anchorEl = document.createElement("a");
					// Recipe links use the page of the folder they are listed under and the recipe
					// id in digit words. That matches the id of the recipe's h3 on that page.
					anchorEl.setAttribute("href", "OEBPS/" + toFileName(folder2.getTitle(), true) + ".html#" + numberToWords(rd.getId()));
					anchorEl.setTextContent(escapeXmlText(rd.getTitle()));
					tocElmt3.appendChild(anchorEl);
					subListEl.appendChild(tocElmt3);
				}
				tocElmt2.appendChild(subListEl);
			}
		}
		if(tocElmt != null) {
			divEl.appendChild(tocElmt);
		}
		//write to toc.html
		writeXmlDocument(EPUB_DIR + File.separator + "toc.html", document);
	}
	
	/**
	 * Writes one XHTML file per folder of the book, into OEBPS, named by toFileName of the folder
	 * title. Each file has the book title, the folder heading and description, then each recipe of
	 * the folder in list order, with a page-break div between recipes.
	 */
	private void writeChapterPages(CookBook cookBook) throws IOException, TransformerException, ParserConfigurationException {
		FolderService fService = ServiceFactory.getInstance().getFolderService();
		RecipeService rService = ServiceFactory.getInstance().getRecipeService();
		MediaService mService = ServiceFactory.getInstance().getMediaService();
		Set<Folder> folderSet = fService.findAllFoldersWithParent(cookBook.getId());
		for(Folder folder : folderSet) {
			//write out recipes of folder to file
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.newDocument();
			Element htmlEl = document.createElement("html");
			htmlEl.setAttribute("xmlns", "http://www.w3.org/1999/xhtml");
			htmlEl.setAttribute("xmlns:epub", "http://www.idpf.org/2007/ops");
			htmlEl.setAttribute("xml:lang", "en");
			document.appendChild(htmlEl);
			
			Element headEl = document.createElement("head");
			Element titleEl = document.createElement("title");
			titleEl.setTextContent(escapeXmlText(folder.getTitle()));
			htmlEl.appendChild(headEl);
			headEl.appendChild(titleEl);
			
			Element styleEl = document.createElement("link");
			styleEl.setAttribute("rel", "stylesheet");
			// The page lives in OEBPS next to style.css, so the link is relative to that folder.
			// toc.html, at the root, uses "OEBPS/style.css" instead.
			styleEl.setAttribute("href", "style.css");
			headEl.appendChild(styleEl);
			
			//write book and folder titles
			Element bodyEl = document.createElement("body");
			Element h1El = document.createElement("h1");
			h1El.setTextContent(escapeXmlText(cookBook.getTitle()));
			htmlEl.appendChild(bodyEl);
			bodyEl.appendChild(h1El);
			Element h2El = document.createElement("h2");
			
			h2El.setAttribute("id", numberToWords(folder.getId()));
			h2El.setTextContent(escapeXmlText(folder.getTitle()));
			bodyEl.appendChild(h2El);
			if(folder.getDescription() != null && !folder.getDescription().isEmpty()) {
				String origDescription = folder.getDescription();
				origDescription = escapeXmlText(origDescription);
				origDescription = origDescription.replace("\n", "<br />");
				Element divEl = document.createElement("div");
				divEl.setTextContent(origDescription);
				bodyEl.appendChild(divEl);
			}
			
			int firstRecipeDesc = 0;
			List<RecipeDescriptor> recipeDescList = rService.getRecipeDescriptorsByParentId(folder.getId());
			for(RecipeDescriptor recipeDesc : recipeDescList) {
				// The counter is zero only for the first recipe. So the page-break div appears
				// between recipes, never before the first one. For three recipes, two divs are
				// written.
				if(firstRecipeDesc > 0) {
					Element divEl = document.createElement("div");
					Attr attrStyle = document.createAttribute("style");
					attrStyle.setTextContent("page-break-after:always;");
					divEl.setAttributeNode(attrStyle);
					bodyEl.appendChild(divEl);
				}
				//write recipe
				Recipe tRecipe = rService.findRecipe(recipeDesc.getId());
				Element tWriteEl = document.createElement("h3");
				tWriteEl.setTextContent(escapeXmlText(tRecipe.getTitle()));
				tWriteEl.setAttribute("class", "middle");
				tWriteEl.setAttribute("id", numberToWords(tRecipe.getId()));
				bodyEl.appendChild(tWriteEl);
				
				//add recipe meta info
				if(tRecipe.getServes().intValue() > 1) {
					Element pEl = document.createElement("p");
					pEl.setTextContent("Serves: " + tRecipe.getServes());
					bodyEl.appendChild(pEl);
				}
				
				if(tRecipe.getYield() != null && !tRecipe.getYield().isEmpty()) {
					Element pEl = document.createElement("p");
					pEl.setTextContent("Yield: " + escapeXmlText(tRecipe.getYield()));
					bodyEl.appendChild(pEl);
				}
				
				if(tRecipe.getPrepTimeString() != null && !tRecipe.getPrepTimeString().isEmpty()) {
					Element pEl = document.createElement("p");
					pEl.setTextContent("Prep Time: " + escapeXmlText(tRecipe.getPrepTimeString()));
					bodyEl.appendChild(pEl);
				}
				
				if(tRecipe.getCookTimeString() != null && !tRecipe.getCookTimeString().isEmpty()) {
					Element pEl = document.createElement("p");
					pEl.setTextContent("Cook Time: " + escapeXmlText(tRecipe.getCookTimeString()));
					bodyEl.appendChild(pEl);
				}
				
				if(tRecipe.getDescription() != null && !tRecipe.getDescription().isEmpty()) {
					// Each line of the description becomes its own div, so line breaks show up as
					// separate blocks. Empty lines give empty divs.
					for(String desc : tRecipe.getDescription().split("[\n]")) {
						Element divEl = document.createElement("div");
						divEl.setTextContent(escapeXmlText(desc));
						bodyEl.appendChild(divEl);
					}
				}
				
				//write image if present
				Media tmedia = mService.findImage(tRecipe.getId(), MediaType2.toTypeId(MediaType2.RECIPE));
				if(tmedia != null && tmedia.getMediaData() != null) {
					Element divEl = document.createElement("div");
					Element imgEl = document.createElement("img");
					// The src is relative to OEBPS and uses the same image_<id><extension> name
					// that saveImageAndGetMimeType writes and the manifest lists. All three names
					// must stay in step.
					imgEl.setAttribute("src", "images/" + "image_" + tmedia.getId() + mimeTypeToExtension(tmedia.getMediaContentType()));
					imgEl.setAttribute("alt", "");
					bodyEl.appendChild(divEl);
					divEl.appendChild(imgEl);
				}
				
				//write out ingredients
				List<Ingredient> uIngredients = new ArrayList<Ingredient>(tRecipe.getIngredients());
				if(uIngredients.size() > 0) {
					Element ingEl = document.createElement("table");
					for(Ingredient ingr : uIngredients) {
						Element ingTrEl = document.createElement("tr");
						Element ingTdEl = document.createElement("td");
						String amountValue = "";
						// A quantity string of exactly "0" is left out, so an ingredient without a
						// real amount shows only its other parts.
						if(ingr.getAmount() != null && ingr.getAmount().getQuantityString() != null && !ingr.getAmount().getQuantityString().equals("0")) {
							amountValue = ingr.getAmount().getQuantityString();
						}
						amountValue = escapeXmlText(amountValue);
						//pick unit string
						String amountUnits = "";
						if(ingr.getAmount() != null && ingr.getAmount().getUnit() != null) {
							amountUnits = getUnitNameString(ingr.getAmount());
						}
						amountUnits = escapeXmlText(amountUnits);
						
						//pick pre-qualifier
						String preQualifier = ingr.getPreQualifier() == null ? "" : ingr.getPreQualifier();
						preQualifier = escapeXmlText(preQualifier);

						//pick food name
						String foodName = "";
						if(ingr.getFood() != null || ingr.getRecipeDescriptor() != null) {
							foodName = getFoodBrandOrDescriptorName(ingr); 
						}
						foodName = escapeXmlText(foodName);
						
						//pick post-qualifier
						String postQualifier = ingr.getPostQualifier() == null ? "" : ingr.getPostQualifier();
						postQualifier = escapeXmlText(postQualifier);

						String trailer = "";
						StringBuilder finalIngredient = new StringBuilder();
						// The non-empty parts are joined with single spaces after each one is
						// trimmed, which removes the padding spaces added by the name helpers. For
						// example, "2", "cups ", "" (no pre-qualifier), " flour " and ", sifted"
						// give "2 cups flour , sifted".
						if(amountValue != null && !amountValue.isEmpty()) {
							finalIngredient.append(amountValue.trim());
						}
						
						if(amountUnits != null && !amountUnits.isEmpty()) {
							if(!finalIngredient.toString().isEmpty()) finalIngredient.append(" ");
							finalIngredient.append(amountUnits.trim());
						}
						
						if(preQualifier != null && !preQualifier.isEmpty()) {
							if(!finalIngredient.toString().isEmpty()) finalIngredient.append(" ");
							finalIngredient.append(preQualifier.trim());
						}
						
						if(foodName != null && !foodName.isEmpty()) {
							if(!finalIngredient.toString().isEmpty()) finalIngredient.append(" ");
							finalIngredient.append(foodName.trim());
						}
						
						if(postQualifier != null && !postQualifier.isEmpty()) {
							if(!finalIngredient.toString().isEmpty()) finalIngredient.append(" ");
							finalIngredient.append(postQualifier.trim());
						}
						
						if(!trailer.isEmpty()) {
							if(!finalIngredient.toString().isEmpty()) finalIngredient.append(" ");
							finalIngredient.append(trailer.trim());
						}
						ingTdEl.setTextContent(finalIngredient.toString());
						ingTrEl.appendChild(ingTdEl);
						ingEl.appendChild(ingTrEl);
					}
					bodyEl.appendChild(ingEl);
					// The empty p after the table gives a gap before the instructions.
					bodyEl.appendChild(document.createElement("p"));
				}
				if(tRecipe.getInstructions() != null && !tRecipe.getInstructions().isEmpty()) {
					String origDescription = tRecipe.getInstructions();
					origDescription = escapeXmlText(origDescription);
					origDescription = origDescription.replace("\n", "<br />");
					Element divEl = document.createElement("div");
					divEl.setTextContent(origDescription);
					bodyEl.appendChild(divEl);
				}
				// The counter counts all recipes written so far. Only its move past zero matters,
				// to the page-break check above.
				firstRecipeDesc = firstRecipeDesc + 1;
			}
			
			writeXmlDocument(EPUB_DIR + File.separator + "OEBPS" + File.separator + toFileName(folder.getTitle(), true) + ".html", document);
		}
	}
	
	// unit name with a trailing space, plural when the quantity is above one
	private static String getUnitNameString(Amount amount) {
		String unitName = "";
		if(amount != null && amount.getUnit() != null) {
			Unit unit = amount.getUnit();
			if(unit.getName() != null && !unit.getName().trim().isEmpty()) {
				// Plural is chosen only for quantities above 1.0. For example, 2.5 with plural
				// name "cups" gives "cups ", 1 gives the singular "cup ", and a missing plural
				// name falls back to the singular. A blank unit name gives "" even when a plural
				// name exists.
				boolean plural = amount.getQuantity() != null && amount.getQuantity().floatValue() > 1.0F;
				if(plural) unitName = unit.getPluralName();
				if(unitName == null || unitName.isEmpty()) unitName = unit.getName();
				if(unitName == null) unitName = "";
				if(!unitName.isEmpty()) unitName = unitName + " ";
			}
		}
		return unitName;
	}
	
	// brand name, else linked recipe title, else food name (plural when the quantity is above one)
	private static String getFoodBrandOrDescriptorName(Ingredient ingr) {
		// A brand name wins even when a food is also set. The leading and trailing spaces added in
		// each branch are trimmed away by the only caller, writeChapterPages.
		if(ingr.getBrand() != null && ingr.getBrand().getName() != null) {
			String name = ingr.getBrand().getName();
			if(!name.isEmpty()) name = name + " ";
			if(ingr.getPreQualifier() != null && !ingr.getPreQualifier().isEmpty()) name = " " + name;
			return name;
		} else if(ingr.getRecipeDescriptor() != null && ingr.getRecipeDescriptor().getTitle() != null) {
			String title = ingr.getRecipeDescriptor().getTitle();
			if(!title.isEmpty()) title = " " + title;
			return title;
		} else if(ingr.getFood() != null && ingr.getFood().getName() != null) {
			Amount amount = ingr.getAmount();
			// The plural check follows the same above-1.0 rule as getUnitNameString, so the unit
			// and the food name agree. For example, 3 eggs gives the plural food name when one is
			// set.
			boolean plural = amount != null && amount.getQuantity() != null && amount.getQuantity().floatValue() > 1.0F;
			String foodName;
			if(plural) {
				foodName = ingr.getFood().getPluralName();
				if(foodName == null || foodName.isEmpty()) foodName = ingr.getFood().getName();
			} else {
				foodName = ingr.getFood().getName();
			}
			if(!foodName.isEmpty()) {
				// No trailing space is added when the post-qualifier starts with a comma. This is
				// meant to keep the comma next to the name.
				if(ingr.getPostQualifier() == null || !ingr.getPostQualifier().startsWith(",")) foodName = foodName + " ";
				if(ingr.getPreQualifier() != null && !ingr.getPreQualifier().isEmpty()) foodName = " " + foodName;
			}
			return foodName;
		}
		return "";
	}
	
	/**
	 * Adds one navPoint per folder to navMap and nests its recipes inside it. Play order and id
	 * numbers run from 3 in document order, since 1 and 2 are the title page and the toc.
	 */
	private void addNavPoints(Element navMapEl, CookBook cookBook,
			Document document) {
		FolderService fService = ServiceFactory.getInstance().getFolderService();
		RecipeService rService = ServiceFactory.getInstance().getRecipeService();
		Set<Folder> folderSet = fService.findAllFoldersWithParent(cookBook.getId());
		int navPointCounter = 3;
		for(Folder folder : folderSet) {
			//write folder as nav point
			Element navPointEl = document.createElement("navPoint");
			navPointEl.setAttribute("class", "chapter");
			navPointEl.setAttribute("id", "navpoint-" + navPointCounter);
			navPointEl.setAttribute("playOrder", String.valueOf(navPointCounter));
			navMapEl.appendChild(navPointEl);
				
			Element navLabelEl = document.createElement("navLabel");
			Element textEl2 = document.createElement("text");
			// The folder label uses the file-name form of the title, with underscores for spaces
			// and some punctuation removed, unlike toc.html, which shows the escaped title.
			textEl2.setTextContent(toFileName(folder.getTitle(), true));
			navPointEl.appendChild(navLabelEl);
			navLabelEl.appendChild(textEl2);
			Element contentEl = document.createElement("content");
			contentEl.setAttribute("src", "OEBPS/" + toFileName(folder.getTitle(), true) + ".html#" + numberToWords(folder.getId()));
			navPointEl.appendChild(contentEl);
			// The counter goes up once per folder and once per recipe, which keeps playOrder
			// unique and in sequence. For example, folder A with two recipes and then folder B
			// gives 3, 4, 5 and 6.
			navPointCounter = navPointCounter + 1;
			
			//write recipe descriptors that belong to this folder
			Set<RecipeDescriptor> recipeDescriptors = rService.findAllRecipeDescsWithParent(folder.getId());
			for(RecipeDescriptor rd : recipeDescriptors) {
				Element subNavPointEl = document.createElement("navPoint");
				subNavPointEl.setAttribute("class", "subchapter");
				subNavPointEl.setAttribute("id", "navpoint-" + navPointCounter);
				subNavPointEl.setAttribute("playOrder", String.valueOf(navPointCounter));
				// The sub nav point is first appended to navMap and then appended to the folder's
				// navPoint. appendChild moves a node from its old parent, so it ends up only
				// inside the folder.
				navMapEl.appendChild(subNavPointEl);
				
				navLabelEl = document.createElement("navLabel");
				textEl2 = document.createElement("text");
				textEl2.setTextContent(escapeXmlText(rd.getTitle()));
				subNavPointEl.appendChild(navLabelEl);
				navLabelEl.appendChild(textEl2);
				contentEl = document.createElement("content");
				contentEl.setAttribute("src", "OEBPS/" + toFileName(folder.getTitle(), true) + ".html#" + numberToWords(rd.getId()));
				subNavPointEl.appendChild(contentEl);
				navPointEl.appendChild(subNavPointEl);
				navPointCounter = navPointCounter + 1;
			}
		}
	}
	
	/**
	 * The spine order is the toc page, then one page per folder in the order of the folder set.
	 * The toc idref must match the "toc" manifest item that addManifestItems adds.
	 */
	private void addSpineItems(Element spineEl, CookBook cookBook, Document document) {
		Element itemrefEl2 = document.createElement("itemref");
		itemrefEl2.setAttribute("idref", "toc");
		itemrefEl2.setAttribute("linear", "yes");
		spineEl.appendChild(itemrefEl2);
		FolderService fService = ServiceFactory.getInstance().getFolderService();
		Set<Folder> folderSet = fService.findAllFoldersWithParent(cookBook.getId());
		for(Folder folder : folderSet) {
			itemrefEl2 = document.createElement("itemref");
			// The idref is the same toFileName string that addManifestItems uses as the folder
			// item id. Folders whose titles reduce to the same string share one id and one page
			// file.
			itemrefEl2.setAttribute("idref", toFileName(folder.getTitle(), true));
			spineEl.appendChild(itemrefEl2);
		}
	}
	
	private void addManifestItems(Element manifestEl, CookBook cookBook, Document document) {
		Element itemEl = document.createElement("item");
		itemEl.setAttribute("id", "toc");
		itemEl.setAttribute("href", "toc.html");
		itemEl.setAttribute("media-type", "application/xhtml+xml");
		manifestEl.appendChild(itemEl);
		FolderService fService = ServiceFactory.getInstance().getFolderService();
		RecipeService rService = ServiceFactory.getInstance().getRecipeService();
		MediaService mService = ServiceFactory.getInstance().getMediaService();
		Set<Folder> folderSet = fService.findAllFoldersWithParent(cookBook.getId());
		// For each folder, its recipe image items are appended first and the folder's page item
		// comes after them. saveImageAndGetMimeType writes each image file as a side effect, so
		// the images exist before zipping.
		for(Folder folder : folderSet) {
			itemEl = document.createElement("item");
			itemEl.setAttribute("id", toFileName(folder.getTitle(), true));
			itemEl.setAttribute("href", "OEBPS/" + toFileName(folder.getTitle(), true) + ".html");
			itemEl.setAttribute("media-type", "application/xhtml+xml");
			//add all item images to manifest
			List<RecipeDescriptor> recipeDescList = rService.getRecipeDescriptorsByParentId(folder.getId());
			for(RecipeDescriptor rd : recipeDescList) {
				//write out recipe image as item if present
				Media tmedia = mService.findImage(rd.getId(), MediaType2.toTypeId(MediaType2.RECIPE));
				if(tmedia != null && tmedia.getMediaData() != null) {
					Element imgEl = document.createElement("item");
					imgEl.setAttribute("id", String.valueOf("image_" + tmedia.getId()));
					imgEl.setAttribute("href", "OEBPS/images/" + "image_" + tmedia.getId() + mimeTypeToExtension(tmedia.getMediaContentType()));
					// The media-type is looked up from the name of the file just written. So it
					// follows the extension from mimeTypeToExtension, not the stored content type.
					imgEl.setAttribute("media-type", saveImageAndGetMimeType(tmedia));
					manifestEl.appendChild(imgEl);
				}
			}
			manifestEl.appendChild(itemEl);
		}
	}
	
	/**
	 * Only these five values give an extension, compared without regard to case. Any other type
	 * gives "", and the image file then has no extension. A null argument throws
	 * NullPointerException.
	 */
	private static String mimeTypeToExtension(String mimeType) {
	    String extension = "";
	    if(mimeType.equalsIgnoreCase("image/bmp")) {
	    	extension = ".bmp";
	    } else if(mimeType.equalsIgnoreCase("image/jpg") || mimeType.equalsIgnoreCase("image/jpeg")) {
	    	extension = ".jpg";
	    } else if(mimeType.equalsIgnoreCase("image/gif")) {
	    	extension = ".gif";
	    } else if(mimeType.equalsIgnoreCase("image/png")) {
	    	extension = ".png";
	    } 
	    return extension;
	}
	
	/**
	 * Adds one dc:subject per folder of the book, using the file-name form of the folder title.
	 */
	private void addSubjects(Element metaEl, CookBook cookBook, Document document) {
		FolderService fService = ServiceFactory.getInstance().getFolderService();
		Set<Folder> folderSet = fService.findAllFoldersWithParent(cookBook.getId());
		for(Folder folder : folderSet) {
			Element subEl = document.createElement("dc:subject");
			subEl.setTextContent(toFileName(folder.getTitle(), true));
			metaEl.appendChild(subEl);
		}
	}
	
	private String saveImageAndGetMimeType(Media media) {
		// The name image_<media id><extension> must match the manifest href and the chapter-page
		// src, which are built the same way. Any existing file with that name is replaced.
		String imagePath = "images" + File.separator + "image_" + media.getId() + mimeTypeToExtension(media.getMediaContentType());
		String imageFullPath = EPUB_DIR + File.separator + "OEBPS" + File.separator + imagePath;
		//write image to local folder
		File imageFile = new File(imageFullPath);
		if(imageFile.exists()) imageFile.delete();
		try {
			imageFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(imageFile);
			fos.write(media.getMediaData());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// MimetypesFileTypeMap decides by the file name's extension and falls back to
		// application/octet-stream. An image saved without an extension gets that default type.
		MimetypesFileTypeMap mimeTypesMap = new MimetypesFileTypeMap();
		return mimeTypesMap.getContentType(imageFile);
	}
	
	/**
	 * Serializes a DOM document to filePath as UTF-8 XML, indented by two spaces. The
	 * indent-amount key is the Apache serializer property, and other transformer implementations
	 * may ignore it. Any existing file is overwritten.
	 */
	private static void writeXmlDocument(String filePath, Document document) throws IOException, TransformerException {
		TransformerFactory factory = null;
		Transformer transformer = null;
		factory = TransformerFactory.newInstance();
		transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT,"yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		// The processing instruction uses the target name that JAXP defines as
		// Result.PI_DISABLE_OUTPUT_ESCAPING. It is inserted as the first child of the root
		// element, before any existing content.
		ProcessingInstruction pi = document.createProcessingInstruction("javax.xml.transform.disable-output-escaping", "&nbsp; &amp; &apos; &lt; &gt; &quot;");
		document.getDocumentElement().insertBefore(pi, document.getDocumentElement().getFirstChild());
		DOMSource source = new DOMSource(document);
		OutputStreamWriter xmlFileWriter = new OutputStreamWriter(new FileOutputStream(new File(filePath)),"UTF-8");
		StreamResult result = new StreamResult(xmlFileWriter);
		transformer.transform(source, result);
		// The writer is closed only after transform returns. If the transform throws, the
		// exception goes to exportEPub's handlers.
		xmlFileWriter.close();
	}
	
	/**
	 * Turns a title into the form used for page file names, manifest ids, spine idrefs, subjects
	 * and nav labels. Spaces become underscores, and &, (, ), : and ; are removed before escaping.
	 * For example, "Soups & Stews" gives "Soups__Stews". A null title throws NullPointerException.
	 * The boolean argument has no effect on the result.
	 */
	private String toFileName(String chapterTitle, boolean addHtmlExt) {
		String fileName = chapterTitle.replace(" ", "_");
		fileName = fileName.replace("&", "");
		fileName = fileName.replace("(", "");
		fileName = fileName.replace(")", "");
		fileName = fileName.replace(":", "");
		fileName = fileName.replace(";", "");
		fileName = escapeXmlText(fileName);
		return fileName;
	}

	/**
	 * Null or empty input gives "". escapeXml turns &, <, >, " and ' into entities, and the
	 * apostrophe entity is then turned back into a plain quote. So "Mom's" stays "Mom's", while
	 * "a<b" becomes "a&lt;b".
	 */
	private static String escapeXmlText(String s) {
		if(s == null || s.isEmpty()) return "";
		s = StringEscapeUtils.escapeXml(s);
		if(s.contains("&apos;")) s = s.replace("&apos;", "'");
		return s;
	}
	
	/**
	 * Spells each decimal digit of a non-negative id as a capitalized English word, so the result
	 * starts with a letter and can serve as an element id and link fragment. For example, 205
	 * gives "TwoZeroFive" and 0 gives "Zero". Negative numbers give "".
	 */
	private static String numberToWords(long number) {
		if(number < 0) return ""; 
		String number2 = String.valueOf(number);
		if(number2 == null || number2.isEmpty()) return "";
		char[] arrayDigits = number2.toCharArray();
		StringBuilder sb = new StringBuilder();
		for(char c : arrayDigits) {
			try {
				// Every character of a non-negative long's decimal string is a digit 0 to 9, so
				// each one matches exactly one case and the empty catch is never reached.
				switch(Integer.parseInt(String.valueOf(c))) {
				case 0:
					sb.append("Zero");
					break;
				case 1:
					sb.append("One");
					break;
				case 2:
					sb.append("Two");
					break;
				case 3:
					sb.append("Three");
					break;
				case 4:
					sb.append("Four");
					break;
				case 5:
					sb.append("Five");
					break;
				case 6:
					sb.append("Six");
					break;
				case 7:
					sb.append("Seven");
					break;
				case 8:
					sb.append("Eight");
					break;
				case 9:
					sb.append("Nine");
					break;
				}
			} catch(Exception e) {}
		}
		return sb.toString();
	}
}
