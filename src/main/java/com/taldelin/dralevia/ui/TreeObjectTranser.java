package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag-and-drop transfer of bookshelf tree objects. Each object travels as its name and, when
 * it carries a descriptor, the descriptor's id, title and type; the receiver gets tree objects
 * holding such a descriptor.
 */
public final class TreeObjectTranser extends ByteArrayTransfer {

	/**
	 * Drag source and drop target find each other by this name, so both sides must use this same
	 * string.
	 */
	private static final String TYPE_NAME = "bookshelf-tree-object-format";

	/**
	 * registerType gives the platform format id for the name; getTypeIds hands it out.
	 */
	private static final int TYPE_ID = registerType(TYPE_NAME);

	private static final TreeObjectTranser INSTANCE = new TreeObjectTranser();

	private TreeObjectTranser() {
	}

	public static TreeObjectTranser getInstance() {
		return INSTANCE;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] {TYPE_ID};
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] {TYPE_NAME};
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		// Anything but a tree object array is ignored and no data is set.
		if (!(object instanceof BookshelfView.TreeObject[])) {
			return;
		}
		byte[] bytes = toByteArray((BookshelfView.TreeObject[]) object);
		// Null means writing failed, and nothing is handed to the platform then.
		if (bytes != null) {
			super.javaToNative(bytes, transferData);
		}
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		return bytes == null ? null : fromByteArray(bytes);
	}

	/**
	 * The objects as bytes: a count, then per object its name, a flag for a descriptor and the
	 * descriptor's id, title and type. Null when writing fails.
	 */
	public byte[] toByteArray(BookshelfView.TreeObject[] objects) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(objects.length);
			for (BookshelfView.TreeObject object : objects) {
				// writeUTF takes no null, so a null name travels as "" and arrives as "", not
				// null. A string over 65535 encoded bytes makes writeUTF throw, and the method
				// then returns null.
				out.writeUTF(object.getName() == null ? "" : object.getName());
				Object instance = object.getTypeInstance();
				// A descriptor without an id travels as a plain name, and the receiver gets a null
				// descriptor.
				boolean descriptor = instance instanceof Descriptor && ((Descriptor) instance).getId() != null;
				out.writeBoolean(descriptor);
				if (descriptor) {
					Descriptor d = (Descriptor) instance;
					out.writeLong(d.getId().longValue());
					out.writeUTF(d.getTitle() == null ? "" : d.getTitle());
					// A null type is sent as 0, so the receiver sees type 0.
					out.writeInt(d.getType() == null ? 0 : d.getType().intValue());
				}
			}
			out.close();
		} catch (IOException e) {
			return null;
		}
		return bytes.toByteArray();
	}

	/** Inverse of {@link #toByteArray(BookshelfView.TreeObject[])}; null when the bytes end early. */
	public BookshelfView.TreeObject[] fromByteArray(byte[] bytes) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		try {
			// Reads must follow the exact field order of toByteArray: count, then name, flag, id,
			// title and type.
			int count = in.readInt();
			BookshelfView.TreeObject[] objects = new BookshelfView.TreeObject[count];
			for (int i = 0; i < count; i++) {
				String name = in.readUTF();
				Descriptor descriptor = null;
				if (in.readBoolean()) {
					descriptor = new Descriptor();
					descriptor.setId(Long.valueOf(in.readLong()));
					descriptor.setTitle(in.readUTF());
					descriptor.setType(in.readInt());
				}
				objects[i] = new BookshelfView.TreeObject(name, descriptor);
			}
			return objects;
		} catch (IOException e) {
			return null;
		}
	}
}
