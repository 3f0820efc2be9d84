/*
 * Holds the details a user enters to register the product, as plain get/set pairs that share no
 * state. Each getter returns exactly what its setter last stored: nothing is checked, trimmed or
 * formatted, so null, empty or malformed values pass straight through to whatever reads them.
 */
package com.taldelin.dralevia.ui.model;

/**
 * A product registration: the person's name, postal address, phone, country and e-mail address.
 * All fields start null.
 */
public class Register {

	private String firstname;
	private String lastname;
	private String street;
	private String city;
	private String state;
	/**
	 * Zip and phone are text rather than numbers, so leading zeros and characters such as "+" or
	 * spaces stay as typed.
	 */
	private String zip;
	private String phone;
	private String country;
	private String email;

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
