/*
 * Keeps the start page feeds as files under the feed folder. These are the aggregate feed
 * (feeds.json by default), one cached file per source feed, and a properties cache of favicon
 * urls. When the aggregate feed is missing, reading it first seeds it from the copy bundled with
 * the UI plugin. Until the empty_feeds_first_time flag exists, a read also replaces a file that is
 * unparsable or whose itemCount is 2. IOExceptions caught in the feed read and write methods are
 * printed and turned into null or false.
 */
package com.taldelin.dralevia.ui.webux.feed;

import com.taldelin.dralevia.core.json.JsonException;
import com.taldelin.dralevia.core.json.JsonObject;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.ui.startpage.FeedStorage;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import lombok.Lombok;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Pin and Feed File Storage
 */
public final class FeedFileStorage implements FeedStorage {
	
	private static final Charset utf8 = Charset.forName("UTF-8");

	@Override
	public final String readAggregateFeed(String name) {
		File file = null;
		// A null name selects the default aggregate file, feeds.json.
		if (name == null) {
		    name = "feeds.json";
		    file = FileSupport.getFeedFile(name);
		} else {
		    file = FileSupport.getFeedFile(name);
		}
		
		try {
			if (!file.exists()) {
				copyDefaultFeeds(file);
			} else {
				// This check runs only once, because the flag is created after it whatever the
				// outcome. Later reads return the file as it is.
				if (!FeatureUtil.flagExists("empty_feeds_first_time")) {
					String content = FileUtils.readFileToString(file, utf8);
					JsonObject jsonContent = null;
					try {
						jsonContent = new JsonObject(content);
						if (jsonContent.has("itemCount")) {
							int itemCount = jsonContent.getAsInt("itemCount");
							// An itemCount of exactly 2 causes the file to be overwritten with the
							// bundled defaults.
							if (itemCount == 2) {
								copyDefaultFeeds(file);
							}
						}
					} catch (JsonException e) {
						// Content that is not valid JSON is overwritten with the defaults as well.
						copyDefaultFeeds(file);
					}
					
					FeatureUtil.createFlag("empty_feeds_first_time");
				}
			}
			
			return FileUtils.readFileToString(file, utf8);
		} catch (IOException e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
	
	/**
	 * FileLocator.toFileURL extracts the bundled entry to a local file when needed. If that file
	 * does not exist, an empty target file is created instead. Any failure, checked or not, is
	 * rethrown unchecked through Lombok.sneakyThrow.
	 */
	private static void copyDefaultFeeds(final File file) {
		final Bundle bundle = Platform.getBundle("com.taldelin.dralevia.ui");
		final URL feedUrl = bundle.getEntry("resources/files/feeds.json");
		
		File inflatedFile;
		try {
			inflatedFile = new File(FileLocator.toFileURL(feedUrl).getPath());
		
			if (inflatedFile.exists()) {
				FileUtils.copyFile(inflatedFile, file);
			}
			else {
				file.createNewFile();
			}
		}
		catch (Throwable t) {
			Lombok.sneakyThrow(t);
		}		
	}

	@Override
	public final boolean writeAggregateFeed(String name, String value) {
		File file = null;
		if (name == null) {
		    name = "feeds.json";
	        file = FileSupport.getFeedFile(name);
		} else {
		    file = FileSupport.getFeedFile(name);
		}
		
		try {
			FileUtils.write(file, value, utf8);
			return true;
		} catch (IOException e) {
			e.printStackTrace(System.err);
			return false;
		}
	}

	@Override
	public final String readSourceFeed(final String sourceUrl) {
		String content = null;
		
		final String fileName = sourceFeedFileName(sourceUrl);
		final File sourceFile = FileSupport.getFeedFile(fileName);
		
		try {
			// A source feed that was never written yields null rather than an error.
			if (sourceFile.exists()) {
				content = FileUtils.readFileToString(sourceFile, utf8);
			}
		} catch (IOException e) {
			e.printStackTrace();
			content = null;
		}

		return content;
	}

	@Override
	public final boolean writeSourceFeed(final String sourceUrl, final String value) {
		final String fileName = sourceFeedFileName(sourceUrl);
		final File sourceFile = FileSupport.getFeedFile(fileName);
		
		try {
			FileUtils.write(sourceFile, value, utf8);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public final Map<String, String> readFaviconUrlCache() {
		final File file = FileSupport.getFeedFile("cache.properties");
		final Properties props = FileSupport.readProperties(file);
		final Map<String, String> map = new HashMap<String, String>();
		for (final Map.Entry<Object, Object> kv : props.entrySet()) {
		    map.put(kv.getKey().toString(), kv.getValue().toString());
		}
		return map;
	}

	public final boolean writeFaviconUrlCache(final Map<String, String> map) {
		final File file = FileSupport.getFeedFile("cache.properties");
		final Properties props = new Properties();
		
		// Entries with a null key or value are dropped, because Properties rejects nulls.
		for (final Map.Entry<String, String> e : map.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
		        props.put(e.getKey(), e.getValue());
		    }
		}
		FileSupport.writeProperties(props, file);
		return true;
	}
	
	/**
	 * Builds the cache file name from the parent folder and base name of the source path. For
	 * example, a source ending in /boards/dinner.rss is stored as boards_dinner.json.
	 */
	private static String sourceFeedFileName(final String sourceUrl) {
        File file = new File(sourceUrl);
        StringBuilder sb = new StringBuilder();
        sb.append(file.getParentFile().getName()).append("_");
        sb.append(FilenameUtils.getBaseName(sourceUrl)).append(".json");
		return sb.toString();
	}
	
}
