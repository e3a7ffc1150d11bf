/*
 * Declares a catalog's item set: iteration and size, lookup by code or group, parent and child
 * arrays with a deep flag, top nodes, hint creation through a HintCreator, HTML output and
 * clearing.
 */
package com.sylelix.mast.code;

import java.util.Iterator;

import org.apache.commons.logging.Log;

/**
 * ClassName: Items
 */
public interface Items {

	public Catalog getCatalog();

	public Iterator iterator();

	public int size();

	public Item findItemByCode(String code);

	public Item[] getChildren(String code, boolean deep);

	public Item[] getParent(String code, boolean deep);

	public Item[] getItemsByGroup(String group);

	public void createHint(HintCreator creator);

	public Node[] getTop();

	public void setLog(Log log);

	public String toHtml(ToHtmlStyle style);

	public void clear();

}
