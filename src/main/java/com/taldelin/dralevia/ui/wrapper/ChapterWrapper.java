package com.taldelin.dralevia.ui.wrapper;

import com.taldelin.dralevia.core.model.Folder;

import java.util.List;

/**
 * A chapter with the image URLs and recipe count shown for it on the cookbook page. The page
 * template reads the values through the getters.
 */
public class ChapterWrapper {

	/**
	 * All fields stay null or 0 until set; the template sees whatever was set last.
	 */
	private Folder folder;
	private List<String> images;
	/**
	 * Set by the caller, not counted from the folder, so it may differ from the folder's contents.
	 */
	private int recipesCount;

	public Folder getFolder() {
		return folder;
	}

	public void setFolder(Folder folder) {
		this.folder = folder;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public int getRecipesCount() {
		return recipesCount;
	}

	public void setRecipesCount(int recipesCount) {
		this.recipesCount = recipesCount;
	}
}
