/*
 * Runnable that crops the dialog's canvas to its current selection; an IOException is printed
 * rather than rethrown, so the dialog stays open.
 */
package com.taldelin.dralevia.ui.imageedit;

import java.io.IOException;

	final class CropTask implements Runnable{
		
		private EditImageDialog dialog;
		
		CropTask(EditImageDialog dialog){
			
			this.dialog = dialog;
		}
		
		@Override
		public final void run(){
			try{ 
				this.dialog.canvas.cropSelection(); 
			}
			catch(IOException exceptionIO){
				exceptionIO.printStackTrace();
			}
		}
	}
