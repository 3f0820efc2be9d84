/*
 * Runnable that rotates the dialog's canvas left; an IOException is printed rather than rethrown,
 * so editing can continue.
 */
package com.taldelin.dralevia.ui.imageedit;

import java.io.IOException;

	final class RotateLeftTask implements Runnable{
		
		private EditImageDialog dialog;
		
		RotateLeftTask(EditImageDialog dialog){
			this.dialog = dialog;
		}
		
		@Override
		public final void run(){
			try{
				this.dialog.canvas.rotateLeft2();
				
			}catch(IOException exceptionIO){
				exceptionIO.printStackTrace();
			}
		}
	}
