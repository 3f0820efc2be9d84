/*
 * Holds a search request's text, scope and site, and when run passes them, together with the
 * owning servlet, to the servlet's static performSearch method, so the search happens on whichever
 * thread runs this.
 */
package com.dralevia.ui;

class PerformSearchRunnable implements Runnable {

    private final PerformSearchServlet servlet;

    private final String searchText;

    private final String searchScope;

    private final String searchSite;

    /**
     * @param performSearchServlet
     */
    PerformSearchRunnable(PerformSearchServlet performSearchServlet, String searchText,
            String searchScope, String searchSite) {
        this.servlet = performSearchServlet;

        this.searchText = searchText;
        this.searchScope = searchScope;
        this.searchSite = searchSite;
    }

    public void run() {
        PerformSearchServlet.performSearch(servlet, searchText, searchScope, searchSite);
    }
}
