package com.sylelix.excel;

import com.sylelix.io.EIOException;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;

/**
 * A utility class for load a workbook from file or save a workbook to file.
 * 
 */
public class WorkbookUtil
{
    /** Central logger */
    private static Log LOG = 
        LogFactory.getLog(WorkbookUtil.class.getName());

    /* Constructor **********************************************************/
    
    /**
     * Constructs a WorkbookUtil instance.
     */
    public WorkbookUtil()
    {
        super();
    }
    
    /* Public methods *******************************************************/

    /**
     * Opens an InputStream as a workbook.
     * 
     * @param inputStream InputStream points to a valid excel file to open.
     * @return Workbook instance.
     * @throws java.io.IOException Thrown by Workbook constructors.
     */
    public Workbook open(InputStream inputStream) throws IOException
    {
        Assert.notNull(inputStream, "inputStream");
        return new Workbook(inputStream);
    }

    /**
     * Opens an excel file as a workbook.
     * 
     * @param resource The resource points to a valid excel file to open.
     * @return Workbook instance.
     * @throws java.io.IOException Thrown by Workbook constructors.
     * @throws EIOException Thrown by Resource.createInputStream()
     */
    public Workbook open(Resource resource) throws IOException, EIOException
    {
        Assert.notNull(resource, "resource");

        // The stream is opened before the try. If opening fails, there is nothing to close.
        InputStream inputStream = resource.createInputStream();
        Workbook workbook = null;
        
        try {
            workbook = new Workbook(inputStream);
        } catch (IOException e) {
            // The IOException is rethrown unchanged. The finally block closes the stream on both
            // the success and failure paths.
            throw e;
        } finally {
            try {
                inputStream.close();
            } catch (Throwable t) {
                // A failure to close is logged, not thrown, so it cannot replace the workbook
                // result or the original exception.
                LOG.error(resource + "", t);
            }
        }
        
        return workbook;
    }

    /**
     * Saves the workbook into the output stream.
     * 
     * @param outputStream The OutputStream to write.
     * @param workbook Workbook instance to save.
     * @throws java.io.IOException Thrown by HSSFWorkbook.write()
     */
    public void save(OutputStream outputStream, Workbook workbook) 
        throws IOException
    {
        Assert.notNull(outputStream, "outputStream");
        Assert.notNull(workbook, "workbook");
        
        // This writes the live HSSFWorkbook, not the cached bytes. The caller's stream is left
        // open.
        workbook.getHSSFWorkbook().write(outputStream);
    }

    /**
     * Saves the workbook to resource.
     * 
     * @param resource The resource to save to.
     * @param workbook Workbook instance to save.
     * @throws java.io.IOException Thrown by HSSFWorkbook.write()
     * @throws EIOException Thrown by Resource.createOutputStream()
     */
    public void save(Resource resource, Workbook workbook) 
        throws IOException, EIOException
    {
        Assert.notNull(resource, "resource");
        Assert.notNull(workbook, "workbook");
        
        // The output stream is opened before the try. If creating it fails, there is nothing to
        // close.
        OutputStream outputStream = resource.createOutputStream();
        
        try {
            workbook.getHSSFWorkbook().write(outputStream);
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                outputStream.close();
            } catch (Throwable t) {
                // As in open, a failure to close is only logged, so an exception from write is not
                // masked.
                LOG.error(resource + "", t);
            }            
        }
    }
    
}
