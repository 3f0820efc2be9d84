/*
 * Classifies URLs by case-insensitive prefix match against four fixed lists, which are filled once
 * in the static initializer. It also shows a dialog pointing users to the capture plugin. Each
 * is-method lower-cases the url, returns true at the first list entry the url starts with, and
 * returns false otherwise.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.dralevia.ui.NotificationService;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class that matches URLs against lists of web site URL prefixes.
 */
public final class WebSiteFilter {

	/**
	 * Prefixes of external sites; an entry ending in a dot matches that name under any domain
	 * suffix.
	 */
	private static final List<String> externalSiteUrls = new ArrayList<>();

	private static final List<String> forumUrls = new ArrayList<>();
	private static final List<String> forumHosts = new ArrayList<>();
	private static final List<String> recipeSiteUrls = new ArrayList<>();
	static {
		externalSiteUrls.add("http://www.splendidtable.org");
		externalSiteUrls.add("http://splendidtable.org");
		externalSiteUrls.add("http://www.buzzfeed.com");
		externalSiteUrls.add("http://buzzfeed.com");
		externalSiteUrls.add("http://www.pinterest.");
		externalSiteUrls.add("https://www.pinterest.");
		externalSiteUrls.add("http://pinterest.");
		externalSiteUrls.add("https://pinterest.");
		externalSiteUrls.add("http://www.marthastewart.com");
		externalSiteUrls.add("http://marthastewart.com");
		externalSiteUrls.add("http://www.kingarthurflour.com");
		externalSiteUrls.add("https://www.landolakes.com");
		externalSiteUrls.add("http://www.readyseteat.com");
		externalSiteUrls.add("https://www.pamperedchef.com");
		externalSiteUrls.add("https://www.mccormick.com");
		externalSiteUrls.add("https://www.dadcooksdinner.com/");
		externalSiteUrls.add("https://www.marthastewart.com");
		externalSiteUrls.add("http://www.marthastewart.com");
		
		forumUrls.add("forum.recipesoft.example");
		forumUrls.add("thespruceeats.com");
		forumUrls.add("http://www.recipesoft.example/forum");
		forumUrls.add("https://www.recipesoft.example/forum");
		
		forumHosts.add("forum.recipesoft.example"); 
		forumHosts.add("thespruceeats.com"); 
		
		recipeSiteUrls.add("http://tasteofhome.com");
		recipeSiteUrls.add("https://tasteofhome.com");
		recipeSiteUrls.add("http://www.tasteofhome.com");
		recipeSiteUrls.add("https://www.tasteofhome.com");
		recipeSiteUrls.add("https://www.delish.com");
		recipeSiteUrls.add("http://www.delish.com");
		recipeSiteUrls.add("https://www.kraftrecipes.com");
		recipeSiteUrls.add("http://www.kraftrecipes.com");
		recipeSiteUrls.add("https://www.buzzfeed.com");
		recipeSiteUrls.add("http://www.buzzfeed.com");
		recipeSiteUrls.add("https://www.epicurious.com");
		recipeSiteUrls.add("http://www.epicurious.com");
		recipeSiteUrls.add("https://blog.kingarthurflour.com");
		recipeSiteUrls.add("http://blog.kingarthurflour.com");
		recipeSiteUrls.add("https://www.readyseteat.com");
		recipeSiteUrls.add("http://www.readyseteat.com");
		recipeSiteUrls.add("https://tasty.co");
		recipeSiteUrls.add("http://tasty.co");
	}
	
	public static boolean isExternalSite(String url) {
		// The list entries are already lower-case, so lower-casing only the url makes the match
		// case-insensitive; a null url throws NullPointerException.
		url = url.toLowerCase();
		for (String r : externalSiteUrls) {
			if (url.startsWith(r))
				return true;
		}

		return false;
	}
	
	/**
	 * Same prefix scan as isExternalSite, over forumUrls.
	 */
	public static boolean isForumUrl(String url) {
		url = url.toLowerCase();
		for (String r : forumUrls) {
			if (url.startsWith(r))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Same prefix scan, over the bare forum host names.
	 */
	public static boolean isForumHost(String url) {
		url = url.toLowerCase();
		for (String r : forumHosts) {
			if (url.startsWith(r))
				return true;
		}

		return false;
	}
	
	/**
	 * Same prefix scan, over recipeSiteUrls.
	 */
	public static boolean isRecipeSite(String url) {
		url = url.toLowerCase();
		for (String r : recipeSiteUrls) {
			if (url.startsWith(r))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Shows a dialog with a localized title, message and a single button label. A result of 0, the
	 * only button, opens the capture plugin info page in the system browser; any other result does
	 * nothing.
	 */
	public static void showCapturePluginPrompt() {

		int result = NotificationService.getInstance().showDialog(
				AppMessages.getMessage("use.dralevia.capture.plugin.title"), 
				AppMessages.getMessage("use.dralevia.capture.plugin.msg"), null, 
				new String[] {ButtonMessages.getMessage("use.dralevia.capture.plugin.ok")});
		
		if (result == 0) {
			AppMaintenance.openInSystemBrowser("http://www.recipesoft.example/capture-plugin-info.php");
		}

	}

}
