/*
 * Handles a page request from the server thread by opening an editor on the workbench display
 * thread, then rendering the requested template; any exception is printed and answered with the
 * general error reply.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the category editor for the category id in the "cid" parameter, then renders the page.
 */
public class OpenCategoryEditorServlet extends TemplateServlet
{
  public void service(ServletRequest request, ServletResponse response)
  {
    try
    {
      Display display = PlatformUI.getWorkbench().getDisplay();
      // syncExec waits for the runnable to finish, so the editor is open before rendering starts;
      // a missing cid parameter reaches the runnable as null.
      display.syncExec(new OpenCategoryEditorRunnable(this, request.getParameter("cid")));
      renderWithModel(resolveTemplateFile(request), request, response);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
    }
  }
}
