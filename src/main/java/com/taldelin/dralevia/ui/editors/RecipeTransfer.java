/*
 * Converts a recipe descriptor to bytes for SWT drag and drop and back again. The encoding is a
 * 4-byte title length, then the title bytes in the platform default charset, then the 8-byte id. A
 * single shared instance is registered under one type name, and getTypeNames and getTypeIds both
 * report that name and id, so the drag source and the drop target must both use getInstance.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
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
 * Drag and drop transfer for a single recipe descriptor (title and id).
 */
public class RecipeTransfer extends ByteArrayTransfer {

	/**
	 * registerType maps the name to a platform type id; it uses the same string that getTypeNames
	 * returns.
	 */
	public final static int typeId = registerType("recipe_obj_transfer");
	/**
	 * The plugin activator is accessed when the class is first initialised, so the plugin must
	 * already be running.
	 */
	private static ILog log = PluginActivator.getDefault().getLog();
	private static RecipeTransfer instance = new RecipeTransfer(); 
	
	public static RecipeTransfer getInstance() {
		return instance;
	}

	@Override
	public void javaToNative (Object object, TransferData transferData) {
		// DND.error throws an SWTException, so null input, Menu objects and unsupported types
		// never reach the encoding below.
		if (!RecipeTransfer.isValidDescriptor (object) || !isSupportedType (transferData)){
			DND.error(DND.ERROR_INVALID_DATA);
		}
		
		RecipeDescriptor descriptor = (RecipeDescriptor) object;
		byte[] bytes=null;
		try {   
			// write data to a byte array and then ask super to convert to pMedium
			ByteArrayOutputStream out = new ByteArrayOutputStream ();
			DataOutputStream writeOut = new DataOutputStream(out);
			String title=descriptor.getTitle();
			// For example, title "Soup" with id 7 is written as the int 4, the four title bytes
			// and an 8-byte long, 16 bytes in all. Because the default charset is used, both ends
			// must share that charset.
			byte[] stitle=title.getBytes();
			writeOut.writeInt(stitle.length);
			writeOut.write(stitle);
			writeOut.writeLong(descriptor.getId());
			// The bytes are taken before close, which works because DataOutputStream writes
			// straight through to the byte array stream.
			bytes = out.toByteArray();
			writeOut.close();
		} catch (IOException e) {
			IStatus status=new Status(IStatus.ERROR,"com.taldelin.dralevia.ui",e.getMessage(),e);
			log.log(status);
			return;
		}
		super.javaToNative(bytes, transferData);
	}

	@Override
	public Object nativeToJava (TransferData transferData){
		Object obj=null;
		
		if (isSupportedType(transferData)) {
			// The superclass returns null when no data is available, and that null is passed back
			// to the caller.
			byte[] b = (byte[]) super.nativeToJava(transferData);
			if (b == null) return null;
			RecipeDescriptor descriptor=new RecipeDescriptor();
			try {   
				ByteArrayInputStream in=new ByteArrayInputStream(b);
				DataInputStream readIn = new DataInputStream(in);
				descriptor=new RecipeDescriptor();
				// Fields are read in the same order they were written: the length, then that many
				// title bytes, then the id.
				int size=readIn.readInt();
				byte[] s=new byte[size];
				readIn.read(s);
				String title=new String(s);
				descriptor.setTitle(title);
				descriptor.setId(readIn.readLong());
				obj=descriptor;
				readIn.close();
			} catch (IOException e) {
				IStatus status=new Status(IStatus.ERROR,"com.taldelin.dralevia.ui",e.getMessage(),e);
				log.log(status);				
				return null;
			}
		}
		
		return obj;
	}
	
	protected String[] getTypeNames (){
		return new String[]{"recipe_obj_transfer"};
	}
	
	protected int[] getTypeIds (){
		return new int[]{typeId};
	}

	private static boolean isValidDescriptor (Object object) {
		if (object == null) return false;
		if (object instanceof RecipeDescriptor) {
			// Menu objects are rejected even when they are also RecipeDescriptors.
			if(object instanceof Menu){
				return false;
			}
			return true;
		}
		else return false;
	}

	/**
	 * Applies the same check that javaToNative uses.
	 */
	protected boolean validate (Object object) {
		return isValidDescriptor (object);
	}
}
