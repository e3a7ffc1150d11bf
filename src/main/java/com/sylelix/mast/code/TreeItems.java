/*
 * Builds a tree over the flat catalog items. The layer of an item is the index in
 * catalog.getHiberarchy() whose length equals the item's sequence length. Below the top, a node's
 * children are the next-layer items whose sequence starts with the parent's sequence. The
 * constructor fills _top and the code-to-node map, and it writes missing composite names back into
 * the items. Child and ancestor lookups go through the map, and any failure is logged and returns
 * an empty array.
 */
package com.sylelix.mast.code;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Cleaner;

import java.util.HashMap;

public class TreeItems extends FlatItems {
  private Node[] _top;
  /**
   * Maps item code to node. A duplicate code keeps only the node put last.
   */
  private HashMap _nodemap = new HashMap();
  
  public TreeItems(Catalog catalog, Item[] items) {
    super(catalog, items);
    buildTree(catalog, items);
  }
  
  public void clear() {
    Cleaner.clean(_nodemap);
    _top = null;
    super.clear();
  }
  
  /**
   * An empty or unknown code gives an empty array. With recursion the result holds all
   * descendants, otherwise only direct children.
   */
  public Item[] getChildren(String code, boolean recursion) {
    if (code == null || code.length() == 0) return new Item[0];
    try {
      Node node = (Node)_nodemap.get(code);
      if (node == null) return new Item[0];
      return getChildren(node, recursion);
    } catch (Throwable t) {
      log(new StringBuffer("Get children of ").append(code).append(" from ")
          .append(_catalog.getName()).append('[').append(_catalog.getCatalogid()).append("].").toString(), t);
      return new Item[0];
    }
  }
  
  /**
   * Walks from the node's parent up to the root, so the result runs nearest ancestor first and
   * leaves out the node itself. For example, a leaf under B under A gives [B, A].
   */
  public Item[] getParent(String code, boolean recursion) {
    if (code == null || code.length() == 0) return new Item[0];
    try {
      Node node = (Node)_nodemap.get(code);
      if (node == null) return new Item[0];
      node = node.getParent();
      Item[] items = new Item[0];
      while (node != null) {
        items = (Item[])ArrayUtil.addElement(items, node.getItem(), Item.class);
        node = node.getParent();
      }
      return items;
    } catch (Throwable t) {
      log(new StringBuffer("Get parent of ").append(code).append(" from ")
          .append(_catalog.getName()).append('[').append(_catalog.getCatalogid()).append("].").toString(), t);
      return new Item[0];
    }
  }
  
  public Node[] getTop() {
    return _top;
  }
  
  /**
   * Direct children come first, then each child's descendants in child order. For example,
   * children A and B with A1 under A and B1 under B give [A, B, A1, B1].
   */
  private Item[] getChildren(Node parent, boolean recursion) {
    Node[] nodes = parent.getChildren();
    if (nodes == null) return new Item[0];
    int count = nodes.length;
    Item[] items = new Item[count];
    for (int i = 0; i < count; i++) {
      items[i] = nodes[i].getItem();
    }
    if (recursion) {
      for (int i = 0; i < count; i++) {
        Item[] subitems = getChildren(nodes[i], recursion);
        int itemCount = items.length;
        int subCount = subitems.length;
        if (subCount > 0) {
          Item[] tmp = new Item[itemCount + subCount];
          System.arraycopy(items, 0, tmp, 0, itemCount);
          System.arraycopy(subitems, 0, tmp, itemCount, subCount);
          items = tmp;
        }        
      }
    }
    return items;
  }
  
  private void buildTree(Catalog catalog, Item[] items) {
    // Top nodes are layer 0, type 1, with no parent.
    _top = buildChildren(catalog, items, 0, 1, null);
  }

  /**
   * Each call scans the whole item list. It keeps the items whose sequence length equals this
   * layer's length and, below the top, that start with the parent's sequence.
   */
  private Node[] buildChildren(Catalog catalog, Item[] items, int layer, int type, Node parent) {
    if (items == null || items.length == 0) return new Node[0];
    int count = items.length;
    int orderLen = catalog.getHiberarchy()[layer];
    boolean selectable = catalog.getSelectable()[layer];
    
    String prefix = null;
    Node[] nodes = new Node[0];
    int childType = 2;
    int childLayer = layer + 1;
    String parentComp = "";
    if (parent != null) {
      prefix = parent.getItem().getSequence();
      Node p = parent;
      // Try to fetch the nearest includable node just above the sub-nodes.
      while (p != null && !p.getItem().isIncludable()) {
        p = p.getParent();
      }
      if (p != null) {
        parentComp = p.getItem().getComposite();
      }
    }
    
    // The last layer holds leaf items (type 3).
    if (childLayer >= catalog.getHiberarchy().length - 1) {
      childType = 3;
    }
    
    for (int i = 0; i < count; i++) {
      String order = items[i].getSequence();
      // Items whose sequence length matches no layer never appear in the tree or the map.
      if (order.length() != orderLen) continue;
      if (prefix != null && !order.startsWith(prefix)) continue;
      Node node = new Node();
      node.setItem(items[i]);
      node.setParent(parent);
      node.setType(type);
      // A node is selectable only when both its layer and the item allow it.
      node.setSelectable(selectable ? items[i].isSelectable() : false);
      // Only an empty composite is filled, so a stored one is kept. It is set before the recursion
      // below, so children see it as their parentComp. For example, "A" with delimiter "/" and
      // info "B" gives "A/B".
      if (items[i].getComposite() == null || items[i].getComposite().length() == 0) {
        // Use <parent><delimiter><info> when the parent is included, otherwise just <info>.
        if (catalog.isIncludeParent() && parentComp.length() > 0) {
          items[i].setComposite(new StringBuffer(parentComp)
              .append(catalog.getDelimiter()).append(items[i].getInfo()).toString());
        } else {
          items[i].setComposite(items[i].getInfo());
        }
      }
      // No recursion for leaves or past the last layer.
      if (type != 3 && childLayer < catalog.getHiberarchy().length) {
        node.setChildren(buildChildren(catalog, items, childLayer, childType, node));
      }
      
      // Registered after its subtree, so descendants enter the map first.
      _nodemap.put(items[i].getCode(), node);
      nodes = (Node[])ArrayUtil.addElement(nodes, node, Node.class);
    }
    
    return nodes;
  }
}
