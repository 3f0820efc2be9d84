package com.taldelin.dralevia.ui.editors;

/**
 * UI-thread check run by the timeout thread. If the browser is alive and its page text contains
 * the error marker, it sets timedOut and stops all editor activity.
 */
class PinterestErrorCheck implements Runnable
{
	private PinterestTimeoutThread t;

	PinterestErrorCheck(PinterestTimeoutThread t)
	{
		this.t = t;
	}

	public void run()
	{
		// A disposed browser gives null here, which skips the check.
		String text = t.editor.browser.isDisposed() ? null : t.editor.browser.getText();
		if (text!=null)
		{
			if (text.contains("Pinterest - 404"))
			{
				t.timedOut = true;
				
				t.editor.stopAll();
			}
		}
	}
}
