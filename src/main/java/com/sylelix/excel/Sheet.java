package com.sylelix.excel;

import com.sylelix.lang.Assert;

import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.util.Region;

/**
 * The Sheet class represents a sheet in an excel workbook.
 */
public class Sheet
{
    /**
     * These re-expose the POI string-encoding constants so callers can use them without importing
     * HSSFCell. _encoding starts as ENCODING_UTF_16.
     */
    public static final short ENCODING_COMPRESSED_UNICODE =
        HSSFCell.ENCODING_COMPRESSED_UNICODE;

    public static final short ENCODING_UTF_16 =
        HSSFCell.ENCODING_UTF_16;

    /** The underlying Workbook. */
    private Workbook _book;
    /** Name of the sheet. */
    private String _name;
    /** The underlying HSSFSheet. */
    private HSSFSheet _sheet;
    /** The regions in the sheet. */
    private Regions _regions;
    /** The encoding of a string cell used by this sheet. */
    private short _encoding = ENCODING_UTF_16;
    
    /* Constructor **********************************************************/

    /**
     * Constructs a Sheet instance by the index of a sheet in a Workbook.
     * 
     * @param book The Workbook.
     * @param index The index of the sheet.
     */
    protected Sheet(Workbook book, int index)
    {
        super();
        _book = book;
        // The name is read once here. From then on getIndex and setIndex find the sheet by this
        // stored name, not by the index.
        _sheet = book.getHSSFWorkbook().getSheetAt(index);
        _name = book.getHSSFWorkbook().getSheetName(index);
    }

    /**
     * Constructs a Sheet instance by the name of a sheet.
     * 
     * @param book The Workbook.
     * @param sheetName Name of the sheet.
     */
    protected Sheet(Workbook book, String sheetName)
    {
        _book = book;
        // When no sheet has this name, _sheet is null. Workbook.getSheet(String) checks the name
        // exists before it calls this.
        _sheet = book.getHSSFWorkbook().getSheet(sheetName);
        _name = sheetName;
    }

    /* Public methods *******************************************************/

    /**
     * Returns the name of this sheet.
     * 
     * @return The name of this sheet.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Sets the name this object uses for the sheet.
     * 
     * @param name The new name of the sheet.
     */
    public void setName(String name)
    {
        // This changes only the name held by this object; the sheet in the workbook is not
        // renamed. getIndex and setIndex look the sheet up by this value, so it must match a real
        // sheet name for them to work.
        _name = name;
    }

    /**
     * Returns an index specifying the position of this sheet in 
     * the workbook it belongs to.
     * 
     * @return Index of the sheet.
     */
    public int getIndex()
    {
        return _book.getHSSFWorkbook().getSheetIndex(_name);
    }

    /**
     * Change the position of this sheet in the workbook it belongs to;
     * 
     * @param index Index of the sheet.
     */
    public void setIndex(int index)
    {
        _book.getHSSFWorkbook().setSheetOrder(_name, index);
        // Every change must mark the book dirty. Workbook rebuilds its cached bytes, used by clone
        // and serialization, only when the dirty flag is set.
        _book.setDirty(true);
    }

    /**
     * Returns the underlying POI HSSFSheet.
     * 
     * @return The underlying POI HSSFSheet.
     */
    public HSSFSheet getHSSFSheet()
    {
        return _sheet;
    }

    /**
     * Returns the underlying workbook.
     * 
     * @return The underlying workbook.
     */
    public Workbook getWorkbook()
    {
        return _book;
    }

    /**
     * Returns the encoding of a string cell used by this sheet.
     * 
     * @return The encoding of a string cell used by this sheet.
     */
    public short getEncoding()
    {
        return _encoding;
    }
    
    /**
     * Sets the encoding of a string cell used by this sheet.
     * 
     * @param encoding The encoding.
     */
    public void setEncoding(short encoding)
    {
        _encoding = encoding;
    }
    
