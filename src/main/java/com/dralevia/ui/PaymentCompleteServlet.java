/*
 * Handles a payment-completion callback whose code parameter is looked up in two static maps on
 * ApplicationWorkbenchAdvisor. A matching OrderReceiptSender gets a PaymentCompleteTask carrying
 * the buyer, shipping and price details; failing that, a matching PrintBillingListener gets a
 * PaymentCompleteRunnable. Both are queued with asyncExec, so the response returns before either
 * runs.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.actions.OrderReceiptSender;

import de.vonloesch.pdf4eclipse.oneflow.billing.PrintBillingListener;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.swt.widgets.Display;

public class PaymentCompleteServlet implements Servlet
{

  @Override
  public void destroy()
  {
  }

  @Override
  public ServletConfig getServletConfig()
  {
    // Returns null because init keeps no ServletConfig.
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

  @SuppressWarnings("restriction")
  @Override
  public void service(ServletRequest request, ServletResponse response)
  {
    // The code parameter is the key into both maps; a code found in neither map leaves the request
    // with no effect.
    String transactionID = request.getParameter("code");
    String userEmail = request.getParameter("email");
    String transactionDate = request.getParameter("date");
    String userName = request.getParameter("name");
    String shippingAddress1 = request.getParameter("address1");
    String shippingAddress2 = request.getParameter("address2");
    String shippingState = request.getParameter("state");
    String shippingCity = request.getParameter("city");
    String shippingCountry = request.getParameter("country");
    String shippingZip = request.getParameter("zip");
    String total = request.getParameter("price");
    
    if(ApplicationWorkbenchAdvisor.editorStates.containsKey(transactionID))
    {
      OrderReceiptSender orderReceiptSender = ApplicationWorkbenchAdvisor.editorStates.get(transactionID);
      Display.getDefault().asyncExec(new PaymentCompleteTask(this, 
          userEmail, userName, transactionDate, shippingAddress1,
          shippingAddress2, shippingState, shippingCity, shippingCountry,shippingZip,
          total, orderReceiptSender));
      // The entry is removed after its task is queued, so a repeated callback with the same code
      // no longer finds a receipt sender and falls through to the billing-listener check.
      ApplicationWorkbenchAdvisor.editorStates.remove(transactionID);
    }
    else if (ApplicationWorkbenchAdvisor.printBillingListeners
        .containsKey(transactionID))
    {
      PrintBillingListener printBilling = ApplicationWorkbenchAdvisor.printBillingListeners
          .get(transactionID);
      Display.getDefault().asyncExec(new PaymentCompleteRunnable(this, printBilling,transactionID));
    }
  }

}
