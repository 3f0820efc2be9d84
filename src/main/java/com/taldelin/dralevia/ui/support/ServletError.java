/*
 * Pairs each servlet error kind with its HTML page text, taken from ServletErrorMessages when the
 * enum constants are created.
 */
package com.taldelin.dralevia.ui.support;

public enum ServletError
{
	GENERAL_ERROR(ServletErrorMessages.generalErrorPage), SINGLE_PARAM_ERROR(ServletErrorMessages.singleParamErrorPage);

	private final String message;

	ServletError(String message)
	{
		this.message = message;
	}

	public final String getMessage()
	{
		return message;
	}
}
