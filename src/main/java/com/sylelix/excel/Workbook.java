package com.sylelix.excel;

import com.sylelix.lang.EnhancedRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * A wrapper class of POI HSSFWorkbook class. The Workbook class represents an 
 * excel workbook.
 * <p>
 * Clone()ing a workbook results in a deep copy so the client can make as 
 * many modifications as he wishes without affecting the original workbook.
 */
public class Workbook implements java.io.Serializable
{
    /** The underlying HSSFWorkbook. */
    private transient HSSFWorkbook _book = null;
    /** Indicates whether the workbook is modified or not. */
    private boolean _dirty = false;
    /** Raw bytes which this workbook reflects to. */
    private byte[] _data = null;

    /* Constructor **********************************************************/

    /**
     * Constructs an empty workbook.
     */
    public Workbook()
    {
        super();
        _book = new HSSFWorkbook();
    }

    /**
     * Constructs a workbook from an excel file.
     * 
     * @param poiFs Excel file.
     */
    public Workbook(POIFSFileSystem poiFs) throws IOException
    {
        this(poiFs, true);
    }

    /**
     * Constructs a workbook from an excel file.
     * 
     * @param poiFs Excel file.
     * @param preserveNodes Whether to preserve other nodes in the file.
     */
    public Workbook(POIFSFileSystem poiFs, boolean preserveNodes)
        throws IOException
    {
        super();
        _book = new HSSFWorkbook(poiFs, preserveNodes);
    }

    /**
     * Constructs a workbook from an excel file represented by an
     * InputStream.
     * 
     * @param stream Excel file.
     */
    public Workbook(InputStream stream) throws IOException
    {
        this(stream, true);
    }

    /**
     * Constructs a workbook from an excel file represented by an
     * InputStream.
     * 
     * @param stream Excel file.
     * @param preserveNodes Whether to preserve other nodes in the file.
     */
    public Workbook(InputStream stream, boolean preserveNodes)
        throws IOException
    {
        super();
        _book = new HSSFWorkbook(stream, preserveNodes);
    }
    
    /* Public methods *******************************************************/

    /**
     * @return The underlying HSSFWorkbook.
     */
    public HSSFWorkbook getHSSFWorkbook()
    {
    	return _book;
    }

    /**
     * Indicates whether the workbook is dirtied by any update.
     * 
     * @return True if the workbook is dirtied, false otherwise.
     */
    public boolean isDirty()
    {
    	return _dirty;
    }

    /**
     * Sets the dirty state.
     * 
     * @param dirty The dirty state to set.
     */
    public void setDirty(boolean dirty)
    {
    	_dirty = dirty;
    }

    /**
     * @return A stream over the raw bytes of the workbook.
     */
     public InputStream getContentAsStream()
     {
        return new ByteArrayInputStream(getContent());
     }

    /**
     * Returns the number of sheets in this workbook.
     * 
     * @return The number of sheets.
     */
    public int getNumberOfSheets()
    {
        return getHSSFWorkbook().getNumberOfSheets();
    }
    
    /**
     * Creates a new default(nameless) sheet.
     * 
     * @return The newly created sheet.
     */
    public synchronized Sheet createSheet()
    {
        getHSSFWorkbook().createSheet();
        setDirty(true);
        // The new sheet is always last, so its index is count - 1. Being synchronized keeps the
        // creation and the count read together with respect to other synchronized methods.
        return new Sheet(this, getNumberOfSheets() - 1);
    }

    /**
     * Creates a new sheet with the specified name.
     * 
     * @param sheetname The name to set for teh newly created sheet.
     * @return The newly created sheet.
     */
    public Sheet createSheet(String sheetname)
    {
        getHSSFWorkbook().createSheet(sheetname);
        setDirty(true);
        // The Sheet is bound by name, so its later index lookups go through that name.
        return new Sheet(this, sheetname);
    }

