/*
 * Unpacks a zip archive into the workspace folder while reporting progress. A first pass over the
 * entries counts them to size the monitor task. A second pass creates directories and copies each
 * file entry through copyStream. Success marks the application for restart, while any I/O failure
 * is logged and gives a false result.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Extracts the entries of a zip file into the workspace folder.
 */

public class ZipExtractor
{
    private static ILog log = PluginActivator.getDefault().getLog();
    
    public static boolean extractZip(String zipFileName, IProgressMonitor monitor, String label)
    {
        ZipFile file              = null;
        Enumeration entries       = null;
        ZipEntry entry            = null;
        int size                  = 0;
        
        // Any earlier task on the monitor is ended before a new one is begun, sized to the entry
        // count.
        monitor.done();
        
        try
        {    
            file = new ZipFile(zipFileName);
            entries = file.entries();
            
            // Counting pass: e.g. an archive with 2 folder entries and 8 file entries gives 10
            // units, and one unit is worked per entry.
            while(entries.hasMoreElements())
            {
                entries.nextElement();
                size++;
            }
            
            monitor.beginTask("", size);
            
            /* re-define the enumerators here */
            entries = file.entries();
            
            while(entries.hasMoreElements())
            {
                entry = (ZipEntry) entries.nextElement();
                if(monitor != null) monitor.setTaskName(label);
                
                String fileName = entry.getName();
                System.err.println("Extracting file: " + fileName);
                
                // Backslashes in entry names become the platform separator, so nested paths
                // resolve as folders.
                if(fileName.contains("\\")) fileName = fileName.replace("\\", File.separator);
                // The entry name is appended directly, so WORKSPACE_FOLDER_PATH must end in a
                // separator.
                File outFile = new File(FileLocations.WORKSPACE_FOLDER_PATH + fileName);
                
                // refuse entries that would be written outside the workspace folder
                String workspacePath = new File(FileLocations.WORKSPACE_FOLDER_PATH).getCanonicalPath() + File.separator;
                // Canonical paths resolve ".." and links. For example, an entry named ../x
                // resolves outside the folder and throws, and the method returns false, leaving
                // earlier entries already extracted.
                if(!outFile.getCanonicalPath().startsWith(workspacePath))
                {
                    throw new IOException("Zip entry outside of the workspace folder: " + fileName);
                }
                
                if(entry.isDirectory())
                {
                    FileUtils.forceMkdir(outFile);
                    monitor.worked(1);
                    continue;
                }
                
                // check to see if the directory exists
                if(outFile.getParentFile().exists() == false)
                {
                    // Parent folders are created for file entries even when the archive holds no
                    // directory entry for them.
                    FileUtils.forceMkdir(outFile.getParentFile());
                }
                
                // copyStream closes both streams. Directory entries were handled above, so only
                // file entries reach this point.
                copyStream(file.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(FileLocations.WORKSPACE_FOLDER_PATH + fileName)));
                monitor.worked(1);
            }
            
            file.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            Status s = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
            log.log(s);
            return false;
        }
        
        // This is reached only after every entry has been extracted without an I/O error.
        ApplicationWorkbenchAdvisor.restartPending = true;
        return true;
    }
    
    private static void copyStream(InputStream in, OutputStream out)
            throws IOException
    {
        // Copies in 1 KB chunks until read returns -1, then closes both streams.
        byte[] buffer = new byte[1024];
        int len;
        
        while((len = in.read(buffer)) >= 0)
        {
            out.write(buffer, 0, len);
        }
        
        in.close();
        out.close();
    }
    
    
}
