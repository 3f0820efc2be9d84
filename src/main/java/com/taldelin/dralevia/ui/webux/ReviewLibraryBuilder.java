/*
 * Fills the review library page model from the editor manager's six lists: books, sample books,
 * featured and own plugins, and featured and own themes. Each list goes under its own key, and a
 * null list is replaced by a new empty list, so the template never sees a missing key. The model
 * also gets the active cloud account's cookbook credits, whether a cloud account exists, and a
 * search command message chosen by platform. The review-library.ftl template from the extension
 * bundle goes in as "ftl_filename".
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class ReviewLibraryBuilder implements PageModelFiller
{
   @Override
   public final void populateModel(Map<String, Object> model, ServletRequest request)
   {    
      // Book infos
      List<?> bookInfos = EditorManager.getInstance().getBookInfos();
      if (bookInfos != null) {
         model.put("items", bookInfos);
      }
      else {
         // Each null list gets a fresh mutable empty list rather than a shared one.
         model.put("items", new ArrayList<Object>());
      }
      
      // Sample Book infos
      List<?> sampleBooks = EditorManager.getInstance().getSampleBookInfos();
      if (sampleBooks != null) {
         model.put("books", sampleBooks);
      }
      else {
         model.put("books", new ArrayList<Object>());
      }
      
      // Sample Plugins
      List<?> samplePlugins = EditorManager.getInstance().getFeaturedPluginInfos();
      if (samplePlugins != null) {
         model.put("plugins", samplePlugins);
      }
      else {
         model.put("plugins", new ArrayList<Object>());
      }
      
      // My plugins
      List<?> myPlugins = EditorManager.getInstance().getPluginInfos();
      if (myPlugins != null) {
         model.put("myplugins", myPlugins);
      }
      else {
         model.put("myplugins", new ArrayList<Object>());
      }
      
      // Featured Themes
      List<?> featuredThemesInfos = EditorManager.getInstance().getFeaturedThemeInfos();
      if (featuredThemesInfos != null) {
         model.put("themes", featuredThemesInfos);
      }
      else {
         model.put("themes", new ArrayList<Object>());
      }
      
      // My Themes
      List<?> myThemes = EditorManager.getInstance().getThemeInfos();
      if (myThemes != null) {
         model.put("mythemes", myThemes);
      }
      else {
         model.put("mythemes", new ArrayList<Object>());
      }
      
      // Recipe Credits
      SyncService syncService = ServiceFactory.getInstance().getSyncService();
      CloudAccount account = syncService.findActiveCloudAccount();
      // Credits stay 0 when there is no active account or its id is null, so "credits" is always
      // set.
      int recipeCredits = 0;
      if (account != null && account.getAccountId() != null) {
         recipeCredits = syncService.getCookbookCredits(account.getAccountId());
      }
      model.put("credits", recipeCredits);
      
      // OneClick
      boolean isOneClick = CookbookActions.hasCloudAccount();
      model.put("oneclick", isOneClick);
      
      boolean isWindows = PlatformSupport.isWin();
      // Windows gets the "search_command_win" message, and every other platform gets the
      // "search_command_mac" one.
      String search_command = isWindows ? AppMessages.getMessage("search_command_win") : AppMessages.getMessage("search_command_mac");
      model.put("search_command", search_command);
      
      Bundle usageBundle = Platform.getBundle("com.taldelin.dralevia.extension");
      URL fileURL = usageBundle.getEntry("startpage/review-library.ftl");
      File filename = null;
      try {
         // FileLocator.toFileURL turns the bundle entry into a file URL, so a plain File path can
         // be built. On IOException "ftl_filename" stays unset, while every key above remains.
         filename = new File(FileLocator.toFileURL(fileURL).getPath());
         model.put("ftl_filename", filename);
      }
      catch (IOException e) {
         e.printStackTrace();
      }
   }
}
