/*
 * Runnable run by ShoppingRefreshButtonListener under a busy cursor. It reaches the editor through
 * the listener's package-visible field and calls reloadShoppingData.
 */
package com.taldelin.dralevia.ui.editors;

class ShoppingRefreshTask implements Runnable
{

   private ShoppingRefreshButtonListener owner;

   /**
    * Constructor
    */
   ShoppingRefreshTask(ShoppingRefreshButtonListener owner)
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
      owner.editor.reloadShoppingData();
   }
}
