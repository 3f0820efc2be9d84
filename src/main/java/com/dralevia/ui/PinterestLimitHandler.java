/*
 * Answers the API limit-exceeded callback by showing an OK/Cancel dialog through EditorManager and
 * returning that dialog's result code to the caller.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.pinterest.PinterestLimitExceedListener;
import com.taldelin.dralevia.ui.support2.EditorManager;

public class PinterestLimitHandler implements PinterestLimitExceedListener {

	/* (non-Javadoc)
	 * @see com.taldelin.dralevia.pinterest.PinterestLimitExceedListener#apiLimitExceeded()
	 */
	public int apiLimitExceeded() {
		return EditorManager.getInstance().showOkCancelDialog(true);
	}

}
