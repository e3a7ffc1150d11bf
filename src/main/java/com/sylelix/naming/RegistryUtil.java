/*
 * Gives static access to a default Registry held in a RegistryUtil obtained from REF; it starts as
 * a SimpleRegistry until setRegistry replaces it.
 */
package com.sylelix.naming;

import com.sylelix.lang.Assert;
import com.sylelix.lang.LocalReference;

public class RegistryUtil
{
   private static final LocalReference REF =
      new LocalReference()
   {
      // Called by REF when it needs an instance; this is the only call to the private constructor.
      protected Object createInstance()
      {
         return new RegistryUtil();
      }
   };

   private Registry _registry = new SimpleRegistry();

   private RegistryUtil()
   {
   }

   private static RegistryUtil getInstance()
   {
      return (RegistryUtil)REF.get();
   }

   private Registry getDefault()
   {
      return _registry;
   }

   private void setDefault(Registry registry)
   {
      Assert.notNull(registry, "registry");

      _registry = registry;
   }

   /**
    * Default implement is <code>SimpleRegistry</code>
    */
   public static Registry getRegistry()
   {
      return RegistryUtil.getInstance().getDefault();
   }

   public static void setRegistry(Registry registry)
   {
      RegistryUtil.getInstance().setDefault(registry);
   }
}
