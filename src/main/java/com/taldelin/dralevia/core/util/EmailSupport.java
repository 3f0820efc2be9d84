package com.taldelin.dralevia.core.util;

/**
 * E-mail address checks for the address book.
 */
public final class EmailSupport {

	private EmailSupport() {
		// exists only to defeat instantiation.
	}

	/**
	 * @param address the text.
	 * @return true if it is a single plain e-mail address, as {@link EmailUtil#isValidAddress}.
	 */
	public static boolean isValidEmailAddress(String address) {
		// Same rules as EmailUtil: input is trimmed, has one '@' and no display name.
		return EmailUtil.isValidAddress(address);
	}
}
