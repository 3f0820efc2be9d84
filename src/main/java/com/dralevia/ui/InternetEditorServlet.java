/*
 * Handles internet search requests. With no action parameter, it takes search terms and either
 * queues an opener for a normalized domain on the display thread or writes recipe search results.
 * With an action, it writes the lookup result for key k.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.lookup.LookupService;
import com.taldelin.dralevia.ui.model.InternetSearch;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support2.AppMaintenance;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("restriction")
public class InternetEditorServlet extends TemplateServlet{
	
	@Override
	public void service(ServletRequest aRequest, ServletResponse aResponse)
	{
		try {
			String actionName = aRequest.getParameter("action");
			if(StringUtils.isBlank(actionName)) {
				//extract parameters
				String searchTerms = aRequest.getParameter("search_terms");
				// Priority runs search_terms, then q, then the stored InternetSearch query; a
				// search_terms that is present but empty is kept as is.
				if(searchTerms == null) {
					//fall back to the q parameter
					searchTerms = aRequest.getParameter("q");
				}
				if(searchTerms == null) { //fall back to the current internet search
					searchTerms = InternetSearch.getInternetSearch().getQueryString();
				}
				
				String url = AppMaintenance.normalizeDomain(searchTerms);
				// When normalizeDomain returns a URL, an InternetSearchOpener is queued and
				// nothing is written; otherwise the terms go to CookbookActions.searchRecipes.
				if(url != null) {
					Display.getDefault().asyncExec(new InternetSearchOpener(this, url));
				} else {
					String response = CookbookActions.searchRecipes(searchTerms);
					aResponse.getWriter().write(response);
				}
			} else {
				String key = aRequest.getParameter("k");
				String response = LookupService.getInstance().lookup(key);
				aResponse.getWriter().write(response);	
			}		
		} catch (Exception e) {
			e.printStackTrace();
			ServletSupport.writeError(aResponse, ServletError.GENERAL_ERROR);
		}
	}
}
