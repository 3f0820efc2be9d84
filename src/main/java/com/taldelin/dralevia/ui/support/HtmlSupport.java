/*
 * Replaces each double quote with &quot;, leaving other characters, and null, unchanged.
 */
package com.taldelin.dralevia.ui.support;

public final class HtmlSupport {
	
	private HtmlSupport() {}
	
	public static String escapeForHtml(String str) {
		if (str==null) return null;
		
		return str.replace("\"", "&quot;");
	}
}
