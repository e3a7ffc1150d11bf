/*
 * Keeps a mutable mapping from six fixed slots (title, name, attribute, type, length, description)
 * to integer values drawn from the Constants table built for this class. The mapping starts as the
 * identity. Values can be set by number or by constant key, looked up in reverse, and checked with
 * isValid.
 */
package com.sylelix.xdo.sql;

import com.sylelix.lang.Constants;

/**
 * Maps each defined slot (title, name, attribute, type, length, description) to a position.
 */
public class Indexes  {
    /**
     * Indexes Constructor.
     */
    public Indexes() {
        _indexes[TITLE] = TITLE;
        _indexes[NAME] = NAME;
        _indexes[ATTRIBUTE] = ATTRIBUTE;
        _indexes[TYPE] = TYPE;
        _indexes[LENGTH] = LENGTH;
        _indexes[DESCRIPTION] = DESCRIPTION;
    }

    public static String[] getDefines() {
        return _constants.keys();
    }

    public int getValue(int type) {
        return _indexes[type];
    }

    public int getIndex(int jdbcType) {
        for (int i=0; i<_indexes.length; i++) {
            if (_indexes[i] == jdbcType) return i;
        }

        return -1;
    }

    public String getKey(int type) {
        return _constants.findKey(new Integer(_indexes[type]));
    }

    public void setValue(int type, int jdbcType) {
        _indexes[type] = jdbcType;
    }

    /**
     * The key must name a defined constant, because its value is cast and unboxed directly.
     */
    public void setValue(int type, String key) {
        _indexes[type] = ((Integer)_constants.findValue(key)).intValue();
    }

    /**
     * Valid only when every slot holds a value known to the constants table and no two slots share
     * a value.
     */
    public boolean isValid() {
        for (int i=0; i<_indexes.length; i++) {
            if (_constants.findKey(new Integer(_indexes[i])) == null) {
                return false;
            }

            for (int k=i+1; k<_indexes.length; k++) {
                if (_indexes[i] == _indexes[k]) return false;
            }
        }

        return true;
    }

    /**
     * Sized by the number of defined constants; the constructor writes slots 0 to 5, so at least
     * six must exist.
     */
    private int[] _indexes = new int[getDefines().length];

    public static final int TITLE = 0;

    public static final int NAME = 1;

    public static final int ATTRIBUTE = 2;

    public static final int TYPE = 3;

    public static final int LENGTH = 4;

    public static final int DESCRIPTION = 5;

    private static Constants _constants;

    static {
        _constants = new Constants(Indexes.class);
    }
}
