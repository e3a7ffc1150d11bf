package com.sylelix.lang.endec;

import com.sylelix.lang.ArrayUtil;

/**
 * A generator to create id mark in an object tree, each mark 
 * looks like a local name derived from <tt>Name</tt> and a identifier number.
 *
 */
public class IdentifierIDGenerator implements IDGenerator
{
    private String[] _ids;

    /**
     * Gets last generated id string.
     */
    public String getLast()
    {
        return (this._ids == null || this._ids.length == 0) ? null : this._ids[this._ids.length - 1];
    }
    
    /**
     * Generates the next unique id mark.
     */
    public String next(Name name)
    {
        int i = 1;
        String id = new StringBuffer(String.valueOf(name.getLocalName())).append("_").append(i).toString();
        while(this.exsits(id)){
            i++;
            id = new StringBuffer(String.valueOf(name.getLocalName())).append("_").append(i).toString();
        }
        
        _ids = (String[])ArrayUtil.addElement(this._ids, id, String.class);
        
        return id;
    }
    
    /**
     * Determines whether the specific id exsits?
     */
    private boolean exsits(String id)
    {
        if(this._ids == null || this._ids.length == 0){
            return false;
        }else{
            int len = this._ids.length;
            for(int i = 0; i < len; i++){
                if(this._ids[i].equals(id))
                    return true;
            }
            
            return false;
        } 
    }
}
