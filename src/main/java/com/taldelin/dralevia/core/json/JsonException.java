package com.taldelin.dralevia.core.json;

/**
 * Thrown when JSON text cannot be parsed or a value is missing or of the wrong kind.
 * Unchecked, so it can be thrown from parsing code and caught where a caller cares.
 */
public class JsonException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JsonException(String message) {
		super(message);
	}

	/**
	 * Keeps the parse error as the cause so its detail is not lost.
	 */
	public JsonException(String message, Throwable cause) {
		super(message, cause);
	}
}
