package com.sylelix.excel;

import org.apache.poi.hssf.util.Region;

/**
 * The Regions class represents a set of regions of merged cells. The cells in 
 * the regions are also known as logical cells.
 *  
 */
public class Regions
{
    /** The regions. */
    private Region[] _regions;

    /* Constructor **********************************************************/

    /**
     * Constructs a set of regions.
     * 
     * @param regions Regions in the set.
     */
    public Regions(Region[] regions)
    {
        super();
        // The array is stored as given, not copied, and getRegions hands back this same array.
        _regions = regions;
    }

    /* Public methods *******************************************************/

    /**
     * Returns all the regions in the set.
     * 
     * @return All the regions in the set.
     */
    public Region[] getRegions()
    {
        return _regions;
    }

    /**
     * Finds out which region the cell at (row, col) belongs to. If the cell at 
     * (row, col) does not belong to any region, null is returned. 
     * 
     * @param row Row index of the cell.
     * @param col Column index of the cell.
     * @return The region if the cell (row, col) belongs to, otherwise null.
     */
    public Region findRegion(int row, short col)
    {
        // A null array behaves like an empty set: every lookup returns null.
        if (_regions != null) {
            // This is a linear scan in array order. If regions overlap, the first one containing
            // the cell wins.
            for (int i = 0; i < _regions.length; i++) {
                if (_regions[i].contains(row, col)) {
                    return _regions[i];
                }
            }
            return null;
        } else {
            return null;
        }
    }
}
