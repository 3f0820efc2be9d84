/*
 * Runnable for syncExec that shows the Pinterest error through EditorManager, passing false as its
 * flag.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.ui.support2.EditorManager;

class InvalidUserNotifier implements Runnable { 
	private UserBoardsLoader parent;
	InvalidUserNotifier(UserBoardsLoader userBoardsLoader) { 
		parent=userBoardsLoader;
	}

	public void run() {
		EditorManager.getInstance().showPinterestError(false);
	}
}