    /**
     * Creates an empty row at row number rownum. If there are rows below the 
     * the insertion point, the rest of the rows are shifted down.
     * 
     * @param rownum Row number.
     * @param copyStyle If true, newly rows have same style as the row below 
     * the insertion point.
     * @return A newly created row.
     */
    public HSSFRow insertRow(int rownum, boolean copyStyle)
    {
        Assert.isTrue(rownum >= 0, 
            "The rownum must equals to or greater than zero: " + rownum);
        
        // This is one past the last row index. For rows 0..4 it is 5.
        int lastRowNum = _sheet.getLastRowNum() + 1;
        
        // At or past the end there is nothing to shift, so the row is created directly. copyStyle
        // has no effect on this path.
        if (rownum >= lastRowNum) {
            _book.setDirty(true);
            return _sheet.createRow(rownum);
        }
        
        // This moves rows rownum..lastRowNum down by one and keeps their heights. With rows 0..4
        // and rownum 2, rows 2..4 become 3..5 and row 2 is recreated empty.
        _sheet.shiftRows(rownum, lastRowNum, 1, true, true);
        HSSFRow row = _sheet.createRow(rownum);
        
        if (copyStyle) {
            // After the shift, the row that used to be at rownum sits at rownum + 1, so the new
            // row takes its styles and cell types from it.
            HSSFRow _row = _sheet.getRow(rownum + 1);
            short lastCellNum = _row.getLastCellNum();
            HSSFCell cell = null;

            for (short i = 0; i < lastCellNum; i++) {
                if (_row.getCell(i) == null) {
                    continue;
                }
                cell = row.createCell(i);
                cell.setCellStyle(_row.getCell(i).getCellStyle());
                cell.setCellType(_row.getCell(i).getCellType());
            }
        }
        
        _book.setDirty(true);
        return row;
    }
    
    /**
     * Removes a row. If there are rows below it, the rest of the rows are 
     * shifted up.
     * 
     * @param rownum The row number of the row to be removed.
     */
    public void removeRow(int rownum)
    {
        Assert.isTrue(rownum >= 0, 
            "The rownum must equals to or greater than zero: " + rownum);
        
        int lastRowNum = _sheet.getLastRowNum() + 1;
        
        // Removing a row past the end does nothing and leaves the dirty flag unchanged.
        if (rownum >= lastRowNum) {
            return;
        } else {
            _book.setDirty(true);
            if (rownum == lastRowNum - 1) {
                // The last row has nothing below it to shift over it, so it is removed directly.
                HSSFRow _row = _sheet.getRow(rownum);
                if (_row != null) {
                    _sheet.removeRow(_row);
                }
                return;
            }
            // Shifting the rows below up by one overwrites rownum. With rows 0..4 and rownum 2,
            // rows 3..4 become 2..3.
            _sheet.shiftRows(rownum + 1, lastRowNum, -1, true, true);
        }
    }

