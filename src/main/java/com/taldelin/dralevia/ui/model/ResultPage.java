/*
 * Models one page of search results: its number, link and items, plus the range of page numbers
 * shown for navigation. Items may be absent, and isFetched reports whether they have been set.
 * getNavPage hands out a single lazily created NavPage per page, refreshing its sort value and
 * current flag on each call.
 */
package com.taldelin.dralevia.ui.model;

import java.net.URL;
import java.util.List;

public final class ResultPage {

	/**
	 * Package-visible so NavPage can read it directly.
	 */
	final int pageNumber;
	private int visiblePageCount;
	private int visibleStartPageNumber;
	private int visibleEndPageNumber; 
	private final URL pageUrl;
	private int sort;
	
	private NavPage navPage;
	
	private List<ResultItem> resultItems;
	
	public ResultPage(int pageNumber, int visiblePageCount, int visibleStartPageNumber, int visibleEndPageNumber, URL pageUrl, List<ResultItem> resultItems, int sort) {
		this.pageNumber = pageNumber;
		this.visiblePageCount = visiblePageCount;
		this.visibleStartPageNumber = visibleStartPageNumber;
		this.visibleEndPageNumber = visibleEndPageNumber;
		this.pageUrl = pageUrl;
		this.resultItems = resultItems;
	}
	
	/**
	 * Leaves items null, so isFetched is false, and leaves the visible page fields at 0 until set.
	 */
	public ResultPage(int pageNumber, URL pageUrl) {
		this.pageNumber = pageNumber;
		this.pageUrl = pageUrl;
	}
	
	public final void setResultItems(List<ResultItem> resultItems) {
		this.resultItems = resultItems;
	}
	
	public final List<ResultItem> getResultItems() { return resultItems; }
	
	public final URL getPageUrl() { return pageUrl; }
	
	public final int getPageNumber() { return pageNumber; }
	
	public final void setVisiblePageCount(int visiblePageCount) {
		this.visiblePageCount = visiblePageCount;
	}
	
	public final int getVisiblePageCount() { return visiblePageCount; }
	
	public final int getVisibleStartPageNumber() { return visibleStartPageNumber; }
	
	public final void setVisibleStartPageNumber(int visibleStartPageNumber) {
		this.visibleStartPageNumber = visibleStartPageNumber;
	}
	
	public final int getVisibleEndPageNumber() { return visibleEndPageNumber; }
	
	public final void setVisibleEndPageNumber(int visibleEndPageNumber) {
		this.visibleEndPageNumber = visibleEndPageNumber;
	}
	
	public final boolean isFetched() { return (resultItems != null); }

	public final NavPage getNavPage(boolean isCurrent) {
		// Created once and reused, so its unique id stays the same across calls.
		if (navPage == null)
			navPage = new NavPage(this);
		navPage.setSort(sort);
		// The flag is stored on the shared NavPage, so the latest call decides what every holder
		// of it sees.
		return navPage.setCurrentPage(isCurrent);
	}
	
	public final void setSort(int sort) {
		this.sort=sort;
	}

	public static interface NavigationPage {
		int getPageNum();

		String getUniqueId();
		
		boolean getIsCurrentPage();
		
		int getSort();
	}
	
}
