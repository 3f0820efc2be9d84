/*
 * Intercepts each browser navigation in the live feed editor. With no captured pin, it fetches the
 * next one. An "/r/pin" location while pinIndex is 0 leads to a one-time login prompt, guarded by
 * promptPending and a stored preference flag. Any other location that is not "/r/pin" becomes the
 * captured pin's link; that navigation is cancelled and a LocationFollowThread moves on.
 */
package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.PinterestImportController;
import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.pinterestfeed.PinterestFeedManager;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.ui.PlatformUI;

class LiveFeedLocationListener implements LocationListener
{
	LiveFeedEditor editor;
	
	LiveFeedLocationListener(LiveFeedEditor editor)
	{
		this.editor = editor;
	}
	
	@Override
	public void changed(LocationEvent event)
	{
		
	}

	@Override
	public void changing(LocationEvent event)
	{
		if (editor.capturedPin!=null)
		{
			// Only pinIndex 0 takes the prompt path. Later "/r/pin" locations fall to the else
			// branch and are allowed through unchanged.
			if ((event.location.contains("/r/pin"))&&(editor.pinIndex==0))
			{
				if (!editor.promptPending)
				{
					// Set first, so any further navigations while the prompt is pending skip this
					// block and do nothing.
					editor.promptPending = true;
					
					// Once the import wizard has been seen, the capture is torn down and the
					// first-run dialog replaces the login prompt.
					if (PinterestImportController.hasSeenPinterestWizard())
					{
						// cancel
						editor.stopAll();
						editor.closeEditor2();
						editor.cancelTimer();
						
						PinterestFeedManager.showFirstRunDialog();
						
						return;
					}
					
					IPreferenceStore store = PlatformUI.getPreferenceStore();
					boolean status = store.getBoolean("live.feed.fetcher.prompt.status");
					
					// The flag is written true the first time the prompt is reached, so the login
					// dialog opens at most once per preference store; after that the navigation is
					// cancelled and the first-run dialog is shown.
					if (status)
					{
						// cancelled
						event.doit = false;
						
						editor.stopAll();
						
						PinterestFeedManager.showFirstRunDialog();
						
						return;
					}
					else
					{
						store.setValue("live.feed.fetcher.prompt.status", true);
					}
	
					PinterestLoginDialog dialog = new PinterestLoginDialog(editor.getSite().getShell(),true);
					
					LoginDialogCallback callback = new LoginDialogCallback(editor,dialog);
					
					dialog.setCallback(callback);
					
					// open
					dialog.open();
					
					// grab browser
					Browser browser = dialog.getBrowser();
					
					String redirect_uri = "https://api.pinterest.com/oauth/?response_type=code&redirect_uri=https://www.recipeapp.example/pinterest/api.php&client_id=YOUR_CLIENT_ID&scope=read_public,write_public&state=dralevia";
					
					// navigate to
					browser.setUrl(redirect_uri);

					// attach function
					new PatSaveFunction(browser,callback);
					
					return;
				}
				
			}
			else
			{
				// source
				String source = event.location;
				
				if (source.contains("/r/pin"))
				{
					return;
				}
				else
				{
					editor.capturedPin.setLink(source);
					
					// don't change
					event.doit = false;
					
					// Following continues on its own thread, so this listener returns to the
					// browser without waiting.
					new LocationFollowThread(this).start();
				}
				
			}
		}
		else
		{
			LiveFeedEditor.fetchNext(editor);
		}
	}
}
