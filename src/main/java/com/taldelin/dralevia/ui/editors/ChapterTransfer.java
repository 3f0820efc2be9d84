/*
 * Drag-and-drop and clipboard transfer that carries a chapter Folder as just a title and an id.
 * javaToNative packs them into a byte array, which ByteArrayTransfer turns into native data.
 * nativeToJava reverses the packing into a new Folder with only those two fields set. Only Folder
 * objects that are not Categories are accepted, and I/O failures while packing or unpacking are
 * written to the plugin log instead of being thrown.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

/**
 * A Transfer class for a barebone Folder object (title and id).
 */
public class ChapterTransfer extends ByteArrayTransfer 
{

    private static final String TYPE_NAME = "chapter_obj_transfer";

    /**
     * Static initializers run in textual order, so the type is registered under TYPE_NAME before
     * the instance below is created. getTypeIds reports this id to SWT.
     */
    private static final int typeId = registerType(TYPE_NAME);

    // an instance is created when the class is loaded
    static
    {
        new ChapterTransfer();
    }

    /**
     * The log is fetched once from the plugin activator when the class loads.
     */
    private static ILog log = PluginActivator.getDefault().getLog();

    public void javaToNative(Object object, TransferData transferData) 
    {
        // DND.error throws an SWTException, so an invalid object or unsupported type never reaches
        // the cast below.
        if (!isChapterFolder(object) || !isSupportedType(transferData)) 
        {
            DND.error(DND.ERROR_INVALID_DATA);
        }

        Folder chapter = (Folder) object;

        try 
        {
            // write data to a byte array and then ask super to convert to pMedium
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream writeOut = new DataOutputStream(out);

            // The layout is a 4-byte length, the title bytes in the platform default charset, then
            // an 8-byte id. For example, a title "Soups" gives 4 + 5 + 8 = 17 bytes.
            byte[] buffer = chapter.getTitle().getBytes();
            writeOut.writeInt(buffer.length);
            writeOut.write(buffer);
            
            // the id is always required!
            writeOut.writeLong(chapter.getId());

            // The bytes are taken from out before the stream is closed. DataOutputStream writes
            // straight through to out, so nothing is held back.
            buffer = out.toByteArray();
            writeOut.close();

            super.javaToNative(buffer, transferData);
        }
        catch (IOException ex) 
        {
            Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", ex.getMessage(), ex);
            log.log(status);
        }
    }

    public Object nativeToJava(TransferData transferData) 
    {
        if (isSupportedType(transferData)) 
        {
            byte[] buffer = (byte[]) super.nativeToJava(transferData);
            if (buffer == null) 
            {
                return null;
            }

            // read buffer and return folder object
            Folder folder = new Folder();
            try 
            {         
                ByteArrayInputStream in = new ByteArrayInputStream(buffer);
                DataInputStream readIn = new DataInputStream(in);

                folder = new Folder();

                // Fields are read in the order they were written. A buffer too short for the
                // length or the id makes readInt or readLong throw EOFException, which is caught
                // below and yields null.
                int size = readIn.readInt();
                byte[] bytes = new byte[size];
                readIn.read(bytes);
                folder.setTitle(new String(bytes));

                folder.setId(readIn.readLong());

                readIn.close();
            } 
            catch (IOException ex) 
            {
                Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", ex.getMessage(), ex);
                log.log(status);
                folder = null;
            }
            return folder;
        }
        return null;
    }

    protected String[] getTypeNames() 
    {
        return new String[]{TYPE_NAME};
    }

    protected int[] getTypeIds() 
    {
        return new int[]{typeId};
    }


    /**
     * @param object the Object
     * @return true if and only if the object is a valid Chapter/Folder!
     */
    private static boolean isChapterFolder(Object object) 
    {
        if (object == null || !(object instanceof Descriptor)) 
        {
            return false;
        }

        // A Category that is also a Folder is rejected, so only plain chapter folders pass.
        if (object instanceof Folder && ! (object instanceof Category)) 
        {
            return true;
        }
        return false;
    }

    protected boolean validate(Object object) 
    {
        return isChapterFolder(object);
    }
}
