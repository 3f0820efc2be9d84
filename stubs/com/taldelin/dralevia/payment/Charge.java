/*
 * Stand-in for the program's billing library (Stripe payments): a charge to a customer, with the
 * amount in cents.
 */
package com.taldelin.dralevia.payment;

public class Charge {

	private String amount;
	private String currency;
	private String customer;
	private String description;

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
