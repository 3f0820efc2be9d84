package com.taldelin.dralevia.ui.model;

import com.taldelin.dralevia.ui.editors.InternetSearchEditor;
import com.taldelin.dralevia.ui.model.InternetSearch.SortType;
import com.taldelin.dralevia.ui.model.ResultPage.NavigationPage;
import com.taldelin.dralevia.ui.search.SearchException;
import com.taldelin.dralevia.ui.search.SearchRequest;
import com.taldelin.dralevia.ui.search.SearchResultHandler;
import com.taldelin.dralevia.ui.search.SearchSession;
import com.taldelin.dralevia.ui.search.SearchSessionFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Search results model.
 * Manages the pagination of search results.
 * 
 *
 */
public class SearchResult {
	private final SearchRequest request;
	private Map<Integer, ResultPage> resultPages = new HashMap<Integer, ResultPage>();
	
	private SearchSession session;
	private ResultPage currentPage;

	/**
	 * Constructor
	 * @param request the initial search request
	 * @param sortType the order in which the results are sorted
	 * @param usePagination whether a search session is created
	 * @param sessionFactory creates the search session
	 */
	public SearchResult(SearchRequest request, SortType sortType, boolean usePagination, SearchSessionFactory sessionFactory) throws SearchException {
		this.request = request;
		if (usePagination)
			this.session = sessionFactory.createSession();
		
		// fetch the result items of the search
		List<ResultItem> resultItems;
		try {
			resultItems = new SearchResultHandler().processSearchResults(request.getUrl()).getResultItems();
		} catch (IOException e) {
			throw new SearchException(e.getMessage(), e);
		}
		
		// sort by the selected sort type
		if (sortType == SortType.TITLE)
			Collections.sort(resultItems, new TitleComparator(this));
		else if (sortType == SortType.NONE || sortType == SortType.PHOTO)
			Collections.sort(resultItems, new ThumbnailComparator(this));
		else if (sortType == SortType.DOMAIN)
			Collections.sort(resultItems, new DisplayUrlComparator(this));
		else if (sortType == SortType.RATING)
			Collections.sort(resultItems, new RatingComparator(this));
		
		// build result pages
		this.currentPage = buildPages(this.session, resultItems, sortType.ordinal());

	}
	
	
	public URL getSearchUrl() {
		return request.getUrl();
	}

	/**
	 * @return true if there is a previous search result page to navigate to; otherwise, false
	 */
	public boolean getHasPreviousNavPage() {
		// Page 1 has no previous page. When there is no current page, this counts as page 1.
		return (getCurrentPageNumber() > 1);
	}

	/**
	 * Gets the previous search result page to navigate to.
	 * @return navigation page for previous page; otherwise, null if there is no previous page.
	 */
	public NavigationPage getPreviousNavPage() {
		int prevPageNum = getCurrentPageNumber() - 1;
		if (prevPageNum <= 0)
			return null;

		ResultPage resultPage = getResultPages().get(prevPageNum);
		if (resultPage == null)
			return null;

		return resultPage.getNavPage(false);
	}

	/**
	 * @return true if there is a next search result page to navigate to; otherwise, false.
	 */
	public boolean getHasNextNavPage() {
		// The end of the visible range caps forward navigation. With no current page the end is 0,
		// so this is false.
		return (getCurrentPageNumber() < getCurrentVisibleEndPageNumber());
	}

	/**
	 * Gets the next search result page to navigate to.
	 * @return navigation page for next page; otherwise, null if there is no next page.
	 */
	public NavigationPage getNextNavPage() {
		if (!getHasNextNavPage()) {
			return null;
		}

		int nextPageNum = getCurrentPageNumber() + 1;
		ResultPage resultPage = getResultPages().get(nextPageNum);
		if (resultPage == null)
			return null;

		return resultPage.getNavPage(false);
	}

	/**
	 * @return List of visible pages to navigate to; empty if there is at most one page.
	 */
	public List<NavigationPage> getNavPages() {
		// A single page needs no pager links. Each page number in the visible range must have an
		// entry in resultPages.
		if (getCurrentVisiblePageCount() > 1) {
			List<NavigationPage> navPages = new LinkedList<NavigationPage>();
			for (int i = getCurrentVisibleStartPageNumber(); i <= getCurrentVisibleEndPageNumber(); i++) {
				navPages.add(resultPages.get(i).getNavPage(i == getCurrentPageNumber()));
			}
			return navPages;
		}
		return Collections.emptyList();
	}
	
