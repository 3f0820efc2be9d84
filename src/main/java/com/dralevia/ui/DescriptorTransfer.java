package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

/**
 * This class is used to manage transferred data in DnD operations.
 */
public class DescriptorTransfer extends ByteArrayTransfer {

	private static DescriptorTransfer instance = new DescriptorTransfer();
	private static final int typeId = registerType("tree-transfer-format");

	public static DescriptorTransfer getInstance() {
		return instance;
	}

	private DescriptorTransfer() {
	}

	/**
	 * Inverse of writeDescriptors: an int count, then per descriptor id, UTF title and int type,
	 * plus, only for chapters and recipes, a flag and then a parent id when the flag is set.
	 * Returns null if the bytes end early.
	 */
	private Descriptor[] readDescriptors(byte[] bytes) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));

		try {
			int count = in.readInt();
			Descriptor[] descriptors = new Descriptor[count];

			for (int i = 0; i < count; i++) {
				Long id = in.readLong();
				String title = in.readUTF();
				int type = in.readInt();

				Descriptor descriptor = new Descriptor();

				descriptor.setId(id);
				descriptor.setTitle(title);
				descriptor.setType(type);

				// Must mirror the writer's condition exactly, or every later field is read from
				// the wrong offset.
				if (descriptor.getContentType() == DescriptorType.CHAPTER || descriptor.getContentType() == DescriptorType.RECIPE) {
					// A parent id follows only when the writer flagged it as present, so both
					// sides agree for the stream to stay aligned.
					if (in.readBoolean()) {
						descriptor.setParentId(in.readLong());
					}
				}

				descriptors[i] = descriptor;
			}

			return descriptors;
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * Method declared on Transfer
	 */
	protected int[] getTypeIds() {
		return new int[] {
				typeId
		};
	}

	/**
	 * Method declared on Transfer
	 */
	protected String[] getTypeNames() {
		return new String[] {
				"tree-transfer-format"
		};
	}

	/**
	 * Method declared on ByteArrayTransfer
	 */
	protected void javaToNative(Object object, TransferData transferData) {
		// Accepts only a List whose every element is a Descriptor; an empty list passes and
		// encodes as count 0.
		boolean valid = object != null && object instanceof List;

		if (valid) {
			List list = (List) object;
			for (Iterator itr = list.iterator(); itr.hasNext();) {
				if (!(itr.next() instanceof Descriptor)) {
					valid = false;
					break;
				}
			}
		}

		if (!valid || !isSupportedType(transferData)) {
			DND.error(DND.ERROR_INVALID_DATA);
		}

		// Reached only when valid, since DND.error throws.
		byte[] buffer = writeDescriptors((Descriptor[]) ((List) object).toArray(new Descriptor[0]));
		if (buffer != null) {
			super.javaToNative(buffer, transferData);
		}
	}

	/**
	 * Method declared on ByteArrayTransfer
	 */
	protected Object nativeToJava(TransferData transferData) {

		byte[] buffer = (byte[]) super.nativeToJava(transferData);
		// readDescriptors returns null on a truncated buffer, and the loop below then throws.
		Descriptor[] descriptors = readDescriptors(buffer);

		List list = new ArrayList();

		for (Descriptor descriptor : descriptors) {
			list.add(descriptor);
		}

		return list;
	}

	/**
	 * Writes the count first so the reader can size its array; returns null if the stream fails.
	 */
	private byte[] writeDescriptors(Descriptor[] descriptors) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(out);
		byte[] bytes = null;

		try {
			dataOut.writeInt(descriptors.length);

			for (int i = 0; i < descriptors.length; i++) {
				Descriptor descriptor = descriptors[i];

				dataOut.writeLong(descriptor.getId());
				dataOut.writeUTF(descriptor.getTitle());
				dataOut.writeInt(descriptor.getContentType().value());

				if (descriptor.getContentType() == DescriptorType.CHAPTER || descriptor.getContentType() == DescriptorType.RECIPE) {
					dataOut.writeBoolean(descriptor.getParentId() != null);
					if (descriptor.getParentId() != null) {
						dataOut.writeLong(descriptor.getParentId());
					}
				}
			}
			// Closing flushes the DataOutputStream so toByteArray sees every byte.
			dataOut.close();
			bytes = out.toByteArray();
		}
		catch (IOException e) {
			return null;
		}

		return bytes;
	}
}
