package com.sylelix.excel;

import com.sylelix.io.EIOException;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LocalReference;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Template can help to speed up the process of creating a Workbook. Once 
 * created, the corresponding workbook template can be saved for reuse, thus 
 * makes a later creation of a same or similar workbook not require to 
 * reconstruct it from ground level, but just clone an existing workbook from 
 * the template.
 * <p>
 * A workbook template does not retain on update operations in the cached 
 * workbook. Any update will not trigger a template synchronization. Once a 
 * workbook is modified, it contents differs from the template.
 *
 * @see com.sylelix.excel.Workbook
 */
public class Template
{
    /**
     * All static calls reach the pool through REF.get(). createInstance is how REF makes a
     * Template.
     */
    private static final LocalReference REF = new LocalReference() 
    {
        protected Object createInstance()
        {
            return new Template();
        }
    };

    /** Pool of templates. */
    private Map _cache = new HashMap();
    
    /* Contructor ***********************************************************/
    
    private Template()
    {
        super();
    }
    
    /* Public methods *******************************************************/
    
    /**
     * Loads a Workbook from a resource and caches it. The Workbook is then 
     * cloned and returned.
     * 
     * @param resource Underlying resource of a workbook.
     * @return The same workbook in memory as a copy of the template.
     * @throws java.io.IOException Thrown by Workbook() constructor
     * @throws EIOException Thrown by Resource.createInputStream()
     */
    public static Workbook getWorkbook(Resource resource) 
        throws IOException, EIOException
    {
        Assert.notNull(resource, "resorce");
        Template template = (Template) REF.get();
        // A clone is returned so that changes made by the caller never reach the cached template.
        return (Workbook) template.getCachedWorkbook(resource).clone();
    }

    /**
     * Clears the template. All cached workbooks are removed.
     */
    public static void clear()
    {
        Template template = (Template) REF.get();
        template.cleanTemplate();
    }

    /**
     * Find the cached workbook by its location, if not found, load the 
     * workbook from the resource and cache it.
     * 
     * @param resource Location of the workbook.
     * @return The cached workbook.
     * @throws java.io.IOException Thrown by WorkbookUtil.open()
     * @throws EIOException Thrown by WorkbookUtil.open()
     */
    private Workbook getCachedWorkbook(Resource resource) 
        throws IOException, EIOException
    {
        // The key is the resource's string form, so two resources with equal toString output share
        // one cached workbook.
        Workbook book = (Workbook) _cache.get(resource + "");
        
        if (book == null) {
            book = new WorkbookUtil().open(resource);
            // An entry is stored only after open succeeds. A failing load leaves nothing cached,
            // so the next call tries again.
            _cache.put(resource + "", book);
        }

        return book;
    }

    /**
     * Clears the pool.
     */
    private void cleanTemplate()
    {
        Cleaner.clean(_cache);
    }

    /* Overridden methods ***************************************************/
    
    /**
     * Failsafe: Releases all resources used by the Template before the instance 
     * is finally destroyed.
     */
    public void finalize() throws Throwable
    {
        // As a last resort, the pool is cleared when this instance is finalized.
        cleanTemplate();
        super.finalize();
    }
    
}
