/*
 * Downloads a search results page over HTTP, parses it with jsoup, and turns it into a Page that
 * holds the result entries and the pagination state. processSearchResults runs the steps: fetch
 * the document, build one ResultItem per result element, then read the navigation table. Each item
 * is filled by a fixed chain of field extractors and then normalized, so the extractors must run
 * before normalize. The only shared state is the constant rating pattern; every call builds its
 * own Page.
 */
package com.taldelin.dralevia.ui.search;

import com.taldelin.dralevia.ui.model.ResultItem;
import com.taldelin.dralevia.ui.model.ResultThumbnail;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchResultHandler {
	/**
	 * Mutable holder filled through setters. When the page has no "nav" element, the numbers keep
	 * their defaults (current 1, count 0, start 1, end 1) and visiblePageUrls stays null.
	 */
	public static class Page{
		private final URL pageUrl;
		private List<ResultItem> resultItems;
		/**
		 * Keyed by the page number parsed from each link's text, with the absolute link URL as the
		 * value; only navigation cells that contain an anchor get an entry.
		 */
		private Map<Integer, String> visiblePageUrls;
		private int currentPageNumber = 1;
		private int currentVisiblePageCount = 0;
		private int currentVisibleStartPageNumber = 1;
		private int currentVisibleEndPageNumber = 1;
		
		public Page(URL pageUrl) {
			this.pageUrl = pageUrl;
		}

		public URL getPageUrl() {
			return pageUrl;
		}
		public List<ResultItem> getResultItems() {
			return resultItems;
		}
		public void setResultItems(List<ResultItem> resultItems) {
			this.resultItems = resultItems;
		}
		public Map<Integer, String> getVisiblePageUrls() {
			return visiblePageUrls;
		}
		public void setVisiblePageUrls(Map<Integer, String> visiblePageUrls) {
			this.visiblePageUrls = visiblePageUrls;
		}
		public int getCurrentPageNumber() {
			return currentPageNumber;
		}
		public void setCurrentPageNumber(int currentPageNumber) {
			this.currentPageNumber = currentPageNumber;
		}
		public int getCurrentVisiblePageCount() {
			return currentVisiblePageCount;
		}
		public void setCurrentVisiblePageCount(int currentVisiblePageCount) {
			this.currentVisiblePageCount = currentVisiblePageCount;
		}
		public int getCurrentVisibleStartPageNumber() {
			return currentVisibleStartPageNumber;
		}
		public void setCurrentVisibleStartPageNumber(
				int currentVisibleStartPageNumber) {
			this.currentVisibleStartPageNumber = currentVisibleStartPageNumber;
		}
		public int getCurrentVisibleEndPageNumber() {
			return currentVisibleEndPageNumber;
		}
		public void setCurrentVisibleEndPageNumber(int currentVisibleEndPageNumber) {
			this.currentVisibleEndPageNumber = currentVisibleEndPageNumber;
		}
	}
	
	/**
	 * Matches one digit, a dot and one digit; find() takes the first such run, so "rated 4.5
	 * stars" yields "4.5".
	 */
	private static final Pattern RATING_PATTERN = Pattern.compile("\\d\\.\\d");
	
	public SearchResultHandler() {}
	
	/**
	 * Items are extracted before navigation, and both read the same parsed document; an
	 * IOException from the fetch propagates to the caller.
	 */
	public Page processSearchResults(URL searchUrl) throws IOException {
		Document doc = getSearchResultDocument(searchUrl);
		Page page = new Page(searchUrl);
		
		setResultItems(doc, page);
		setNavigationProperties(doc, page);
		
		return page;
	}

	/**
	 * Worked example with cells [navend "Prev", cur "2", link "3", link "4", navend "Next"]: the
	 * visible count is 3, the URL map is {3, 4}, the current page is 2, the start is 2 and the end
	 * is 4. Non-numeric text in a counted cell makes Integer.parseInt throw NumberFormatException.
	 */
	private void setNavigationProperties(Document doc, Page page) {
		Map<Integer, String> urls = new HashMap<Integer, String>();
		int visibleCount = 0;
		
		Element nav = doc.getElementById("nav");
		
		if (nav != null) {
			Elements navCells = nav.getElementsByTag("td");
			if (! navCells.isEmpty()) {
				for (Element navCell : navCells) {
					if (! navCell.hasClass("navend")) {
						visibleCount++;
						Elements anchors = navCell.getElementsByTag("a");
						if (! anchors.isEmpty()) {
							Element a = anchors.first();
							String pageNumber = a.text();
							// The "abs:" prefix makes jsoup resolve the href against the
							// document's base URI.
							String url = a.attr("abs:href");
							urls.put(Integer.parseInt(pageNumber), url);
						}
					}
					if (navCell.hasClass("cur")) {
						String currPageNumber = navCell.text();
						page.setCurrentPageNumber(Integer.parseInt(currPageNumber));
					}
				}
			}
			
			page.setVisiblePageUrls(urls);
			page.setCurrentVisiblePageCount(visibleCount);
			page.setCurrentVisibleStartPageNumber(getCurrentVisibleStartPageNumber(navCells));
			page.setCurrentVisibleEndPageNumber(getCurrentVisibleEndPageNumber(navCells));
		}
 	}

	/**
	 * Finds the first "navend" cell that has a cell before it and reads the page number from that
	 * earlier cell. It uses the anchor text when the cell has an anchor and the cell's own text
	 * otherwise. A leading "navend" cell is skipped because target is still null at that point.
	 */
	private int getCurrentVisibleEndPageNumber(Elements navCells) {
		
		int endPage = 1;
		if (! navCells.isEmpty()) {
			Element target = null;
			for(Element navCell:navCells){
				if (navCell.hasClass("navend") && target != null) {
					Elements anchors = target.getElementsByTag("a");
					if (! anchors.isEmpty()) {
						Element a = anchors.first();
						String pageNumber = a.text();
						endPage = Integer.parseInt(pageNumber);
					} else {
						String pageNumber = target.text();
						endPage = Integer.parseInt(pageNumber);
					}
					break;
				}
				// target always trails one cell behind, so at a "navend" cell it holds the last
				// numbered cell.
				target = navCell;
			}
		}
		return endPage;
	}

	/**
	 * Takes the first non-"navend" cell that either holds a link or is the current page, whichever
	 * appears first; it stays 1 when no cell qualifies.
	 */
	private int getCurrentVisibleStartPageNumber(Elements navCells) {
		
		int startPage = 1;
		if (! navCells.isEmpty()) {
			for(Element navCell:navCells){
				if (! navCell.hasClass("navend")) {
					Elements anchors = navCell.getElementsByTag("a");
					if (! anchors.isEmpty()) {
						Element a = anchors.first();
						String pageNumber = a.text();
						startPage = Integer.parseInt(pageNumber);
						break;
					} else if (navCell.hasClass("cur")) {
						String pageNumber = navCell.text();
						startPage = Integer.parseInt(pageNumber);
						break;
					}
				}
			}
		}
		return startPage;
	}

	/**
	 * Sends a GET request with browser-like headers and a 15000 ms timeout. The parsed document is
	 * returned only for status 200; every other status gives null.
	 */
	private Document getSearchResultDocument(URL searchUrl) throws IOException {
		Connection connection = HttpConnection.connect(searchUrl);
		connection.header("Content-Length", "0");
		connection.userAgent("Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16");
		connection.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		connection.header("Accept-Language", "en-us,en;q=0.5");
		connection.header("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		connection.header("Connection", "keep-alive");
		connection.method(Connection.Method.GET);
		connection.timeout(15000);
		
		Connection.Response response = connection.execute();
		int statusCode = response.statusCode();
		if (statusCode == 200) {
			return response.parse();
		} else {
			return null;
		}
	}
	
	/**
	 * Ids are "1", "2" and so on, assigned in document order. The display URL and source URL must
	 * be set before normailze, which falls back from the first to the second. When no results
	 * container is found, the Page gets an empty list.
	 */
	private void setResultItems(Document doc, Page page) {
		
		List<ResultItem> resultItems = new LinkedList<ResultItem>();
		
		Element search = findSearchResultsParent(doc);
		Elements results = search == null ? new Elements() : search.getElementsByClass("g");
		ResultItem searchResult;
		int id = 0;
		for (Element result : results) {
			searchResult = new ResultItem(Integer.toString(++id));
			setSourceUrl(doc, result, searchResult);
			setThumbnail(doc, result, searchResult);
			setDisplayUrl(doc, result, searchResult);
			setTitle(doc, result, searchResult);
			setRating(doc, result, searchResult);
			setIngredients(doc, result, searchResult);
			setDescription(doc, result, searchResult);
			normailze(searchResult);
			resultItems.add(searchResult);
		}
		
		page.setResultItems(resultItems);
	}

	private void normailze(ResultItem searchResult) {
		String workspace = searchResult.getDisplayUrl();
		if (workspace == null) {
			workspace = searchResult.getSourceUrl();
		}
		if (workspace != null) {
			workspace = workspace.replace("https", "");
			workspace = workspace.replace("http", "");
			workspace = workspace.replace("//", "");
			workspace = workspace.replace(":", "");
			workspace = workspace.replace("www.", "");
			if (workspace.contains("/")) {
				workspace = workspace.substring(0, workspace.indexOf("/")); 
			}
			searchResult.setDisplayUrl(workspace.trim());
		}
		
		// Strips the label text that setIngredients picks up with the parent div's full text.
		workspace = searchResult.getIngredients();
		if (workspace != null) {
			workspace = workspace.replace("Ingredients:", "");
			workspace = workspace.replace("Ingredient:", "");
			workspace = workspace.replace("ingredients:", "");
			workspace = workspace.replace("ingredient:", "");
			searchResult.setIngredients(workspace.trim());
		}
		
		workspace = searchResult.getRating();
		if (workspace != null) {
			// When the pattern finds nothing, the trimmed alt text is kept unchanged.
			Matcher matcher = RATING_PATTERN.matcher(workspace);
			if (matcher.find()) {
				searchResult.setRating(matcher.group());
			}
		}
	}
	
	/**
	 * Returns the "rso" element whenever it exists. Otherwise it returns the "ires" element, or
	 * null when neither id is present.
	 */
	private Element findSearchResultsParent(Document doc) {
		Element search = doc.getElementById("rso");
		if (search != null) {
			if ("ol".equalsIgnoreCase(search.tagName())) {
				Element child = search.children().first();
				if (child.hasClass("g")) {
					return search;
				}
			}
		} else {
			search = doc.getElementById("ires");
		}
		return search;
	}
	
	/**
	 * Only the first h3 that has an anchor counts, and its raw href is stored without resolving
	 * it. The class "r"/"l" fallback runs only when the result has no h3 at all. Elements.hasAttr
	 * is true when any matched link has an href.
	 */
	private void setSourceUrl(Document resultDocument, Element resultElement, ResultItem searchResult) {
		
		Elements headings = resultElement.getElementsByTag("h3");
		if (! headings.isEmpty()) {
			for (Element heading : headings) {
				Elements as = heading.getElementsByTag("a");
				if (! as.isEmpty()) {
					searchResult.setSourceUrl(as.first().attr("href"));
					return;
				}
			}
		} else {
			headings = resultElement.getElementsByClass("r");
			if (! headings.isEmpty()) {
				for (Element heading : headings) {
					Elements links = heading.getElementsByClass("l");
					if (! links.isEmpty() && links.hasAttr("href")) {
						searchResult.setSourceUrl(links.first().attr("href"));
						return;
					}
				}
			}
		}
	}

	/**
	 * Uses the same lookup order as setSourceUrl, so the title and the URL come from the same
	 * link. It stores the link's inner HTML as markup and its text as the plain title.
	 */
	private void setTitle(Document resultDocument, Element resultElement, ResultItem searchResult) {
		Elements headings = resultElement.getElementsByTag("h3");
		if (!headings.isEmpty()) {
			for (Element heading : headings) {
				Elements links = heading.getElementsByTag("a");
				if (!links.isEmpty()) {
					Element link = links.first();
					searchResult.setTitleMarkup(link.html());
					searchResult.setTitle(link.text());
					return;
				}
			}
		} else {
			headings = resultElement.getElementsByClass("r");
			if (!headings.isEmpty()) {
				for (Element heading : headings) {
					Elements links = heading.getElementsByClass("l");
					if (!links.isEmpty()) {
						Element link = links.first();
						searchResult.setTitleMarkup(link.html());
						searchResult.setTitle(link.text());
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Only the first "st" element is used. Its markup is kept only when it is a span, otherwise
	 * the markup stays unset. The table-path selector is tried only when no "st" element exists.
	 */
	private void setDescription(Document resultDocument, Element resultElement, ResultItem searchResult) {
		
		Elements hits = resultElement.getElementsByClass("st");
		if (! hits.isEmpty()) {
			for (Element hit : hits) {
				searchResult.setDescription(hit.text());
				if ("span".equals(hit.tagName())) {
					searchResult.setDescriptionMarkup(hit.html());
				}
				return;
			}
		} else {
			hits = resultElement.select("div > div > table > tr > td > span");
			for (Element hit : hits) {
				searchResult.setDescription(hit.text());
				searchResult.setDescriptionMarkup(hit.html());
				return;
			}
		}
	}

	private void setThumbnail(Document resultDocument, Element resultElement, ResultItem searchResult) {
		// A prefix match on the id, so ids such as "leftthumb0" and "leftthumb12" both match.
		Elements thumbs = resultElement.getElementsByAttributeValueStarting("id", "leftthumb");
		if (! thumbs.isEmpty()) {
			for (Element thumb : thumbs) {
				if ("img".equalsIgnoreCase(thumb.tagName())) {
					String thumbId = thumb.attr("id");
					if (thumbId != null && ! thumbId.isEmpty()) {
						ResultThumbnail thumbnail = new ResultThumbnail();
						// Image data written by a script takes priority over the img's src
						// attribute. The height and width are copied as raw attribute strings.
						String imgSrc = findImageData(resultDocument, resultElement, thumbId);
						if (imgSrc == null) {
							thumbnail.setImageSrc(thumb.attr("src"));
						} else {
							thumbnail.setImageSrc(imgSrc);
						}
						thumbnail.setHeight(thumb.attr("height"));
						thumbnail.setWidth(thumb.attr("width"));
						searchResult.setThumbnail(thumbnail);
						return;
					} else {
						ResultThumbnail thumbnail = new ResultThumbnail();
						thumbnail.setImageSrc(thumb.attr("src"));
						thumbnail.setHeight(thumb.attr("height"));
						thumbnail.setWidth(thumb.attr("width"));
						searchResult.setThumbnail(thumbnail);
						return;
					}
				}
			}
		}
	}
	
	
	private void setRating(Document resultDocument, Element resultElement, ResultItem searchResult) {
		// Takes the first img whose alt starts with "rated ". The full alt text is stored here and
		// narrowed to the number by normailze.
		Elements hits = resultElement.getElementsByAttributeValueStarting("alt", "rated ");
		if (! hits.isEmpty()) {
			for (Element hit : hits) {
				if ("img".equalsIgnoreCase(hit.tagName())) {
					String rated = hit.attr("alt");
					searchResult.setRating(rated.trim());
					return;
				}
			}
		}
	}
	
	private void setIngredients(Document resultDocument, Element resultElement, ResultItem searchResult) {
		// The first span with class "f" inside a div decides the result. The whole div's text,
		// label included, becomes the ingredients.
		Elements hits = resultElement.getElementsByClass("f");
		if (! hits.isEmpty()) {
			for (Element hit : hits) {
				if ("span".equalsIgnoreCase(hit.tagName())) {
					Element parent = hit.parent();
					if ("div".equalsIgnoreCase(parent.tagName())) {
						searchResult.setIngredients(parent.text());
						return;
					}
				}
			}
		}
	}
	
	private void setDisplayUrl(Document resultDocument, Element resultElement, ResultItem searchResult) {
		// Takes the text of the first cite inside the first div with class "kv" that has one.
		Elements hits = resultElement.getElementsByClass("kv");
		if (! hits.isEmpty()) {
			for (Element hit : hits) {
				if ("div".equalsIgnoreCase(hit.tagName())) {
					Elements cites = hit.getElementsByTag("cite");
					Element cite = cites.first();
					if (cite != null) {
						searchResult.setDisplayUrl(cite.text());
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Searches every script in the whole document, not just this result. The first script that
	 * mentions thumbId and contains ".src='" after it supplies the text up to the next quote. The
	 * ".src='" used is the first one following thumbId. For "x.src='data:abc'", the result is "data:abc".
	 */
	private String findImageData(Document resultDocument, Element resultElement, String thumbId) {
		
		Elements scripts = resultDocument.getElementsByTag("script");
		if (! scripts.isEmpty()) {
			for (Element script : scripts) {
				String value = script.html();
				if (value.contains(thumbId)) {
					// The inner indexOf is non-negative because contains has just matched, so the
					// search starts at the id's first occurrence.
					int start = value.indexOf(".src='", value.indexOf(thumbId));
					if (start > -1) {
						start += ".src='".length();
						int end = value.indexOf("'", start);
						if (end > -1) {
							return value.substring(start, end);
						}
					}
				}
			}
		}
		return null;
	}
}
