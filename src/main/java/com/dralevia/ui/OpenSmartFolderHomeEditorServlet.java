/*
 * Runs an editor-opening task on the workbench display thread, then renders the request's template
 * with its model; any failure becomes the general servlet error.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class OpenSmartFolderHomeEditorServlet extends TemplateServlet
{
  public void service(ServletRequest request, ServletResponse response)
  {
    try
    {
      Display display = PlatformUI.getWorkbench().getDisplay();
      // syncExec waits for the runnable to finish, so rendering starts only after the editor task
      // is done.
      display.syncExec(new OpenSmartFolderHomeEditorRunnable(this));
      renderWithModel(resolveTemplateFile(request), request, response);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
    }
  }
}
