/*
 * Command handler that starts an audio media upload through PSVHandler.uploadMedia and returns
 * null, because the command yields no value.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Media;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

@SuppressWarnings("restriction")
public class AddSoundHandler extends AbstractHandler {
	
	public static final String ID = "com.taldelin.dralevia.ui.commands.addSoundHandler";

	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		PSVHandler.uploadMedia(Media.MediaType.AUDIO);
		
		return null;
	}

}
