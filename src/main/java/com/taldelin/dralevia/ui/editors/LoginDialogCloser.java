/*
 * Closes the login dialog on the UI thread, but only if it exists and its shell is not disposed;
 * it calls disableAutoClose(false) before close.
 */
package com.taldelin.dralevia.ui.editors;

class LoginDialogCloser implements Runnable
{
	private LoginDialogCallback listener;

	LoginDialogCloser(LoginDialogCallback listener)
	{
		this.listener = listener;
	}

	public void run()
	{
		if (listener.dialog!=null)
		{
			if (!listener.dialog.getShell().isDisposed())
			{
				// close
				listener.dialog.disableAutoClose(false);
				listener.dialog.close();
			}
		}
	}
}
