package com.taldelin.dralevia.ui.errors;

/**
 * Int error code constants. The package-private constructor limits instantiation to this package.
 */
public final class CaptureErrorCode {

	public static final int firstValue = 1;
	public static final int secondValue = 2;
	
	CaptureErrorCode()
	{
		
	}
}
