/*
 * Callback that CListBinding implements to react when a CList's items change.
 */
package com.sylelix.facet.swt;

public interface CListListner {
	public void listChanged(CList source);
}
