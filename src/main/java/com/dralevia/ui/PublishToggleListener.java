package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditor;

/**
 * Publish button of the chapter and cookbook editors: switches the item between published and
 * private, or offers to create a cloud account when there is none (see PublishButtonListener).
 */
public class PublishToggleListener extends PublishButtonListener {

	/**
	 * Both constructors only pass the editor on. All behaviour comes from PublishButtonListener.
	 */
	public PublishToggleListener(ChapterEditor editor) {
		super(editor);
	}

	public PublishToggleListener(CookBookEditor editor) {
		super(editor);
	}
}
