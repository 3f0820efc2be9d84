package com.taldelin.dralevia.ui.search;

/**
 * A search could not be run or its result pages could not be built, e.g. because a page URL is
 * malformed.
 */
public class SearchException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause may be null, as SearchSessionFactory passes when there is no underlying error.
	 */
	public SearchException(String message, Throwable cause) {
		super(message, cause);
	}
}
