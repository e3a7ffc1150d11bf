/*
 * Thrown when bind finds a name already taken; its four constructors forward unchanged to
 * RegistryException.
 */
package com.sylelix.naming;

public class BindingAlreadExistsException extends RegistryException
{
   public BindingAlreadExistsException()
   {
      super();
   }

   public BindingAlreadExistsException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public BindingAlreadExistsException(String message)
   {
      super(message);
   }

   public BindingAlreadExistsException(Throwable cause)
   {
      super(cause);
   }
}
