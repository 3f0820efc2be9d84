/*
 * Command handler that starts an image upload through PSVHandler.uploadMedia with MediaType.IMAGE
 * and returns null as its result.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.MediaType;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

public class AddPhotoHandler extends AbstractHandler {
   
   public Object execute(ExecutionEvent event) {
      PSVHandler.uploadMedia(MediaType.IMAGE);
      return null;
   }

}
