/*
 * Answers autocomplete requests with at most eight stored search terms that start with the q
 * parameter, ignoring case. The matches become a JSON array of objects with value, label and id.
 * It is written as plain JSON, or wrapped in a JSONP call when callback is a plain identifier.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.json.JsonArray;
import com.taldelin.dralevia.core.json.JsonObject;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support2.AppMaintenance;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SearchTermsServlet implements Servlet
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
    try
    {
      String term = request.getParameter("q");
      String callback = request.getParameter("callback");
      List<String> allSearchTerms = AppMaintenance.getSearchTerms();
      // rowNumber gives each returned item its position as its id, so the first match is 0 and the
      // eighth is 7.
      int rowNumber = 0;
      List<String> matchedTerms = new ArrayList<String>();
      for(String t : allSearchTerms )
      {
        // The size is checked before each term is tested, so the scan stops once eight terms are
        // kept, in the order AppMaintenance returns them.
        if(matchedTerms.size() >= 8)
          break;// stop after 8 matches
        // A missing q makes term.toLowerCase throw, and the catch answers with the general error;
        // an empty q matches every term.
        if(t.toLowerCase().startsWith(term.toLowerCase()))
          matchedTerms.add(t);
      }
      
      JsonArray arrayOfItems = new JsonArray();
      for (String item : matchedTerms)
      {
        JsonObject itemJson = new JsonObject();
        itemJson.put("value", item);
        itemJson.put("label", item);
        itemJson.put("id", String.valueOf(rowNumber));
        arrayOfItems.put(itemJson);
        rowNumber = rowNumber + 1;
      }
      
      // only a plain identifier may be used as JSONP callback name
      if ((callback == null) || callback.isEmpty() || !callback.matches("[A-Za-z_$][A-Za-z0-9_$.]*"))
      {
        // write the output JSon back
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(arrayOfItems.toString());
      }
      else
      {
        // For a callback named cb, the body is cb( followed by the array text and a closing
        // parenthesis.
        String jsonPField = callback + "(" + arrayOfItems + ")";
        response.setContentType("application/javascript");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jsonPField);
      }
    }
    catch (Exception e)
    {
      ServletSupport.writeError(response, ServletError.GENERAL_ERROR);
    }
  }
}
