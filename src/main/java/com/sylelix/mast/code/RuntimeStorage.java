/*
 * Read-only Storage whose items come from an ItemsGenerator on each load; add, remove and store
 * return false, and build and destroy do nothing.
 */
package com.sylelix.mast.code;

public class RuntimeStorage implements Storage
{
    private ItemsGenerator _itemsGenerator;

    public RuntimeStorage(ItemsGenerator itemsGenerator)
    {
        _itemsGenerator = itemsGenerator;
    }

    public boolean add(Item item) throws StorageException
    {
        return false;
    }

    public void build(Item[] items) throws StorageException
    {
    }

    public void destroy() throws StorageException
    {
    }

    public Item[] load() throws StorageException
    {
        // A null generator, such as one left by a failed script in RuntimeStorageFactory, gives an
        // empty array.
        return _itemsGenerator == null ? new Item[0] : _itemsGenerator.toItems();
    }

    public boolean remove(Item item) throws StorageException
    {
        return false;
    }

    public boolean store(String oldcode, Item item) throws StorageException
    {
        return false;
    }

}
