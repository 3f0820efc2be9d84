package com.taldelin.dralevia.core.model;

import java.util.List;

/**
 * A cook book: its DESCRIPTOR row (see AbstractDescriptor) plus the COOKBOOK row
 * (ID, PUBLISHER; DATE_PUBLISHED is not used). Its content is the list of its chapters (Folder).
 * productUuid identifies a cook book bought from the store (null for the user's own books).
 */
public class CookBook extends CookBookDescriptor {

	private String publisher;
	private String productUuid;
	private List<Content> content;

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getProductUuid() {
		return productUuid;
	}

	public void setProductUuid(String productUuid) {
		this.productUuid = productUuid;
	}

	public List<Content> getContent() {
		return content;
	}

	/**
	 * Stores the caller's list itself; getContent() exposes it as List<Content>, so only items of
	 * its real element type should be added.
	 */
	@SuppressWarnings("unchecked")
	public void setContent(List<? extends Content> content) {
		this.content = (List<Content>) content;
	}
}
