/*
 * Presents an SQLEntityClass's properties as an editable array of SQLEntityProperty through
 * WrappableArray. The constructor loads the entity's current properties; each changed() call
 * writes the array back into the entity and, when an EventWrapper is given, fires an "array"
 * property change. getImage picks a row icon, and newElement supplies the defaults for an added
 * row.
 */
package com.sylelix.dev.sql;

import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.WrappableArray;
import com.sylelix.io.ClassPathResource;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.xdo.sql.SQLEntityClass;
import com.sylelix.xdo.sql.SQLEntityProperty;

import java.beans.PropertyChangeEvent;

public class SQLEntityPropertyArray extends WrappableArray {
    
    public SQLEntityPropertyArray(
        SQLEntityClass entityClass,
        EventWrapper wrapper
    ) throws ClassNotFoundException {
        super(SQLEntityProperty.class);
        Assert.notNull(entityClass, "entityClass");
        
        set(entityClass.getProperties());
        // Assigned after set, so a changed() call made during set would find both fields null and
        // do nothing.
        _entityClass = entityClass;
        _wrapper = wrapper;
    }

    protected void changed() {
        if (_entityClass != null) {
            // The old value of the event is null, so listeners receive only the new array.
            _entityClass.setProperties((SQLEntityProperty[])get());
        }
        if (_wrapper != null) {
            _wrapper.firePropertyChange(
                new PropertyChangeEvent(this, "array", null, get())
            );
        }
    }

    /**
     * The primary-key check comes first, so a primary, non-nullable property shows the key icon;
     * nullable non-key properties get no icon.
     */
    public Resource getImage(int index) {
        SQLEntityProperty p = (SQLEntityProperty)get(index);
        if (p.isPrimary()) {
            return KEY_IMG_URL;
        } else if (!p.isNullable()) {
            return NPR_IMG_URL;
        }
        return null;
    }

    /**
     * New rows start as nullable VAR_CHARS declared by the entity's object name, with empty
     * strings rather than null for both names and the title.
     */
    public Object newElement() {
        SQLEntityProperty p = new SQLEntityProperty();
        p.setFieldType("VAR_CHARS");
        p.setFieldDeclarer(_entityClass.getObjectName());
        p.setNullable(true);
        p.setPropertyName("");
        p.setFieldName("");
        p.setTitle("");
        return p;
    }

    private SQLEntityClass _entityClass;
    private EventWrapper _wrapper;

    private static final Resource KEY_IMG_URL
        = new ClassPathResource("com/sylelix/images/key.gif");
    private static final Resource NPR_IMG_URL
        = new ClassPathResource("com/sylelix/images/point.gif");
}
