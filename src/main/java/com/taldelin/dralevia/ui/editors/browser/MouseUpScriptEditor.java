/*
 * Browser pane that, outside macOS, runs a script after setup so that each mouse-up writes the
 * current text selection into window.status behind a fixed SCRIPT01 prefix.
 */
package com.taldelin.dralevia.ui.editors.browser;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.dralevia.ui.PageType;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;

public final class MouseUpScriptEditor
   extends BrowserPane {

   /**
    * A mouse-up with nothing selected still sets the status, to the bare prefix, because the
    * selection string is then empty.
    */
   private static String mouseUpScript =
      "document.onmouseup = function() {var value = window.getSelection().toString();" +
      "window.status = 'SCRIPT01'+ value;}";

   public MouseUpScriptEditor(final Composite parent,
                              final IEditorPart editor,
                              final PageType pageType) {
      super(parent, editor, pageType);
      this.editor = editor;
   }

   public MouseUpScriptEditor(final Composite parent,
                              final ViewPart viewPart,
                              final PageType pageType) {
      // The view-hosted variant passes null as the editor to the base pane.
      super(parent, null, pageType);
   }

   @Override public final void onSetup() {
      if (PlatformSupport.isMac()) {
         return;
      }
      browser.execute(
         mouseUpScript
      );
   }
}
