/*
 * Adapts a message and an optional throwable to the Eclipse IStatus interface, mainly so they can
 * be shown in a dialog. With a throwable, it reports itself as a multi-status whose children are
 * single-line statuses taken from the stack trace. Code and severity are always 0, isOK is always
 * false and matches accepts every mask. getPlugin returns this class's own name, caching the Class
 * object in statusClass.
 */
package com.sylelix.facet.swt;

import com.sylelix.lang.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.core.runtime.IStatus;

/**
 * 状态。<br>
 * 
 */
public class Status implements IStatus {
    private Throwable _throwable;

    private String _message;

    public Status(String message) {
	_message = message;
    }

    public Status(Throwable throwable, String message) {
	_throwable = throwable;
	_message = message;
    }

    public IStatus[] getChildren() {
	// The full stack trace is printed into a memory buffer, split on "\r\n", and each token
	// becomes a message-only child status.
	if (isMultiStatus()) {
	    ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
	    _throwable.printStackTrace(new PrintStream(out));

	    String[] tokens = StringUtil.split(out.toString(), "\r\n");
	    if (tokens == null)
		return new Status[0];

	    int len = tokens.length;
	    Status[] status = new Status[len];
	    for (int i = 0; i < len; i++)
		status[i] = new Status(tokens[i]);

	    return status;
	}

	return new Status[0];
    }

    public int getCode() {
	return 0;
    }

    public Throwable getException() {
	return _throwable;
    }

    public String getMessage() {
	if (_message != null)
	    return _message;

	// With no message, the throwable's toString is used, and an empty string when there is
	// neither.
	return _throwable != null ? _throwable.toString() : "";
    }

    public String getPlugin() {
	Class clazz = statusClass;
	if (clazz == null) {
	    try {
		statusClass = clazz = Class.forName("com.sylelix.facet.swt.Status");
	    } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	    }
	}

	return clazz.getName();
    }

    public int getSeverity() {
	return 0;
    }

    public boolean isMultiStatus() {
	if (_throwable != null)
	    return true;

	return false;
    }

    public boolean isOK() {
	return false;
    }

    public boolean matches(int severityMask) {
	return true;
    }

    static Class statusClass;
}
