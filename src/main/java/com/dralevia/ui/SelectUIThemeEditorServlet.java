/*
 * Renders the UI theme selection template, choosing the X3 variant when Version.isVersion13() is
 * true and the standard one otherwise; any exception is printed and answered with the general
 * servlet error.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support.TemplateSupport.TemplateFile;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SelectUIThemeEditorServlet extends TemplateServlet
{
  public void service(ServletRequest request, ServletResponse response)
  {
    try
    {
      TemplateFile templateFile = (Version.isVersion13()) ? TemplateFile.SELECT_UI_THEME_X3 : TemplateFile.SELECT_UI_THEME;
      renderFile(templateFile, request, response);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
    }
  }
}
