/*
 * An XDOException that SQLRendering.load raises when code called from the load script throws, with
 * the script as message and the thrown object as cause.
 */
package com.sylelix.xdo.sql;

import com.sylelix.xdo.XDOException;

public class ScriptTargetException extends XDOException {

    public ScriptTargetException() {}

    public ScriptTargetException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScriptTargetException(String message) {
        super(message);
    }

    public ScriptTargetException(Throwable cause) {
        super(cause);
    }
}
