/*
 * Runnable that loads Pinterest boards for one of two pages and turns failures into UI actions.
 * The constructor chooses the target: a feed page uses its static loadUserBoards, otherwise the
 * preference page loads boards for the given username. Auth failures reopen the login browser,
 * invalid users get an error notice, and other errors clear input, each through syncExec on the
 * default display.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.pinterest4j.exceptions.PinterestAuthException;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestInvalidUserException;

import org.eclipse.swt.widgets.Display;

class UserBoardsLoader implements Runnable {
	PinterestPreferencePage page;
	DraleviaRecipeFeedPreferencePage feedPage;
	private final String username;

	UserBoardsLoader(PinterestPreferencePage page, final String username) {
		this.page = page;
		this.username = username;
	}

	/** Loads the boards of the feed page's Pinterest user into its custom feed list. */
	UserBoardsLoader(DraleviaRecipeFeedPreferencePage feedPage) {
		this.feedPage = feedPage;
		this.username = null;
	}

	@Override
	public void run() {

		try {
			// The feed page is checked first, so page and username are used only by the
			// two-argument constructor's instances.
			if (feedPage != null)
				DraleviaRecipeFeedPreferencePage.loadUserBoards(feedPage);
			else
			page.loadBoardsForUser(username);
		} catch (PinterestAuthException ex) {
			// open the login dialog to authenticate again

			Display.getDefault().syncExec(new AuthBrowserOpener(this, username));
		} catch (PinterestInvalidUserException pluex) {

			Display.getDefault().syncExec(new InvalidUserNotifier(this));

		} catch (Exception ex) {
			ex.printStackTrace();

			Display.getDefault().syncExec(new ClearInputRunnable(this));

		}
	
	}
}
