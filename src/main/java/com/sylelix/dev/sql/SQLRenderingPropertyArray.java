/*
 * Keeps an SQLRenderingClass's property array in step with an editable WrappableArray of
 * SQLRenderingProperty. The constructor loads the current properties, changed() writes the array
 * back and fires an "array" property change through the optional wrapper, and getImage marks
 * primary rows.
 */
package com.sylelix.dev.sql;

import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.WrappableArray;
import com.sylelix.io.ClassPathResource;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.xdo.sql.SQLRenderingClass;
import com.sylelix.xdo.sql.SQLRenderingProperty;

import java.beans.PropertyChangeEvent;

public class SQLRenderingPropertyArray extends WrappableArray {
    
    public SQLRenderingPropertyArray(
        SQLRenderingClass renderingClass,
        EventWrapper wrapper
    ) throws ClassNotFoundException {
        super(SQLRenderingProperty.class);
        Assert.notNull(renderingClass, "relationClass");
        
        set(renderingClass.getProperties());
        // Assigned after set, so a changed() call made during set finds both fields null and does
        // nothing.
        _renderingClass = renderingClass;
        _wrapper = wrapper;
    }

    protected void changed() {
        if (_renderingClass != null) {
            _renderingClass.setProperties((SQLRenderingProperty[])get());
        }
        if (_wrapper != null) {
            _wrapper.firePropertyChange(
                new PropertyChangeEvent(this, "array", null, get())
            );
        }
    }

    /**
     * Only primary properties get an icon; unlike the entity array there is no separate icon for
     * non-nullable rows.
     */
    public Resource getImage(int index) {
        SQLRenderingProperty p = (SQLRenderingProperty)get(index);
        if (p.isPrimary()) {
            return KEY_IMG_URL;
        }
        return null;
    }

    private SQLRenderingClass _renderingClass;
    private EventWrapper _wrapper;

    private static final Resource KEY_IMG_URL
        = new ClassPathResource("com/sylelix/images/key.gif");
}
