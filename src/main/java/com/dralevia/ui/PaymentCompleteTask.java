package com.dralevia.ui;

import com.taldelin.dralevia.ui.actions.OrderReceiptSender;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Delivers an order on the UI thread once the payment page reports it paid. The buyer's details
 * from the payment reply are put into an order, in the fields the receipt senders read, and the
 * order's sender is asked to deliver it.
 */
class PaymentCompleteTask implements Runnable {

	private final PaymentCompleteServlet servlet;
	private final String email;
	private final String name;
	private final String date;
	private final String address1;
	private final String address2;
	private final String state;
	private final String city;
	private final String country;
	private final String zip;
	private final String total;
	private final OrderReceiptSender sender;

	PaymentCompleteTask(PaymentCompleteServlet servlet, String email, String name, String date,
			String address1, String address2, String state, String city, String country, String zip,
			String total, OrderReceiptSender sender) {
		this.servlet = servlet;
		this.email = email;
		this.name = name;
		this.date = date;
		this.address1 = address1;
		this.address2 = address2;
		this.state = state;
		this.city = city;
		this.country = country;
		this.zip = zip;
		this.total = total;
		this.sender = sender;
	}

	@Override
	public void run() {
		ActiveContentHelper order = new ActiveContentHelper();

		// The reply carries one name; the first word is the first name, the rest the last name.
		String fullName = name == null ? "" : name.trim();
		int space = fullName.indexOf(' ');
		order.setName(space < 0 ? fullName : fullName.substring(0, space));
		order.setLabel(space < 0 ? "" : fullName.substring(space + 1).trim());
		// The receipt senders read the buyer's details from these fields, so each value must stay
		// in the same setter.
		order.setTitle(address1);
		order.setDescription(address2);
		order.setAuthor(city);
		order.setSource(state);
		order.setUrl(zip);
		order.setNote(country);
		order.setImagePath(email);
		order.setTag(date);
		// A missing or unparsable total gives a cost of 0; the order is still sent.
		double cost = 0;
		try {
			if (total != null) {
				cost = Double.parseDouble(total.trim());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		order.setRatio(cost);

		// With no active workbench window, the sender is given a null shell.
		Shell shell = null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			shell = window.getShell();
		}
		sender.sendOrder(order, shell);
	}
}
