/*
 * Streams the static file named by the request path after /staticfile. With no s, src or source
 * parameter, the file comes from the web-resources folder of the extension bundle. With any of
 * them, it comes from the workspace after a segment check on the name. The MIME type is guessed
 * from the name, the length is set when known, and the bytes are copied in 1 KB chunks.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.URLSupport;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class StaticFileServlet implements Servlet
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
    String path = ((HttpServletRequest) request).getRequestURI().toString();
    String source = request.getParameter("s");
    // The parameters are tried in the order s, src, source; only whether one is present matters,
    // not its value.
    if (source == null)
    {
      source = request.getParameter("src");
      if (source == null)
      {
        source = request.getParameter("source");
      }
    }
    
    ContentSource contentSource = ContentSource.PLUGIN;
    if (source != null)
    {
      contentSource = ContentSource.WORKSPACE;
    }
    
    InputStream in = null;
    BufferedInputStream reader = null;
    try
    {
      // Every occurrence of /staticfile is removed, so /staticfile/css/a.css becomes /css/a.css.
      String staticFileName = path.replace("/staticfile", "");
      File file;
      
      if (contentSource != ContentSource.PLUGIN)
      {
        // Both the raw and the URL-decoded name are checked, so an encoded %2e%2e segment that
        // decodes to .. is rejected too.
        if (!staysInsideWorkspace(staticFileName)
            || !staysInsideWorkspace(URLDecoder.decode(staticFileName, "UTF-8")))
        {
          throw new IllegalArgumentException(staticFileName + " is outside the workspace");
        }
        // the length of the file that is served below, found by its decoded name
        file = FileSupport.getWorkspaceFile(URLDecoder.decode(staticFileName, "UTF-8"));
        long fileLength = file.length();
        // Lengths up to Integer.MAX_VALUE use setContentLength; larger files get the header as a
        // long string, because the int setter cannot hold them.
        if (fileLength <= Integer.MAX_VALUE)
        {
          response.setContentLength((int) fileLength);
        }
        else
        {
          ((HttpServletResponse) response).addHeader("Content-Length", Long.toString(fileLength));
        }
      }
      
      String mimeType = URLSupport.getMimeTypeFromFileName(staticFileName);
      if ((mimeType != null) && !mimeType.isEmpty())
      {
        response.setContentType(mimeType);
      }
      
      switch (contentSource)
      {
      case PLUGIN:
        // Plugin files are found under web-resources in the extension bundle, so /css/a.css is
        // looked up as web-resources/css/a.css.
        Bundle bundle = Platform.getBundle("com.taldelin.dralevia.extension");
        Path location = new Path("web-resources" + staticFileName);
        URL url = FileLocator.find(bundle, location, null);
        if (url == null)
        {
          System.err.println(staticFileName + " not found");
        }
        URLConnection urlConnection = url.openConnection();
        in = urlConnection.getInputStream();
        // A negative length means the connection does not know the size, so no length is set.
        if (urlConnection.getContentLength() >= 0)
        {
          response.setContentLength(urlConnection.getContentLength());
        }
        break;
      
      default:
        // The file is resolved again from the same decoded name that was used for the length
        // above.
        file = FileSupport.getWorkspaceFile(URLDecoder.decode(staticFileName, "UTF-8"));
        in = FileUtils.openInputStream(file);
        break;
      }
      reader = new BufferedInputStream(in);
      byte[] buf = new byte[1024];
      int len = 0;
      // Flushing after each 1024-byte chunk sends the data as it is read rather than at the end of
      // the copy.
      while ((len = reader.read(buf)) != -1)
      {
        response.getOutputStream().write(buf, 0, len);
        response.getOutputStream().flush();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
    }
    finally
    {
      if (reader != null)
      {
        IOUtils.closeQuietly(reader);
      }
      if (in != null)
      {
        IOUtils.closeQuietly(reader);
      }
    }
  }
  
  /**
   * Splits on forward and back slashes and rejects any segment that is exactly .. or contains a
   * colon; a/../b fails and a/..b passes.
   */
  private static boolean staysInsideWorkspace(String relativeName)
  {
    for (String segment : relativeName.split("[/\\\\]"))
    {
      if (segment.equals("..") || segment.indexOf(':') >= 0)
      {
        return false;
      }
    }
    return true;
  }
}
