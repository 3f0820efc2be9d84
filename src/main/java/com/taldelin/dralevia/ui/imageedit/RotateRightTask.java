/*
 * Runnable that rotates the dialog's canvas right; an IOException is printed rather than rethrown,
 * so editing can continue.
 */
package com.taldelin.dralevia.ui.imageedit;

import java.io.IOException;

	final class RotateRightTask implements Runnable{
		private EditImageDialog dialog;
		
		RotateRightTask(EditImageDialog dialog){
			this.dialog = dialog;
		}
		
		@Override
		public final void run(){
			try{
				this.dialog.canvas.rotateRight2();
			}catch(IOException exceptionIO){
				exceptionIO.printStackTrace();
			}
		}
	}
