package com.taldelin.dralevia.ui.export;

import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.hsqldb.util.SqlTool;

/**
 * Writes each theme file to the temp folder, exports the theme row as DSV through HSQLDB SqlTool,
 * then zips all of them into one archive.
 */
public final class ThemeExporter {
	
	private static ThemeExporter instance = null;
	
private ThemeExporter()
	{
			
	}
	
	/**
	 * Creates the single instance on first call.
	 */
	public static ThemeExporter getInstance()
	{
		if(instance==null)
		{
			instance = new ThemeExporter();
		}
		return instance;		
	}
	
	/**
	 * Writes the theme files and an export of the theme row into a zip file at the path provided by the user
	 * @param theme - the theme to be exported.
	 * @param zipName - path of the zip file to be created.
	 */
	
	public final void  exportTheme(Theme theme, final String zipName) {
		try {
			
			// files to be added to the zip file
			ArrayList<String> files = new ArrayList<String>();
			
			// ------------------ theme file tags
			List<ThemeFile> db_files;
			
			ArrayList<Long> themeIds = new ArrayList<Long>();
			themeIds.add(theme.getId());
			
			db_files = theme.getThemeFiles();
			
			// get the theme file(theme object and properties files of Images)
			for (ThemeFile fileTag : db_files) {
				
				// write out the theme file data
				File file = FileSupport.getTempFile(theme.getId() + "_" + fileTag.getFileName());
				
				// A failed write stops the export, so no name of a missing or partial file is listed.
				try {
					
					// binary
					if (fileTag.isBinary() == true) 
						 FileUtils.writeByteArrayToFile(file, fileTag.getBinaryContent());
					
					else 
						FileUtils.writeStringToFile(file, fileTag.getTextContent());		
					
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			   
				// remember the file for the zip
				files.add(file.getName());			
			}
			
			// build the comma separated list of theme ids to select
			StringBuilder sb = new StringBuilder();
			Long[] themeIdsArray = new Long[0];
			String tempFileName;
			String selectStatment;
			
			if(!themeIds.isEmpty())
			{
				themeIdsArray = themeIds.toArray(new Long[]{});
			}
			
			// Joins the ids with commas for the IN clause, e.g. [7] gives "7". The list holds only
			// the theme's id.
			for(int i=0; i < themeIdsArray.length; i++){
				if(i == 0)
					sb.append(themeIdsArray[i]);
				else
					sb.append(",").append(themeIdsArray[i]);
			}
			
			// name of the file to be exported
			tempFileName = "temp_theme.dsv";				
			// set the file and root delimiters for the file
			String exportTxtFilePath = "* *DSV_TARGET_FILE = " + FileLocations.TEMP_FOLDER_PATH + tempFileName;
			// SqlTool's \x command writes the query result to the *DSV_TARGET_FILE path, using the
			// column and row delimiters set above.
			selectStatment = "\\x  select ID, DISPLAY_NAME, DEFAULT_THEME, THEME_SOURCE, VISIBLE from THEME where ID in ("+sb.toString()+");";			
			
			File sqlFile = FileSupport.getDataFile("ExportThemes.sql");
					
			// creating the sql file if not present
			if (!sqlFile.exists())
				sqlFile.createNewFile(); 

			// now write the statements into the sql file
		    String statement = "* *DSV_COL_DELIM = ||||\n"+
							   "* *DSV_ROW_DELIM = !@#%^&*()\n" +
					           "SET SCHEMA PUBLIC;\n"+
		    		           exportTxtFilePath + "\n" + 
					           selectStatment + "\n";
		    
	    	// Overwrites any earlier script and closes it before SqlTool reads it.
	    	FileWriter fw = new FileWriter(sqlFile);
	    	BufferedWriter bw = new BufferedWriter(fw);
	    	bw.write(statement);
	    	bw.close();
	    	
	    	// run the export script against the local database
	    	String url=	"URL=jdbc:hsqldb:file:"+FileLocations.WORKSPACE_FOLDER_PATH+"data/dvodb;shutdown=true,USER="+
		    		"sa"+",password="+"";
		    
	    	// --inlineRc passes the connection settings on the command line. shutdown=true closes
	    	// the file database when the connection ends.
	    	String[] commands = new String[]{
		    		"--inlineRc",url.toString(),
		    		FileLocations.WORKSPACE_FOLDER_PATH+"data"+File.separator+"ExportThemes.sql"
		    		};
				
			SqlTool.objectMain(commands);			
			
			ZipOutputStream out = null;
			out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipName)));
		
			// Added after the theme files so it is zipped from TEMP_FOLDER_PATH under the same
			// name the DSV export used.
			files.add(tempFileName);
			
			// Zip the Image files and the text files
			out = ThemeExporter.addFilesToZip(out, files);
			
		    // flush and close it.
			out.flush();
			// Closing finishes the archive, and only after that are the sources deleted.
			out.close();		    
		
			// after zipping it, delete all the files.
			for(String fileName : files){
				// Temp files are deleted only when everything above succeeded. An exception leaves
				// them in place.
				File fileToDelete = FileSupport.getTempFile(fileName);
				if(fileToDelete.exists())fileToDelete.delete();
			}
			
		} catch (Throwable thrown) {
			// Any throwable, checked ones included, propagates unchanged.
			throw ThemeExporter.<RuntimeException>rethrowUnchecked(thrown);
		}
	
	}	

	
	
	/**
	 * This method writes multiple files into a zip file
	 * @param zipOut - the outputstream to be used to write/add files to the zip
	 * @param fileList - this contains a list of files to be added to the zip file
	 * @return the given zip stream
	 */
	 private static ZipOutputStream addFilesToZip(ZipOutputStream zipOut, ArrayList<String> fileList)
	 {
		 
		 int length;
		 // Copy buffer, and read and write chunks never exceed 1000 bytes.
		 byte bytes[] = new byte[1000];
		 FileInputStream fis;
		 BufferedInputStream bis;
		 ZipEntry entry;

		 // loop and add to zip
		 for(String fileName : fileList){

			 // An unreadable or missing file stops the export.
			 try {
				 
				 // create input stream of the file(not the complete path but only the file name)
				fis = new FileInputStream(FileLocations.TEMP_FOLDER_PATH+ fileName);
				bis = new BufferedInputStream(fis, 1000);
				// add file to zip, keep path as it is.
				entry = new ZipEntry(fileName);
				// The entry takes the bare file name, so the archive has no folders.
				zipOut.putNextEntry(entry);

				// Block read 1000 bytes and write
				while ((length = bis.read(bytes, 0, 1000)) != -1) {
					zipOut.write(bytes, 0, length);
				}

				// Close the file and continue with next
				zipOut.closeEntry();
				bis.close();    
		        
			 }catch(FileNotFoundException fnf){throw new UncheckedIOException(fnf);} 
		 	  catch(IOException io){throw new UncheckedIOException(io);}   		  		  	 
		}
		 
		return zipOut;
	 }	

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast is erased, so the original throwable is thrown as is. The return type only lets
		// callers write "throw".
		throw (T) thrown;
	}
}
