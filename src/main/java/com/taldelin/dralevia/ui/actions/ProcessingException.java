/*
 * Checked exception that carries only a message.
 */
package com.taldelin.dralevia.ui.actions;

public final class ProcessingException extends Exception
{
   public ProcessingException(String message)
   {
      super(message);
   }
}
