/*
 * Maps a few characters, one at a time, to replacement characters, using one table on a Mac and
 * another table elsewhere, and leaves every other character as it is. encodeData applies
 * convertChar to each char of a string. The public skipEncoding flag, when set, makes encodeData
 * return its input unchanged.
 */
package com.taldelin.dralevia.ui.support;

import com.taldelin.dralevia.core.support.PlatformSupport;

import java.util.HashMap;
import java.util.Map;

public class CharsetSupport {

	/**
	 * Static and mutable, so setting it affects every later call in the process.
	 */
	public static boolean skipEncoding = false;
	
	private static Map<Character, Character> replacementChars = new HashMap<Character, Character>();
	private static Map<Character, Integer> macCharCodes = new HashMap<Character, Integer>();
	
	static {
		replacementChars.put(new Character('\u00A1'), '\u00B0');	// Degree sign
		replacementChars.put(new Character('\u00E7'), '\u00C1');	// A with accent
		replacementChars.put(new Character('\u201A'), '\u00C7');	// C with cedilla
		replacementChars.put(new Character('\u00A8'), '\u00AE');	// Registered sign
		replacementChars.put(new Character('\u0192'), '\u00C9');	// E with accent
		replacementChars.put(new Character('\u00CB'), '\u00C0');	// A with grave accent
		replacementChars.put(new Character('\uFFFD'), '\u00E7');	// c with cedilla
		replacementChars.put(new Character('\u017D'), (char) 233);	// e w/ acute
		
		macCharCodes.put(new Character('\u221E'), 176);	//-> ° degree sign
		macCharCodes.put(new Character('\u00A1'), 193);	//-> Á
		macCharCodes.put(new Character('\u00AB'), 199);	//-> Ç
		macCharCodes.put(new Character('\u00C6'), 174);	//-> ®
		macCharCodes.put(new Character('\u2026'), 201);	//-> É
		
		macCharCodes.put(new Character('\u00BF'), 192);	//-> À
		macCharCodes.put(new Character('\u00C1'), 231);	//-> ç
		macCharCodes.put(new Character('\u00C8'), 233);	//-> é
	}
	
	public CharsetSupport() {}

	public static String encodeData(String data) {
		if (data == null) return data;
		
		if (skipEncoding) return data;

		// The output has the same length as the input, since each char maps to exactly one char.
		char [] newChars = new char[data.length()];
		// replace special chars one by one
		for (int i=0; i<data.length(); i++) {
			char c = data.charAt(i);
			newChars[i] = convertChar(c);
		}
		return new String(newChars);
	}

	public static char convertChar(char ch) {
		char newCh = ch;
		// The platform is checked on every call, so only the table for the running OS is
		// consulted.
		if (PlatformSupport.isMac()) {
			for (Character c: macCharCodes.keySet()) {
				if (newCh == c.charValue()) {
					Integer code = macCharCodes.get(c);
					int i = code.intValue();
					// The Mac table stores int codes, which are narrowed to char here.
					newCh = (char)i;
					return newCh;
				}
			}
		} else {
			for (Character c: replacementChars.keySet()) {
				if (newCh == c.charValue()) {
					newCh = replacementChars.get(c).charValue();
					return newCh;
				}
			}
		}
		
		return newCh;
	}
}
