package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.help.HelpTopic;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 
 * listens to help button topics and convey user to appropriate tutorial video.
 * 
 * 
 */
public final class TutorialVideoListener extends SelectionAdapter {
	
	/** The help topic where user clicked help button. */
	private HelpTopic source;

	/**
	 * default constructor.
	 * 
	 * @param topic source of event.
	 */
	public TutorialVideoListener(final HelpTopic topic) {
		this.source = topic;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void widgetSelected(final SelectionEvent event) {
		String video = null;
		// Topics with no case leave video null and return without opening anything.
		switch (source) {
		case RECIPE:
			video = "https://www.youtube.com/watch?v=dQ1fc1h2gkU";
			break;
		case SNAG_IT:
			video = "https://www.youtube.com/v/aOEOZY90tZ8%26hl=en%26fs=1%26rel=0%26autoplay=1";
			break;
		case SNIP_IT:
			// The trailing space and the start time in the fragment are passed through unchanged.
			video = "https://youtu.be/AXQy4Azatc8#t=34s ";
			break;
		}
		
		if (video == null) {
			return;
		}

		// On Mac the video opens in an internal browser page; elsewhere it opens in the system
		// browser.
		if (PlatformSupport.isMac()) {
			EditorManager em = EditorManager.getInstance();
			em.findOrOpenBrowserPage(video);
		} else {
			AppMaintenance.openInSystemBrowser(video);
		}
	}
}
