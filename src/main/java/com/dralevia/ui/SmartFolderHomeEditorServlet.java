/*
 * Renders the smart folders overview template with its model through the TemplateServlet base; any
 * exception is printed and answered with the general servlet error.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support.TemplateSupport.TemplateFile;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SmartFolderHomeEditorServlet extends TemplateServlet
{
  public void service(ServletRequest request, ServletResponse response)
  {
    try
    {
      renderWithModel(TemplateFile.SMART_FOLDERS, request, response);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
    }
  }
}
