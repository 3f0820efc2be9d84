/*
 * Stand-in for the outside PDF viewer plug-in: the print-billing listener of a professional print
 * order. It answers unpaid: it carries the cost it was given, and completing the purchase releases
 * nothing, because the stand-in viewer has no paid print service.
 */
package de.vonloesch.pdf4eclipse.oneflow.billing;

public class PrintBillingListener {

	private final String cost;

	public PrintBillingListener(String cost) {
		this.cost = cost;
	}

	public String getCost() {
		return cost;
	}

	public void completePurchase() {
		System.out.println("Print purchase of " + cost + " not fulfilled: the PDF viewer is a stand-in without a paid print service");
	}
}
