/*
 * Drag-and-drop transfer that sends a menu tree item between SWT widgets as the id of its
 * ingredient, encoded in a byte array. javaToNative checks the item, writes the id as one 8-byte
 * long, and passes the bytes to ByteArrayTransfer. nativeToJava reads that long back into a new
 * Ingredient, so the drop side gets only the id, not the original object. A single shared instance
 * and the registered type id tie both directions to the same native format name.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.ui.model.MenuTreeObject;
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
 * 
 * MenuItemTransfer is a drag/drop handler for menu tree view objects.
 *
 */

public class MenuItemTransfer extends ByteArrayTransfer {
    
    /**
     * Registered once when the class loads. The name must match the one returned by getTypeNames.
     */
    private static final int typeId = registerType("menuitem_obj_transfer"); //$NON-NLS-1$
    private static MenuItemTransfer instance = new MenuItemTransfer();
    /**
     * Taken from the plugin activator when the class loads, so the plugin must already be active.
     */
    private static ILog log = PluginActivator.getDefault().getLog();

    public static MenuItemTransfer getInstance() {
        return instance;
    }

    @Override
    public void javaToNative(Object object, TransferData transferData) {
        if (!isMenuItem(object) || !isSupportedType(transferData)) {
            // DND.error throws, so invalid data never reaches the cast below.
            DND.error(DND.ERROR_INVALID_DATA);
        }
        MenuTreeObject item = ((MenuTreeObject)object);
        Ingredient ingredient = item.getIngredient();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream writeOut = new DataOutputStream(out);
            // An ingredient without an id is sent as 0, so the drop side cannot tell it apart from
            // an id of 0.
            if(ingredient.getId() == null) {
                writeOut.writeLong(0);
            }
            else {
                writeOut.writeLong(ingredient.getId());
            }
            // DataOutputStream has no buffer of its own, so the 8 big-endian bytes are already in
            // the byte array before close.
            byte[] buffer = out.toByteArray();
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
            // Only the id is set on the returned ingredient; a drop handler that needs other
            // fields must look them up by this id.
            Ingredient rv = new Ingredient();
            try {
                ByteArrayInputStream in = new ByteArrayInputStream(buffer);
                DataInputStream readIn = new DataInputStream(in);
                rv.setId(readIn.readLong());
                readIn.close();
            }   
            catch (IOException ex) {
                Status status;
                status = new Status(
                        IStatus.ERROR,
                        "com.taldelin.dralevia.ui", ex.getMessage(), //$NON-NLS-1$
                        ex);
                log.log(status);
                // A read failure is logged and gives null, the same as an unsupported type or
                // empty data.
                return null;
            }
            return rv;
        }
        return null;
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] { "menuitem_obj_transfer" }; //$NON-NLS-1$
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { typeId };
    }
    
    private static boolean isMenuItem(Object object) { // NOPMD
        if (object == null) {
            return false;
        }

        if (object instanceof MenuTreeObject) {
            MenuTreeObject wrapper = (MenuTreeObject) object;
            // The instanceof test also rejects items whose ingredient is null.
            if (wrapper.getIngredient() instanceof Ingredient) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected boolean validate(Object object) {
        return isMenuItem(object);
    }
}
