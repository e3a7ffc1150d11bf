/*
 * Operations to load, rebuild, drop and edit a catalog's stored items, each failing with
 * StorageException; in SQLStorage the boolean results report whether a row changed.
 */
package com.sylelix.mast.code;

public interface Storage {
   
   public Item[] load() throws StorageException;
   
   public void build(Item[] items) throws StorageException;
   
   public void destroy() throws StorageException;
   
   public boolean store(String oldcode, Item item) throws StorageException;
   
   public boolean add(Item item) throws StorageException;
   
   public boolean remove(Item item) throws StorageException;

}
