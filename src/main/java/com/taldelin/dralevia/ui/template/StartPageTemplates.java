package com.taldelin.dralevia.ui.template;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.core.util.UrlProvider;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.support.TemplateSupport.TemplateFile;

import org.eclipse.ui.PlatformUI;

/**
 * Provides the start page url and the html templates to be shown for chapters
 * and cookbooks.
 *
 */
public final class StartPageTemplates {

	public static Long cachedId = null;

	/**
	 * Returns the local home editor address unless the "fixitfelix" feature flag exists, in which
	 * case the cloud service provider builds the full start page address.
	 */
	public static String getStartPageUrl() {
		String url = "http://localhost:5918/home-editor";

		if (FeatureUtil.flagExists("fixitfelix")) {
			UrlProvider cs = ServiceFactory.getInstance().getCloudServiceUrlProvider();

			String service = "/mobile/startpage?pid=dvo&fmt=w";
			url = cs.getFullServiceUrl(service);
		} 

		return url;
	}

	/**
	 * @return the chapter template matching the list/gallery display preference
	 */
	public static TemplateFile getChapterTemplate() {

		// Only version 14 honours the list/gallery preference; every other version always gets the
		// gallery template.
		if (Version.isVersion14()) {

			if(PlatformUI.getPreferenceStore().getBoolean("display_chapters_books_as_list")) {
				return TemplateFile.CHAPTER_AS_LIST;
			}
			else {
				return TemplateFile.CHAPTER_AS_GALLERY;	
			}
		}

		return TemplateFile.CHAPTER_AS_GALLERY;
	}

	/**
	 * @return the cookbook template matching the list/gallery display preference
	 */
	public static TemplateFile getCookbookTemplate() {

		// Same rule as the chapter template: the list preference is read only on version 14,
		// otherwise gallery.
		if (Version.isVersion14()) {

			if(PlatformUI.getPreferenceStore().getBoolean("display_chapters_books_as_list")) {	
				return TemplateFile.COOKBOOK_AS_LIST;
			}
			else {
				return TemplateFile.COOKBOOK_AS_GALLERY;
			}

		}

		return TemplateFile.COOKBOOK_AS_GALLERY;
	}
}
