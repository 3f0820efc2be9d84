/*
 * Reacts to SWT browser progress events for one BrowserPane, with behaviour chosen by the page
 * type fixed at construction. On each progress change it may, on macOS, pass the browser's current
 * URL to the active cook-book editor's navigateTo, and then calls the pane's onCreate. On load
 * completion it runs the pane's onSetup for some page types, injects a find-text script for recipe
 * and home pages, and finishes with BrowserPane.onLoadCompleted. The listener reads the pane's
 * editor and browser fields directly, so both must be set before events arrive.
 */
package com.taldelin.dralevia.ui.editors.browser;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.dralevia.ui.PageType;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.template.StartPageTemplates;
import com.taldelin.dralevia.ui.webux.browser.ToolbarScriptLoader;

import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

final class BrowserProgressListener
   implements ProgressListener {
   private PageType pageType = null;
   private BrowserPane editor;

   BrowserProgressListener(final BrowserPane editor,
                           final PageType pageType) {
      this.editor = editor;
      this.pageType = pageType;
   }

   @Override
   public final void changed(final ProgressEvent evt) {

      // Snippet pages skip both the navigation hand-off and onCreate on every progress change.
      if (pageType == PageType.SNIPIT) {
         return;
      }
      // on mac navigate within the same editor
      if (PlatformSupport.isMac()) {
         // A current value of 0 is taken as the start of a new navigation; progress steps with
         // non-zero values are not forwarded.
         if (evt.current == 0) // navigation
         {
            final IWorkbenchPage page = PlatformUI.getWorkbench()
               .getActiveWorkbenchWindow()
               .getActivePage();
            final IEditorPart activeEditor = page.getActiveEditor();

            if (activeEditor instanceof AbstractCookBookEditor) {

               // Only the editor that owns this pane forwards its URL, so a progress event from a
               // pane in another editor cannot redirect the editor the user is looking at.
               if (activeEditor == editor.editor) {
                  final String location = editor.browser.getUrl();

                  // dont navigate to home tree
                  if (!location.equals("http://localhost:5918/opencategoryhome") &&
                     !location.equals("http://localhost:5918/openmenuhome") &&
                     !location.equals("http://localhost:5918/openlibrary") &&
                     !location.equals("http://localhost:5918/opensearch") &&
                     !location.equals("about:blank") &&
                     !location.isEmpty() &&
                     !location.toLowerCase().startsWith("http://www.addthis.com/") &&
                     !location.toLowerCase().startsWith("http://s7.addthis.com/") &&
                     !location.equals(StartPageTemplates.getStartPageUrl() + "?reload=TRUE")) {
                     ((AbstractCookBookEditor) activeEditor).navigateTo((Object) location);
                  }
               }
            }
         }
      }

      editor.onCreate();
   }

   @Override
   public final void completed(final ProgressEvent evt) {

      // Shopping pages get no setup, no find script and no onLoadCompleted call.
      if (pageType == PageType.SHOPPING) {
         return;
      }
      if (pageType == PageType.SNIPIT ||
          pageType == PageType.HOME ||
          pageType == PageType.SEARCH) {
         editor.onSetup();
      }

      // HOME passes both checks, so a home page gets onSetup first and then the find script.
      if (pageType == PageType.RECIPE ||
          pageType == PageType.HOME) {
         // insert find text script
         final String script = ToolbarScriptLoader.getInstance()
            .readUrlContent("platform:/plugin/com.taldelin.dralevia.ui/resources/files/find.js");
         editor.browser.execute(script);
      }
      BrowserPane.onLoadCompleted(editor);
   }
}
