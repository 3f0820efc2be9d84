package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;

/**
 * Runnable that displays the failure message and text
 *
 * 
 */
class FbPostFailureRunnable implements Runnable
{
	/**
	 * The task that owns this runnable
	 */
	private FbPostTask owner;
	
	/**
	 * The message to display
	 */
	private final String message;
	
	/**
	 * Constructor
	 * @param owner
	 * @param errorMessage
	 */
	FbPostFailureRunnable(final FbPostTask owner, final String errorMessage)
	{
		this.owner = owner;
		this.message = errorMessage;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void run()
	{
        PluginActivator bundle = PluginActivator.getDefault();
        Image appImage = bundle.getImage("app");
        
        // The failure text is shown exactly as passed in. Only the title is looked up as a message
        // key.
        Dialogs.getInstance().showInfo(
                AppMessages.getMessage("post.failed.title"),
                message,
                appImage);
	}
}
