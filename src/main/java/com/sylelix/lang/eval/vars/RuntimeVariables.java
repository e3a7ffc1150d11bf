/*
 * Keeps an ordered set of uniquely named variables in an array that is reassigned from ArrayUtil
 * on every successful add or remove. Lookups scan the array linearly by name. names() caches a
 * name array, which add and remove reset to null so it is rebuilt on the next call. The iterator
 * reads the current array and size at each step rather than a snapshot.
 */
package com.sylelix.lang.eval.vars;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.eval.Variable;
import com.sylelix.lang.eval.Variables;

import java.util.Iterator;

public class RuntimeVariables implements Variables
{
    private Variable[] _vars = new Variable[0];
    private String[] _names = null;

    public boolean contains(String name)
    {
        if(indexOf(name) >= 0){
            return true;
        }else{
            return false;
        }
    }

    public Variable getVariable(String name)
    {
        int i = indexOf(name);
        if(i >= 0){
            return _vars[i];
        }else{
            return null;
        }
    }

    public int indexOf(String name)
    {
        if(name == null){
            return -1;
        }
        int len = size();
        for(int i = 0; i < len; i ++){
            if(name.equals(_vars[i].getName())){
                return i;
            }
        }
        return -1;
    }

    public boolean isEmpty()
    {
        if(size() == 0){
            return true;
        }else{
            return false;
        }
    }

    public Iterator iterator()
    {
        return new IteratorImpl();
    }

    /**
     * The cached array itself is returned, so every caller between changes gets the same instance.
     */
    public String[] names()
    {
        if(_names == null){
            int len = size();
            _names = new String[len];
            for(int i = 0; i < len; i ++){
                _names[i] = _vars[i].getName();
            }
        }
        return _names;
    }

    public int size()
    {
        return _vars.length;
    }


    /**
     * Returns false and leaves the set unchanged when a variable with an equal name is present; a
     * variable with a null name is always appended, since indexOf never matches null.
     */
    public boolean add(Variable v)
    {
        if(contains(v.getName())){
            return false;
        }else{
            _vars = (Variable[])ArrayUtil.addElement(_vars, v, Variable.class);
            _names = null;
            return true;
        }
    }

    public Variable remove(String name)
    {
        int i = indexOf(name);
        if(i >= 0){
            Variable v = _vars[i];
            _vars = (Variable[])ArrayUtil.removeElement(_vars, i, Variable.class);
            _names = null;
            return v;
        }else{
            return null;
        }
    }
    
    private class IteratorImpl implements Iterator
    {
        private int _index = 0;

        public boolean hasNext()
        {
            if(_index < size()){
                return true;
            }else{
                return false;
            }
        }

        /**
         * Callers must check hasNext first; past the end the array index is out of range.
         */
        public Object next()
        {
            return _vars[_index ++];
        }

        public void remove()
        {
            throw new UnsupportedOperationException("Remove method is unsupported.");
        }
    }
}
