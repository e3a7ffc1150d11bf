/*
 * Callback through which a MapEditor reports that its map has changed.
 */
package com.sylelix.facet.swt;

public interface MapEditorListener {
	public void mapChanged(MapEditor source);
}
