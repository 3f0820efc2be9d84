/*
 * Completes the upgrade purchase. It logs the order, then uses the UI thread to run an
 * UpgradeRunnable, which shows progress, performs the upgrade work and restarts the workbench.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The Class DraleVia12Upgrade.
 */
public final class DraleVia12Upgrade extends OrderReceiptSender {
	
	/** The log url. */
	private static String logUrl = "http://www.orders.example/log_order_dralevia_12_updgade.php";
	
	/**
	 * Instantiates a new cook n12 upgrade.
	 */
	public DraleVia12Upgrade() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.taldelin.dralevia.ui.actions.OrderReceiptSender#sendOrder(com.taldelin.dralevia.ui.support2.ActiveContentHelper, org.eclipse.swt.widgets.Shell)
	 */
	@Override
	public final void sendOrder(ActiveContentHelper order, Shell parentShell) {
		// A logging failure is ignored so the upgrade still proceeds.
		try {
			postOrder(order, logUrl);
		} catch (Exception exc) {}
		
		Shell realParentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		// syncExec blocks until the runnable, including its restart request, has finished on the
		// UI thread.
		Display.getDefault().syncExec(new UpgradeRunnable(this, realParentShell, order));
	}
	
	/* (non-Javadoc)
	 * @see com.taldelin.dralevia.ui.actions.OrderReceiptSender#getProductName()
	 */
	@Override
	public final String getProductName() {
		return "Cook'n12 Upgrade";
	}
}
