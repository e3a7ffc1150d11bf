package com.sylelix.naming;

import com.sylelix.lang.EnhancedException;

/**
 * Base of the registry exceptions: a name that cannot be bound, looked up, listed or unbound.
 */
public class RegistryException extends EnhancedException
{
   public RegistryException()
   {
      super();
   }

   public RegistryException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public RegistryException(String message)
   {
      super(message);
   }

   public RegistryException(Throwable cause)
   {
      super(cause);
   }
}
