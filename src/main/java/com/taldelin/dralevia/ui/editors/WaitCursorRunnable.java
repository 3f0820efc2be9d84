package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/** prepares a wait cursor and runs the recipe deletion on the display thread */
class WaitCursorRunnable implements Runnable {
		
		/**
		 * The shell and cursor are captured when the object is built, so an active workbench
		 * window must exist then.
		 */
		final Shell shell;
		final Cursor waitCursor;	
		
		/** the containing listener */
		ChapterEditor.DeleteButtonSelectionListenerAdp listener;
		
		/** the constructor */
		WaitCursorRunnable(ChapterEditor.DeleteButtonSelectionListenerAdp l) {
			this.listener = l;
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			// The cursor is created here and is never disposed in the code shown.
			waitCursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
		}
		
		/** runs the delete operation */
		public void run() {
			// syncExec blocks until the deletion has finished on the display thread.
			Display.getDefault().syncExec(new RecipeDeleteRunnable(this));
		}
	}
