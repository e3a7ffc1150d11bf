package com.sylelix.lang.eval.vars;

import com.sylelix.lang.Assert;
import com.sylelix.lang.eval.EvaluationException;
import com.sylelix.lang.eval.Variable;
import com.sylelix.lang.eval.Variables;
import com.sylelix.lang.eval.VariablesFactory;

import java.util.Iterator;
import java.util.Map;

/**
 * Makes one variable of each map entry, named by the entry's key (as text). Each variable reads
 * the map when evaluated, so later changes to the map are seen.
 */
public class MapVariablesFactory implements VariablesFactory
{
    private Map _map;

    public MapVariablesFactory(Map map)
    {
        Assert.notNull(map, "map");
        _map = map;
    }

    public Variables createVariables() throws EvaluationException
    {
        RuntimeVariables rtvs = new RuntimeVariables();
        for(Iterator it = _map.keySet().iterator(); it.hasNext();){
            final Object key = it.next();
            rtvs.add(new Variable(){
                public String getName()
                {
                    return String.valueOf(key);
                }

                public Object getValue()
                {
                    return _map.get(key);
                }
            });
        }
        return rtvs;
    }
}
