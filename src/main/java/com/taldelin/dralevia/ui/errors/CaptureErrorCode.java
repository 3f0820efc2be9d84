package com.taldelin.dralevia.ui.errors;

/**
 * Int error code constants. The package-private constructor limits instantiation to this package.
 */
public final class CaptureErrorCode {

	public static final int firstValue = 1;
	public static final int secondValue = 2;
	/** Code of a capture the server answered with a failure code or an unsupported data version. */
	public static final int SERVER_REJECTED = firstValue;
	/** Code of a capture whose recipe data could not be read. */
	public static final int PARSE_FAILED = secondValue;
	
	CaptureErrorCode()
	{
		
	}
}