    /**
     * Clones the sheet at the specified index and appends the clone to the 
     * end of the workbook.
     * 
     * @param index The index of the sheet to be cloned.
     * @return The cloned sheet.
     */
    public synchronized Sheet cloneSheet(int index)
    {
        getHSSFWorkbook().cloneSheet(index);
        setDirty(true);
        // cloneSheet appends the copy at the end, so count - 1 is its index.
        return new Sheet(this, getNumberOfSheets() - 1);
    }

    /**
     * Gets the sheet at the specified index.
     * 
     * @param index The index of the sheet to be returned.
     * @return The sheet at the index.
     */
    public Sheet getSheet(int index)
    {
        // The result is discarded. The call lets an invalid index fail in getSheetAt before a
        // Sheet is built.
        getHSSFWorkbook().getSheetAt(index);
        return new Sheet(this, index);
    }

    /**
     * Gets the sheet with the specified name.
     * 
     * @param sheetname The name of the sheet to be returned.
     * @return The sheet with the specified name. Null if no matched sheet 
     * exists.
     */
    public Sheet getSheet(String sheetname)
    {
        if (getHSSFWorkbook().getSheet(sheetname) == null) {
            return null;
        }
        
        return new Sheet(this, sheetname);
    }

    /**
     * Returns all sheets in this book.
     * 
     * @return All sheets in this book.
     */
    public Sheet[] getSheets()
    {
        int length = getNumberOfSheets();
        Sheet[] sheets = new Sheet[length];
        
        for (int i = 0; i < length; i++) {
        	sheets[i] = getSheet(i);
        }
        
        return sheets;
    }

    /* Overridden methods ***************************************************/

    /**
     * Clones the workbook.
     */
    public Object clone()
    {
        try {
            // The copy is made by reparsing this workbook's bytes, which gives a deep copy. The
            // clone starts clean, with no cached bytes.
            return new Workbook(getContentAsStream());
        } catch (IOException e) {
            // clone declares no checked exceptions, so an IOException is wrapped in an unchecked
            // one.
            throw new EnhancedRuntimeException("Failed to clone workbook", e);
        }
    }
    
    /* Private methods ******************************************************/

    /** 
     * Returns the raw bytes of this workbook represents to.
	 *  
	 *  @return the raw bytes of this workbook represents to.
	 */
     private synchronized byte[] getContent()
    {
    	// Bytes are regenerated only when the book is dirty or has never been serialized. Changes
    	// made directly on the HSSFWorkbook need setDirty(true), or clones and serialized copies
    	// will reflect stale bytes.
    	if (_dirty || _data == null) {
    		// getBytes gives only the workbook stream; the clone and readObject parse a whole
    		// file, which write produces.
    		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    		try {
    			_book.write(out);
    		} catch (IOException e) {
    			throw new EnhancedRuntimeException("Failed to write workbook", e);
    		}
    		_data = out.toByteArray();
    		setDirty(false);
    	}

        return _data;
    }
    
	/** 
	 * Writes object state to stream.
	 * 
	 * @param stream OutputStream contains the object.
	 * @throws IOException - Thrown by defaultWriteObject()
	 */
    private void writeObject(ObjectOutputStream stream) throws IOException
    {
    	// _book is transient, so _data must be refreshed before the default write stores it.
    	getContent();
    	stream.defaultWriteObject();
    }

	/** 
	 * Resumes object state from stream. 
	 * 
	 * @param stream InputStream contains the object.
	 * @throws IOException - Thrown by defaultReadObject()
	 * @throws ClassNotFoundException - Thrown by defaultReadObject()
	 */
    private void readObject(ObjectInputStream stream) 
        throws IOException, ClassNotFoundException 
    {
    	stream.defaultReadObject();
        
        // The transient _book is rebuilt from the restored bytes, keeping other nodes in the file.
        _book = new HSSFWorkbook(new ByteArrayInputStream(_data), true);
    }

}
