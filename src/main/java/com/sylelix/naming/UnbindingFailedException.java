/*
 * Signals that unbind could not remove a name; all four constructors pass their arguments straight
 * to RegistryException.
 */
package com.sylelix.naming;

public class UnbindingFailedException extends RegistryException
{
   public UnbindingFailedException()
   {
      super();
   }

   public UnbindingFailedException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public UnbindingFailedException(String message)
   {
      super(message);
   }

   public UnbindingFailedException(Throwable cause)
   {
      super(cause);
   }
}
