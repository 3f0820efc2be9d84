/*
 * Stand-in for the program's billing library (Stripe payments): a billing customer, with the card
 * sent at creation (source) and the cards on file (sources).
 */
package com.taldelin.dralevia.payment;

import java.util.ArrayList;
import java.util.List;

public class Customer {

	private String id;
	private String email;
	private String description;
	private Card source;
	private final Sources sources = new Sources();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSource(Card source) {
		this.source = source;
	}

	Card getSource() {
		return source;
	}

	public Sources getSources() {
		return sources;
	}

	/**
	 * The cards on file for a customer.
	 */
	public static class Sources {

		private final List<Card> data = new ArrayList<Card>();

		public List<Card> getData() {
			return data;
		}

		public int getTotal_count() {
			return data.size();
		}
	}
}
