/*
 * Renders the support template with its model through the TemplateServlet base, answering any
 * exception with the general servlet error without printing it.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support.TemplateSupport.TemplateFile;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SupportEditorServlet extends TemplateServlet
{
  public void service(ServletRequest request, ServletResponse response)
  {
    try
    {
      renderWithModel(TemplateFile.SUPPORT, request, response);
    }
    catch (Exception e)
    {
      ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
    }
  }
}
