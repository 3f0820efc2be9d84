package com.taldelin.dralevia.ui.help;

/**
 * Topics of the help buttons; TutorialVideoListener opens the tutorial video of each.
 */
public enum HelpTopic {
	/**
	 * A new topic also needs its video in TutorialVideoListener.
	 */
	RECIPE,
	SNAG_IT,
	SNIP_IT
}
