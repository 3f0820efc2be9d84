/*
 * Command handler that starts a video upload through PSVHandler.uploadMedia with MediaType.VIDEO
 * and returns null as its result.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.MediaType;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

public class AddVideoHandler extends AbstractHandler {
   
   public Object execute(ExecutionEvent event) {
      PSVHandler.uploadMedia(MediaType.VIDEO);
      return null;
   }

}
