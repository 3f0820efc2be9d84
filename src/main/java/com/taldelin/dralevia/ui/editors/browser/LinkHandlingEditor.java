/*
 * Browser pane for cook-book editors that rewires page links and registers Java functions that
 * page JavaScript can call. The progress listener calls onSetup on load completion for some page
 * types. It first rewrites anchor click handlers based on the current URL. For cook-book editors
 * only, it then restores a saved scroll offset, installs the recipe capture functions and toolbar
 * when the editor is locked and the version check passes, adds Windows-only right-click handlers,
 * and registers the link-opening functions. onCreate, which runs on progress changes, reinstalls
 * only the capture functions and toolbar, and the decision of where clicked links open is left to
 * the LocationListener given to setLinkHandler.
 */
package com.taldelin.dralevia.ui.editors.browser;

import com.taldelin.dralevia.core.support.ApplicationSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.HomePage;
import com.dralevia.ui.PageType;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.template.StartPageTemplates;
import com.taldelin.dralevia.ui.webux.browser.CloseScanBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopySelectionBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyCookTimeFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyIngredientsBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyInstructionsBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyPrepTimeBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyRecipeDescriptionFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyRecipeNameBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyRecipePhotoBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyServingsBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyYieldBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.EditImageBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.OpenExternalFunction;
import com.taldelin.dralevia.ui.webux.browser.OpenUrlFunction;
import com.taldelin.dralevia.ui.webux.browser.SaveLinkAsFunction;
import com.taldelin.dralevia.ui.webux.browser.ToolbarScriptLoader;
import com.taldelin.dralevia.ui.webux.browser.UpgradePurchaseBrowserFunction;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

