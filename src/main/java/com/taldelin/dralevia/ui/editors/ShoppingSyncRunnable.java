/*
 * Passes the editor's shopping list to the sync service from ServiceFactory, running under the
 * sync button's busy cursor. The list is read through the listener when run() executes, not when
 * the runnable is built.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;

class ShoppingSyncRunnable implements Runnable
{

   private ShoppingSyncButtonListener owner;

   /**
    * Constructor
    */
   ShoppingSyncRunnable(ShoppingSyncButtonListener owner)
   {
      super();
      this.owner = owner;
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Runnable#run()
    */
   @Override
   public void run()
   {
      SyncService service = ServiceFactory.getInstance().getSyncService();
      service.syncShoppingList(owner.editor.shoppingList);
   }
}
