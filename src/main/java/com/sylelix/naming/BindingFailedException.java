/*
 * Signals that a bind or rebind could not store an object; each constructor forwards unchanged to
 * RegistryException.
 */
package com.sylelix.naming;

public class BindingFailedException extends RegistryException
{
   public BindingFailedException()
   {
      super();
   }

   public BindingFailedException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public BindingFailedException(String message)
   {
      super(message);
   }

   public BindingFailedException(Throwable cause)
   {
      super(cause);
   }
}
