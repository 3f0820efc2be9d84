/*
 * Writes the thumbnail of the recipe image whose id is given in rid, using MediaService to find
 * the image and ThumbnailHelper to write it; any failure writes ThumbnailHelper's output for a
 * null media instead.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.support2.ThumbnailHelper;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ThumbNailImageRenderingServlet implements Servlet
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
  public void service(ServletRequest request, ServletResponse response) throws java.io.IOException
  {
    String id = request.getParameter("rid");
    MediaService mediaService = ServiceFactory.getInstance().getMediaService();
    try
    {
      System.out.println();
      // Commas are stripped before parsing, so 2,048 becomes 2048; a missing rid or a non-numeric
      // id throws here and takes the null-media path below.
      if (id.contains(","))
      {
        id = id.replace(",", "");
      }
      
      long cookbookId = Long.parseLong(id);
      Media media = mediaService.findImage(cookbookId, MediaType2.RECIPE.ordinal() + 1);
      response.setContentType("");
      
      ThumbnailHelper.getInstance().writeMediaThumbnail(media, response);
    }
    catch (Exception e)
    {
      ThumbnailHelper.getInstance().writeMediaThumbnail(null, response);
    }
  }
}
