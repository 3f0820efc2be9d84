/*
 * Stand-in for the outside PDF viewer plug-in: the list of countries for billing addresses, made
 * from the ISO 3166 countries the Java runtime knows, sorted by English name.
 */
package de.vonloesch.pdf4eclipse.util;

import de.vonloesch.pdf4eclipse.zen.model.CountryCode;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

public class ZenCountryCodeUtil {

	private static ZenCountryCodeUtil instance;

	private final List<CountryCode> countryCodes;

	private ZenCountryCodeUtil() {
		List<CountryCode> codes = new ArrayList<CountryCode>();
		for (String country : Locale.getISOCountries()) {
			Locale locale = new Locale("", country);
			try {
				codes.add(new CountryCode(locale.getISO3Country(), locale.getDisplayCountry(Locale.ENGLISH)));
			} catch (MissingResourceException e) {
				// no three-letter code for this country: it can't be billed
			}
		}
		final Collator collator = Collator.getInstance(Locale.ENGLISH);
		codes.sort((a, b) -> collator.compare(a.getName(), b.getName()));
		countryCodes = Collections.unmodifiableList(codes);
	}

	public static synchronized ZenCountryCodeUtil getInstance() {
		if (instance == null) {
			instance = new ZenCountryCodeUtil();
		}
		return instance;
	}

	public List<CountryCode> getCountryCodes() {
		return countryCodes;
	}
}
