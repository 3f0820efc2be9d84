/*
 * Inserts an uploaded photo into a recipe editor by its URL; PhotoUploadTask hands it to
 * Display.syncExec so the editor is changed on the UI thread.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.editors.RecipeEditor;

class PhotoInsertRunnable implements Runnable {
	private final RecipeEditor editor;
	private final String imageUrl;
	private PhotoUploadTask owner;
	
	
	PhotoInsertRunnable(final PhotoUploadTask p, final RecipeEditor e, final String imageUrl) {
		this.owner = p;
		this.editor = e;
		this.imageUrl = imageUrl;
	}


	@Override
	public void run() {
		editor.insertPhoto(imageUrl);
	}
}
