/*
 * Error base class that carries extra diagnostic state. Each constructor calls init, which asks
 * ContextFactory for a Context, so context() has one from construction on. getLocalizedMessage
 * first asks LocalizedMessageUtil to translate the message for the locale set here, which may be
 * null if never set, and falls back to the standard message. Both printStackTrace overloads print
 * the text built by the Layout instead of the default trace. That Layout is made by LayoutFactory
 * on first use unless one is set.
 */
package com.sylelix.lang;

import com.sylelix.lang.exception.Context;
import com.sylelix.lang.exception.ContextFactory;
import com.sylelix.lang.exception.Layout;
import com.sylelix.lang.exception.LayoutFactory;
import com.sylelix.lang.exception.ThrowableExtension;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

public class EnhancedError extends Error implements ThrowableExtension {

    private Context _context;
    private Locale _messageLocale;
    /**
     * Transient, so it is not serialized; after deserialization getLayout creates a new one the
     * first time it is called.
     */
    private transient Layout _layout;

    public EnhancedError() {
        super();
        init();
    }

    public EnhancedError(String s, Throwable throwable) {
        super(s, throwable);
        init();
    }

    public EnhancedError(String s) {
        super(s);
        init();
    }

    public EnhancedError(Throwable throwable) {
        super(throwable);
        init();
    }

    private void init() {
        _context = ContextFactory.createContext();
    }

    public Context context() {
        return _context;
    }

    public Layout getLayout() {
        // Created lazily, so a layout passed to setLayout before first use is never replaced.
        if (_layout == null) _layout = LayoutFactory.createLayout();
        return _layout;
    }

    public Locale getMessageLocale() {
        return _messageLocale;
    }

    public void setLayout(Layout layout) {
        _layout = layout;
    }

    public void setMessageLocale(Locale messagelocale) {
        _messageLocale = messagelocale;
    }

    public String getLocalizedMessage() {
        // A null result from the utility means no localized text, and the standard message is used
        // instead.
        String msg = LocalizedMessageUtil.getLocalizedMessage(getMessage(), getMessageLocale());
        if (msg != null) return msg;
        else return super.getLocalizedMessage();
    }

    public void printStackTrace(PrintStream s) {
        // Holding the stream's lock keeps this trace in one piece when other threads print to the
        // same stream.
        synchronized (s) {
            s.print(getLayout().format(this, true));
        }
    }

    public void printStackTrace(PrintWriter s) {
        synchronized (s) {
            s.print(getLayout().format(this, true));
        }
    }
}
