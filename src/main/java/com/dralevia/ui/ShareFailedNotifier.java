/*
 * Runnable that GPlusShareTask.failed passes to syncExec; it shows the failure message in an info
 * box with a fixed title and the app image.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;

class ShareFailedNotifier implements Runnable{

	private final String message ;
	private GPlusShareTask shareTask;

	ShareFailedNotifier(GPlusShareTask shareTask,String message){
		this.shareTask = shareTask;
		this.message=message;
	}
	@Override
	public void run() {
	final Image mImage = PluginActivator.getDefault().getImage("app");
	Dialogs.getInstance().showInfo(AppMessages.getMessage("google.plus.post.failed"), message, mImage);
	}
}