    /**
     * Shifts the rows from rownum on by n rows. If n is positive, n rows are 
     * inserted at rownum, each with the cell styles of the row below it. If n 
     * is negative, the rows from rownum to the end are shifted up.
     * 
     * @param rownum Row number.
     * @param n The number of rows to be moved. It can be positive or negative.
     */
    public void shiftRows(int rownum, int n)
    {
        Assert.isTrue(rownum >= 0, 
            "The rownum must equals to or greater than zero: " + rownum);

        // When n > 0, rows are inserted one at a time. Each insert does a full shift and copies
        // styles from the row below, so the cost grows with n. When n == 0 nothing happens and
        // nothing is marked dirty.
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                insertRow(rownum + i, true);
            }
        } else if (n < 0) {
            // Unlike removeRow, this shift starts at rownum itself. The |n| rows above rownum are
            // overwritten. With rownum 5 and n -2, rows 5.. move to 3.., replacing rows 3 and 4.
            int lastRowNum = _sheet.getLastRowNum() + 1;
            _book.setDirty(true);
            _sheet.shiftRows(rownum, lastRowNum, n, true, true);
        }
        
    }

    /**
     * Merges the logical cells in the Region so that they appear on screen as 
     * if they were one.
     * 
     * @param region The regions to be merged together.
     * 
     * @return The index of the added Region.
     */
    public int addMergedRegion(Region region)
    {
        int index = _sheet.addMergedRegion(region);
        // Dropping the cached Regions makes the next getRegions reread the merged regions. Without
        // this, findRegion would miss the new region.
        _regions = null;
        _book.setDirty(true);
        
        return index;
    }

    /**
     * Removes a merged region of logical cells.
     * 
     * @param index Index of the region.
     */
    public void removeMergedRegion(int index)
    {
        _sheet.removeMergedRegion(index);
        _book.setDirty(true);
        // Removing a region also changes the indices of the regions after it, so the whole cache
        // is discarded, not patched.
        _regions = null;
    }
    
    /**
     * Returns all regions of merged cells.
     * 
     * @return All regions of merged cells.
     */
    public Regions getRegions()
    {
        // The region list is built lazily and reset only by addMergedRegion and
        // removeMergedRegion. Merges made directly on the HSSFSheet are not seen until one of
        // those runs.
        if (_regions == null) {
            int num = _sheet.getNumMergedRegions();
            Region[] regions = new Region[num];
            
            for (int i = 0; i < num; i++) {
                regions[i] = _sheet.getMergedRegionAt(i);
            }
            
            _regions = new Regions(regions);
        }
        
        return _regions;
    }
    
    /**
     * Finds out which region the cell at (row, col) belongs to. If the cell at 
     * (row, col) does not belong to any region, null is returned.
     * 
     * @param row The row index of the cell.
     * @param col The column index of the cell.
     * @return The region if any.
     */
    public Region findRegion(int row, short col)
    {
        return getRegions().findRegion(row, col);
    }
    
    /**
     * Returns the last cell in the sheet. The point consists of the last row 
     * number of the sheet and the largest last cell number of its rows.
     * 
     * @return The point of the last cell in the sheet.
     */
    public Point getLastCellPoint()
    {
        int rownum = _sheet.getLastRowNum();
        short cellnum = 0;
        
        // Missing rows are skipped. cellnum is the largest getLastCellNum over all existing rows.
        // If no row has cells, it stays 0.
        for (int i = 0; i <= rownum; i++) {
            if (_sheet.getRow(i) != null) {
                if (_sheet.getRow(i).getLastCellNum() > cellnum) {
                    cellnum = _sheet.getRow(i).getLastCellNum();
                }
            }
        }
        
        return new Point(rownum, cellnum);
    }

    /**
     * Returns the whole sheet as a matrix.
     * <p>
     * Notes that the item in the matrix can be null as any cell does not have
     * a content.
     * 
     * @return A matrix that has same dimensions as the sheet, every item in
     * the matrix represents a cell in the sheet.
     */
    public HSSFCell[][] getPhysicalCells()
    {
        Point point = getLastCellPoint();
        // Adding 1 to each turns the last indices into dimensions. A last cell at (4, 2) gives a 5
        // x 3 matrix.
        int rownum = point.getRow() + 1;
        int cellnum = point.getCol() + 1;
        
        HSSFCell[][] cells = new HSSFCell[rownum][cellnum];
        
        for (int i = 0; i < rownum; i++) {
            cells[i] = new HSSFCell[cellnum];
            
            HSSFRow _row = _sheet.getRow(i);
            
            // A missing row leaves its whole line of the matrix null. Missing cells in an existing
            // row stay null too.
            if (_row != null) {
                for (int j = 0; j < cellnum; j++) {
                    cells[i][j] = _row.getCell((short) j);
                }
            }
        }
        
        return cells;
    }
    
    /**
     * Returns the whole sheet as a matrix. Every merged cell is represented by 
     * the top left cell of it, whether a cell has an individual content is not 
     * checked.
     * <p>
     * Notes that the item in the matrix can be null as any cell does not have
     * a content.
     * 
     * @return A matrix that has same dimensions as the sheet, every item in
     * the matrix represents a cell in the sheet.
     */
    public HSSFCell[][] getLogicalCells()
    {
        HSSFCell[][] cells = getPhysicalCells();
        Region region = null;
        
        for (int i = 0; i < cells.length; i++) {
            for (short j = 0; j < cells[i].length; j++) {
                // findRegion scans every region for each cell, so the cost is rows x columns x
                // regions.
                region = findRegion(i, j);
                
                // Only the top-left cell of a merged region is kept. Every other covered position
                // becomes null, even if that cell holds its own content.
                if (region != null &&
                    (i != region.getRowFrom() || j != region.getColumnFrom())) {
                    cells[i][j] = null;
                }
            }
        }
        
        return cells;
    }
    
    /**
     * Returns the cell at (row, col) as is in the sheet, creating the row or 
     * the cell if missing.
     * 
     * @param row The row number.
     * @param col The column number.
     * @return The cell at the eventual location.
     */
    public HSSFCell getPhysicalCell(int row, short col)
    {
        // Even reads come through here, so asking for an absent row or cell creates it and marks
        // the book dirty.
        HSSFRow _row = _sheet.getRow(row);
        if (_row == null) {
            _row = _sheet.createRow(row);
            _book.setDirty(true);
        }
        
        HSSFCell cell = _row.getCell(col);
        
        if (cell == null) {
            cell = _row.createCell(col);
            _book.setDirty(true);
        }
        
        return cell;
    }

    /**
     * Returns the cell at physical position (row, col) in the logical sheet. 
     * Notes that different from a physical sheet, the location of a cell is 
     * not determined solely by its row and column number, but also by the area 
     * of a region of merged cells it belongs to. The method returns the cell 
     * that the invoker is expecting, below is the rule how it works:
     * <p>
     * If (row, col) is belonged to a merged region, the top left cell of the 
     * region is returned; otherwise the cell of physical sheet at (row, col) 
     * is returned.
     * 
     * @param row The row number.
     * @param col The column number.
     * @return A cell in the logical sheet at the eventual location.
     */
    public HSSFCell getLogicalCell(int row, short col)
    {
        // Any position inside a merged region resolves to that region's top-left cell, so reads
        // and writes anywhere in the region act on one cell.
        Region region = findRegion(row, col);
        
        if (region != null) {
            return getPhysicalCell(region.getRowFrom(), region.getColumnFrom());
        } else {
            return getPhysicalCell(row, col);
        }
    }
 
    /**
     * Sets the cell's value at (row, col).
     * 
     * @param row The row number.
     * @param col The column number.
     * @param value Value to set.
     */
    public void setPhysicalCellValue(int row, short col, boolean value)
    {
        getPhysicalCell(row, col).setCellValue(value);
        _book.setDirty(true);
    }

    /**
     * Sets the cell's value at (row, col).
     * 
     * @param row The row number.
     * @param col The column number.
     * @param value Value to set.
     */
    public void setPhysicalCellValue(int row, short col, Calendar value)
    {
        HSSFCell cell = getPhysicalCell(row, col);
        
        // A null date is not passed to POI; it blanks the cell's type instead.
        if (value == null) {
            cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
        } else {
            cell.setCellValue(value);
        }

        _book.setDirty(true);
    }
    
    /**
     * Sets the cell's value at (row, col).
     * 
     * @param row The row number.
     * @param col The column number.
     * @param value Value to set.
     */
    public void setPhysicalCellValue(int row, short col, Date value)
    {
        HSSFCell cell = getPhysicalCell(row, col);
        
        // As with Calendar, a null Date turns the cell blank.
        if (value == null) {
            cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
        } else {
            cell.setCellValue(value);
        }

        _book.setDirty(true);
    }
    
    /**
     * Sets the cell's value at (row, col).
     * 
     * @param row The row number.
     * @param col The column number.
     * @param value Value to set.
     */
    public void setPhysicalCellValue(int row, short col, String value)
    {
        // The text is wrapped in HSSFRichTextString. The _encoding field is not applied here.
        getPhysicalCell(row, col).setCellValue(new HSSFRichTextString(value));
        _book.setDirty(true);
    }

    /**
     * Sets the cell's value at (row, col).
     * 
     * @param row The row number.
     * @param col The column number.
     * @param value Value to set.
     */
    public void setPhysicalCellValue(int row, short col, double value)
    {
        getPhysicalCell(row, col).setCellValue(value);
        _book.setDirty(true);
    }

    /**
     * Sets the formula for this cell.
     * 
     * @see org.apache.poi.hssf.usermodel.HSSFCell.setCellFormula
     * 
     * @param row The row number.
     * @param col The column number.
     * @param formula Formula for this cell.
     */
    public void setPhysicalCellFormula(int row, short col, String formula)
    {
        getPhysicalCell(row, col).setCellFormula(formula);
        _book.setDirty(true);
    }
    
    /**
     * Sets the cell's value in the logical sheet.
     * 
     * @see getLogicalCell(int, short) for details 
     * 
     * @param row The row number.
     * @param col The column number.
     * @param value Value to set.
     */
    public void setLogicalCellValue(int row, short col, boolean value)
    {
        getLogicalCell(row, col).setCellValue(value);
        _book.setDirty(true);
    }

    /**
     * Sets the cell's value in the logical sheet.
     * 
     * @see getLogicalCell(int, short) for details 
     * 
     * @param row The row number.
     * @param col The column number.
     * @param value Value to set.
     */
    public void setLogicalCellValue(int row, short col, Calendar value)
    {
        HSSFCell cell = getLogicalCell(row, col);
        
        // A null value blanks the logical cell, which is the region's top-left cell when (row,
        // col) lies in a merge.
        if (value == null) {
            cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
        } else {
            cell.setCellValue(value);
        }

        _book.setDirty(true);        
    }
    
    /**
     * Sets the cell's value in the logical sheet.
     * 
     * @see getLogicalCell(int, short) for details 
     * 
     * @param row The row number.
     * @param col The column number.
     * @param value Value to set.
     */
    public void setLogicalCellValue(int row, short col, Date value)
    {
        HSSFCell cell = getLogicalCell(row, col);
        
        // A null value blanks the logical cell rather than being passed to POI.
        if (value == null) {
            cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
        } else {
            cell.setCellValue(value);
        }

        _book.setDirty(true);
    }

    /**
     * Sets the cell's value in the logical sheet.
     * 
     * @see getLogicalCell(int, short) for details 
     * 
     * @param row The row number.
     * @param col The column number.
     * @param value Value to set.
     */
    public void setLogicalCellValue(int row, short col, String value)
    {
        getLogicalCell(row, col).setCellValue(new HSSFRichTextString(value));
        _book.setDirty(true);
    }
    
    /**
     * Sets the cell's value in the logical sheet.
     * 
     * @see getLogicalCell(int, short) for details
     *  
     * @param row The row number.
     * @param col The column number.
     * @param value Value to set.
     */
    public void setLogicalCellValue(int row, short col, double value)
    {
        getLogicalCell(row, col).setCellValue(value);
        _book.setDirty(true);
    }
    
    /**
     * Sets the formula for the cell in the logical sheet.
     * 
     * @see org.apache.poi.hssf.usermodel.HSSFCell.setCellFormula
     * @see getLogicalCell(int, short) for details
     * 
     * @param row The row number.
     * @param col The column number.
     * @param formula Formula for this cell.
     */
    public void setLogicalCellFormula(int row, short col, String formula)
    {
        getLogicalCell(row, col).setCellFormula(formula);
        _book.setDirty(true);
    }

    /**
     * Returns the cell's value at (row, col). If the cell has a blank type, 
     * null is returned. 
     * 
     * @param row Row index of the cell.
     * @param col Column index of the cell.
     * @return value of the cell, it could be a String, a Double, a Boolean, 
     * a Byte or a null.
     */
    public Object getPhysicalCellValue(int row, short col)
    {
        // This can create the row or cell, so even a read may mark the book dirty.
        HSSFCell cell = getPhysicalCell(row, col);
                
        if (cell.getCellType() == HSSFCell.CELL_TYPE_BLANK) {
            return null;
        } else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
            // Numeric cells, date-formatted ones included, come back as Double.
            return new Double(cell.getNumericCellValue());
        } else if (cell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {
            return new Boolean(cell.getBooleanCellValue());
        } else if (cell.getCellType() == HSSFCell.CELL_TYPE_ERROR) {
            // For error cells, the Byte holds POI's error code.
            return new Byte(cell.getErrorCellValue());
        } else if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
            // For formula cells, this returns the formula text, not its computed result.
            return cell.getCellFormula();
        } else {
            // Every remaining type is read as a rich string.
            return cell.getRichStringCellValue().getString();
        }
    }

    /**
     * Returns the cell's value in the logical sheet.
     * 
     * @see getLogicalCell(int, short) for details
     * 
     * @param row Row index of the cell.
     * @param col Column index of the cell.
     * @return value of the cell, it could be a String, a Double, a Boolean, 
     * a Byte or a null.
     */
    public Object getLogicalCellValue(int row, short col)
    {
        // The result is the same type mapping as getPhysicalCellValue, read from the region's
        // top-left cell when (row, col) is merged.
        HSSFCell cell = getLogicalCell(row, col);
        
        if (cell.getCellType() == HSSFCell.CELL_TYPE_BLANK) {
            return null;
        } else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
            return new Double(cell.getNumericCellValue());
        } else if (cell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {
            return new Boolean(cell.getBooleanCellValue());
        } else if (cell.getCellType() == HSSFCell.CELL_TYPE_ERROR) {
            return new Byte(cell.getErrorCellValue());
        } else if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
            return cell.getCellFormula();
        } else {
            return cell.getRichStringCellValue().getString();
        }       
    }

}
