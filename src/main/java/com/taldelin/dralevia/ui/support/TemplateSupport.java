package com.taldelin.dralevia.ui.support;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class TemplateSupport {

	/**
	 * This is null when the branding file is missing, fails to load, or has a missing or empty
	 * partner.id. It is never an empty string.
	 */
	public static final String partnerId;
	private static Map<TemplateFile,CachedTemplate> templateCache = new HashMap<TemplateFile,CachedTemplate>();
	
	static {
		String partner = null;
		File branding = FileSupport.getWorkspaceFile( "branding.properties" );
		if( branding.exists() ) {
			FileInputStream brandingInput = FileSupport.openFileInputStream( branding );
			if( brandingInput != null ) {
				Properties props = new Properties();
				try {
					props.load( brandingInput );
				} catch( IOException exc ) {
					// A failed load drops every property, so partnerId stays null instead of
					// coming from a partly read file.
					props = null;
				}
				if( props != null ) {
					// The "" default turns a missing key into the empty case handled below.
					partner = props.getProperty( "partner.id", "" );
					if( partner != null && partner.isEmpty() ) {
						partner = null;
					}
				}
			}
		}
		
		partnerId = partner;
	}
	
	private TemplateSupport() {
	}

	/**
	 * Some constants share a file name, such as CHAPTER and CHAPTER_AS_GALLERY, or MENUS and MENU.
	 * They are still cached separately, because the cache is keyed by constant.
	 */
	public enum TemplateFile {
		STARTPAGE(FileLocations.STARTPAGE_TEMPLATE_FILENAME),
		STARTPAGE_EXTERNAL(FileLocations.STARTPAGE_EXTERNAL_TEMPLATE_FILENAME),
		STARTPAGE_TEST_DRIVE("startpage-test-drive-12.5.5.ftl"),
		STARTPAGE_TRIAL(FileLocations.STARTPAGE_TRIAL_TEMPLATE_FILENAME),
		CATEGORY(FileLocations.CATEGORY_TEMPLATE_FILENAME),
		CATEGORIES(FileLocations.CATEGORIES_TEMPLATE_FILENAME),
		LIBRARY(FileLocations.LIBRARY_TEMPLATE_FILENAME),
		SEARCH_RESULTS(FileLocations.SEARCH_RESULTS_TEMPLATE_FILENAME),
		MENUS(FileLocations.MENUS_TEMPLATE_FILENAME),
		WHATS_NEW(FileLocations.WHATS_NEW_TEMPLATE_FILENAME),
		SUPPORT("support.ftl"),
		NEWSLETTER_ARTICLE("newsletter-article.ftl"),
		CHAPTER("chapter-13.0.0.ftl"),
		CHAPTER_AS_GALLERY("chapter-13.0.0.ftl"),
		CHAPTER_AS_LIST("chapter.ftl"),
		COOKBOOK_AS_GALLERY("cookbook-13.0.0.ftl"),
		COOKBOOK_AS_LIST("cookbook.ftl"),
		RECIPE("recipe.ftl"),
		REVIEW_LIBRARY("review-library.ftl"),
		SHOPPING_LIST("shop-list.ftl"),
		MENU(FileLocations.MENUS_TEMPLATE_FILENAME),
		MYGOFER_SHOPPING_LIST("mygofer-shop-list.ftl"),
		GPDB_SHOPPING_LIST("gpdb-shop-list.ftl"),
		GPDB_SHOPPING_CART("submit-to-gpdb.ftl"),
		NUTRITION_FACTS("nutrition.ftl"),
		NUTRITION_FACTS_MENU("nutrition-menu.ftl"),
		INTERNET_SEARCH("dralevia_cloud_search.ftl"),
		SELECT_UI_THEME("select-ui-theme.ftl"),
		SELECT_UI_THEME_X3("select-ui-theme-13.ftl"),
		SMART_FOLDERS("smart-folders-12.0.0.ftl"),
		SMART_FOLDER("smart-folder-13.0.0.ftl"),
		SHOPPING_LISTS("shopping-lists-13.0.0.ftl");
		
		final String fileName;
		
		private TemplateFile( String filename ) {
			this.fileName = filename;
		}
		
		public final String filename() {
			return fileName;
		}
		
		/**
		 * Matches the constant name, not the file name, ignoring case. Returns null when nothing
		 * matches, including for null text.
		 */
		public static TemplateFile fromString( String text ) {
			for( TemplateFile value : values() ) {
				if( value.name().equalsIgnoreCase(text) ) {
					return value;
				}
			}
			return null;
		}
	}
	
	/**
	 * Loads a template file for use with the embedded browser UI.
	 * <p>
	 * The template is downloaded from the Dralevia content server (from the
	 * partner's folder first, if a partner id is configured) and stored
	 * in the content folder. If the download fails, a copy already on disk
	 * is used instead. Once a template has been downloaded, later calls
	 * return the file reference stored in the internal cache.
	 * </p>
	 * 
	 * @param template  the desired template file
	 * 
	 * @return a reference to the loaded template file, or null if none is available
	 */
	public static File loadTemplateFile( TemplateFile template ) {
		/* Was the template downloaded already?
		 */
		if( templateCache.containsKey(template) ) {
			CachedTemplate cachedTemplate = templateCache.get( template );
			// Only downloaded entries return early. An entry holding a disk copy leads to a new
			// download attempt on every call.
			if( cachedTemplate.downloaded ) {
				return cachedTemplate.file;
			}
			// Otherwise the download is tried again.
		}
		
		// Templates are downloaded to the content folder.
		String spooledTemplateFolder = FileLocations.CONTENT_FOLDER_PATH;
		// No separator is inserted, so the folder path itself must end with one.
		String spooledTemplatePath = spooledTemplateFolder+template.filename();
		String spooledPageContent = null;
		File spooledTemplateFile = FileSupport.createDirectoryIfNotExists( spooledTemplateFolder );

		// If the folder cannot be created, nothing is fetched and any earlier cache entry is
		// returned unchanged.
		if( spooledTemplateFile != null && spooledTemplateFile.exists() ) {
			if( partnerId != null ) {
				spooledPageContent = FileSupport.readUrlToString( buildTemplateUrl(template,partnerId) );
			}
			// Only a null partner result falls back to the shared URL. An empty partner response
			// is not retried and counts as a failed download below.
			if( spooledPageContent == null ) {
				spooledPageContent = FileSupport.readUrlToString( buildTemplateUrl(template,null) );
			}
			
			if( spooledPageContent == null || spooledPageContent.isEmpty() ) {
				File defaultFile = new File( spooledTemplatePath );
				if( defaultFile.exists() ) {
					// If no disk copy exists either, the cache is left as it was.
					templateCache.put( template, new CachedTemplate(defaultFile,false) );
				}
			} else {
				// Overwrites any older copy on disk with the downloaded content.
				spooledTemplateFile = FileSupport.createOrReplaceFile( spooledTemplatePath, spooledPageContent );
				if( spooledTemplateFile != null && spooledTemplateFile.exists() ) {
					templateCache.put( template, new CachedTemplate(spooledTemplateFile,true) );
				}				
			}
		}
		
		// This is null when no download has succeeded and no disk copy has ever been found.
		CachedTemplate entry = templateCache.get( template );
		return ( entry == null ? null : entry.file );
	}

	/**
	 * Example: partner "p1" and RECIPE give base + "partners/p1/recipe.ftl". A null or empty
	 * partner gives base + "recipe.ftl".
	 */
	private static String buildTemplateUrl( TemplateFile template, String partnerId ) {
		if( partnerId == null || partnerId.isEmpty() ) {
			return FileLocations.DRALEVIA_CONTENT_BASE_URL + template.fileName;
		} else {
			return FileLocations.DRALEVIA_CONTENT_BASE_URL + "partners/" + partnerId + "/" + template.fileName;
		}
	}
}
