/*
 * Sends the JPEG preview of the theme named by the name parameter from the themes/preview data
 * directory, reading the whole file into memory. A resolved path outside that directory, or any
 * failure, gets the general servlet error.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ThemeImageRenderingServlet implements Servlet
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
    String themeName = request.getParameter("name");
    
    try
    {
      Path previewDir = Paths.get(FileSupport.getDataFile(
          "themes" + File.separator + "preview").getAbsolutePath()).normalize();
      // Both paths are made absolute and normalized before they are compared, so a name such as
      // ../x resolves outside the preview directory and fails the startsWith check.
      Path path = Paths.get(FileSupport.getDataFile(
          "themes" + File.separator + "preview" + File.separator + themeName + ".jpg").getAbsolutePath()).normalize();
      if (!path.startsWith(previewDir))
      {
        ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
        return;
      }
      // A missing name is concatenated as null.jpg and read like any other name, failing only if
      // that file does not exist.
      byte[] imageBytes = Files.readAllBytes(path);
      response.setContentType("image/jpg");
      ServletOutputStream out = response.getOutputStream();
      out.write(imageBytes);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
    }
  }
}
