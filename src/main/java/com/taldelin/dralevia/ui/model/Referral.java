/*
 * Extends Register with a second, separate set of contact fields for a referred person: first and
 * last name, street, city, state, zip, phone, country and email. Every field is a plain string
 * that starts as null and is stored by its setter as given, with no validation, trimming or link
 * to the inherited fields.
 */
package com.taldelin.dralevia.ui.model;

public class Referral extends Register {

	private String reffirstname;
	private String reflastname;
	private String refstreet;
	private String refcity;
	private String refstate;
	private String refzip;
	/**
	 * Phone and zip are text, so leading zeros and formatting characters are kept.
	 */
	private String refphone;
	private String refcountry;
	private String refemail;

	public String getReffirstname() {
		return reffirstname;
	}

	public void setReffirstname(String reffirstname) {
		this.reffirstname = reffirstname;
	}

	public String getReflastname() {
		return reflastname;
	}

	public void setReflastname(String reflastname) {
		this.reflastname = reflastname;
	}

	public String getRefstreet() {
		return refstreet;
	}

	public void setRefstreet(String refstreet) {
		this.refstreet = refstreet;
	}

	public String getRefcity() {
		return refcity;
	}

	public void setRefcity(String refcity) {
		this.refcity = refcity;
	}

	public String getRefstate() {
		return refstate;
	}

	public void setRefstate(String refstate) {
		this.refstate = refstate;
	}

	public String getRefzip() {
		return refzip;
	}

	public void setRefzip(String refzip) {
		this.refzip = refzip;
	}

	public String getRefphone() {
		return refphone;
	}

	public void setRefphone(String refphone) {
		this.refphone = refphone;
	}

	public String getRefcountry() {
		return refcountry;
	}

	public void setRefcountry(String refcountry) {
		this.refcountry = refcountry;
	}

	public String getRefemail() {
		return refemail;
	}

	public void setRefemail(String refemail) {
		this.refemail = refemail;
	}

	
	
}
