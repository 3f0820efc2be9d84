/*
 * Puts every smart folder from the category service into the model under "smartfolders".
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

public final class SmartFolderListBuilder implements PageModelFiller
{
   @Override
   public final void populateModel(Map<String, Object> model, ServletRequest request)
   {
      CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
      // Smartfolders
      List<?> smartfolders = categoryService.findAllSmartFolders();
      if (smartfolders == null) {
         // A null result becomes an immutable empty list, so the key is always present and
         // iterable.
         smartfolders = Collections.emptyList();
      }
      
      model.put("smartfolders", smartfolders);
   }
}
