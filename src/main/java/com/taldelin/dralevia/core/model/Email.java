package com.taldelin.dralevia.core.model;

/**
 * An address of the mailing list recipes are sent to. Maps to EMAIL_SETUP (ID, NAME, EMAIL_ID):
 * emailId is the address.
 */
public class Email {

	private Long id;
	private String emailId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEmailId() {
		return emailId;
	}

	/**
	 * Stored as given; nothing here checks the address format.
	 */
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
}
