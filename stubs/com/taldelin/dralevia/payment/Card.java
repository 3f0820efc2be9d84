/*
 * Stand-in for the program's billing library (Stripe payments): a payment card with its billing
 * address, as sent with a customer.
 */
package com.taldelin.dralevia.payment;

public class Card {

	private String name;
	private String number;
	private String exp_month;
	private String exp_year;
	private String cvc;
	private String address_line1;
	private String address_line2;
	private String address_city;
	private String address_state;
	private String address_zip;
	private String address_country;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setExp_month(String exp_month) {
		this.exp_month = exp_month;
	}

	public void setExp_year(String exp_year) {
		this.exp_year = exp_year;
	}

	public void setCvc(String cvc) {
		this.cvc = cvc;
	}

	public String getAddress_line1() {
		return address_line1;
	}

	public void setAddress_line1(String address_line1) {
		this.address_line1 = address_line1;
	}

	public String getAddress_line2() {
		return address_line2;
	}

	public void setAddress_line2(String address_line2) {
		this.address_line2 = address_line2;
	}

	public String getAddress_city() {
		return address_city;
	}

	public void setAddress_city(String address_city) {
		this.address_city = address_city;
	}

	public String getAddress_state() {
		return address_state;
	}

	public void setAddress_state(String address_state) {
		this.address_state = address_state;
	}

	public String getAddress_zip() {
		return address_zip;
	}

	public void setAddress_zip(String address_zip) {
		this.address_zip = address_zip;
	}

	public String getAddress_country() {
		return address_country;
	}

	public void setAddress_country(String address_country) {
		this.address_country = address_country;
	}
}