	/**
	 * @return the resultPages
	 */
	public Map<Integer, ResultPage> getResultPages() {
		return resultPages;
	}
	
	/**
	 * Gets a ResultPage by the pageNumber
	 * @param pageNumber of the ResultPage to return
	 * @return ResultPage instance; otherwise, null if there is no ResultPage associated with the specified pageNumber.
	 */
	public ResultPage getResultPage(int pageNumber) {
		// This also makes the returned page the current one. A missing number sets the current
		// page to null.
		currentPage = resultPages.get(pageNumber);
		return currentPage;
	}

	public boolean hasResultPage(int pageNumber) {
		if (resultPages == null)
			return false;
		return resultPages.containsKey(pageNumber);
	}

	public boolean hasResultPageBeenFetched(int pageNumber) {
		if (hasResultPage(pageNumber)) {
			ResultPage page = resultPages.get(pageNumber);
			return page.isFetched();
		}
		return false;
	}
	
	/**
	 * @return the currentPageNumber
	 */
	public int getCurrentPageNumber() {
		// With no current page, the page number reads as 1 and the visible counts read as 0.
		return currentPage == null ? 1 : currentPage.getPageNumber();
	}

	/**
	 * @return the currentVisiblePageCount
	 */
	public int getCurrentVisiblePageCount() {
		return currentPage == null ? 0 : currentPage.getVisiblePageCount();
	}

	/**
	 * @return the currentVisibleStartPageNumber
	 */
	public int getCurrentVisibleStartPageNumber() {
		return currentPage == null ? 0 : currentPage.getVisibleStartPageNumber();
	}

	/**
	 * @return the currentVisibleEndPageNumber
	 */
	public int getCurrentVisibleEndPageNumber() {
		return currentPage == null ? 0 : currentPage.getVisibleEndPageNumber();
	}

	private ResultPage buildPages(SearchSession session, List<ResultItem> resultItems, int sortType) throws SearchException {

		int startIndex = 0;
		// Each page holds 10 items.
		int amount = 10;
		int endIndex = 0;

		// determine how many pages
		int visibleStartPageNumber = 1;
		// This rounds up. For example, 23 items give 2 + 1 = 3 pages, holding items 0–9, 10–19 and
		// 20–22.
		int visiblePageCount = resultItems.size() / amount + (resultItems.size() % amount > 0 ? 1 : 0);
		int visibleEndPageNumber = visiblePageCount;
		
		// Zero out for a new search
		resultPages.clear();
			
		int pageNum = visibleStartPageNumber;
		// do-while always builds at least page 1. Zero items give one page with an empty list.
		do {
			
			// find the end index
			if (startIndex + amount < resultItems.size())
				endIndex = startIndex + amount;
			else
				endIndex = startIndex + (resultItems.size() - startIndex);
			
			URL baseUrl;
			try {
				// Each page's URL is the base search URL with its page number added as a query
				// value.
				baseUrl = new URL(InternetSearchEditor.searchUrl + "page=" + pageNum);
			} catch (MalformedURLException e) {
				throw new SearchException(e.getMessage(), e);
			}
			ResultPage page = new ResultPage(pageNum, baseUrl);
			// subList is a view of resultItems, so changes to the source list affect the pages.
			page.setResultItems(resultItems.subList(startIndex, endIndex));
			page.setSort(sortType);
			page.setVisiblePageCount(visiblePageCount);
			page.setVisibleStartPageNumber(visibleStartPageNumber);
			page.setVisibleEndPageNumber(visibleEndPageNumber);
			
			// track the pages
			resultPages.put(pageNum, page);

			startIndex = endIndex;
			pageNum++;
		} while (startIndex < resultItems.size());
		
		// get the current page
		ResultPage currentPage = resultPages.get(1);
		if (currentPage == null) {
			URL currentUrl = session.getUrl();
			currentPage = new ResultPage(1, visiblePageCount, visibleStartPageNumber, visibleEndPageNumber, currentUrl, null, sortType);
			putResultPage(currentPage);
		}
		
		return currentPage;
	}
	
	private void putResultPage(ResultPage resultPage) {
		if (this.resultPages == null)
			this.resultPages = new HashMap<Integer, ResultPage>();
		this.resultPages.put(resultPage.getPageNumber(), resultPage);
	}
	
}
