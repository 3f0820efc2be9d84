/*
 * Delegates to PSVHandler.removeMedia with MediaType.IMAGE, so removing a photo shares its logic
 * with the video handler, which passes MediaType.VIDEO instead.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.MediaType;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Command handler for removing photo from recipe.
 * 
 */
public class RemovePhotoHandler extends AbstractHandler
{

    /**
     * {@inheritDoc}
     */
    @Override
    public Object execute(final ExecutionEvent event)
    {
        PSVHandler.removeMedia(MediaType.IMAGE);
        return null;
    }
}
