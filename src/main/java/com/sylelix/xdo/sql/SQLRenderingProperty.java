/*
 * Describes one property of a rendering: its name, its type name, which SQLRendering.find passes
 * to the manager to look up an entity class, and whether it is the primary property. The other
 * fields are descriptive, plus an appendix of extra settings that is created on first access.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.Cleaner;
import com.sylelix.utils.Sequencer;
import com.sylelix.xdo.RenderingProperty;

import java.util.Properties;

public class SQLRenderingProperty implements RenderingProperty {

    private String 	propertyid;
    private String	title;
    private String 	description;
    private String 	propertyName;
    private String 	propertyType;
    private boolean	primary;
    private Properties	appendix;


    public SQLRenderingProperty() {
        super();
    }

    public  String  getPropertyid() {
        // Generated lazily as rd_p_ plus the next sequence number and then kept, so the id stays
        // the same across calls.
        if (propertyid == null) {
            propertyid = new StringBuffer("rd_p_").append(Sequencer.numberSequence()).toString();
        }
        return	propertyid;
    }

    public  void setPropertyid(String propertyid) {
        this.propertyid = propertyid;
    }

    public Properties getAppendix() {
        // Created on demand so callers can add entries without a null check.
        if (appendix == null) {
            appendix = new Properties();
        }
        return appendix;
    }

    public String getDescription() {
        return description;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setAppendix(Properties appendix) {
        this.appendix = appendix;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only the appendix is released; the name, type and primary flag stay set.
     */
    public void destroy() {
        Cleaner.clean(appendix);
    }

    public void finalize() throws Throwable {
        Cleaner.clean(appendix);
        super.finalize();
    }
}
