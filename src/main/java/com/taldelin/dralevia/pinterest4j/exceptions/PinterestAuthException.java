package com.taldelin.dralevia.pinterest4j.exceptions;

/**
 * The Pinterest API refused the access token (HTTP 401 or 403): the user has to authorize the
 * application again.
 */
public class PinterestAuthException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it passes through callers that do not declare it.
	 */
	public PinterestAuthException(String message) {
		super(message);
	}
}
