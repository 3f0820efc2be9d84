/*
 * Points the shopping list page at the extension bundle's shop-list.ftl template and puts the
 * editor manager's current shopping list under "obj".
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class ShopListBuilder implements PageModelFiller
{
   @Override
   public final void populateModel(Map<String, Object> model, ServletRequest request)
   {    
      Bundle usageBundle = Platform.getBundle("com.taldelin.dralevia.extension");
      URL fileURL = usageBundle.getEntry("startpage/shop-list.ftl");
      File fileName = null;
      try {
         fileName = new File(FileLocator.toFileURL(fileURL).getPath());
         // Both keys are put only after the template path resolves, so an IOException leaves the
         // model without either.
         ShoppingList list = EditorManager.getInstance().getShoppingList();
         
         model.put("ftl_filename", fileName);
         model.put("obj", list);
         
      }
      catch (IOException e) {
         e.printStackTrace();
      }
   }
}
