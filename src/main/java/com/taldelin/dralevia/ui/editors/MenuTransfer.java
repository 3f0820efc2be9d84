/*
 * Carries a menu or recipe entry through SWT drag-and-drop or the clipboard as bytes under a
 * custom format. javaToNative writes an int length, the title bytes in the default charset and a
 * long id, then hands the buffer to ByteArrayTransfer; nativeToJava reads that layout back into a
 * new Menu. The format name and its registered id are paired through getTypeNames and getTypeIds,
 * and validate admits only Menu objects.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.support.PlatformSupport;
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

public class MenuTransfer extends ByteArrayTransfer {

    private static final String typeName = "menu_obj_transfer";
    /**
     * Registers the format name with the platform once, when the class loads; the returned id is
     * what getTypeIds reports and what isSupportedType checks against.
     */
    private static final int menuObjTypeId = registerType(typeName);
    private static ILog       log          = PluginActivator.getDefault().getLog();

    static {
        new MenuTransfer();
    }

    @Override
    public void javaToNative(Object obj, TransferData transferData) {

        // A Menu offered on a format this transfer does not support fails here and, being neither
        // null nor a plain RecipeDescriptor, ends in the last branch.
        if (this.isMenu(obj) && this.isSupportedType(transferData)) {
            Menu header = (Menu) obj;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream      os  = new DataOutputStream(out);
                byte[]                buff;

                // For the title "Soup" under an ASCII-compatible default charset this writes 4,
                // then 4 title bytes, then the 8-byte id, giving a 16-byte buffer.
                buff = header.getTitle().getBytes();
                os.writeInt(buff.length);
                os.write(buff);

                os.writeLong(header.getId());

                byte[] buffer = out.toByteArray();
                os.close();
                super.javaToNative(buffer, transferData);
            } catch (IOException e) {
                IStatus status = new Status(
                        IStatus.ERROR,
                        "com.taldelin.dralevia.ui",
                        e.getMessage(),
                        e
                );
                log.log(status);
            }
        } else if (obj == null) {
            // nothing to transfer for a null object
        } else if (obj instanceof RecipeDescriptor && !(obj instanceof Menu)) {
            // Uses the same layout as the Menu branch, so the receiver cannot tell the two apart
            // and decodes either one as a Menu.
            RecipeDescriptor header = (RecipeDescriptor) obj;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream      os  = new DataOutputStream(out);
                byte[]                buff;

                buff = header.getTitle().getBytes();
                os.writeInt(buff.length);
                os.write(buff);

                os.writeLong(header.getId());

                byte[] buffer = out.toByteArray();
                os.close();
                super.javaToNative(buffer, transferData);
            } catch (IOException e) {
                IStatus status = new Status(
                        IStatus.ERROR,
                        "com.taldelin.dralevia.ui",
                        e.getMessage(),
                        e
                );
                log.log(status);
            }
        } else {
            // Objects of any other type are reported through DND.error only on Windows; elsewhere
            // the call returns without transferring anything.
            if (PlatformSupport.isWin()) {
                // report unsupported data
                DND.error(DND.ERROR_INVALID_DATA);
            }
        }
    }

    @Override
    public Object nativeToJava(TransferData transferData) {

        if (!this.isSupportedType(transferData)) {
            return null;
        }

        // The superclass yields the raw bytes written by javaToNative, or null when the platform
        // has nothing for this format.
        byte[] buffer = (byte[]) super.nativeToJava(transferData);
        if (buffer == null) {
            return null;
        }

        Menu ref = new Menu();
        try {
            ByteArrayInputStream in         = new ByteArrayInputStream(buffer);
            DataInputStream      is         = new DataInputStream(in);
            Menu                 header     = new Menu();
            // The leading int sizes the title array, so the reads must follow the write order:
            // length, title, id.
            byte[]               titleBytes = new byte[is.readInt()];
            is.read(titleBytes);
            header.setTitle(
                    new String(titleBytes));
            header.setId(
                    is.readLong());
            ref = header;
            is.close();

        } catch (IOException e) {
            IStatus status = new Status(
                    IStatus.ERROR,
                    "com.taldelin.dralevia.ui",
                    e.getMessage(),
                    e
            );
            log.log(status);
            return null;
        }
        return ref;
    }

    @Override
    protected String[] getTypeNames() {
        // Names and ids are matched by position, so this array and the one from getTypeIds must
        // stay in the same order.
        return new String[] { typeName };
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { menuObjTypeId };
    }

    private static boolean isMenu(Object object) {
        if (object == null || !(object instanceof Menu)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean validate(Object object) {
        // Accepts only non-null Menu instances; a RecipeDescriptor that is not a Menu fails this
        // check.
        return isMenu(object);
    }
}
