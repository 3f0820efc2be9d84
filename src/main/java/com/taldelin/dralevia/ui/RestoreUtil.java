package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RestoreUtil {

	private static ILog logger = PluginActivator.getDefault().getLog();

    @SuppressWarnings("deprecation")
	public static boolean restoreData(String inputFileName, IProgressMonitor monitor, String saveDialogText){
		
        boolean status = true;
        
        monitor.done();
        
        try {
            ZipFile zipFile = new ZipFile(inputFileName);
            
            Enumeration entries = zipFile.entries();
            
            // count the number of entries for use in determining progress
            // this is a terrible way to do it.
            int count = 0;
            // The entries are walked once just to count them, because the monitor needs the total
            // before any work is reported.
            while (entries.hasMoreElements()) {
                entries.nextElement();
                count++;
            }
            
            // this marks the length of the progress bar
            monitor.beginTask("", count);
            
            entries = zipFile.entries();
            
            while(entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                
                if (monitor != null) {
                	monitor.setTaskName(saveDialogText);
                }
              
                String name = entry.getName();
                System.err.println("Extracting file: " + name);
                
                String fileName = name;
                
                // Entries holding two or more separators get one directory level made here; the
                // parent of every output file is made in full below, once the entry has passed the
                // workspace check.
                int firstIndex = fileName.indexOf(File.separator);
                int lastIndex = fileName.lastIndexOf(File.separator);
                
                if (firstIndex != lastIndex) {
                	// get rid of the filename at the end of the string
                	// and create the directory
                	String dirName = fileName.substring(0, lastIndex);
                	
                	File f = new File(FileLocations.WORKSPACE_FOLDER_PATH + dirName);
                	if (!f.exists()) {
                		f.mkdir();
                	}
                }
                
                // Entries written with backslashes are normalised to the platform separator before
                // the path is resolved and written.
                if (name.contains("\\")) {
                	name = name.replace("\\", File.separator);
                }
               
               // skip entries that would be written outside the workspace folder
               File outFile = new File(FileLocations.WORKSPACE_FOLDER_PATH + name);
               // The trailing separator keeps a sibling folder whose name merely begins with the
               // workspace folder's name from passing the prefix test; entries that resolve
               // outside are still counted as worked.
               String workspacePath = new File(FileLocations.WORKSPACE_FOLDER_PATH).getCanonicalPath() + File.separator;
               if (!outFile.getCanonicalPath().startsWith(workspacePath)) {
                   monitor.worked(1);
                   continue;
               }
               
               if (entry.isDirectory()) {
                   outFile.mkdirs();
                   monitor.worked(1);
                   continue;
               }
               File parentDir = outFile.getParentFile();
               if (parentDir != null && !parentDir.exists()) {
                   parentDir.mkdirs();
               }
               
               copyInputStream(zipFile.getInputStream(entry),
                       new BufferedOutputStream(new FileOutputStream(FileLocations.WORKSPACE_FOLDER_PATH + name)));
               
               // update the task monitor progress bar
               monitor.worked(1);
            }
            
            zipFile.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            IStatus detailStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", ioe.getMessage(), ioe);
            logger.log(detailStatus);
            return false;
        }
        
        // Set only when every entry was processed without an IOException; any such failure returns
        // false before this point.
        ApplicationWorkbenchAdvisor.restartByApplication = true;
        
        return status;
    }

    /**
     * Copies until end of stream and closes both streams, but only on success; an IOException
     * leaves them open.
     */
    private static void copyInputStream(InputStream in, OutputStream out)
     throws IOException
    {
		byte[] buffer = new byte[1024];
		int len;
		
		// read returns -1 at the end; a zero-length read just writes nothing and loops again.
		while((len = in.read(buffer)) >= 0)
		    out.write(buffer, 0, len);
		
		in.close();
		out.close();
    }
}
