/*
 * Names objects by string: bind adds a new name, rebind replaces, unbind removes and returns,
 * lookup fetches, list enumerates under a directory string.
 */
package com.sylelix.naming;

public interface Registry
{
   void bind(String name, Object object)
   throws BindingAlreadExistsException, BindingFailedException;

   void rebind(String name, Object object)
   throws BindingFailedException;

   Object unbind(String name) throws UnbindingFailedException;

   Object lookup(String name) throws RegistryException;

   String[] list(String dir) throws RegistryException;
}
