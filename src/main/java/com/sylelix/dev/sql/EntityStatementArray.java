/*
 * Presents an EntityStatementManager's statements as an editable array of EntityStatement, filled
 * from the manager at construction. After each change the whole array is written back to the
 * manager. The change is then announced to an optional wrapper as an "array" property change,
 * whose new value is the current array.
 */
package com.sylelix.dev.sql;

import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.WrappableArray;
import com.sylelix.lang.Assert;
import com.sylelix.xdo.sql.EntityStatement;
import com.sylelix.xdo.sql.EntityStatementManager;

import java.beans.PropertyChangeEvent;

public class EntityStatementArray extends WrappableArray {

    public EntityStatementArray(EntityStatementManager manager, EventWrapper wrapper) throws ClassNotFoundException {
        super(EntityStatement.class);
        Assert.notNull (manager, "manager");
        set (manager.getStatements());
        // The fields are assigned after set, so if set triggers changed, nothing is written back
        // or fired yet.
        _manager = manager;
        _wrapper = wrapper;
    }

    /**
     * Writes the array back to the manager and notifies the wrapper.
     */
    protected void changed() {
        if (_manager != null) {
            _manager.setStatements ( (EntityStatement[]) get());
        }
        // The wrapper may be null, in which case no event is fired.
        if (_wrapper != null) {
            _wrapper.firePropertyChange(new PropertyChangeEvent(this, "array", null, get()));
        }
    }

    private EntityStatementManager _manager;
    private EventWrapper _wrapper;
}
