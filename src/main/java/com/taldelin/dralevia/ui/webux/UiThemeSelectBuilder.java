/*
 * Resolves the UI theme selection template from the extension bundle and stores it as a File under
 * "ftl_filename".
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.util.Version;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class UiThemeSelectBuilder implements PageModelFiller
{
   @Override
   public final void populateModel(Map<String, Object> model, ServletRequest request)
   {  
      Bundle usageBundle = Platform.getBundle("com.taldelin.dralevia.extension");
      
      // Version.isVersion13() picks the "-13" variant of the template, otherwise the plain one.
      String fileName = Version.isVersion13() ? "select-ui-theme-13.ftl" : "select-ui-theme.ftl";
      URL fileURL = usageBundle.getEntry("startpage/" + fileName);
      File filename = null;
      try {
         // On IOException the key is not set and the error is only printed.
         filename = new File(FileLocator.toFileURL(fileURL).getPath());
         model.put("ftl_filename", filename);
      }
      catch (IOException e) {
         e.printStackTrace();
      }
   }
}
