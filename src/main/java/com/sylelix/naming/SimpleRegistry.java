/*
 * Keeps bindings in a HashMap guarded by the instance monitor, so every read and write of the map
 * synchronizes on this. lookup and unbind return null for an unknown name rather than throwing.
 */
package com.sylelix.naming;

import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SimpleRegistry implements Registry
{
   private HashMap _map = new HashMap();

   public SimpleRegistry()
   {
      super();
   }

   public void bind(String name, Object object)
   throws BindingAlreadExistsException
   {
      Assert.notNull(name, "name");
      Assert.notNull(object, "object");

      synchronized (this)
      {
         // A duplicate name throws instead of overwriting; rebind is the overwriting path.
         if ( _map.containsKey(name) )
         {
            throw new BindingAlreadExistsException(name);
         }

         _map.put(name, object);
      }
   }

   public synchronized String[] list(String dir)
   throws RegistryException
   {
      Assert.notNull(dir, "dir");

      ArrayList list = null;

      try {
         Iterator iterator = _map.keySet().iterator();
         int len = dir.length();
         list = new ArrayList();

         while ( iterator.hasNext() )
         {
            String name = (String)iterator.next();

            // Keeps names that start with dir and are longer than it: for dir a/ and keys a/, a/b,
            // ab only a/b is returned. The prefix is textual, so deeper names such as a/b/c also
            // match.
            if ( name.startsWith(dir) )
            {
               if ( name.length() > len )
               {
                  list.add(name);
               }
            }
         }

         return (String[])list.toArray(new String[0]);
      } catch (Throwable t)
      {
         throw new RegistryException(dir, t);
      } finally
      {
         // Clears the working list after toArray has copied it, on success and failure alike.
         Cleaner.clean(list);
      }
   }

   public synchronized Object lookup(String name)
   {
      Assert.notNull(name, "name");

      return _map.get(name);
   }

   public void rebind(String name, Object object)
   throws BindingFailedException
   {
      Assert.notNull(name, "name");
      Assert.notNull(object, "object");

      synchronized (this)
      {
         _map.put(name, object);
      }
   }

   public Object unbind(String name)
   throws UnbindingFailedException
   {
      Assert.notNull(name, "name");

      synchronized (this)
      {
         return _map.remove(name);
      }
   }

   protected void finalize()
   throws Throwable
   {
      Cleaner.clean(_map);

      super.finalize();
   }
}
