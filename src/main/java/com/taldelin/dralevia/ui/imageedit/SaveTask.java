/*
 * Runnable that exports a temporary copy of the canvas image and stores its path in the dialog's
 * savedPath.
 */
package com.taldelin.dralevia.ui.imageedit;

import java.io.IOException;

	final class SaveTask implements Runnable{
		
		private EditImageDialog dialog;
		
		SaveTask(EditImageDialog dialog){
			
			this.dialog = dialog;
		}
		
		@Override
		public final void run(){
			
			try{
				this.dialog.savedPath = this.dialog.canvas.exportTempCopy();
			}
			catch(IOException exceptionIO){
				// On failure savedPath keeps the empty value set before the task ran, and the
				// dialog reports a failed save.
				exceptionIO.printStackTrace();
			}
		}
	}
