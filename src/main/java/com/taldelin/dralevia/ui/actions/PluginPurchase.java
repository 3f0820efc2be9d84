package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The Class PluginPurchase.
 */
public final class PluginPurchase extends OrderReceiptSender {

	/** The plugin file list. */
	String pluginFileList;
	
	/** The plugin name. */
	String pluginName;
	
	/** The log url. */
	private static String logUrl = "http://www.orders.example/log_order_plugin.php";
	
	/**
	 * Instantiates a new plugin purchase.
	 *
	 * @param _pluginFileList the plugin file list
	 * @param _pluginName the plugin name
	 */
	public PluginPurchase(String _pluginFileList, String _pluginName) {
		// pluginFileList is a comma-separated list of workspace file names, split in
		// PluginInstallWork.
		super();
		this.pluginFileList = _pluginFileList;
		this.pluginName = _pluginName;
	}

	/* (non-Javadoc)
	 * @see com.taldelin.dralevia.ui.actions.OrderReceiptSender#sendOrder(com.taldelin.dralevia.ui.support2.ActiveContentHelper, org.eclipse.swt.widgets.Shell)
	 */
	@Override
	public final void sendOrder(ActiveContentHelper order, Shell parentShell) {
		// A logging failure is dropped so the install still runs.
		try {
			postOrder(order, logUrl);
		} catch (Exception exc) {}
		
		Shell realParentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		// syncExec blocks until the install dialog closes, so the restart below happens only after
		// the files and emails are handled.
		Display.getDefault().syncExec(new PluginPurchaseRunnable(this, realParentShell, order));

		try {
			PlatformUI.getWorkbench().restart();
		} catch (Exception exc) {}
	}

	/* (non-Javadoc)
	 * @see com.taldelin.dralevia.ui.actions.OrderReceiptSender#getProductName()
	 */
	@Override
	public final String getProductName() {
		return pluginName;
	}

}
