package com.taldelin.dralevia.pinterest.api;

/**
 * A Pinterest user as the API describes it.
 */
public class PinterestUser {

	private String username;
	/**
	 * Named after the API's JSON keys so Gson fills them without mapping.
	 */
	private String first_name;
	private String last_name;

	public String getUsername() {
		return username;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}
}
