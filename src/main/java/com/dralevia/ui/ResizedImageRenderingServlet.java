/*
 * Writes a resized thumbnail for a recipe or cookbook image chosen by the rid and entity
 * parameters and sized by w and h. MediaService finds the image and ThumbnailHelper writes it. An
 * unknown entity or a failure inside the try writes the fallback thumbnail instead.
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

public class ResizedImageRenderingServlet implements Servlet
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
    String entityType = request.getParameter("entity");
    String width = request.getParameter("w");
    String height = request.getParameter("h");
    String asDefaultString = request.getParameter("d");
    // Only the exact string true in d sets the default flag that is passed to ThumbnailHelper.
    boolean asDefault = false;
    if ((asDefaultString != null) && asDefaultString.equals("true"))
    {
      asDefault = true;
    }
    // Width and height default to 250 when w or h is absent or empty; a non-numeric value throws
    // before the try, so no fallback image is written.
    int w = 250;
    if ((width != null) && !width.isEmpty())
    {
      w = Integer.parseInt(width);
    }
    int h = 250;
    if ((height != null) && !height.isEmpty())
    {
      h = Integer.parseInt(height);
    }
    MediaService mediaService = ServiceFactory.getInstance().getMediaService();
    try
    {
      // Commas are removed, so 1,024 parses as 1024; a missing rid throws inside the try and gets
      // the fallback image.
      if (id.contains(","))
      {
        id = id.replace(",", "");
      }
      
      long cookbookId = Long.parseLong(id);
      // Entity 4 looks up recipe media and entity 1 looks up cookbook media, each using its enum
      // ordinal plus one as the media type; only the cookbook branch also passes the id to
      // writeThumbnail.
      if (entityType.equals("4"))
      {
        Media media = mediaService.findImage(cookbookId,
            MediaType2.RECIPE.ordinal() + 1);
        response.setContentType("");
        ThumbnailHelper.getInstance().writeThumbnailWithFallback(media, asDefault,response, w, h);
      }
      else if (entityType.equals("1"))
      {
        Media media = mediaService.findImage(cookbookId,
            MediaType2.COOKBOOK.ordinal() + 1);
        response.setContentType("");
        ThumbnailHelper.getInstance().writeThumbnail(media, Long.valueOf(cookbookId), asDefault, response, w, h);
      }
      else
      {
        //fallback to default thumbnail
        ThumbnailHelper.getInstance().writeThumbnailWithFallback(null, asDefault,response, w, h);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      ThumbnailHelper.getInstance().writeThumbnailWithFallback(null, asDefault,response, w, h);
    }
  }
}
