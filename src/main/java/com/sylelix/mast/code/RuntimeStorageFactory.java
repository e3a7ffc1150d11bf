/*
 * Creates a RuntimeStorage for a catalog by evaluating the configured script in a new interpreter
 * on each call and taking its "generator" variable as the ItemsGenerator.
 */
package com.sylelix.mast.code;

import bsh.Interpreter;

import com.sylelix.lang.InterpreterUtil;
import com.sylelix.lang.LogFactory;

import org.apache.commons.logging.Log;

public class RuntimeStorageFactory implements StorageFactory
{
    protected static Log LOG = LogFactory.getLog(RuntimeStorageFactory.class.getName());
    private String script;

    /**
     * 创建存储器
     */
    public Storage createStorage(Catalog catalog)
    {
        ItemsGenerator itemsGenerator = null;
        try
        {
            Interpreter ipr = InterpreterUtil.newInterpreter();
            ipr.eval(script);
            itemsGenerator = (ItemsGenerator) ipr.get("generator");
        }
        catch (Throwable t)
        {
            // Any failure, such as a script error or a failed cast, is logged under the catalog
            // name; a RuntimeStorage is still returned, with a null generator that makes load
            // return no items.
            LOG.warn(catalog.getName(), t);
        }
        return new RuntimeStorage(itemsGenerator);
    }

    public String getScript()
    {
        return script;
    }

    public void setScript(String script)
    {
        this.script = script;
    }
}
