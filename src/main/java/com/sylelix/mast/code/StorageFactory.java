/*
 * Produces the Storage that persists a given catalog's items.
 */
package com.sylelix.mast.code;

public interface StorageFactory {
   
   public Storage createStorage(Catalog catalog);

}
