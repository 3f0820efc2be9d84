/*
 * Base class for objects that deliver a completed order after payment; subclasses supply sendOrder
 * and the product name. postOrder sends the order fields as a URL-encoded form POST to a given
 * address and prints the response body, and buildReceiptHtml renders the same fields as an HTML
 * paragraph. Both read the values back through the ActiveContentHelper getters that BillingDialog
 * filled, so the pairing of fields to getters must match on both sides.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.swt.widgets.Shell;

public abstract class OrderReceiptSender
{
   private String supportEmail = "support@shop.example";
   
   /**
    * Called by ProcessOrderTask on the display thread with a null parent shell.
    */
   public abstract void sendOrder(ActiveContentHelper order, Shell parent);
   
   public abstract String getProductName();
   
   /**
    * Any failure, including checked I/O exceptions, leaves this method unchecked through
    * sneakyThrow, so callers see no declared exception.
    */
   protected final void postOrder(ActiveContentHelper order, String postUrl)
   {
      try
      {
         HttpClient client = HttpClientBuilder.create().build();
         HttpPost request = new HttpPost(postUrl);
         List<NameValuePair> urlParameters = new ArrayList<NameValuePair>(1);
         urlParameters.add(new BasicNameValuePair("cost", 
               String.valueOf(order.getRatio())));
         urlParameters.add(new BasicNameValuePair("firstname", order.getName()));
         urlParameters.add(new BasicNameValuePair("lastname", order.getLabel()));
         urlParameters.add(new BasicNameValuePair("address1", order.getTitle()));
         urlParameters.add(new BasicNameValuePair("address2", 
               order.getDescription() != null ? order.getDescription() : ""));
         urlParameters.add(new BasicNameValuePair("city", order.getAuthor()));
         urlParameters.add(new BasicNameValuePair("state", order.getSource()));
         urlParameters.add(new BasicNameValuePair("zip", order.getUrl()));
         urlParameters.add(new BasicNameValuePair("country", order.getNote()));
         urlParameters.add(new BasicNameValuePair("email", order.getImagePath()));
         urlParameters.add(new BasicNameValuePair("date", order.getTag()));
         urlParameters.add(new BasicNameValuePair("name", getProductName()));
         
         request.addHeader("user-agent", PlatformSupport.userAgent());
         request.setEntity(new UrlEncodedFormEntity(urlParameters));
         HttpResponse response = client.execute(request);
         
         // Reads the whole response body line by line, appends a newline after each line, and
         // prints the result to standard output.
         BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
         
         StringBuffer result = new StringBuffer();
         String line = "";
         while ((line = rd.readLine()) != null)
         {
            result.append(line);
            result.append("\n");
         }
         
         System.out.println(result.toString());
      }
      catch (Throwable th)
      {
         throw sneakyThrow(th);
      }
   }
   
   protected final String buildReceiptHtml(ActiveContentHelper order)
   {
      StringBuffer buffer = new StringBuffer();
      buffer.append("<p>");
      // Price and product name are appended without escaping; every other value passes through
      // escapeHtml.
      buffer.append("Price: ").append(order.getRatio()).append("<br />");
      buffer.append("First Name: ").append(escapeHtml(order.getName())).append("<br />");
      buffer.append("Last Name: ").append(escapeHtml(order.getLabel())).append("<br />");
      buffer.append("Address1: ").append(escapeHtml(order.getTitle())).append("<br />");
      // The second address line appears only when it is non-empty.
      if (order.getDescription() != null && !order.getDescription().isEmpty())
         buffer.append("Address2: ").append(escapeHtml(order.getDescription())).append("<br />");
      buffer.append("City: ").append(escapeHtml(order.getAuthor())).append("<br />");
      buffer.append("State: ").append(escapeHtml(order.getSource())).append("<br />");
      buffer.append("Zip: ").append(escapeHtml(order.getUrl())).append("<br />");
      buffer.append("Country: ").append(escapeHtml(order.getNote())).append("<br />");
      buffer.append("Email: ").append(escapeHtml(order.getImagePath())).append("<br />");
      buffer.append("Date: ").append(escapeHtml(order.getTag())).append("<br />");
      buffer.append("Product Name: ").append(getProductName()).append("<br />");
      buffer.append("</p>");
      
      return buffer.toString();
   }
   
   /**
    * Escapes the five HTML-special characters, so "a<b" becomes "a&lt;b". A null value stays null
    * and is then appended as the text "null".
    */
   private static String escapeHtml(String value)
   {
      if (value == null)
      {
         return null;
      }
      StringBuilder sb = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);
         switch (c)
         {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c); break;
         }
      }
      return sb.toString();
   }
   
   // Rethrows any throwable unchanged without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }
}
