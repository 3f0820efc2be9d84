package com.taldelin.dralevia.core.model;

import java.util.List;

/**
 * A chapter of a cook book (DESCRIPTOR row of type CHAPTER, see AbstractDescriptor for the
 * columns). Its content is the list of its recipes (RecipeDescriptor), loaded by the service.
 */
public class Folder extends Descriptor implements Chapter {

	private List<Content> content;

	public Folder() {
		// Chapter type by default; Category calls this first, then replaces it with CATEGORY.
		setType(Integer.valueOf(DescriptorType.CHAPTER.value()));
	}

	public List<Content> getContent() {
		return content;
	}

	@SuppressWarnings("unchecked")
	public void setContent(List<? extends Content> content) {
		this.content = (List<Content>) content;
	}
}
