/*
 * Imports an exported theme archive into the local theme store. extractData unpacks the zip into
 * the workspace folder, and a generated SqlTool script loads the two DSV exports into temporary
 * tables of the file database. Each theme that ThemeService then reports is installed from a
 * matching local theme source if one imports successfully. Otherwise it is created or reused under
 * a local id, and its file rows are copied, with binary content read from the extracted files.
 * Scratch files are deleted as each stage finishes.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.themes.ThemeSupport;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.hsqldb.util.SqlTool;

public class ImportThemeUtil {
	
	/**
	 * Created lazily by getInstance; the class keeps no per-import fields, so one instance serves
	 * every call.
	 */
	private static ImportThemeUtil importUtil = null; 
	
	/**
	 * Resolved when the class loads, so the plugin activator must already be running before the
	 * class is first touched.
	 */
	private static ILog logger = PluginActivator.getDefault().getLog();
	
	public static ImportThemeUtil getInstance(){
		if(importUtil == null){
			importUtil = new ImportThemeUtil();
		}
		return importUtil;
	}
	
	public void importTheme(Shell shell, String themeFileName, boolean placeInDownload){
		
		Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		shell.setCursor(cursor);
		
		Image image = PluginActivator.getDefault().getImage("app");
		
		// Extraction runs first because later steps read extracted entries (the DSV files and the
		// oldId_fileName binaries) from the workspace folder.
		ArrayList<String> themeFiles = extractData(themeFileName);
		
		// SqlTool's \m command loads the named DSV file, and these names match the temp tables the
		// script creates.
		String THEMES_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_themes_export.dsv";
		String THEMES_FILES_COMMAND = "\\m " + FileLocations.WORKSPACE_FOLDER_PATH + "temp_themes_files_export.dsv";
		
		// The script is rewritten on every call; FileWriter truncates any earlier content.
		File exportFile = new File(FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator + "ImportThemes.sql");
		try{
			if(!exportFile.exists()){
				exportFile.createNewFile();
			}
			//create the command string
			String text = "* *DSV_COL_DELIM = ||||\n"
					+ "* *DSV_ROW_DELIM = !@#%^&*()\n"
					+ "SET AUTOCOMMIT TRUE;\n"
					+ "\\a TRUE\n"
					+ "DROP TABLE temp_themes_export IF EXISTS;\n"
					+ "DROP TABLE temp_themes_files_export IF EXISTS;\n"
					+ "SELECT * INTO temp_themes_export FROM THEMES WHERE THEME_ID = 11111111;\n"
					+ "SELECT THEME_ID, CONTENT_TYPE, FILE_NAME, TEXT_CONTENT INTO temp_themes_files_export FROM THEMES_FILES WHERE THEME_ID = 11111111;\n"
					+ THEMES_COMMAND + "\n"
					+ THEMES_FILES_COMMAND; 
			
			//write the command to the file
			Writer output = null;
			// The script sets SqlTool's DSV delimiters to match the export files, enables
			// autocommit, drops and recreates the two temp tables with SELECT INTO, then loads the
			// DSV files into them.
			FileWriter fw = new FileWriter(exportFile);
			output = new BufferedWriter(fw);
			output.write(text);
			output.close();
		}
		catch(Exception e){
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e); //$NON-NLS-1$
			logger.log(status);
			// A failure to write the script aborts before the database is touched, and the cursor
			// is restored before returning.
			MessageBoxHelper.getInstance().displayMessageBox("Finished!", "Theme import failed.", image); //$NON-NLS-1$ //$NON-NLS-2$
			shell.setCursor(null);
			return;
		}
		
		try {
            // Runs the script through an inline RC connection; shutdown=true closes the file
            // database when the connection ends, so ThemeService can open it afterwards.
            SqlTool.objectMain(new String[] {
                    "--inlineRc",
                    "URL=jdbc:hsqldb:file:" + FileLocations.WORKSPACE_FOLDER_PATH + "data" + "/dvodb" + ";shutdown=true"
                            + "," + "USER=" + "sa" + "," + "password=" + "", FileLocations.WORKSPACE_FOLDER_PATH + "data" + File.separator + "ImportThemes.sql" });
            // The DSV files are deleted only after the script ran without throwing.
            String []fileNames =  new String[] {"temp_themes_export.dsv", "temp_themes_files_export.dsv"};
            for(String fileName : fileNames){
                
                File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + fileName);
                f.delete();
            }
        } catch (SqlTool.SqlToolException e) {
            // A script failure is logged and ends the import with no message box.
            IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e); //$NON-NLS-1$
            logger.log(status);
            e.printStackTrace();
            shell.setCursor(null);
            return;
        }
		
		//iterate through the theme files and write there content to the files 
		//and then import them into local workspace with new id's.
		
		//read/write back to files
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();
		// Each row is a map keyed by column name; DISPLAY_NAME, THEME_ID and THEME_TYPE are read
		// below.
		List<Map> exportedThemes = themeService.getAllExportThemes();
		
		if(!exportedThemes.isEmpty()){
			for(Map theme: exportedThemes){
				String displayName = theme.get("DISPLAY_NAME").toString();
				// If an installed theme source with this display name imports successfully, the
				// archived rows for that theme are skipped; on false the archive content is used.
				File themeSourceRoot = ThemeSupport.getInstalledThemeSourceRoot(displayName);
				if (themeSourceRoot != null && importThemeFromLocalThemeSource(themeSourceRoot, displayName)) {
					continue;
				}

				// Files are fetched by the archive's theme id before THEME_ID in the map is
				// overwritten, and oldThemeId is kept to locate extracted binaries.
				List<ThemeFile> exportedThemeFiles = themeService.getAllExportedThemeFiles(Long.parseLong(theme.get("THEME_ID").toString()));
				long oldThemeId = Long.parseLong(theme.get("THEME_ID").toString());
				

				//update theme id 
				//check if theme exists using displayname and theme type
				Map availableThemes = themeService.getThemeByDisplayNameAndType(displayName, Integer.parseInt(theme.get("THEME_TYPE").toString()));
				// With no local theme of the same name and type, a new row is created. Otherwise
				// the existing theme's files are deleted and its id reused, so re-importing
				// replaces content instead of duplicating the theme.
				if(availableThemes == null || availableThemes.isEmpty()){
					Map themeMap = new HashMap<String, String>();
					themeMap.put("DISPLAY_NAME", displayName);
					themeMap.put("THEME_TYPE", theme.get("THEME_TYPE").toString());
					int themeId =  themeService.createTheme(themeMap);
					
					// Rewriting THEME_ID makes every file row below attach to the local id.
					theme.put("THEME_ID", themeId);//important - assign it.
				}
				else{
					long themeId = Long.parseLong(availableThemes.get("THEME_ID").toString());
					themeService.deleteThemeFiles(themeId);
					theme.put("THEME_ID", themeId);
				}
				
				//update theme files and change theme_id to new theme id val. 
				if(exportedThemeFiles != null && !exportedThemeFiles.isEmpty()){
					for(ThemeFile themeFile: exportedThemeFiles){
						Map themeFileMap = new HashMap<String, String>();
						themeFileMap.put("THEME_ID", theme.get("THEME_ID").toString());
						themeFileMap.put("CONTENT_TYPE", themeFile.getContentType());
						themeFileMap.put("FILE_NAME", themeFile.getFileName());
						// Null text marks binary content. For example, archive theme 42 with file
						// logo.png is read from the workspace as 42_logo.png.
						if(themeFile.getTextContent() == null){
							//create the contents again >
							File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + String.valueOf(oldThemeId) + "_" + themeFile.getFileName());
							themeFileMap.put("TEXT_CONTENT", null);
							byte[] bytes = FileUtil.getBytes(f);
							themeFileMap.put("BINARY_CONTENT", bytes);
						}
						else{
							themeFileMap.put("TEXT_CONTENT", themeFile.getTextContent());
							themeFileMap.put("BINARY_CONTENT", null);
						}
						themeService.createThemeFile(themeFileMap);
						
						//delete the file after import
						File file = new File(FileLocations.WORKSPACE_FOLDER_PATH + "Theme_" + String.valueOf(oldThemeId));
						if(file.exists()){
							file.delete();
						}
					}
				}
			}

			//remove the local files created
			for(String themeName: themeFiles){
				File file = new File(themeName);
				file.delete();
			}
		}
		MessageBoxHelper.getInstance().displayMessageBox("Finished!", "Theme imported successfully.", image); //$NON-NLS-1$ //$NON-NLS-2$
		shell.setCursor(null);
	}
	
	private boolean importThemeFromLocalThemeSource(File themeSourceRoot, String themeName) {
		// Returns ThemeSupport's result, which the caller uses to decide whether to fall back to
		// the archived rows.
		return ThemeSupport.importThemesFromDirectory(themeSourceRoot, themeName, true);
	}
	
	/**
	 * Extracts the data from the exported theme archive and generates the files
	 * in the workspace directory.
	 * 
	 * @param inputFileName The name of the exported theme file.
	 * 
	 * @return A list of the file names written.
	 * 
	 */
	private ArrayList<String> extractData(String inputFileName) {
		
		// On an IOException the paths extracted so far are still returned, so the caller can
		// delete them.
		ArrayList<String> themeFiles = new ArrayList<String>();
		try{
			ZipFile zipFile = new ZipFile(inputFileName);
			Enumeration   entries  =  zipFile.entries();
			ZipEntry entry = null;
			// Made absolute so that the containment check below compares resolved paths.
			File workspaceFolder = new File(FileLocations.WORKSPACE_FOLDER_PATH).getAbsoluteFile();
			while (  entries.hasMoreElements()) {
				entry = (ZipEntry) entries.nextElement();
				String fileName = FileLocations.WORKSPACE_FOLDER_PATH + entry.getName();
				// An entry such as ../../x resolves outside the workspace and is logged and
				// skipped. It is not added to the list, so it is neither written nor deleted
				// later.
				if (!isInsideFolder(workspaceFolder, new File(fileName))) {
					IStatus status = new Status(IStatus.WARNING, "com.taldelin.dralevia.ui", "Skipping archive entry outside the workspace folder: " + entry.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					logger.log(status);
					continue;
				}
				themeFiles.add(fileName);
				// copyInputStream closes both streams after each entry.
				copyInputStream(zipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(fileName)));
			}
			zipFile.close();
			
			return themeFiles;
		} catch (IOException e){
			e.printStackTrace();
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);
		}
		return themeFiles;
	}
	
	/**
	 * Returns whether the target file lies within the given folder.
	 */
	private boolean isInsideFolder(File folder, File target) throws IOException {
		// Canonical paths resolve .. segments and links. The appended separator stops a sibling
		// such as /ws2 from passing as inside /ws.
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return target.getCanonicalPath().startsWith(folderPath);
	}
	
	/**
	 * Writes the specified input stream to the output stream and closes both.
	 */
	private void copyInputStream(InputStream in, OutputStream out)
		throws IOException{
	    byte[] buffer = new byte[1024];  
	    int len;
	    // read returns -1 at end of stream, which ends the loop; each read writes only the len
	    // bytes actually filled.
	    while((len = in.read(buffer)) >= 0)
	      out.write(buffer, 0, len);
	    in.close();
	    out.close();
	}
}
