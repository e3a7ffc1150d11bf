package com.sylelix.mast.code;

import java.io.Serializable;

/**
 * A place of an item in the tree of a TreeItems. Type 1 is a top node, 2 an inner node and 3 a
 * leaf of the last layer.
 */
public class Node implements Serializable
{
	private Item item;
	private Node parent;
	private Node[] children;
	private int type;
	private boolean selectable;

	public Item getItem() { return item; }
	public void setItem(Item item) { this.item = item; }

	public Node getParent() { return parent; }
	public void setParent(Node parent) { this.parent = parent; }

	/** Null for a leaf of the last layer. */
	public Node[] getChildren() { return children; }
	public void setChildren(Node[] children) { this.children = children; }

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }

	public boolean isSelectable() { return selectable; }
	public void setSelectable(boolean selectable) { this.selectable = selectable; }
}
