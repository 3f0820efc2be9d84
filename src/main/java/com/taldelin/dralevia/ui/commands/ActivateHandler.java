package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.payment.StripeCode;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.actions.DraleVia12Upgrade;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.support2.AppMaintenance;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Opens the upgrade purchase page and records the upgrade action under the purchase code.
 */
public class ActivateHandler extends AbstractHandler {
   
   public Object execute(ExecutionEvent event) {

      DraleVia12Upgrade installer = new DraleVia12Upgrade();

      // the current time is used as the purchase code and as the key for the stored upgrade object.
      long id = System.currentTimeMillis();
      
      // the active cloud account id is passed along with the purchase.
      CloudAccount cloudAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
      // With no active cloud account an empty aid is sent.
      String cloudAid = cloudAccount != null ? cloudAccount.getAccountId() : "";
      
      StringBuilder buf = new StringBuilder("https://www.shop.example/cloud/desktop-payments.php?");
      try {
         String aid = URLEncoder.encode(cloudAid, "UTF-8");
         buf.append("aid=").append(aid);
         
         String product = URLEncoder.encode(StripeCode.UPGRADE_DRALEVIA.value(), "UTF-8");
         buf.append("&product=").append(product);
         
         // The product value is sent again as the name parameter.
         String prodName = URLEncoder.encode(StripeCode.UPGRADE_DRALEVIA.value(), "UTF-8");
         buf.append("&name=").append(prodName);
         
         // The code is the same millisecond time used as the stored key, so the two can be matched
         // later.
         String regCode = String.valueOf(id);
         buf.append("&code=").append(regCode);

         String price = "59.95";
         buf.append("&price=").append(price);

      } catch(UnsupportedEncodingException e) {
         e.printStackTrace();
      }
      
      // store the upgrade object under the purchase code
      ApplicationWorkbenchAdvisor.editorStates.put(id + "", installer);
      
      System.out.println("Purchase URL: " + buf.toString());
      
      // open the purchase page in the system browser.
      AppMaintenance.openInSystemBrowser(buf.toString());

      return null;
   }

}
