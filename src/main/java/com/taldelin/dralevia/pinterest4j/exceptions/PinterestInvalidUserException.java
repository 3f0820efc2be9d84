package com.taldelin.dralevia.pinterest4j.exceptions;

/**
 * The Pinterest user (or board) asked for does not exist (HTTP 404).
 */
public class PinterestInvalidUserException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked like the other Pinterest errors; callers need not declare it.
	 */
	public PinterestInvalidUserException(String message) {
		super(message);
	}
}
