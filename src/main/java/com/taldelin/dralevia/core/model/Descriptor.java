package com.taldelin.dralevia.core.model;

/**
 * A DESCRIPTOR row of any kind (see AbstractDescriptor for the columns). Plain instances carry
 * only id, title, type and parent, e.g. in drag and drop transfers; the subclasses add the data
 * of each kind.
 */
public class Descriptor extends AbstractDescriptor {

	// transient: not serialised to JSON, a chapter and its cook book point at each other
	private transient Descriptor parentDescriptor;

	/** The kind of this descriptor, from its TYPE value; null when the type is unknown. */
	public DescriptorType getContentType() {
		// A null or unknown TYPE gives null, so callers must handle a missing kind.
		return DescriptorType.fromValue(getType());
	}

	public void setContentType(DescriptorType contentType) {
		// Null clears the type.
		setType(contentType == null ? null : Integer.valueOf(contentType.value()));
	}

	/** Same as getContentType(); a category built for a smart folder answers SMART_FOLDER. */
	public DescriptorType getDescriptorType() {
		return getContentType();
	}

	/** The loaded parent (the cook book of a chapter, the chapter of a recipe), if any. */
	public Descriptor getParentDescriptor() {
		return parentDescriptor;
	}

	public void setParentDescriptor(Descriptor parentDescriptor) {
		// Not in JSON and not kept by serialisation; it must be set again after loading.
		this.parentDescriptor = parentDescriptor;
	}
}
