/*
 * Drag-and-drop transfer for Label objects that packs the label text and id into a byte array and
 * unpacks them into a new Label on drop. The wire format is a 4-byte length, the text bytes, then
 * an 8-byte id. Both the encoding and decoding use the platform default charset, and the single
 * shared instance and the registered type id fix the native format name.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Label;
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

public class MenuLabelTransfer extends ByteArrayTransfer {
    
    /**
     * Registered once when the class loads, under the same name that getTypeNames returns.
     */
    private static final int typeId = registerType("label_obj_transfer"); //$NON-NLS-1$
    private static MenuLabelTransfer instance = new MenuLabelTransfer();
    private static ILog log = PluginActivator.getDefault().getLog();

    public static MenuLabelTransfer getInstance() {
        return instance;
    }

    @Override
    public void javaToNative(Object object, TransferData transferData) {

        if (!(isLabel(object)) || !isSupportedType(transferData)) {
            // DND.error throws, so a non-Label object or an unsupported type stops here.
            DND.error(DND.ERROR_INVALID_DATA);
        }
        Label label = (Label) object;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream writeOut = new DataOutputStream(out);
            // Example: text "Soup" gives 4 bytes, so the buffer is a 4-byte length of 4, the 4
            // text bytes and the 8-byte id, 16 bytes in all.
            byte[] buffer = label.getLabelText().getBytes();
            writeOut.writeInt(buffer.length);
            writeOut.write(buffer);
            writeOut.writeLong(label.getId());
            buffer = out.toByteArray();
            writeOut.close();           
            super.javaToNative(buffer, transferData);
        }
        catch (IOException ex) {
            Status status;
            status = new Status(
                    IStatus.ERROR,
                    "com.taldelin.dralevia.ui", ex.getMessage(), //$NON-NLS-1$
                    ex);
            log.log(status);
        }   
    }

    @Override
    public Object nativeToJava(TransferData transferData) {
        if (isSupportedType(transferData)) {
            byte[] buffer = (byte[]) super.nativeToJava(transferData);
            if (buffer == null)
                return null;
            // Returned as is if reading fails, so an IO error yields a blank Label rather than
            // null.
            Label rv = new Label();
            try {
                ByteArrayInputStream in = new ByteArrayInputStream(buffer);
                DataInputStream readIn = new DataInputStream(in);
                Label read = new Label();
                // The length prefix says how many text bytes to read before the id.
                int len = readIn.readInt();
                byte[] buffer2 = new byte[len];
                len = readIn.read(buffer2);
                // Decoded with the default charset, matching the encoding used when the label was
                // written.
                read.setLabelText(new String(buffer2));
                read.setId(readIn.readLong());
                // rv is replaced only after both the text and the id have been read.
                rv = read;
                readIn.close();
            }   
            catch (IOException ex) {
                Status status;
                status = new Status(
                        IStatus.ERROR,
                        "com.taldelin.dralevia.ui", ex.getMessage(), //$NON-NLS-1$
                        ex);
                log.log(status);
            }
            return rv;
        }
        return null;
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] { "label_obj_transfer" }; //$NON-NLS-1$
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { typeId };
    }
    
    private static boolean isLabel(Object object) { // NOPMD
        if (object == null) {
            return false;
        }
        if(object instanceof Label)
            return true;
        return false;
    }
    
    @Override
    protected boolean validate(Object object) {
        return isLabel(object);
    }
}