public final class LinkHandlingEditor
   extends BrowserPane {

   private MenuManager menuManager;

   public LinkHandlingEditor(final Composite parent,
                             final IEditorPart editor,
                             final PageType pageType) {
      super(parent, editor, pageType);
   }

   @Override
   public final void onSetup() {
      // The three URL branches are exclusive. The vendor plugin page and the bookshelf page route
      // links containing sku= to different external handlers, and the dvo branch is tried only if
      // neither of those matched.
      if (browser.getUrl().toLowerCase().equals("http://www.vendor.example/plugins.php")) {
         // Each onclick returns the handler's result, so externalPluginDownload's return value
         // decides whether the browser still follows the link.
         browser.execute(
            "var anchors = document.getElementsByTagName('a'); " +
            "for (var i = 0; i < anchors.length; i++) {" +
            "    var anchor = anchors[i];" +
            "    if (anchor.href.indexOf('sku=') >-1) {" +
            "        anchor.onclick = function(){" +
            "        var link = this.href;" +
            "        return externalPluginDownload(link);" +
            "        };" +
            "    }" +
            "} "
         );
      }
      else if (browser.getUrl().contains("CID=Dralevia-Bookshelf")) {
         // Like the plugin branch, and unlike the dvo branch below, which always returns false,
         // these handlers pass on the download function's return value.
         browser.execute(
            "var anchors = document.getElementsByTagName('a'); " +
            "for (var i = 0; i < anchors.length; i++) {" +
            "    var anchor = anchors[i];" +
            "    if (anchor.href.indexOf('sku=') >-1) {" +
            "        anchor.onclick = function(){" +
            "        var link = this.href;" +
            "        return externalCookbookDownload(link);" +
            "        };" +
            "    }" +
            "} "
         );
      }
      else if (browser.getUrl().toLowerCase().contains("dvo")) {
         // route .dvo links to the external download handler
         browser.execute(
            "var anchors = document.getElementsByTagName('a'); " +
            "for (var i = 0; i < anchors.length; i++) {" +
            "    var anchor = anchors[i];" +
            "    if (new RegExp('\\.dvo$').test(anchor.href)) {" +
            "        anchor.onclick = function(){" +
            "        var link = this.href;" +
            "        externalDownload(link);" +
            "        return false;" +
            "        };" +
            "    }" +
            "} "
         );
      }

      // Everything after the link rewiring needs a cook-book editor; any other owner, including a
      // null one, stops here.
      if (editor instanceof AbstractCookBookEditor == false) {
         return;
      }
      // This local name hides the inherited editor field, so from here on editor means the cast
      // cook-book editor.
      final AbstractCookBookEditor editor = (AbstractCookBookEditor) super.editor;

      // restore saved scroll position
      if (browser.getUrl().startsWith(StartPageTemplates.getStartPageUrl()) &&
          EditorManager.textsById.containsKey(editor.hashCode())) {
         // Saved scroll offsets are keyed by the editor's hashCode and stored as decimal text. The
         // fraction is cut off, so a stored 412.75 runs scrollY(412).
         final String label = EditorManager.textsById.get(editor.hashCode());
         final String script = "scrollY(" + (int) Double.parseDouble(label) + ")";
         browser.execute(script);
      }

      // The cast assumes the active page is a HomePage; a null page is allowed and selects the
      // standard capture toolbar below.
      final HomePage page = (HomePage) editor.getActivePageInstance();
      // The same lock and version gated block is repeated in onCreate, so after a navigation the
      // capture functions are installed again.
      if (editor.isLocked()) {
         if (Version.isVersion11()) {
            // add js methods
            new CopyRecipeNameBrowserFunction(browser);
            new CopyRecipeDescriptionFunction(browser);
            new CopyInstructionsBrowserFunction(browser);
            new CopyIngredientsBrowserFunction(browser);
            new CopyRecipePhotoBrowserFunction(browser);
            new CopyServingsBrowserFunction(browser);
            new CopyYieldBrowserFunction(browser);
            new CopyCookTimeFunction(browser);
            new CopyPrepTimeBrowserFunction(browser);
            new CloseScanBrowserFunction(browser);
            // No page is passed here, whereas WebUxPageEditor hands its active SnipItPage to this
            // function.
            new EditImageBrowserFunction(browser, null);

            // install toolbar dropdowns for capture
            if (page != null && page.isWebMode()) {
               browser.execute(
                  ToolbarScriptLoader.getInstance().getOcrCaptureToolbarScript()
               );
            }
            else {
               browser.execute(
                  ToolbarScriptLoader.getInstance().getCaptureToolbarScript()
               );
            }
         }
      }

      final Shell shell = editor.getSite().getShell();

      // Windows only: releasing the right mouse button (which == 3) on a link whose href matches
      // the dvo pattern calls _savelinkas with that href, and any right-button release in the
      // document passes the current selection text to _copySelection.
      if (PlatformSupport.isWin()) {
         new SaveLinkAsFunction(browser, shell);
         new CopySelectionBrowserFunction(browser, shell);
         browser.execute("var a = document.getElementsByTagName('a'); var regex = '^.*\\.(?:dvo|DVO)$';" +
            "for (var idx= 0; idx < a.length; ++idx){var href = a[idx].href;var match = href.match(regex);" +
            "if (match != null) {a[idx].onmouseup = function(event) {if (event.which == 3) {_savelinkas(this.href);}}}}");
         browser.execute("document.onmouseup = function(event) {if (event.which == 3) {var value = window.getSelection().toString();_copySelection(value);}}");
      }

      if (ApplicationSupport.TEST_DRIVE_MODE || AppFileUtils.isClubMember()) {
         new UpgradePurchaseBrowserFunction(browser, shell);
      }

      // javascript methods to open links
      new OpenUrlFunction(browser);
      // These two link-opening functions are registered for every cook-book editor, whatever its
      // lock state or platform.
      new OpenExternalFunction(browser);
   }

   /**
    * Installs the listener that decides where links clicked in the browser open.
    *
    * @param linkHandler location listener for the browser
    */
   public final void setLinkHandler(final LocationListener linkHandler) {
      // SWT adds listeners cumulatively, so each call attaches another listener and earlier ones
      // stay attached.
      browser.addLocationListener(linkHandler);
   }

   /**
    * Browser menu context menu.
    *
    * @param menuManager Menu manager.
    */
   public final void setMenuManager(final MenuManager menuManager) {
      this.menuManager = menuManager;
   }


   /**
    * Installs the capture functions again after navigation, except on pillsbury.com pages.
    */
   @Override protected final void onCreate() {
      // Same gate as onSetup, plus an early return while the editor has no active page.
      if (editor instanceof AbstractCookBookEditor == false) {
         return;
      }
      final AbstractCookBookEditor cookBookEditor = (AbstractCookBookEditor) super.editor;
      if (cookBookEditor.getActivePageInstance() == null) {
         return;
      }

      final HomePage page = (HomePage) cookBookEditor.getActivePageInstance();
      if (cookBookEditor.isLocked()) {
         if (Version.isVersion11()) {

            // The host check ignores case and matches anywhere in the URL, including paths and
            // query strings.
            if (browser.getUrl().toLowerCase().contains("pillsbury.com")) {
               return;
            }
            // add js methods
            new CopyRecipeNameBrowserFunction(browser);
            new CopyRecipeDescriptionFunction(browser);
            new CopyInstructionsBrowserFunction(browser);
            new CopyIngredientsBrowserFunction(browser);
            new CopyRecipePhotoBrowserFunction(browser);
            new CopyServingsBrowserFunction(browser);
            new CopyYieldBrowserFunction(browser);
            new CopyCookTimeFunction(browser);
            new CopyPrepTimeBrowserFunction(browser);
            new CloseScanBrowserFunction(browser);
            new EditImageBrowserFunction(browser, null);

            // install toolbar dropdowns for capture
            if (page != null && page.isWebMode()) {
               browser.execute(
                  ToolbarScriptLoader.getInstance().getOcrCaptureToolbarScript()
               );
            }
            else {
               browser.execute(
                  ToolbarScriptLoader.getInstance().getCaptureToolbarScript()
               );
            }
         }
      }
   }
}
