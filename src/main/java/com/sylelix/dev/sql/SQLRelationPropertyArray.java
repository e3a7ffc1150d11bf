/*
 * Keeps an SQLRelationClass's property array in step with an editable WrappableArray of
 * SQLRelationProperty. The constructor loads the current properties, and each changed() call
 * writes the array back into the relation class and, when a wrapper is present, fires an "array"
 * property change.
 */
package com.sylelix.dev.sql;

import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.WrappableArray;
import com.sylelix.lang.Assert;
import com.sylelix.xdo.sql.SQLRelationClass;
import com.sylelix.xdo.sql.SQLRelationProperty;

import java.beans.PropertyChangeEvent;

public class SQLRelationPropertyArray extends WrappableArray {
    
    public SQLRelationPropertyArray(
        SQLRelationClass relationClass,
        EventWrapper wrapper
    ) throws ClassNotFoundException {
        super(SQLRelationProperty.class);
        Assert.notNull(relationClass, "relationClass");
        
        set(relationClass.getProperties());
        // Assigned after set, so a changed() call made during set would write nothing back and
        // fire no event.
        _relationClass = relationClass;
        _wrapper = wrapper;
    }

    protected void changed() {
        if (_relationClass != null) {
            // The cast requires the underlying array to be typed SQLRelationProperty[], as set up
            // by the super constructor's element class.
            _relationClass.setProperties((SQLRelationProperty[])get());
        }
        if (_wrapper != null) {
            _wrapper.firePropertyChange(
                new PropertyChangeEvent(this, "array", null, get())
            );
        }
    }

    private SQLRelationClass _relationClass;
    private EventWrapper _wrapper;
}
