/*
 * Delegates to PSVHandler.removeMedia with MediaType.VIDEO, so removing a video shares its logic
 * with the photo handler, which passes MediaType.IMAGE instead.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.MediaType;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Command handler for removing video from recipe.
 * 
 */
public class RemoveVideoHandler extends AbstractHandler
{

    /**
     * {@inheritDoc}
     */
    @Override
    public Object execute(final ExecutionEvent event)
    {
        PSVHandler.removeMedia(MediaType.VIDEO);
        return null;
    }
}
