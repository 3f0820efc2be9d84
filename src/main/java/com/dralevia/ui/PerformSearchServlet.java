/*
 * Turns a search request into an opened search editor in the workbench. service reads the terms,
 * the scope keyword and the entity id, and runs a PerformSearchRunnable with them synchronously on
 * the display thread. performSearch converts the keyword and id to numbers, opens the search
 * editor, switches perspective and starts the search.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.SearchEditor;
import com.taldelin.dralevia.ui.editors.SearchEditorInput;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support2.PerspectiveHelper;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class PerformSearchServlet implements Servlet
{
  @Override
  public void destroy()
  {
  }

  @Override
  public ServletConfig getServletConfig()
  {
    return null;
  }

  @Override
  public String getServletInfo()
  {
    return null;
  }

  @Override
  public void init(ServletConfig config)
  {
  }

  @Override
  public void service(ServletRequest request, ServletResponse response)
  {
    String totalSearchTerms = request.getParameter("search_terms");
    String actionKey = request.getParameter("action");
    String entityId = request.getParameter("entityid");
    try
    {
      Display display = PlatformUI.getWorkbench().getDisplay();
      PerformSearchRunnable runnable = new PerformSearchRunnable(this, totalSearchTerms, actionKey, entityId);
      // The request thread waits here until the runnable returns on the display thread.
      display.syncExec(runnable);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
    }
  }

  static void performSearch(PerformSearchServlet servlet, String totalSearchTerms, String actionKey, String entityId)
  {
    // Maps the action keyword to a scope: library 0, cookbook 1, chapter 2, any other value -1; a
    // null action makes equals throw out of this method.
    long searchScope = -1L;
    if (actionKey.equals("library"))
    {
      searchScope = 0L;
    }
    else if (actionKey.equals("cookbook"))
    {
      searchScope = 1L;
    }
    else if (actionKey.equals("chapter"))
    {
      searchScope = 2L;
    }
    long id = -1L;
    try
    {
      // Commas are stripped before parsing, so an id sent as 1,234 becomes 1234.
      id = Long.parseLong(entityId.replace(",", ""));
    }
    catch (Exception e)
    {
      // a missing or non-numeric entity id leaves the id at -1
    }
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    try
    {
      IEditorPart part = page.openEditor(new SearchEditorInput(), "com.taldelin.dralevia.ui.editors.searchEditor");
      PerspectiveHelper.showPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
      // The search is only started when the opened part is a SearchEditor; any other part is left
      // open with no search call.
      if (part instanceof SearchEditor)
      {
        ((SearchEditor) part).search(totalSearchTerms, searchScope, id);
      }
    }
    catch (PartInitException e)
    {
      // An editor that fails to open is only printed, and the caller gets no error.
      e.printStackTrace();
    }
  }
}
