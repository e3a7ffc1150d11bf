/*
 * Persists catalog items as one XML document in a single Resource. load decodes the whole file and
 * sorts the items by sequence. Each change (store, add, remove) reloads all items, edits the array
 * in memory and rewrites the entire file through build. A missing resource counts as empty, and
 * load and store create it as an empty document. Failures are wrapped in a StorageException whose
 * message is the resource's string form.
 */
package com.sylelix.mast.code;

import com.sylelix.beans.GenericPropertyComparator;
import com.sylelix.beans.SimpleBeanComparator;
import com.sylelix.io.EIOException;
import com.sylelix.io.Resource;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.endec.xml.XMLDecoder;
import com.sylelix.lang.endec.xml.XMLEncoder;
import com.sylelix.xml.DocumentUtil;

import java.io.OutputStream;
import java.util.Arrays;

import org.w3c.dom.Document;

public class XMLStorage implements Storage {
  /**
   * Orders items by the sequence property, ascending and ignoring case.
   */
  private static final SimpleBeanComparator COMPARATOR = new SimpleBeanComparator();
  static {
    GenericPropertyComparator gpc = new GenericPropertyComparator();
    gpc.setName("sequence");
    gpc.setCaseSensitive(false);
    gpc.setDescent(false);
    COMPARATOR.addPropertyComparator(gpc);
  }

  private Resource _resource;
  
  public XMLStorage(Resource resource) {
    _resource = resource;
  }

  public Item[] load() throws StorageException {
    try {
      // Writes an empty document first, so the resource exists for later calls.
      if (!_resource.exists()) {
        build(new Item[0]);
        return new Item[0];
      }
      
      Document doc = new DocumentUtil().parse(_resource, false, null);
      Item[] items = (Item[])new XMLDecoder(doc, Item[].class.getName(), null).decode();
      Arrays.sort(items, COMPARATOR);
      return items;
    } catch (Throwable t) {
      // Parse and decode errors are wrapped here too.
      throw new StorageException(new StringBuffer().append(_resource).toString(), t);
    }
  }

  /**
   * Replaces the whole resource content, and an error while closing the stream is ignored.
   */
  public void build(Item[] items) throws StorageException {
    OutputStream output = null;
    try {
      output = _resource.createOutputStream();
      XMLEncoder e = new XMLEncoder(output, "items", null);
      e.encode(items);
    } catch (Throwable t) {
      throw new StorageException(new StringBuffer().append(_resource).toString(), t);
    } finally {
      try { if (output != null) output.close(); } catch (Throwable e) {}
    }
  }
  
  public void destroy() throws StorageException {
    if (_resource.exists()) {
      try {
        _resource.delete();
      } catch (EIOException e) {
        throw new StorageException(e);
      }
    }
  }

  /**
   * Returns false for an empty oldcode, for a missing resource (after creating it empty), or when
   * no item has oldcode. The duplicate check runs only when the code changes, since an unchanged
   * code would always match the item being replaced. The replacement keeps its position, and
   * sorting is redone only by the next load.
   */
  public boolean store(String oldcode, Item item) throws StorageException {
    if (oldcode == null || oldcode.length() == 0) return false;
    if (!_resource.exists()) {
      build(new Item[0]);
      return false;
    }
    try {
      Item[] items = load();
      if (items == null) return false;
      if (!oldcode.equals(item.getCode()) && otherItemWithSameCode(items, item)) {
        throw new ItemAlreadyExistException(new StringBuffer("A item with code '")
            .append(item.getCode()).append("' has already exists.").toString());
      }
      
      int count = items.length;
      for (int i = 0; i < count; i++) {
        if (oldcode.equals(items[i].getCode())) {
          items[i] = item;
          build(items);
          return true;
        }
      }
      return false;
    } catch (StorageException e) {
      e.context().add("resource", new StringBuffer().append(_resource).toString());
      throw e;
    } catch (Throwable t) {
      StorageException e = new StorageException(new StringBuffer().append(_resource).toString(), t);
      e.context().add("item", item);
      throw e;
    }
  }

  /**
   * Rejects any existing item with the same code, otherwise appends at the end. The next load
   * restores sequence order.
   */
  public boolean add(Item item) throws StorageException {
    try {
      Item[] items = load();
      if (otherItemWithSameCode(items, item)) {
        throw new ItemAlreadyExistException(new StringBuffer("A item with code '").append(item.getCode())
            .append("' has already exists.").toString());
      }
      items = (Item[])ArrayUtil.addElement(items, item, Item.class);
      build(items);
      return true;
    } catch (StorageException e) {
      e.context().add("resource", new StringBuffer().append(_resource).toString());
      throw e;
    } catch (Throwable t) {
      StorageException e = new StorageException(new StringBuffer().append(_resource).toString(), t);
      e.context().add("item", item);
      throw e;
    }
  }

  public boolean remove(Item item) throws StorageException {
    // Matches by code only and removes just the first item found.
    if (item.getCode() == null) return false;
    try {
      Item[] items = load();
      if (items == null) return false;
      
      int count = items.length;
      for (int i = 0; i < count; i++) {
        if (item.getCode().equals(items[i].getCode())) {
          items = (Item[])ArrayUtil.removeElement(items, i, Item.class);
          build(items);
          return true;
        }
      }
      return false;
    } catch (StorageException e) {
      e.context().add("resource", new StringBuffer().append(_resource).toString());
      throw e;
    } catch (Throwable t) {
      StorageException e = new StorageException(new StringBuffer().append(_resource).toString(), t);
      e.context().add("item", item);
      throw e;
    }
  }

  /**
   * Despite its name, this matches any item with the same code, including one that is the same
   * item.
   */
  private boolean otherItemWithSameCode(Item[] items, Item item) {
    if (items == null || items.length == 0) return false;
    int count = items.length;
    for (int i = 0; i < count; i++) {
      if (item.getCode().equals(items[i].getCode())) {
        return true;
      }
    }
    return false;
  }
}
