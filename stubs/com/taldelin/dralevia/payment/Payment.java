/*
 * Stand-in for the program's billing library (Stripe payments). It answers unpaid: customers and
 * their cards are kept in memory as sent, and every charge is declined, so no customer ever pays.
 */
package com.taldelin.dralevia.payment;

import com.stripe.exception.CardException;
import com.stripe.exception.InvalidRequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Payment {

	private static final Map<String, Customer> customers = new HashMap<String, Customer>();

	/**
	 * Keeps the customer, with the card it was sent with on file. A customer id that is kept
	 * already is refused with "Customer already exists.".
	 */
	public static synchronized Customer createCustomer(Customer customer) throws InvalidRequestException {
		if (customers.containsKey(customer.getId())) {
			throw new InvalidRequestException("Customer already exists.", "id", null, null, 400, null);
		}
		if (customer.getSource() != null) {
			customer.getSources().getData().add(customer.getSource());
		}
		customers.put(customer.getId(), customer);
		return customer;
	}

	/**
	 * The kept customer with this id, or null.
	 */
	public static synchronized Customer getCustomer(String id) {
		return customers.get(id);
	}

	public static synchronized List<Card> getCardsForCustomer(String id) throws InvalidRequestException {
		return new ArrayList<Card>(find(id).getSources().getData());
	}

	public static synchronized void addCardToCustomer(Customer customer, Card card) throws InvalidRequestException {
		find(customer.getId()).getSources().getData().add(card);
	}

	/**
	 * Replaces the cards on file with this card.
	 */
	public static synchronized void updateCardOnCustomer(Customer customer, Card card) throws InvalidRequestException {
		List<Card> cards = find(customer.getId()).getSources().getData();
		cards.clear();
		cards.add(card);
	}

	/**
	 * Declines every charge: this build takes no payments.
	 */
	public static void charge(Charge charge) throws CardException {
		throw new CardException("Your card was declined: this build takes no payments.", null, null, null,
				"generic_decline", null, 402, null);
	}

	private static Customer find(String id) throws InvalidRequestException {
		Customer customer = customers.get(id);
		if (customer == null) {
			throw new InvalidRequestException("No such customer: " + id, "id", null, null, 404, null);
		}
		return customer;
	}
}
