/*
 * Eclipse command handler that passes the AUDIO media type to PSVHandler.removeMedia and returns
 * null; the removal itself is decided there.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Media;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class RemoveSoundHandler extends AbstractHandler {

	public static final String ID = "com.taldelin.dralevia.ui.commands.removeSoundHandler";
	
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		PSVHandler.removeMedia(Media.MediaType.AUDIO);
		return null;
	}

}
