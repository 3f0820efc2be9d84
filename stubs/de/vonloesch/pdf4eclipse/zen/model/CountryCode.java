/*
 * Stand-in for the outside PDF viewer plug-in: a country of the billing address, with its
 * ISO 3166 three-letter code and its English name.
 */
package de.vonloesch.pdf4eclipse.zen.model;

public class CountryCode {

	private final String code_3;

	private final String name;

	public CountryCode(String code_3, String name) {
		this.code_3 = code_3;
		this.name = name;
	}

	public String getCode_3() {
		return code_3;
	}

	public String getName() {
		return name;
	}
}
