package com.dralevia.ui;

import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the internet search results for the text in "search_terms" (or "q"), on the result tab
 * given by "index" (0 when missing), then renders the page. An empty search opens nothing.
 */
public class OpenInternetSearchResultsServlet extends TemplateServlet
{
  public void service(ServletRequest request, ServletResponse response)
  {
    try
    {
      String searchText = request.getParameter("search_terms");
      // "q" is read only when "search_terms" is absent. An empty "search_terms" is kept, so the
      // search opens nothing.
      if (searchText == null)
      {
        searchText = request.getParameter("q");
      }
      int index = 0;
      String indexParam = request.getParameter("index");
      if (indexParam != null && !indexParam.isEmpty())
      {
        try
        {
          // A non-numeric index falls back to 0, but a negative number is passed on unchanged.
          index = Integer.parseInt(indexParam.trim());
        }
        catch (NumberFormatException e)
        {
          index = 0;
        }
      }
      // The search text is handed on untrimmed. The page is rendered even when nothing was opened.
      if (searchText != null && !searchText.trim().isEmpty())
      {
        Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(new OpenInternetSearchResultsRunnable(this, index, searchText));
      }
      renderWithModel(resolveTemplateFile(request), request, response);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
    }
  }
}
