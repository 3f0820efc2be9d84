package com.taldelin.dralevia.core.model;

/**
 * A chapter of a cook book. Chapters are Folder objects (DESCRIPTOR rows of type CHAPTER whose
 * PARENT is the cook book).
 */
public interface Chapter {

	/** Id of the cook book the chapter belongs to. */
	Long getParentId();
}
