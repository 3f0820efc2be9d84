/*
 * Json exception that also keeps the numeric capture error code and the message passed to its
 * constructor.
 */
package com.taldelin.dralevia.ui.errors;

import com.taldelin.dralevia.core.json.JsonException;

public final class CaptureException extends JsonException {

	private int code = 0;
	private String message = "";
	
	public CaptureException(int errorCode, String message ) {
		super(message);
		this.code = errorCode;
		this.message = message;
	}
	
}
