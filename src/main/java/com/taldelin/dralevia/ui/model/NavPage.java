/*
 * Adapts a ResultPage to the NavigationPage view, reading the page number live from the wrapped
 * page and holding a random id, a current-page flag and a sort value that ResultPage sets before
 * handing it out.
 */
package com.taldelin.dralevia.ui.model;

import com.taldelin.dralevia.ui.model.ResultPage.NavigationPage;

import java.util.UUID;

final class NavPage implements NavigationPage {
	
	private final String pageNumberText;
	private final String uniqueId;
	private ResultPage resultPage;
	private boolean isCurrentPage;
	private int sort;
	
	NavPage(ResultPage resultPage) {
		this.resultPage = resultPage;
		this.isCurrentPage = false;
		this.uniqueId = UUID.randomUUID().toString();
		this.pageNumberText = Integer.toString(resultPage.pageNumber);
	}
	
	/**
	 * Returns itself so ResultPage.getNavPage can set the flag and return the page in one step.
	 */
	final NavPage setCurrentPage(boolean isCurrent) {
		isCurrentPage = isCurrent;
		return this;
	}
	
	@Override
	public final boolean getIsCurrentPage() { return isCurrentPage; }

	@Override
	public final int getPageNum() { return resultPage.pageNumber; }

	@Override
	public final String getUniqueId() { return uniqueId; }
	
	@Override
	public final int getSort() {
		return sort;
	}

	public final void setSort(int sort) {
		this.sort=sort;
	}
}
