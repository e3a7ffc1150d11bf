package com.sylelix.excel;

import java.io.Serializable;

/**
 * The Point class represents a point in an excel sheet.
 * 
 */
public class Point implements Serializable, Cloneable
{
    /** Row index. */
    private int row = -1;
    /** Column index. */
    private short col = -1;

    /* Constructor **********************************************************/

    /**
     * Constructs a Point.
     */
    public Point()
    {
        // The no-argument form leaves both row and col at -1, which no sheet cell uses.
        super();
    }

    /**
     * Constructs a Point by a row number and a column number.
     * 
     * @param row Row number.
     * @param col Column number.
     */
    public Point(int row, short col)
    {
        super();
        this.row = row;
        this.col = col;
    }

    /* Public methods *******************************************************/

    /**
     * @return The column number.
     */
    public short getCol()
    {
        return col;
    }

    /**
     * @return The row number.
     */
    public int getRow()
    {
        return row;
    }

    /**
     * Clones the point.
     */
    public Object clone()
    {
        // Builds a new Point from the getters rather than calling Object.clone, so there is no
        // CloneNotSupportedException to handle. Both fields are primitives, so the copy is
        // complete.
        return new Point(getRow(), getCol());
    }
}
